/*
 * Builds a screen for composing a forum post: a title, a body and at most one picture from the
 * camera or the gallery, then submits them. Tapping the empty preview opens a chooser popup that
 * starts the camera (request 203) or a gallery pick (request 204). onActivityResult re-encodes the
 * chosen image as a JPEG under Constants.IMAGE_EDIT_PATH, stores that path in mPhotoLoc and shows
 * a scaled preview. Submitting checks both fields, then myHandler sends the fields and the file
 * through UploadFileHandlerImpl, whose listener reports back only by posting JSON_DATA_ERROR or
 * JSON_DATA_SUCCESS. mPhotoLoc is the shared state: null means no attachment, and it also decides
 * what a tap on the preview does.
 */
package com.alvara.automaster.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.PMsgEntity;
import com.alvara.automaster.json.JsonGetPMsgParserImpl;
import com.alvara.automaster.upload.OnTransmissionListener;
import com.alvara.automaster.upload.UploadFileHandlerImpl;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 功能描述：论坛贴子发布
 */
public class BbsPostActivity extends Activity {
	private static final String TAG = "BbsPostActivity ";

	private static final int DATA_GET = 0x01;
	private static final int DATA_SUCCESS = 0x02;
	private static final int DATA_FAIL = 0x03;
	/**
	 * myHandler acts on JSON_DATA to start the upload and on JSON_DATA_ERROR and JSON_DATA_SUCCESS
	 * to finish it.
	 */
	private static final int JSON_DATA = 0x0E;
	private static final int JSON_DATA_ERROR = 0x0F;
	private static final int JSON_DATA_SUCCESS = 0x10;
	private static final int BACK_START = 0x08;
	private static final int BACK_OK = 0x09;
	private static final int HIDE_START = 0x0A;
	private static final int HIDE_OK = 0x0B;
	private static final int SHOW_START = 0x0C;
	private static final int SHOW_OK = 0x0D;
	/**
	 * A new uploader is built for every submit in the JSON_DATA branch.
	 */
	private UploadFileHandlerImpl mUploadFileHandlerImpl = null;
	private TextView mTxtTopTitle = null;
	private TextView mTxtTopRight = null;
	private ImageButton mBtnTopLeft = null;
	/**
	 * Set to true once the title or body is focused or tapped, so the camera icon knows the
	 * keyboard may be open and must be hidden before the picture panel slides in.
	 */
	private boolean mInputFlag = false;
	private LinearLayout mLayoutDel = null;
	private LinearLayout mLayoutDelBg = null;
	private TextView mTxtDel = null;
	private TextView mTxtDelC = null;

	private EditText mEdtTitle = null;
	private EditText mEdtText = null;
	private ImageView mImgVCamera = null;
	private ImageView mImgVPict = null;
	private RelativeLayout mLayoutPict = null;

	private Context mContext = null;
	private ShowAlertDialog mDialog = null;


	/**
	 * Forum id taken from the launching intent's "bbs_post_fid" extra; it is sent as the "fid"
	 * field and passed on to the content screen after a successful post.
	 */
	private String mFid = null;

	private PopupWindow mPopupWindow = null;
	private PopupWindow mBgPopupWindow = null;
	private String mQaContext = null;
	/**
	 * File the camera app writes into; onSaveInstanceState keeps its path so request 203 can still
	 * find it after the activity is recreated.
	 */
	private File mTempPhotoFile = null;
	private Bitmap mBitmapPhoto = null;
	/**
	 * False after a camera picture, true after a gallery picture.
	 */
	private boolean mPictureFlag = false;

	/**
	 * Path of the re-encoded JPEG that is uploaded, or null when no picture is attached.
	 */
	private String mPhotoLoc = null;

