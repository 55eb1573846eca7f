/*
 * Splash screen that fetches an advert in the background, shows its picture scaled to the screen
 * width when it has one, and opens the main screen two seconds later. Work moves through myHandler
 * as message codes. DATA_GET starts the fetch thread, which posts DATA_SUCCESS or DATA_FAIL. An
 * advert with a usable size posts DATA_ICON to start the download thread, which posts
 * DATA_ICON_FRESH to show the picture. Both threads share mEntity with the main thread. mFlag,
 * cleared by an advert tap or by onDestroy, decides whether the delayed start of the main screen
 * still happens.
 */
package com.alvara.automaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvara.automaster.entity.AdvertisingEntity;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.StringUtils;

public class BiaoNETSplashActivity extends Activity {

	private final static String TAG = "BiaoNETSplashActivity";
	/**
	 * Message codes handled by myHandler; each step of the splash posts the next one.
	 */
	private final static int DATA_GET = 0;
	private final static int DATA_SUCCESS = 1;
	private final static int DATA_FAIL = 2;

	private final static int DATA_ICON = 3;
	private final static int DATA_ICON_FRESH = 4;


	private GetDataThread mGetDataThread = null;
	private DownLoadIconThread3 mDownLoadIconThread3 = null;

	private Context mContext = null;
	
	//传递消息广告实体
	private AdvertisingEntity mEntity = null;
	//图片view
	private ImageView mImage = null;
	
	/**
	 * True until the advert is tapped or the activity is destroyed; the delayed callback in
	 * startRun reads it.
	 */
	private boolean mFlag = true;
	/**
	 * Created on the main thread, so the fetch and download threads post their results here to be
	 * handled where views may be touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DATA_GET:
					mGetDataThread = new GetDataThread();
					mGetDataThread.start();
					break;
				case DATA_SUCCESS:
					
					// Every path from here ends in startRun, either directly or through DATA_ICON
					// and DATA_ICON_FRESH, so the splash always moves on.
					if(mEntity == null)
					{
						//无广告
						startRun();
					}
					else
					{
						//有广告
						if(!mEntity.status)
						{
							//无广告图片
							startRun();
						}
						else
						{
							//有广告图片
							if(mEntity.height == null || mEntity.width == null)
							{
								//无法设置大小，启动页面
								startRun();
							}
							else if(mEntity.height.equals("0") || mEntity.width.equals("0"))
							{
								//无法设置大小，启动页面
								startRun();
							}
							else
							{
								//设置大小
								double adHeight, adWidth;
								// A height or width that is not a number skips the resize; break
								// leaves the switch, so no DATA_ICON is sent.
								try {
									adHeight = Double.parseDouble(mEntity.height);
									adWidth = Double.parseDouble(mEntity.width);
								} catch (NumberFormatException e) {
									//无法设置大小，启动页面
									startRun();
									break;
								}
								// Keeps the advert's aspect ratio at full screen width: 300 high
								// by 600 wide on a 1080 px screen gives 540 px.
								int height = (int)((adHeight/adWidth)*Constants.width);
								
								RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(Constants.width, height);  
								mImage.setLayoutParams(lp); 
								
								myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON));
							}
						}
					}
					
					break;
				case DATA_FAIL:
					startRun();
					break;
				case DATA_ICON:
					mDownLoadIconThread3 = new DownLoadIconThread3();
					mDownLoadIconThread3.start();
					break;
				case DATA_ICON_FRESH:
					Bitmap bm  = null;
					if(mEntity != null && !StringUtils.isBlank(mEntity.picurl_loc))
					{
						// Decodes the saved picture through FileUtils with an 800 by 800 bound; a
						// null result leaves the image view empty, yet startRun still runs.
						bm = FileUtils.scaleBitmapFromFile(mEntity.picurl_loc, 800, 800);
					}
					if(bm != null)
					{
						mImage.setImageBitmap(bm);
					}
				
					startRun();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	 
		setContentView(R.layout.activity_splash); /*加载布局文件*/
		
		mContext = this;
		
