/*
 * A full-screen picture viewer that pages through a gallery of images, with buttons to comment on,
 * collect, share or save the current picture. The fragment's arguments give the picture list, a
 * URL list, and the name, author and comment count shown in its bars. A loader built from the
 * picture list fills the adapter. The collect button starts a background thread that calls the
 * server and posts the reply to a handler on the main thread. That handler updates the icon and
 * the screen held in Constants.
 */
package com.alvara.automaster.viewimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.SetCollectEntity;
import com.alvara.automaster.sheying.PicCommentActivity;
import com.alvara.automaster.utils.RemoteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Its arguments must carry "list" and "listurl"; the name, author and comment number are shown as
 * given. Constants.pva.mEntity must be set before this view is built.
 */
public class PictureViewFra1 extends Fragment implements LoaderManager.LoaderCallbacks<List<String>>{

	private static final String TAG = "PictureViewFra";	
	private PicGallery gallery;
	private GalleryAdapter mAdapter;
	
	/**
	 * The three message codes are handled by myHandler: DATA_COLLECT starts the request, and the
	 * other two carry its outcome.
	 */
	private static final int COLLECT_SUCCESS = 7;
	private static final int COLLECT_FAIL = 8;
	private static final int DATA_COLLECT  = 6;
	private boolean 				mTweetShow				= false;
	private GetCollectThread 		mGetCollectThread 		= null;
	private SetCollectEntity 		mSetCollectEntity 		= null;
	private String 					mTid 					= null;
	/**
	 * Set while a collect request is running, so further taps on the collect button send nothing.
	 * Both reply messages clear it.
	 */
	private boolean 				mIsCollect 				= false;
	private LinearLayout 			mLayoutUp 				= null;
	private ImageButton 			mBtnBack 				= null;
	private LinearLayout 			mLayoutDown 			= null;
	private TextView 				mTxtIndex 				= null;
	private TextView 				mTxtName 				= null;
	private TextView 				mTxtAuthor 				= null;
	private TextView				mTxtCommentNum 			= null;
	private LinearLayout 			mLayoutComment 			= null;
	private LinearLayout 			mLayoutCollect 			= null;
	private LinearLayout 			mLayoutFenXiang 		= null;
	private LinearLayout 			mLayoutUpload 			= null;
	private ImageView 				mImgVCollect 			= null;
	
	/**
	 * Position of the picture selected in the gallery. The save button uses it to index mListUrl.
	 */
	private int mUploadNum = 0; 
	
	private String mName = null;
	private String mAuthor = null;
	private String mCommentNum = null;
	
	private List<String> mList = new ArrayList<String>();
	private List<String> mListUrl = new ArrayList<String>();
	
	public GalleryAdapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * Replaces the list that the index text counts from, as well as the adapter's pictures.
	 * mAdapter only exists once onViewCreated has run.
	 */
	public void updatePict(ArrayList<String> list){
		mList = list;
		mAdapter.updateData(list);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.picture_view, null);
		
		Bundle args = getArguments();
		
		mList = args.getStringArrayList("list");
		
		mListUrl = args.getStringArrayList("listurl");
		
		mAuthor = args.getString("author");
		mName = args.getString("name");
		mCommentNum = args.getString("commentnum");
		
		mLayoutComment = (LinearLayout)view.findViewById(R.id.pic_layout_comment);
		mLayoutComment.setOnClickListener(mOnClickListener);
		
		mLayoutCollect = (LinearLayout)view.findViewById(R.id.pic_layout_collect);
		mLayoutCollect.setOnClickListener(mOnClickListener);
		
		mLayoutFenXiang = (LinearLayout)view.findViewById(R.id.pic_layout_fenxiang);
		mLayoutFenXiang.setOnClickListener(mOnClickListener);
		
		mLayoutUpload = (LinearLayout)view.findViewById(R.id.pic_layout_upload);
		mLayoutUpload.setOnClickListener(mOnClickListener);
		
