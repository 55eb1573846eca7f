/*
 * Shows the logged-in user's profile from Constants.userEntity and changes the avatar, either to
 * one of nine bundled icons or to a cropped photo, saving the choice to the server. A tap on a
 * bundled icon records its number in mIconItem and posts DATA_GET to myHandler, which runs
 * GetDataThread; the thread stores the reply in mMsgEntity and posts DATA_SUCCESS or DATA_FAIL
 * back. The photo path runs through myHandler2: camera or album, onActivityResult, a 200 by 200
 * crop, then MSG_SHOW_CROP saves the bitmap, records mPhotoLoc and posts JSON_DATA to myHandler,
 * which uploads the file and reports through JSON_DATA_SUCCESS or JSON_DATA_ERROR. On success
 * either path writes the new value into userEntity.icon_loc, which setIcon reads to redraw the
 * avatar.
 */
package com.alvara.automaster.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alvara.automaster.BiaoNetApplication;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.MsgEntity;
import com.alvara.automaster.json.JsonGetMsgParserImpl;
import com.alvara.automaster.upload.OnTransmissionListener;
import com.alvara.automaster.upload.UploadFileHandlerImpl;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;

public class UserInfoActivity extends Activity {

	/**
	 * IMAGE_FILE_LOCATION is a static field, so it is assigned when the class loads, before this
	 * instance initializer parses it. cropImage and cropImage2 later overwrite imageUri with the
	 * crop target they hand to the crop activity.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private UploadFileHandlerImpl mUploadFileHandlerImpl = null;
	private boolean mPictureFlag = false;
	private File mTempPhotoFile = null;
	/**
	 * Absolute path of the last cropped photo, set in MSG_SHOW_CROP; JSON_DATA uploads this file
	 * and JSON_DATA_SUCCESS stores it as the user's icon_loc. It stays null until a crop result
	 * arrives.
	 */
	private String mPhotoLoc = null;
	/**
	 * Form field name under which UploadFileHandlerImpl sends the photo file.
	 */
	private String mPhotoKey = "icon";

	private static final String TAG = "UserInfoActivity";
	/**
	 * Codes handled by myHandler: 0 to 2 drive the bundled-icon request, 10 to 12 the photo
	 * upload.
	 */
	private static final int DATA_GET = 0;
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	private static final int JSON_DATA = 10;
	private static final int JSON_DATA_ERROR = 11;
	private static final int JSON_DATA_SUCCESS = 12;
	private static final String IMAGE_FILE_LOCATION = Constants.IMAGE_EDIT_PATH + "/" + "temp.jpg";// 用于保存剪裁图片
	/**
	 * Reply of the last server call. GetDataThread and the upload listener assign it before
	 * posting DATA_SUCCESS or JSON_DATA_SUCCESS, and the handler reads status and msg only once
	 * that message arrives.
	 */
	private MsgEntity mMsgEntity = null;
	private GetDataThread mGetDataThread = null;
	private Context mContext = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopRight = null;
	private ImageButton mBtnTopLeft = null;
	private ShowAlertDialog mDialog = null;
	private TextView mTxtName = null;
	private TextView mTxtPoint = null;
	private TextView mTxtLevel = null;
	private ImageView mImgVEdit = null;
	private TextView mTxtEmail = null;
	private TextView mTxtZSName = null;
	private TextView mTxtPhone = null;
	private TextView mTxtTime = null;
	private RelativeLayout mLayoutShengRi = null;
	private String mShengRi = null;
	private ImageView mImgVIcon = null;
	private ImageButton mBtnOut = null;
	private TextView mTxtIconCancel = null;
	private RelativeLayout mLayoutIconBg = null;
	private ImageView mImgVIcon1 = null;
	private ImageView mImgVIcon2 = null;
	private ImageView mImgVIcon3 = null;
	private ImageView mImgVIcon4 = null;
	private ImageView mImgVIcon5 = null;
	private ImageView mImgVIcon6 = null;
	private ImageView mImgVIcon7 = null;
	private ImageView mImgVIcon8 = null;
	private ImageView mImgVIcon9 = null;
	/**
	 * Number of the tapped bundled icon, 1 to 9, and 0 before any tap. Tapping the fourth tile
	 * sets 4; getData sends "4" to the server, and DATA_SUCCESS then loads user_icon_4 and stores
	 * "user_icon_4" as icon_loc.
	 */
	private int mIconItem = 0;

