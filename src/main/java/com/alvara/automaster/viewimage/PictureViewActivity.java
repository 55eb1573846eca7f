/*
 * Shows the images of a WaterfallEntity passed in the launching intent, in one of two fragments
 * picked by the "view_tpye" extra: "0" gets PictureViewFra1 with author, subject and reply count,
 * any other value gets PictureViewFraNews with a start index. onCreate copies each image's local
 * path and URL into parallel lists for the fragment arguments, then posts DATA_ICON_LOAD so a
 * worker thread downloads images that have no local path yet. Each successful download posts
 * DATA_ICON_REFRESH; on the main thread the handler rebuilds the path list and passes it to
 * whichever fragment was created. The activity publishes itself in Constants.pva while alive, and
 * onDestroy clears it, stops the download loop and drops pending messages.
 */
package com.alvara.automaster.viewimage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureViewActivity extends FragmentActivity implements Serializable{
	
	private final static String TAG="PictureViewActivity";
	
	/**
	 * Message codes handled by myHandler.
	 */
	private final static int DATA_SET = 10;
	
	private SetDataThread mSetDataThread = null;
	
	private final static int DATA_ICON_LOAD = 3;
	
	private final static int DATA_ICON_REFRESH = 4;
	
	private DownLoadIconThread mDownLoadIconThread = null;
	
	private PopupWindow mPopupWindow = null;
	
	private Context mContext = null;
	
	public WaterfallEntity mEntity = null;
	
	private PictureViewFra1 mPictureViewFra = null;
	
	private PictureViewFraNews mPictureViewFraNews = null;
	
	/**
	 * Static, so other classes can read the size measured in initViews; the values stay from the
	 * most recent activity.
	 */
	public static int screenWidth; 
	public static int screenHeight;
	
	private RelativeLayout mLayoutMain = null;
	
	public ProgressBar mPictPro = null;
	
	public boolean mCFlag = false;
	
	private String type;
	
	/**
	 * Paths and URLs share an index per image; only the path list is rebuilt later, which keeps
	 * that pairing.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayList<String> mListUrl = new ArrayList<String>();
	
	private int index;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.picture_view_activity);
		
		mContext = this;
		
		mLayoutMain = (RelativeLayout) findViewById(R.id.pict_main);
		
		// Static reference to the live activity, cleared again in onDestroy.
		Constants.pva = this;
		
		Intent i = getIntent();
		
		// Both the entity and the "view_tpye" extra must be present; the loop and the type check
		// below dereference them.
		mEntity = (WaterfallEntity) i.getSerializableExtra("view_image");
		type = i.getStringExtra("view_tpye");
		index = i.getIntExtra("view_index", 0);
		mCFlag = i.getBooleanExtra("view_image_flag", false);
		
		// Runs before the fragments are attached, so the screen size is set before they are built.
		initViews();
		
		for(int j = 0; j<mEntity.imagesArray.size();j++){
			mList.add(mEntity.imagesArray.get(j).image_Loc);
			mListUrl.add(mEntity.imagesArray.get(j).image);
		}
		
		Log.e(TAG, mEntity.subject+"");
		Log.e(TAG, mEntity.imagesArray.size()+"");
		
		if(type.equals("0")){
			mPictureViewFra = new PictureViewFra1();
			
			Bundle args = new Bundle();
			args.putStringArrayList("list", mList);
			args.putStringArrayList("listurl", mListUrl);
			args.putString("author", mEntity.author);
			args.putString("name", mEntity.subject);
			args.putString("commentnum", mEntity.replies);
			mPictureViewFra.setArguments(args);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.pic_fra, mPictureViewFra, "mPictureViewFra").commit();
		}else{
			mPictureViewFraNews = new PictureViewFraNews();
			Bundle args = new Bundle();
			args.putStringArrayList("list", mList);
			args.putStringArrayList("listurl", mListUrl);
			args.putInt("index", index);
			mPictureViewFraNews.setArguments(args);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.pic_fra, mPictureViewFraNews, "mPictureViewFraNews").commit();
		}
		
		// Going through the handler starts the download thread on a later pass of the main loop,
		// after onCreate returns.
		myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_LOAD));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constants.pva = null;
		// The download loop stops after the image it is on; refreshes already queued are dropped.
		if (mDownLoadIconThread != null) {
			// This calls the overridden interrupt, which only sets the loop's flag and does not
			// cut short a download in progress.
			mDownLoadIconThread.interrupt();
		}
		myHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
	    screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		mPictPro = (ProgressBar) findViewById(R.id.pict_pro);
	}
	
	/**
	 * 加载图片 
	 *
	 */
	private class DownLoadIconThread extends Thread {
		/**
		 * Set from the main thread by interrupt and checked once per image by run.
		 */
		private boolean mInterrupted = false;
		
		public DownLoadIconThread() {
		}
		
		
		@Override
		public void interrupt() {
			mInterrupted = true;
		}
		
		@Override
		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());
			// The image count is read once, so images added to the entity later are not loaded.
			int count = mEntity.imagesArray.size();
			for(int i = 0; i < count; i++){
				Log.e(TAG, "run 1");
		        if (mInterrupted) {
		           break;
		        }
		        Log.e(TAG, "run 2");
		        try {
		        	Log.e(TAG, "run 3");
		        	// Only images without a local path are fetched; the new path is written back
		        	// into the shared entity, which the refresh handler reads.
		        	if(StringUtils.isBlank(mEntity.imagesArray.get(i).image_Loc)){
		        		// A blank result means the download failed; the image keeps a blank path
		        		// and the loop moves on.
		        		mEntity.imagesArray.get(i).image_Loc = imageUtils.loadImage(mEntity.imagesArray.get(i).image, 0);
		        		Log.e(TAG, "run 4  "+mEntity.imagesArray.get(i).image_Loc);
		        		Log.e(TAG, "run 4.5  "+mEntity.imagesArray.get(i).image);
		        		// One refresh per successful download: with three images and two missing
		        		// paths, at most two DATA_ICON_REFRESH messages are sent.
		        		if(!StringUtils.isBlank(mEntity.imagesArray.get(i).image_Loc)){
		        			Log.e(TAG, "run 5");
		        			myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_REFRESH));
		        		}
		        	}
		        } catch (Exception e) {
		        	Log.e("rrr", e.toString());
		        }
			}
		}
	}
	
	private class SetDataThread extends Thread {
		private boolean mInterrupted = false;
		
		public SetDataThread() {
		}

		@Override
		public void interrupt() {
			mInterrupted = true;
		}

		@Override
		public void run() {
			
		}
		
	}
	
	
	/**
	 * Built when the activity is constructed, so its messages are handled on the main thread,
	 * where fragments may be touched.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DATA_SET:
				Log.e(TAG+"YYYYY", "SET START");
				mSetDataThread = new SetDataThread();
				mSetDataThread.start();
				break;
			case DATA_ICON_LOAD:
				Log.e(TAG, "run load");
				mDownLoadIconThread = new DownLoadIconThread();
				mDownLoadIconThread.start();
				break;
			case DATA_ICON_REFRESH:
				// Clearing and refilling in entity order keeps each path at the same index as its
				// URL in mListUrl.
				mList.clear();
				for(int j = 0; j<mEntity.imagesArray.size();j++){
					mList.add(mEntity.imagesArray.get(j).image_Loc);
					Log.e(TAG, "loc:"+mEntity.imagesArray.get(j).image_Loc);
				}
				// Repeats the check from onCreate, so the fragment called is the one that was
				// created; the other field stays null.
				if(type.equals("0")){
					mPictureViewFra.updatePict(mList);
				}else{
					mPictureViewFraNews.updatePict(mList);
				}
				break;
			}
	   }
	};
}