		mImgVCollect = (ImageView)view.findViewById(R.id.pic_imgv_collect);
		// Only the value "1" shows the icon as collected. "-1", "0" and any other value leave it
		// unselected.
		if (Constants.pva.mEntity.is_collect.equals("-1")) {
			mImgVCollect.setSelected(false);
		} else if (Constants.pva.mEntity.is_collect.equals("0")) {
			mImgVCollect.setSelected(false);
		} else if (Constants.pva.mEntity.is_collect.equals("1")) {
			mImgVCollect.setSelected(true);
		} else {
			mImgVCollect.setSelected(false);
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mLayoutUp = (LinearLayout)view.findViewById(R.id.pic_layout_up);
		
		mBtnBack = (ImageButton)view.findViewById(R.id.pic_btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		mLayoutDown = (LinearLayout)view.findViewById(R.id.pic_layout_down);
		mTxtIndex = (TextView)view.findViewById(R.id.pic_txt_index);
		
		mTxtName = (TextView)view.findViewById(R.id.pic_txt_name);
		mTxtName.setText(mName);
		
		mTxtCommentNum = (TextView)view.findViewById(R.id.pic_txt_comment_num);
		mTxtCommentNum.setText(mCommentNum);
		
		mTxtAuthor = (TextView)view.findViewById(R.id.pic_txt_author);
		mTxtAuthor.setText("作者："+mAuthor);
		
		// The counter starts at the first picture. After that, onItemSelected rewrites it, for
		// example position 2 of 5 shows "3/5".
		mTxtIndex.setText("1/"+mList.size());
		
		gallery = (PicGallery)view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// The gallery hands its touches to this detector, so the double-tap and single-tap
		// handling below applies to every picture.
		GestureDetector detector = new GestureDetector(getActivity(), new MySimpleGesture());
		gallery.setDetector(detector);
		// set adapter
		mAdapter = new GalleryAdapter(getActivity());
		// A download can refresh the pictures before the loader delivers, so the URLs are there first.
		mAdapter.setUrlData(mListUrl);
		gallery.setAdapter(mAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
				// Keeping this index current lets the save button find the bitmap of the picture
				// on screen.
				mUploadNum = position;
				mTxtIndex.setText((position+1)+"/"+mList.size());
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so nothing happens on a long
				// press.
				return false;
			}
		});
		// The loader is built from mList as it is at this moment; its result reaches the adapter in
		// onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		Logger.LOG("this", "onCreateLoader");
		