	private RelativeLayout mLayoutJL1 = null;
	private RelativeLayout mLayoutJL2 = null;
	private RelativeLayout mLayoutJL3 = null;
	private RelativeLayout mLayoutJL4 = null;

	private DatePicker datePicker = null;
	private TimePicker timePicker = null;
	/**
	 * Filled with today's date by showTime to seed the date picker; the month is zero-based, as
	 * Calendar returns it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Output file for the full-size camera shot; set in MSG_OPEN_CAMERA and read back in
	 * MSG_SHOW_CAMERA.
	 */
	private File mTempCameraFile = null;

	/**
	 * MSG_OPEN_CAMERA, MSG_OPEN_ALBUM and MSG_SHOW_CAMERA share the values 0 to 2 with DATA_GET,
	 * DATA_SUCCESS and DATA_FAIL. Send these codes only to myHandler2, because myHandler would
	 * take them as its own messages.
	 */
	private int MSG_OPEN_CAMERA = 0;
	private int MSG_OPEN_ALBUM = 1;
	private int MSG_SHOW_CAMERA = 2;
	/**
	 * Values 3 to 5 mean nothing to myHandler, and only myHandler2 acts on them.
	 */
	private int MSG_SHOW_ALBUM = 3;
	private int MSG_OPEN_CROP = 4;
	private int MSG_SHOW_CROP = 5;