	/**
	 * Filled by the upload listener and read by the JSON_DATA_SUCCESS branch, so it holds the
	 * latest server reply.
	 */
	private PMsgEntity mPMsgEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bbs_post);

		mContext = this;

		Intent intent = getIntent();
		mFid = intent.getStringExtra("bbs_post_fid");
		// A screen recreated while the camera was in front gets back the file the shot goes to.
		if (savedInstanceState != null && savedInstanceState.getString("temp_photo") != null) {
			mTempPhotoFile = new File(savedInstanceState.getString("temp_photo"));
		}

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mTempPhotoFile != null) {
			outState.putString("temp_photo", mTempPhotoFile.getPath());
		}
	}

	/**
	 * Finds and sets up the views; every clickable view shares mOnClickListener, which dispatches
	 * on the view id.
	 */
	private void initView() {
		mDialog = new ShowAlertDialog(mContext);

		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);

		mTxtTopRight = (TextView) findViewById(R.id.top_view_txt_right);
		mTxtTopRight.setText("发帖");
		mTxtTopRight.setTextColor(getResources().getColor(R.color.title_txt));
		mTxtTopRight.setOnClickListener(mOnClickListener);

		mEdtTitle = (EditText) findViewById(R.id.bbs_post_edt_title);
		mEdtTitle.setOnClickListener(mOnClickListener);
		// Entering either text field closes the picture panel so it does not sit under the
		// keyboard, and records that the keyboard is in use.
		mEdtTitle
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mInputFlag = true;
							if (mLayoutPict.isShown()) {
								mLayoutPict.setVisibility(View.GONE);
							}
						}
					}
				});

		mEdtText = (EditText) findViewById(R.id.bbs_post_edt_text);
		mEdtText.setOnClickListener(mOnClickListener);
		mEdtText
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mInputFlag = true;
							if (mLayoutPict.isShown()) {
								mLayoutPict.setVisibility(View.GONE);
							}
						}
					}
				});

		mImgVCamera = (ImageView) findViewById(R.id.bbs_post_imgv_camera);
		mImgVCamera.setOnClickListener(mOnClickListener);
		mLayoutPict = (RelativeLayout) findViewById(R.id.bbs_post_layout_pict);

		mImgVPict = (ImageView) findViewById(R.id.bbs_post_imgv_pict);
		mImgVPict.setOnClickListener(mOnClickListener);

		mLayoutDelBg = (LinearLayout) findViewById(R.id.bbs_post_layout_del_bg);
		mLayoutDelBg.setOnClickListener(mOnClickListener);

		mLayoutDel = (LinearLayout) findViewById(R.id.bbs_post_layout_del);
		mTxtDel = (TextView) findViewById(R.id.del_txt_del);
		mTxtDel.setOnClickListener(mOnClickListener);
		mTxtDelC = (TextView) findViewById(R.id.del_txt_cancle);
		mTxtDelC.setOnClickListener(mOnClickListener);

	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Clears the attachment and the preview; the JPEG stays on disk, but the next pick
			// overwrites it because the file names are fixed.
			case R.id.del_txt_del:
				mPhotoLoc = null;
				mImgVPict.setImageBitmap(null);
				mLayoutDel.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.popup_anim_out));
				mLayoutDel.setVisibility(View.GONE);
				mLayoutDelBg.setVisibility(View.GONE);
				break;
			case R.id.del_txt_cancle:
				mLayoutDel.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.popup_anim_out));
				mLayoutDel.setVisibility(View.GONE);
				mLayoutDelBg.setVisibility(View.GONE);
				break;
			// Hides the keyboard first; with no picture it shows the dimming background before the
			// chooser so the menu lies above it, otherwise it slides in the delete-or-cancel
			// panel.
			case R.id.bbs_post_imgv_pict:
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				if (mPhotoLoc == null) {
					showBgPopupWindow(v);
					showPopupWindow(v);
				} else {
					mLayoutDelBg.setVisibility(View.VISIBLE);
					mLayoutDel.setVisibility(View.VISIBLE);
					mLayoutDel.setAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.popup_anim_in));
				}

				break;
			case R.id.top_view_btn_left:
				finish();
				break;
			case R.id.bbs_post_imgv_camera:
				if (mLayoutPict.isShown()) {
					mLayoutPict.setVisibility(View.GONE);
				} else {
					// When the keyboard may be up, it is hidden and the panel is shown 200 ms
					// later, letting the keyboard collapse before the layout changes.
					if (mInputFlag) {
						mInputFlag = false;
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mLayoutPict.setVisibility(View.VISIBLE);
							}
						}, 200);
					} else {
						mLayoutPict.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.bbs_post_edt_title:
				mInputFlag = true;
				if (mLayoutPict.isShown()) {
					mLayoutPict.setVisibility(View.GONE);
				}
				break;
			case R.id.bbs_post_edt_text:
				mInputFlag = true;
				if (mLayoutPict.isShown()) {
					mLayoutPict.setVisibility(View.GONE);
				}
				break;
			case R.id.pop_txt_cancle:
				mPopupWindow.dismiss();
				break;
			case R.id.pop_txt_photo:
				// The shot goes to a newly named file through EXTRA_OUTPUT, so the result intent
				// carries no image and onActivityResult reads the file from mTempPhotoFile
				// instead.
				File temp = new File(Constants.IMAGE_EDIT_PATH + "/");
				if (!temp.exists()) {
					temp.mkdirs();
				}
				String nameT = FileUtils.createFileName() + ".jpg";
				mTempPhotoFile = new File(Constants.IMAGE_EDIT_PATH + "/"
						+ nameT);

				Intent intentPhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mTempPhotoFile));
				startActivityForResult(intentPhoto, 203);
				mPopupWindow.dismiss();
				break;
			case R.id.pop_txt_album:
				// Request code 204 routes the picked image's content URI to the gallery branch of
				// onActivityResult.
				Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(albumIntent, 204);
				mPopupWindow.dismiss();
				break;
			case R.id.top_view_txt_right:
				postOk();
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (mLayoutPict.isShown()) {
				mLayoutPict.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The window is built once on first use and reused. It takes focus, and touches outside do not
	 * close it; its dismiss listener also closes the background window, so cancelling or picking a
	 * source removes the dim layer too.
	 */
	private void showPopupWindow(View v) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				BbsPostActivity.this).inflate(R.layout.layout_popmenu, null);
		TextView bt_photo = (TextView) linearLayout
				.findViewById(R.id.pop_txt_photo);
		TextView bt_album = (TextView) linearLayout
				.findViewById(R.id.pop_txt_album);
		TextView bt_cancle = (TextView) linearLayout
				.findViewById(R.id.pop_txt_cancle);

		bt_photo.setOnClickListener(mOnClickListener);
		bt_album.setOnClickListener(mOnClickListener);
		bt_cancle.setOnClickListener(mOnClickListener);

		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(BbsPostActivity.this);
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.share_vp_back));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setContentView(linearLayout);
			mPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setAnimationStyle(R.style.popuStyle);
		}

		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				mBgPopupWindow.dismiss();
			}
		});
		mPopupWindow.update();
	}

	/**
	 * Full-screen window behind the chooser menu; it is also built once and reused, and
	 * showPopupWindow's dismiss listener is what hides it.
	 */
	private void showBgPopupWindow(View v) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				BbsPostActivity.this).inflate(R.layout.layout_bgpop, null);

		if (mBgPopupWindow == null) {
			mBgPopupWindow = new PopupWindow(BbsPostActivity.this);
			mBgPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.camera_bg_black));
			mBgPopupWindow.setFocusable(true);
			mBgPopupWindow.setTouchable(true);
			mBgPopupWindow.setOutsideTouchable(true);
			mBgPopupWindow.setContentView(linearLayout);
			mBgPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mBgPopupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		}

		mBgPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mBgPopupWindow.update();
	}

	/**
	 * Handles both picture sources; any failure on either path returns with mPhotoLoc null, so the
	 * post is sent without a picture.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 203 && resultCode == RESULT_OK) {
			mPictureFlag = false;
			Log.e("1111111LOC", mTempPhotoFile.getAbsolutePath());
			Log.e("2222LOC", "22222");

			// The EXIF angle is read from the original file because Bitmap.compress writes no
			// EXIF, so the rotation has to be applied to the pixels before re-encoding.
			int angle = readPictureDegree(mTempPhotoFile.getAbsolutePath());
			Bitmap bitmap = FileUtils.scaleBitmapFromFile(
					mTempPhotoFile.getAbsolutePath(), 600, 600);
			bitmap = rotatingImageView(angle, bitmap);

			FileOutputStream fout = null;
			File file = new File(Constants.IMAGE_EDIT_PATH + "/");
			if (!file.exists()) {
				file.mkdirs();
			}

			// A fixed name means each new camera picture replaces the previous one.
			mPhotoLoc = Constants.IMAGE_EDIT_PATH + "/" + "xxx.jpg";
			try {
				fout = new FileOutputStream(mPhotoLoc);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Nothing was written: no picture goes with the post.
				mPhotoLoc = null;
				return;
			} finally {
				if (fout != null) {
					try {
						fout.flush();
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The preview is set only after the JPEG has been written, so what the user sees
			// matches what will be uploaded.
			mImgVPict.setImageBitmap(imageChange(bitmap));
		} else if (requestCode == 204 && resultCode == RESULT_OK
				&& data != null) {
			
			mPictureFlag = true;
			ContentResolver resolver = getContentResolver();
			Bitmap ph = null;
			try {
				// The gallery image is decoded at full size from its content URI, with no scaling
				// or EXIF rotation, unlike the camera branch.
				ph = MediaStore.Images.Media.getBitmap(resolver, data.getData());
				mImgVPict.setImageBitmap(imageChange(ph));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An image that can't be opened or decoded leaves the post without a picture.
			if (ph == null) {
				return;
			}
			
			FileOutputStream fout = null;
	        File file = new File(Constants.IMAGE_EDIT_PATH+"/");
	        if (!file.exists())
	        {
	            file.mkdirs();
	        }
	        
	        
	        // The gallery copy uses its own fixed name, separate from the camera file.
	        mPhotoLoc = Constants.IMAGE_EDIT_PATH + "/"+"picture.jpg";
	        try
            {
                fout = new FileOutputStream(mPhotoLoc);
                ph.compress(Bitmap.CompressFormat.JPEG, 70, fout);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                // Nothing was written: no picture goes with the post.
                mPhotoLoc = null;
                mImgVPict.setImageBitmap(null);
            }
            finally{
                if (fout != null) {
                    try {
                        fout.flush();
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		} else if (requestCode == 203) {
			FileUtils.deleteDir(mTempPhotoFile);
		}
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives 180
	 * and ROTATE_270 gives 270. Any other value, including mirrored orientations, a missing tag or
	 * an unreadable file, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 **/
	public static Bitmap rotatingImageView(int angle, Bitmap bitmap) {
		// Rotates the whole bitmap about its origin and returns a new bitmap. An angle of 0 keeps
		// the size, while 90 turns 600x400 into 400x600.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	private Bitmap imageChange(Bitmap bitmap) {
		// Scales the picture so its shorter side matches the preview's current width. For a
		// 300-wide view and a 600x400 bitmap, pW >= pH gives 300/400 = 0.75, producing 450x300; a
		// 400x600 bitmap gives 300/400 = 0.75 as well, producing 300x450.
		int vW = mImgVPict.getWidth();
		int pW = bitmap.getWidth();
		int pH = bitmap.getHeight();

		float scaleWidth = 0;
		if (pW >= pH) {
			scaleWidth = ((float) vW / pH);
		} else {
			scaleWidth = ((float) vW / pW);
		}

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, pW, pH, matrix, true);
		return newbm;
	}

	/**
	 * Both fields are checked after trimming, so whitespace-only input is refused. The upload is
	 * started through a message, with the progress dialog already showing.
	 */
	private void postOk() {
		if (mEdtTitle.getText().toString().trim().length() == 0) {
			mDialog.showAlertDialog("标题不能为空！");
		} else if (mEdtText.getText().toString().trim().length() == 0) {
			mDialog.showAlertDialog("内容不能为空！");
		} else {
			mDialog.showProgressDlg("玩命加载中...");
			myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA));
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case JSON_DATA:
				String fileKey = "img";
				HashMap<String, String> params = new HashMap<String, String>();
				// The subject and message are sent untrimmed, exactly as typed.
				params.put("fid", mFid);
				params.put("subject", mEdtTitle.getText().toString());
				params.put("message", mEdtText.getText().toString());
				mUploadFileHandlerImpl = new UploadFileHandlerImpl();
				// mPhotoLoc is passed as it stands and may be null when no picture is attached.
				// The file is sent under the "img" key, alongside the three text fields.
				mUploadFileHandlerImpl.init(Constants.URL_GET_BBS_POST, mPhotoLoc,
						fileKey, params);

				OnTransmissionListener listener = new OnTransmissionListener() {
					@Override
					public void onCompleted(String results) {
						System.out.println("shopadd response:"
								+ results);
						// A blank reply and an entity that fails to parse are both reported as
						// JSON_DATA_ERROR, the same as a transport failure in onFailed.
						if (StringUtils.isBlank(results)) {
							Log.e("HomeQaJson", "json isBlank");
							myHandler
									.sendMessage(myHandler
											.obtainMessage(JSON_DATA_ERROR));
						} else {
							Log.e("BBSPostJson", results);
							JsonGetPMsgParserImpl jsonParser = new JsonGetPMsgParserImpl();
							jsonParser.setJson(results);
							mPMsgEntity = jsonParser.parser();

							if (mPMsgEntity != null) {
								myHandler
										.sendMessage(myHandler
												.obtainMessage(JSON_DATA_SUCCESS));
							} else {
								Log.e("BBSPostJson", "mPMsgEntity isBlank");
								myHandler
										.sendMessage(myHandler
												.obtainMessage(JSON_DATA_ERROR));
							}

						}
					}

					@Override
					public void onFailed(int errno, String error) {
						Log.e("Answer1", error);
						myHandler.sendMessage(myHandler
								.obtainMessage(JSON_DATA_ERROR));
					}

					@Override
					public void onStarted(int buffersize) {}

					@Override
					public void onProgress(int percent) {}
				};
				mUploadFileHandlerImpl.setOnTransmissionListener(listener);
				mUploadFileHandlerImpl.execute();
				break;
			case JSON_DATA_ERROR:
				mDialog.dismissProgressDlg();
				mDialog.showAlertDialog("提交失败");
				break;
			case JSON_DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				// A parsed reply can still be a refusal: only a true status opens the new topic in
				// BbsContentActivity with its fid and tid and returns RESULT_OK to the caller.
				// Otherwise the server's msg is shown and the draft stays open.
				if (mPMsgEntity.status) {
					Toast.makeText(mContext, "提交成功！!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mContext, BbsContentActivity.class);
					intent.putExtra("bbs_content_fid", mFid);
					intent.putExtra("bbs_content_tid", mPMsgEntity.tid);
					startActivity(intent);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					mDialog.showAlertDialog(mPMsgEntity.msg);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so Back keeps its default behaviour and closes the screen.
		return super.onKeyDown(keyCode, event);
	}

}