		DisplayMetrics  dm = new  DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width is stored globally for sizing the advert in DATA_SUCCESS, so it must be set
		// before the fetch starts below.
		Constants.width = dm.widthPixels;
		Constants.width5_1 = dm.widthPixels/5;
		
		mImage = (ImageView) findViewById(R.id.image);
		mImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "图片点击了", Toast.LENGTH_SHORT).show();
				if(mEntity != null && mEntity.piclink != null && mEntity.piclink.length() > 0)
				{
					// Stops the pending startRun callback from opening BiaoNETActivity a second
					// time.
					mFlag = false;
					Intent mainIntent = new Intent(BiaoNETSplashActivity.this, BiaoNETActivity.class);
					Intent adIntent = new Intent(BiaoNETSplashActivity.this, GuangGaoActivity.class);
					adIntent.putExtra("gg_id", mEntity.id);
					adIntent.putExtra("gg_name", mEntity.picalt);
					adIntent.putExtra("gg_url", mEntity.piclink);
					// The main screen is started before the advert screen, so it sits beneath it
					// and leaving the advert returns to it.
					startActivity(mainIntent);		
					startActivity(adIntent);
					BiaoNETSplashActivity.this.finish();
				}
			}
		});
		
		// Starts the chain; DATA_GET is handled on the main thread, which then starts the fetch
		// thread.
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before the delay ends opens no main screen.
		mFlag = false;
	}

	private void startRun(){
		// Waits 2000 ms and opens the main screen only if the ad was not clicked, nor the splash
		// left, meanwhile.
		new Handler().postDelayed(new Runnable() {
			//延迟2秒后执行run()方法
			@Override
			public void run() {
					if(mFlag)
					{
						Intent i = new Intent(BiaoNETSplashActivity.this, BiaoNETActivity.class);
						startActivity(i); 		/*开始跳转*/
						BiaoNETSplashActivity.this.finish();
					}
				}
			}, 2000);
	}
	
	// 线程
		private class GetDataThread extends Thread {
			/**
			 * Read only once when run begins, so an interrupt after the start does not stop the
			 * fetch.
			 */
			private boolean mInterrupted = false;

			public GetDataThread() {
			}

			@Override
			public void interrupt() {
				mInterrupted = true;
			}

			@Override
			public void run() {
				if (!mInterrupted) {
           	 		Message msg = myHandler.obtainMessage(DATA_SUCCESS);
           	 		if (!getData()) {
           	 			msg = myHandler.obtainMessage(DATA_FAIL);
           	 		}
           	 		myHandler.sendMessage(msg);
				}

			}

			/**
			 * Returns true only when RemoteUtils gives back an advert; a null result or a logged
			 * exception yields false, which leads to DATA_FAIL.
			 */
			private boolean getData() {
				boolean ret = false;
				RemoteUtils remote = new RemoteUtils();
				try {
				// Written on this thread and read on the main thread only after the DATA_SUCCESS
				// or DATA_FAIL message is posted.
				mEntity = remote.getAd(mContext);
				if(mEntity != null)
				{
					ret = true;
				}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.toString());
				}

				return ret;
			}
		}

		// 线程
		private class DownLoadIconThread3 extends Thread {
			private boolean mInterrupted = false;

			public DownLoadIconThread3() {
			}

			@Override
			public void interrupt() {
				mInterrupted = true;
			}

			public void uninterrupt() {
				mInterrupted = false;
			}

			@Override
			public void run() {
				ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());
				// Downloads only when no local path is stored yet and a remote URL exists; every
				// branch posts DATA_ICON_FRESH, so the splash always reaches startRun.
				if(mEntity != null && StringUtils.isBlank(mEntity.picurl_loc) && !StringUtils.isBlank(mEntity.picurl))
				{
					mEntity.picurl_loc = imageUtils.loadImage(mEntity.picurl, 0);
					Log.e(TAG, "image load :" + mEntity.picurl_loc);
					Log.e(TAG, "image load url :" + mEntity.picurl);
					if(!StringUtils.isBlank(mEntity.picurl_loc))
					{
						myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
					}
					else
					{
						myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
					}
				}
				else 
				{
					myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
				}
				
				
			}

		}
}