	/**
	 * Builds the screen and publishes this instance in Constants.uia while the activity lives. The
	 * no-title feature must be requested before setContentView, or Android throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		mContext = this;
		Constants.uia = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not keep a destroyed activity reachable.
		Constants.uia = null;
	}

	/**
	 * Looks up every view, wires it to the shared mOnClickListener, and fills the text fields
	 * straight from Constants.userEntity. userEntity must therefore be non-null when the activity
	 * is created, or the first field read throws a NullPointerException.
	 */
	private void initView() {
		mTxtIconCancel = (TextView) findViewById(R.id.user_info_txt_icon_cancel);
		mTxtIconCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only hides the icon overlay; mIconItem and the current avatar stay as
				// they were.
				mLayoutIconBg.setVisibility(View.GONE);
			}
		});
		mLayoutIconBg = (RelativeLayout) findViewById(R.id.user_info_layout_icon_bg);
		// A tap on the background also closes the overlay, through the user_info_layout_icon_bg
		// case in the listener.
		mLayoutIconBg.setOnClickListener(mOnClickListener);
		mImgVIcon1 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_1);
		mImgVIcon2 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_2);
		mImgVIcon3 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_3);
		mImgVIcon4 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_4);
		mImgVIcon5 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_5);
		mImgVIcon6 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_6);
		mImgVIcon7 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_7);
		mImgVIcon8 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_8);
		mImgVIcon9 = (ImageView) findViewById(R.id.user_info_imgv_icon_change_9);
		mImgVIcon1.setOnClickListener(mOnClickListener);
		mImgVIcon2.setOnClickListener(mOnClickListener);
		mImgVIcon3.setOnClickListener(mOnClickListener);
		mImgVIcon4.setOnClickListener(mOnClickListener);
		mImgVIcon5.setOnClickListener(mOnClickListener);
		mImgVIcon6.setOnClickListener(mOnClickListener);
		mImgVIcon7.setOnClickListener(mOnClickListener);
		mImgVIcon8.setOnClickListener(mOnClickListener);
		mImgVIcon9.setOnClickListener(mOnClickListener);
		mDialog = new ShowAlertDialog(mContext);
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("个人中心");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		mTxtName = (TextView) findViewById(R.id.user_info_txt_name);
		mTxtName.setText(Constants.userEntity.name);
		mTxtLevel = (TextView) findViewById(R.id.user_info_txt_level);
		mTxtLevel.setText(Constants.userEntity.groupname);
		mTxtPoint = (TextView) findViewById(R.id.user_info_txt_point);
		mTxtPoint.setText(Constants.userEntity.money);
		mImgVEdit = (ImageView) findViewById(R.id.user_info_imgv_edit);
		mImgVEdit.setOnClickListener(mOnClickListener);
		mImgVIcon = (ImageView) findViewById(R.id.user_info_imgv_icon);
		mImgVIcon.setOnClickListener(mOnClickListener);
		// Sets the bundled default avatar first. setIcon then replaces it only when icon_loc names
		// a bundled icon or a readable file, so a null or unreadable icon_loc leaves this default
		// in place.
		Bitmap bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.touxiangquesheng), 8);
		mImgVIcon.setImageBitmap(bm);
		setIcon();
		mTxtZSName = (TextView) findViewById(R.id.user_info_txt_zsname);
		// mTxtZSName starts with the user name, but showTime later writes the chosen date into it.
		mTxtZSName.setText(Constants.userEntity.name);
		mTxtPhone = (TextView) findViewById(R.id.user_info_txt_phone);
		mTxtPhone.setText(Constants.userEntity.phone);
		mTxtTime = (TextView) findViewById(R.id.user_info_txt_time);
		mTxtTime.setText(Constants.userEntity.regtime);
		mTxtEmail = (TextView) findViewById(R.id.user_info_txt_email);
		mTxtEmail.setText(Constants.userEntity.email);

		mBtnOut = (ImageButton) findViewById(R.id.user_info_btn_out);
		mBtnOut.setOnClickListener(mOnClickListener);

		mLayoutJL1 = (RelativeLayout) findViewById(R.id.user_info_layout_jl1);
		mLayoutJL1.setOnClickListener(mOnClickListener);
		mLayoutJL2 = (RelativeLayout) findViewById(R.id.user_info_layout_jl2);
		mLayoutJL2.setOnClickListener(mOnClickListener);
		mLayoutJL3 = (RelativeLayout) findViewById(R.id.user_info_layout_jl3);
		mLayoutJL3.setOnClickListener(mOnClickListener);
		mLayoutJL4 = (RelativeLayout) findViewById(R.id.user_info_layout_jl4);
		mLayoutJL4.setOnClickListener(mOnClickListener);
	}

	/**
	 * Redraws the avatar from Constants.userEntity.icon_loc: the strings user_icon_1 to
	 * user_icon_9 select the matching bundled drawable, and any other non-null value is treated as
	 * a file path. Besides initView, the upload failure paths call it to restore the saved icon,
	 * because MSG_SHOW_CROP shows the new photo before the server has accepted it. A null icon_loc
	 * changes nothing; userEntity itself is dereferenced without a check.
	 */
	public void setIcon() {
		if (Constants.userEntity.icon_loc != null) {
			Log.e("text", Constants.userEntity.icon_loc);
			if (Constants.userEntity.icon_loc.equals("user_icon_1")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_1);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_6")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_6);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_2")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_2);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_3")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_3);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_4")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_4);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_5")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_5);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_7")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_7);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_8")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_8);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else if (Constants.userEntity.icon_loc.equals("user_icon_9")) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_9);
				bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
				mImgVIcon.setImageBitmap(bm);
			} else {
				// Any other icon_loc, such as a cached photo path stored after a successful
				// upload, is decoded from disk with an 800 by 800 size argument; when that yields
				// null, the current image is kept.
				Bitmap bm = FileUtils.scaleBitmapFromFile(Constants.userEntity.icon_loc, 800, 800);
				if (bm != null) {
					bm = FileUtils.getRoundedCornerBitmap2(bm, 8);
					mImgVIcon.setImageBitmap(bm);
				}

			}
		}

	}

	/**
	 * Opens a non-cancelable date dialog seeded with today's date, so only its two buttons close
	 * it. The positive-slot button just closes the dialog. The negative-slot button formats the
	 * pick as year-month-day, stores it in mShengRi and shows it in mTxtZSName.
	 */
	@SuppressLint("NewApi")
	public void showTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.layout_timepick, null);
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		builder.setView(view);

		builder.setCancelable(false);

		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(System.currentTimeMillis());
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		datePicker.init(mYear, mMonth, mDay, null);

		// Shows only the spinners, without the calendar widget.
		datePicker.setCalendarViewShown(false);

		builder.setTitle("选择生日");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, hence the +1: picking 5 March 1990 gives
				// getMonth() 2, and the text becomes 1990-03-05.
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				mShengRi = sb.toString();
				mTxtZSName.setText(mShengRi);
				dialog.cancel();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Rereads the display name from the shared userEntity, and skips the update when userEntity is
	 * null.
	 */
	public void editName() {
		if (Constants.userEntity != null) {
			mTxtName.setText(Constants.userEntity.name);
		}
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id; ids not listed fall
	 * to default and do nothing.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i = null;
			switch (v.getId()) {
			case R.id.top_view_btn_left:
				finish();
				break;
			// Opens the bundled-icon overlay. It closes on cancel, on a background tap, or after a
			// successful icon change in DATA_SUCCESS.
			case R.id.user_info_imgv_icon:
				mLayoutIconBg.setVisibility(View.VISIBLE);
				break;
			case R.id.user_info_imgv_edit:
				i = new Intent();
				i.setClass(mContext, UserInfoNameActivity.class);
				startActivity(i);
				break;
			case R.id.user_info_layout_jl1:
				i = new Intent();
				i.setClass(mContext, UserInfoJL1Activity.class);
				startActivity(i);
				break;
			case R.id.user_info_layout_jl2:
				i = new Intent();
				i.setClass(mContext, UserInfoJL2Activity.class);
				startActivity(i);
				break;
			case R.id.user_info_layout_jl3:
				i = new Intent();
				i.setClass(mContext, UserInfoJL3Activity.class);
				startActivity(i);
				break;
			case R.id.user_info_layout_jl4:
				i = new Intent();
				i.setClass(mContext, UserInfoJL4Activity.class);
				startActivity(i);
				break;
			// Asks for confirmation before logging out. On confirm it clears the in-memory user,
			// the stored login data and the session, calls userOut on Constants.bna, then finishes
			// this activity.
			case R.id.user_info_btn_out:
				new AlertDialog.Builder(mContext).setCancelable(false).setTitle("请选择").setMessage("是否确定注销").setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Constants.userEntity = null;
						BiaoNetApplication.getInstance().loginDataDel();
						Constants.PHP_SESSION = null;
						Constants.bna.userOut();
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();

				break;
			case R.id.user_info_layout_icon_bg:
				mLayoutIconBg.setVisibility(View.GONE);
				break;

			// Each tile records its number, shows the progress dialog and posts DATA_GET;
			// DATA_SUCCESS or DATA_FAIL dismisses the dialog. The nine cases differ only in the
			// number.
			case R.id.user_info_imgv_icon_change_1:
				mIconItem = 1;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_2:
				mIconItem = 2;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_3:
				mIconItem = 3;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_4:
				mIconItem = 4;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_5:
				mIconItem = 5;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_6:
				mIconItem = 6;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_7:
				mIconItem = 7;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_8:
				mIconItem = 8;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			case R.id.user_info_imgv_icon_change_9:
				mIconItem = 9;
				mDialog.showProgressDlg("玩命加载中...");
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the main thread, where it is created along with the activity. It owns both network
	 * flows: bundled-icon requests through GetDataThread, and photo uploads through
	 * UploadFileHandlerImpl. Worker code only assigns mMsgEntity and posts a code, so every view
	 * change happens here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Moves the network call off the main thread; the thread reports back with
			// DATA_SUCCESS or DATA_FAIL.
			case DATA_GET:
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				// status is the server's verdict. A non-null reply with status false lands in the
				// else branch and shows the server's message, with the overlay left open.
				if (mMsgEntity.status) {
					Bitmap bm = null;
					// Maps mIconItem to the bundled drawable and to the icon_loc string that
					// setIcon recognises, so the two stay in step; the default branch leaves bm
					// null.
					switch (mIconItem) {
					case 1:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_1), 8);
						Constants.userEntity.icon_loc = "user_icon_1";
						break;
					case 2:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_2), 8);
						Constants.userEntity.icon_loc = "user_icon_2";
						break;
					case 3:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_3), 8);
						Constants.userEntity.icon_loc = "user_icon_3";
						break;
					case 4:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_4), 8);
						Constants.userEntity.icon_loc = "user_icon_4";
						break;
					case 5:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_5), 8);
						Constants.userEntity.icon_loc = "user_icon_5";
						break;
					case 6:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_6), 8);
						Constants.userEntity.icon_loc = "user_icon_6";
						break;
					case 7:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_7), 8);
						Constants.userEntity.icon_loc = "user_icon_7";
						break;
					case 8:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_8), 8);
						Constants.userEntity.icon_loc = "user_icon_8";
						break;
					case 9:
						bm = FileUtils.getRoundedCornerBitmap2(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon_9), 8);
						Constants.userEntity.icon_loc = "user_icon_9";
						break;
					default:
						break;
					}
					mImgVIcon.setImageBitmap(bm);
					// icon_loc is assigned above, before Constants.bna.setIcon() runs, so that
					// call can read the new value.
					Constants.bna.setIcon();
					mLayoutIconBg.setVisibility(View.GONE);
				} else {
					mDialog.showAlertDialog(mMsgEntity.msg);
					Log.e(TAG, "data_error:" + mMsgEntity.msg);
				}
				break;
			// getData returned false: the request either threw or returned no entity.
			case DATA_FAIL:
				mDialog.dismissProgressDlg();
				mDialog.showAlertDialog("连接失败！请检查网络！");
				Log.e(TAG, "data_error");
				break;
			// Uploads the cropped photo at mPhotoLoc to Constants.URL_UPDATE_ICON under the form
			// key mPhotoKey, with an empty header map. The listener callbacks only post
			// JSON_DATA_ERROR or JSON_DATA_SUCCESS, leaving the view updates to this handler.
			case JSON_DATA:
				final HashMap<String, String> header = new HashMap<String, String>();
				if (mPhotoLoc != null) {
					Log.e("mPhotoLoc", mPhotoLoc);
					Log.e("mPhotoKey", mPhotoKey);
				}
				mUploadFileHandlerImpl = new UploadFileHandlerImpl();
				mUploadFileHandlerImpl.init(Constants.URL_UPDATE_ICON, mPhotoLoc, mPhotoKey, header);
				OnTransmissionListener l = new OnTransmissionListener() {

					@Override
					public void onStarted(int total) {

					}

					@Override
					public void onProgress(int percent) {

					}

					@Override
					public void onFailed(int errno, String error) {
						Log.e("car add", error);
						myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_ERROR));
					}

					@Override
					public void onCompleted(String response) {
						System.out.println("shopadd response:" + response);
						// A blank body counts as a failure, the same as a transport error, so the
						// user sees the connection message and the old icon is restored.
						if (StringUtils.isBlank(response)) {
							Log.e("car add", "isBlank");
							myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_ERROR));
						} else {
							mMsgEntity = new MsgEntity();
							JsonGetMsgParserImpl json = new JsonGetMsgParserImpl();
							json.setJson(response);
							// The parsed entity replaces mMsgEntity before JSON_DATA_SUCCESS is
							// posted, so that case reads this reply.
							mMsgEntity = json.parser();
							myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_SUCCESS));
						}
					}
				};
				mUploadFileHandlerImpl.setOnTransmissionListener(l);
				mUploadFileHandlerImpl.execute();
				break;
			// The cropped photo is already on screen; setIcon draws the saved icon_loc again,
			// undoing that preview.
			case JSON_DATA_ERROR:
				mDialog.dismissProgressDlg();
				Toast.makeText(mContext, "连接失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				setIcon();
				break;
			case JSON_DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				if (mMsgEntity.status) {
					// icon_loc now holds a path under IMAGE_CACHE_PATH. That path matches none of
					// the user_icon strings, so later setIcon calls take the file branch and
					// decode this cached file.
					Constants.userEntity.icon_loc = mPhotoLoc;
					Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT).show();
					if (Constants.bna != null) {
						Constants.bna.setIcon();
					}

				} else {
					// Rejected upload: shows the server message and restores the saved icon.
					Toast.makeText(mContext, mMsgEntity.msg, Toast.LENGTH_SHORT).show();
					setIcon();
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Offers three sources: index 0 opens the bundled-icon overlay, 1 posts MSG_OPEN_CAMERA, and
	 * any other index posts MSG_OPEN_ALBUM.
	 */
	private void showImagePicker1() {
		String[] items = { "系统自带头像", "拍摄照片", "从相册中选取" };
		new AlertDialog.Builder(this).setTitle("上传图片").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					mLayoutIconBg.setVisibility(View.VISIBLE);
				} else if (which == 1) {
					myHandler2.sendMessage(myHandler2.obtainMessage(MSG_OPEN_CAMERA));
				} else {
					myHandler2.sendMessage(myHandler2.obtainMessage(MSG_OPEN_ALBUM));
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Requests a full-size shot into a new file under IMAGE_EDIT_PATH, keeps the file in
	 * mTempPhotoFile, and uses request code 203.
	 */
	private void openCamera() {
		String fileName = FileUtils.createFileName() + ".jpg";
		mTempPhotoFile = new File(Constants.IMAGE_EDIT_PATH + "/" + fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempPhotoFile));
		startActivityForResult(intent, 203);
	}

	/**
	 * Picks any image type, with request code 204.
	 */
	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 204);
	}

	/**
	 * Acts only on RESULT_OK for request codes 999 (camera), 998 (album) and 997 (crop), handing
	 * each on to myHandler2; any other code or a cancelled result is only logged. For 999 the
	 * intent is not read, since the image is already in mTempCameraFile. For 997 the bitmap comes
	 * in the data extra, because MSG_OPEN_CROP asked for return-data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode&resultCode", requestCode + "/" + resultCode);
		if (requestCode == 999 && resultCode == RESULT_OK) {
			myHandler2.sendMessage(myHandler2.obtainMessage(MSG_SHOW_CAMERA));
		} else if (requestCode == 998 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Message msg = new Message();
			msg.what = MSG_SHOW_ALBUM;
			msg.obj = uri;
			myHandler2.sendMessage(msg);
		} else if (requestCode == 997 && resultCode == RESULT_OK) {
			Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
			Message msg = new Message();
			msg.what = MSG_SHOW_CROP;
			msg.obj = bmap;
			myHandler2.sendMessage(msg);
		}
	}

	/**
	 * Starts a square crop that writes its result back over the source uri. return-data is false,
	 * so the output comes as a file rather than an extra. imageUri records that target, and the
	 * result arrives under request code 206.
	 */
	private void cropImage(Uri uri, int outputX, int outputY) {
		Log.e("cropImage", "cropImage");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageUri = uri;
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 206);
	}

	/**
	 * Same crop as cropImage, but writes to the fixed file xxx.jpg under IMAGE_EDIT_PATH. It
	 * creates that folder first so the crop activity has somewhere to write, and each call
	 * overwrites the previous output.
	 */
	private void cropImage2(Uri uri, int outputX, int outputY) {
		File tempFile = new File(Constants.IMAGE_EDIT_PATH + "/xxx.jpg");
		File file = new File(Constants.IMAGE_EDIT_PATH + "/");
		if (!file.exists()) {
			file.mkdirs();
		}
		Log.e("cropImage", "cropImage");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		imageUri = Uri.fromFile(tempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 206);
	}

	/**
	 * Decodes the image behind a uri. It returns null when the stream cannot be opened, and
	 * decodeStream itself returns null for data it cannot decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Resolves a media uri to a file path through the MediaStore DATA column, returning null when
	 * the query has no rows. MSG_SHOW_ALBUM calls it inside a catch of Exception and falls back to
	 * uri.getPath() when it throws, for example when getColumnIndexOrThrow raises
	 * IllegalArgumentException for a missing column.
	 */
	public String getRealPath(Uri contentUri) {
		String path = null;
		String[] images_data = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(contentUri, images_data, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
		}
		cursor.close();
		return path;
	}

	/**
	 * Drives the photo chain on the main thread, in this order: MSG_OPEN_CAMERA or MSG_OPEN_ALBUM
	 * starts an activity; its result returns through onActivityResult as MSG_SHOW_CAMERA or
	 * MSG_SHOW_ALBUM, and each turns the image into a file path and posts MSG_OPEN_CROP; the crop
	 * result comes back as MSG_SHOW_CROP, which hands the saved file to myHandler.
	 */
	@SuppressLint("InlinedApi")
	private Handler myHandler2 = new Handler() {
		@SuppressLint({ "InlinedApi", "SdCardPath" })
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_OPEN_ALBUM) {
				// Below API 19 a chooser over ACTION_GET_CONTENT is used; from API 19 on,
				// ACTION_OPEN_DOCUMENT opens the system picker. Both report under 998, so
				// onActivityResult treats them alike.
				if (Build.VERSION.SDK_INT < 19) {
					Intent intent = new Intent();
					// 通过GET_CONTENT打开相册，设置文件类型为图片格式
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// 回调处理，实现自己的处理操作
					startActivityForResult(Intent.createChooser(intent, "请选择位置"), 998);
				} else {

					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					startActivityForResult(intent, 998);

				}

			} else if (msg.what == MSG_OPEN_CAMERA) {
				String fileName = FileUtils.createFileName() + ".jpg";
				// The camera writes the full image to this file. MSG_SHOW_CAMERA reads the path
				// back from this field, so it must still be set when result 999 arrives.
				mTempCameraFile = new File(Constants.IMAGE_CACHE_PATH, fileName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempCameraFile));
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 999);
			} else if (msg.what == MSG_SHOW_CAMERA) {
				// Forwards the camera file's path, not the result intent, to the crop step.
				String path = mTempCameraFile.getPath();
				Message message = new Message();
				message.what = MSG_OPEN_CROP;
				message.obj = path;
				myHandler2.sendMessage(message);
			} else if (msg.what == MSG_SHOW_ALBUM) {

				// Prefers the MediaStore path; if that lookup throws, the uri's own path is used
				// instead.
				Uri uri = (Uri) msg.obj;
				String path = null;
				try {
					path = getRealPath(uri);
				} catch (Exception e) {
					path = uri.getPath();
				}
				
				Message message = new Message();
				message.what = MSG_OPEN_CROP;
				message.obj = path;
				myHandler2.sendMessage(message);

			}else if (msg.what == MSG_OPEN_CROP) {
				// Crops the file at this path to a 1:1 image of 200 by 200 pixels, returned inline
				// under request code 997, so no output file is named here.
				String path = String.valueOf(msg.obj);
				Uri uri = Uri.fromFile(new File(path));
				// 调用系统裁剪，输出 200x200 的图片数据
				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP"); 
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX",1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 997);
			}else if (msg.what == MSG_SHOW_CROP) {
				// Saves the cropped bitmap to a new file under IMAGE_CACHE_PATH and previews it
				// rounded at once, before the server has accepted it. mPhotoLoc joins the same
				// folder and name, so JSON_DATA uploads exactly that file. The progress dialog
				// opened here is closed by JSON_DATA_ERROR or JSON_DATA_SUCCESS on myHandler.
				Bitmap bitmap = (Bitmap) msg.obj;
				String fileName = FileUtils.createFileName() + ".jpg";
				File photoFile=new File(Constants.IMAGE_CACHE_PATH, fileName);
				FileUtils.savePhoto(bitmap, photoFile);
				Log.e("fileName", Constants.IMAGE_CACHE_PATH+"/"+fileName);
				Bitmap bm = FileUtils.getRoundedCornerBitmap2(bitmap, 8);
				mImgVIcon.setImageBitmap(bm);
				mPhotoLoc = Constants.IMAGE_CACHE_PATH+"/"+fileName;
				mDialog.showProgressDlg("正在保存设置！");
				myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA));
			}
		};
	};

	/**
	 * Worker for one bundled-icon request. Its interrupt only sets a flag, which run checks once
	 * before the request. Calling interrupt after run has begun therefore does not stop the
	 * network call, and the thread's own interrupt status is never set.
	 */
	private class GetDataThread extends Thread {
		private boolean mInterrupted = false;

		public GetDataThread() {

		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				// DATA_SUCCESS is chosen up front and swapped for DATA_FAIL when getData reports
				// false.
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * Sends mIconItem as a decimal string through RemoteUtils.setIcon, so 7 becomes "7". Any
		 * non-null reply counts as success here, even one with status false; DATA_SUCCESS checks
		 * the status. Exceptions are logged and turn into false.
		 */
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				mMsgEntity = remote.setIcon(mContext, mIconItem + "");
				if (mMsgEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

}