		// The loader receives the list field itself, so it works from whatever mList holds when
		// the loader is first created.
		return new PictureLoader(getActivity(), mList);
		
	}
	
	@Override
	public void onLoadFinished(Loader<List<String>> loader,
			List<String> data) {
		Logger.LOG("this", "onLoadFinished");
		// The URLs are set again with the data so that the adapter holds both lists once loading
		// ends.
		mAdapter.setData(data);
		mAdapter.setUrlData(mListUrl);
	}
	
	@Override
	public void onLoaderReset(Loader<List<String>> loader) {
		Logger.LOG(this, "onLoaderReset");
		// Clearing the data keeps the adapter from showing pictures of a loader that has been
		// reset.
		mAdapter.setData(null);
	}
	
	/**
	 * One listener serves all four bottom-bar buttons and chooses its action by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pic_layout_comment:
				Intent i = new Intent();
				i.setClass(getActivity(), PicCommentActivity.class);
				i.putExtra("pic_comment_tid", Constants.pva.mEntity.tid);
				startActivity(i);
				break;
			case R.id.pic_layout_collect:
				// A null user entity means nobody is logged in, so only a toast is shown and no
				// request is made.
				if (Constants.userEntity == null) {
					Toast.makeText(getActivity(), "登陆以后才能收藏！", Toast.LENGTH_SHORT).show();
				} else {
					if (!mIsCollect) {
						mIsCollect = true;
						myHandler.sendMessage(myHandler.obtainMessage(DATA_COLLECT));
					}
				}
				break;
			case R.id.pic_layout_fenxiang:
				showShare(false, null);
				break;
			case R.id.pic_layout_upload:
				Log.e("upload", "1");
				// Bitmaps are looked up by the URL of the selected picture. The SoftReference can
				// be cleared by the garbage collector, and then get() returns null.
				SoftReference<Bitmap> softBm = Constants.mWaterBitmapLists.get(mListUrl.get(mUploadNum));
				Log.e("upload", mListUrl.get(mUploadNum));
				Bitmap bm = null;
				if (softBm != null) {
					Log.e("upload", "2");
					bm = softBm.get();
				}
				Log.e("upload", "3");
				// If the bitmap is not cached, or has been collected, the tap does nothing and
				// gives no message.
				if (bm != null) {
					Log.e("upload", "4");
					picUpload(bm);
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			// Only a MyImageView can zoom. Any other view ignores the double tap, but the tap is
			// still consumed.
			View view = gallery.getSelectedView();
			if(view instanceof MyImageView){
				MyImageView imageView = (MyImageView)view;
				// The zoom toggles: at a scale of 2.0 with a minimum of 1.0 it zooms back to 1.0,
				// and at the minimum it zooms to the maximum.
				if(imageView.getScale() > imageView.getMiniZoom()){
					imageView.zoomTo(imageView.getMiniZoom());
				}else{
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A single tap toggles the top and bottom bars together, each with its own in or out
			// animation.
			if (mLayoutUp.isShown()) {
				mLayoutUp.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popup_anim_out2));
				mLayoutUp.setVisibility(View.GONE);
				mLayoutDown.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popup_anim_out));
				mLayoutDown.setVisibility(View.GONE);
			} else {
				mLayoutUp.setVisibility(View.VISIBLE);
				mLayoutUp.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popup_anim_in2));
				mLayoutDown.setVisibility(View.VISIBLE);
				mLayoutDown.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popup_anim_in));
			}
			return true;
		}
	}
	
	/**
	 * Created on the fragment's thread, so messages sent from GetCollectThread run here, where
	 * views and toasts can be touched.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// A reply that comes after the screen has gone is dropped: its toasts need the screen,
			// and Constants.pva is cleared with it.
			if (getActivity() == null)
				return;
			
			switch (msg.what) {
			// The network call happens off the main thread; this case only starts the worker.
			case DATA_COLLECT:
				mGetCollectThread = new GetCollectThread();
				mGetCollectThread.start();
				break;
			case COLLECT_SUCCESS:
				mIsCollect = false;
				// The worker stores mSetCollectEntity before it sends COLLECT_SUCCESS, so the
				// reply read here belongs to the request that just finished.
				if (mSetCollectEntity.status == true) {
					
					Toast.makeText(getActivity(), mSetCollectEntity.msg, Toast.LENGTH_SHORT).show();
					
					if (mSetCollectEntity.is_collect.equals("1")) {
						
						// Each branch passes the new state either to the screen in Constants.uca
						// or to the one in Constants.syf, chosen by mCFlag. The branches differ
						// only in the icon state they set.
						if (Constants.pva.mCFlag) {
							Constants.uca.doCollect(mSetCollectEntity.is_collect);
						} else {
							Constants.syf.doCollect(mSetCollectEntity.is_collect);
						}
						
						mImgVCollect.setSelected(true);
					} else if (mSetCollectEntity.is_collect.equals("0")) {
						if (Constants.pva.mCFlag) {
							Constants.uca.doCollect(mSetCollectEntity.is_collect);
						} else {
							Constants.syf.doCollect(mSetCollectEntity.is_collect);
						}
						
						mImgVCollect.setSelected(false);
					} else {
						if (Constants.pva.mCFlag) {
							Constants.uca.doCollect(mSetCollectEntity.is_collect);
						} else {
							Constants.syf.doCollect(mSetCollectEntity.is_collect);
						}
						mImgVCollect.setSelected(false);
					}
				} else {
					// A reply with status false still shows the message the server sent, and the
					// icon is left as it was.
					Toast.makeText(getActivity(), mSetCollectEntity.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case COLLECT_FAIL:
				// Clearing the flag lets the user try again after a failed connection.
				mIsCollect = false;
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT).show();
				Log.e(TAG, "data_error");
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Makes one collect request and turns its result into a single message for myHandler.
	 */
	private class GetCollectThread extends Thread {
		private boolean mInterrupted = false;
		
		/**
		 * This replaces Thread.interrupt, so it only sets the flag; run reads the flag once,
		 * before the request starts.
		 */
		public void interrupt() {
			mInterrupted = true;
		}
		public void run() {
			// COLLECT_SUCCESS is picked first and swapped for COLLECT_FAIL when getData returns
			// false, so exactly one message is sent.
			if (!mInterrupted) {	
				Message msg = myHandler.obtainMessage(COLLECT_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(COLLECT_FAIL);
				} 
				myHandler.sendMessage(msg);
			}
		}
		
		/**
		 * Returns true only when the server call returned an entity. A null result or any
		 * exception gives false, which leads to COLLECT_FAIL.
		 */
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// The request is keyed by the tid of the picture entity held in Constants.pva.
				mSetCollectEntity = remote.doCollectPic(getActivity(), Constants.pva.mEntity.tid);
				if (mSetCollectEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e("", "error:" + e.toString());
			}
			
			return ret;
		}
		
	}

	
	/**
	 * 快捷分享在这里设置
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("示例应用");
		oks.setTitle("摄影："+mName);
		// Both the title link and the shared link use the entity's fxurl.
		oks.setTitleUrl(Constants.pva.mEntity.fxurl);
		oks.setText("摄影："+mName);
		oks.setImageUrl("http://www.photo-share.example/app/style/images/logo_120.png");
		oks.setImagePath("file:///android_asset/pics/logo.png");
		oks.setUrl(Constants.pva.mEntity.fxurl);
		
		// The share dialog receives the silent flag as given; the share button passes false.
		oks.setSilent(silent);
		// The callbacks only write to the log, so the user sees no result of the share here.
		oks.setCallback(new PlatformActionListener(){
			@Override
			public void onError(Platform platform, int action, Throwable t) {}
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.e("TAG", "complete");
			}
			@Override
			public void onCancel(Platform platform, int action) {
				Log.e("TAG", "cancel");
			}
		});
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				Log.e("TAG", "complete2121212");
			}
		});
		oks.show(getActivity());
	}
	
	private void picUpload(Bitmap photo) {
		
		Log.e("upload", "5");
		// The folder is created if it is missing, so the JPEG can be written on first use.
		File file=new File(Constants.IMAGE_UPLOAD_PATH+"/");
	    if(!file.exists())
	    {
	      file.mkdirs();
	    }
	    
		// The file is named after the current time to the second. Two saves within the same second
		// get the same name, and the later one replaces the earlier.
		SimpleDateFormat formatter   =   new SimpleDateFormat   ("yyyyMMddHHmmss");     
		Date curDate     = new   Date(System.currentTimeMillis());//获取当前时间     
		String timestamp     =     formatter.format(curDate);  
		
		String photoLoc = Constants.IMAGE_UPLOAD_PATH + "/"+timestamp+".jpg";
		
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(photoLoc);
			
			// Quality 100 is the highest JPEG quality. The toast that follows is shown whatever
			// compress returns.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			Toast.makeText(getActivity(), "图片已保存至"+Constants.IMAGE_UPLOAD_PATH + "/ 文件夹", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "图片保存失败!", Toast.LENGTH_SHORT).show();
		}finally{
			// The stream is flushed and closed in every case where it was opened, including after
			// the toast on success.
			if (fout != null) {
				try {
				   fout.flush();
				   fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
