/*
 * Runs the settings screen: each row registered in initView shares one click listener, which opens
 * the push or about screens, toggles night mode, clears the image cache, picks a text size or
 * starts a version check. The version check is a relay. A click shows a progress dialog and posts
 * VERSION_GET. The handler then starts DoVersionThread, which fetches a VersionEntity off the main
 * thread and posts VERSION_SUCCESS or VERSION_FAIL back. The handler then compares versions on the
 * main thread. mVersionEntity is the state shared between the worker thread and the handler.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.adapter.TextSizeAdapter;
import com.alvara.automaster.entity.VersionEntity;
import com.alvara.automaster.utils.DataCleanManager;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class UserSheZhiActivity extends Activity
{
	private final static String TAG = "UserSheZhiActivity";
	/**
	 * Holds the most recently started check thread; each VERSION_GET replaces it with a new
	 * instance.
	 */
	private DoVersionThread mDoVersionThread= null;
	/**
	 * VERSION_GET is posted by a click, while VERSION_SUCCESS and VERSION_FAIL are posted only by
	 * DoVersionThread.
	 */
	private final static int VERSION_GET = 14;
	private final static int VERSION_SUCCESS = 15;
	private final static int VERSION_FAIL = 16;
	/**
	 * Written by the worker thread in getData before it sends its message, so the handler reads it
	 * only after that assignment.
	 */
	private VersionEntity mVersionEntity = null;
	
	private Context mContext = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopLeft = null;
	private RelativeLayout mLayoutAbout = null;		// 关于
	private RelativeLayout mLayoutPush = null;		// 推送
	private RelativeLayout mLayoutTextSize = null;	// 字体
	private RelativeLayout mLayoutUpdate = null;	// 检查更新
	private RelativeLayout mLayoutClean = null; // 清理缓存
	/**
	 * List index order matches the stored textsize codes: index 0 is "1", index 1 is "2", index 2
	 * is "3".
	 */
	private List<String> mSizeList = null;			// 字号
	private TextView mTxtTextSize = null; 			// 字体字号
	private TextView mTxtCleanSize = null; 			// 缓存大小
	private ImageButton mBtnNight = null; 			// 夜间模式
	
	private TextSizeAdapter mSizeAdapter = null;
	private ShowAlertDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_user_shezhi);
		
		mContext = this;
		// Must come after setContentView, because initView looks up views in the inflated layout.
		initView();
	}
	
	private void initView()
	{
		mDialog = new ShowAlertDialog(mContext);
		mSizeAdapter = new TextSizeAdapter(mContext);
		mSizeList = new ArrayList<String>();
		mSizeList.add("小");
		mSizeList.add("中");
		mSizeList.add("大");
		
		// The same list drives both the dialog rows and the label lookup in the pick callback, so
		// the two stay in step.
		mSizeAdapter.setData(mSizeList);
		
		mTxtTopTitle = (TextView)findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("设置");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		
		mBtnTopLeft = (ImageButton)findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		
		mLayoutAbout = (RelativeLayout)findViewById(R.id.shezhi_layout_about);
		mLayoutAbout.setOnClickListener(mOnClickListener);
		mLayoutPush = (RelativeLayout)findViewById(R.id.shezhi_layout_push);
		mLayoutPush.setOnClickListener(mOnClickListener);
		mBtnNight = (ImageButton)findViewById(R.id.shezhi_btn_night);
		mBtnNight.setOnClickListener(mOnClickListener);
		mLayoutTextSize = (RelativeLayout)findViewById(R.id.shezhi_layout_size);
		mLayoutTextSize.setOnClickListener(mOnClickListener);
		mTxtTextSize = (TextView)findViewById(R.id.shezhi_txt_size);
		
		mLayoutClean = (RelativeLayout)findViewById(R.id.shezhi_layout_clean);
		mLayoutClean.setOnClickListener(mOnClickListener);
		mTxtCleanSize = (TextView)findViewById(R.id.shezhi_txt_clean_size);
		
		// Maps the stored code to a label; any other value, such as "5", falls back to "中".
		if(Constants.defaultNightEntity.textsize.equals("1")){
			mTxtTextSize.setText("小");
		}else if(Constants.defaultNightEntity.textsize.equals("2")){
			mTxtTextSize.setText("中");
		}else if(Constants.defaultNightEntity.textsize.equals("3")){
			mTxtTextSize.setText("大");
		}else{
			mTxtTextSize.setText("中");
		}
		
		mLayoutUpdate = (RelativeLayout)findViewById(R.id.shezhi_layout_update);
		mLayoutUpdate.setOnClickListener(mOnClickListener);
		
		// When the cache directory is missing, FileUtils.createParentPath is called before the
		// directory is measured.
		File file = new File(Constants.IMAGE_CACHE_PATH);
		if(!file.exists()){
			FileUtils.createParentPath(Constants.IMAGE_CACHE_PATH);
		}
		// If measuring fails, the error is only logged and the label keeps whatever text the
		// layout gave it.
		try {
			String size = DataCleanManager.getCacheSize(file);
			Log.e("DataCleanManager",size);
			mTxtCleanSize.setText(size);
		} catch (Exception e) {
			Log.e("DataCleanManager","error");
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Dispatches on the id of the clicked view; ids with no case are ignored.
			switch (v.getId())
			{
				case R.id.top_view_btn_left:
					finish();
					break;
					
				case R.id.shezhi_btn_night:
					// Only flips the button's selected state; nothing is saved or applied here.
					if(mBtnNight.isSelected()){
						mBtnNight.setSelected(false);
					}else{
						mBtnNight.setSelected(true);
					}
					break;
				case R.id.shezhi_layout_push:
					Intent pintent = new Intent();
					pintent.setClass(mContext, UserPushActivity.class);
					startActivity(pintent);
					break;
				case R.id.shezhi_layout_clean:
					File cfile = new File(Constants.IMAGE_CACHE_PATH);
					if(!cfile.exists()){
						FileUtils.createParentPath(Constants.IMAGE_CACHE_PATH);
					}
					// Cleans first and then measures again, so the label shows the size left after
					// cleaning.
					DataCleanManager.cleanCustomCacheByFile(cfile);
					try {
						String size = DataCleanManager.getCacheSize(cfile);
						Log.e("DataCleanManager",size);
						mTxtCleanSize.setText(size);
					} catch (Exception e) {
						Log.e("DataCleanManager","error");
						e.printStackTrace();
					}
					break;
				case R.id.shezhi_layout_size:
					// Not cancelable, so only the Cancel button or choosing a size closes the
					// dialog.
					new AlertDialog.Builder(mContext).setCancelable(false)
					.setTitle("字体字号").setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).setAdapter(mSizeAdapter, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// which is 0-based, so choosing "大" (which 2) stores "3", the code
							// initView maps back to "大"; the choice is saved to preferences at
							// once.
							Constants.defaultNightEntity.textsize = (which+1)+"";
							mTxtTextSize.setText(mSizeList.get(which));
							UserPreferences.saveNightPref(getApplicationContext(), Constants.defaultNightEntity);
						}
					}).show();
					break;
				case R.id.shezhi_layout_about:
					Intent in = new Intent();
					in.setClass(mContext, UserAboutActivity.class);
					startActivity(in);
					break;
				case R.id.shezhi_layout_update:
					// The progress dialog stays up until the handler receives VERSION_SUCCESS or
					// VERSION_FAIL, which both dismiss it.
					mDialog.showProgressDlg("玩命加载中...");
					// Goes through the handler instead of starting the thread directly; the thread
					// is created inside handleMessage.
					myHandler.sendMessage(myHandler.obtainMessage(VERSION_GET));
					break;
					
				default:
					break;
			} 
		}
	};
	
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case VERSION_GET:
					// A new thread starts on every request; an earlier one still running is not
					// stopped.
					mDoVersionThread = new DoVersionThread();
					mDoVersionThread.start();
					break;
				case VERSION_SUCCESS:
					mDialog.dismissProgressDlg();
					// When status is false, only the server message is logged and no dialog is
					// shown.
					if(mVersionEntity.status)
					{
						String version = null;
						
						try
						{
							version = getVersionName();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						
						Log.e("version","link:"+mVersionEntity.src+" version:"+version);
						// Exact string comparison: any difference shows the update prompt, e.g.
						// installed "1.2" against remote "1.3", and equal strings show the
						// up-to-date notice.
						if(!version.equals(mVersionEntity.version)){
							showVersion();
						}else{
							mDialog.showAlertDialog("当前版本为最新版本！");
						}
					}else
					{
						Log.e(TAG,"version_error:"+mVersionEntity.msg);
					}
					break;
				case VERSION_FAIL:
					mDialog.dismissProgressDlg();
					mDialog.showAlertDialog("连接失败！请检查网络！");
					Log.e(TAG,"version_fail");
					break;
			}
		}
	};
	
	/**
	 * Reads versionName of this app's own package from PackageManager; lookup errors propagate to
	 * the caller.
	 */
	public String getVersionName() throws Exception {  
        // 获取packagemanager的实例  
        PackageManager packageManager = getPackageManager();  
        // getPackageName()是当前应用的包名，0表示不带额外标志  
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);  
        String version = packInfo.versionName;  
        return version;  
    }  
	
	/**
	 * Shows the remote version and its content in a non-cancelable dialog. "马上更新" opens
	 * mVersionEntity.src with an ACTION_VIEW intent, and "稍后更新" just closes the dialog.
	 */
	public void showVersion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("发现新版本！");
		builder.setMessage("版本："+mVersionEntity.version+"\n"+mVersionEntity.content);
		builder.setPositiveButton("马上更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(mVersionEntity.src);
						intent.setData(content_url);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("稍后更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
            
	}
	
	/**
	 * Fetches version data off the main thread and reports back only through myHandler.
	 */
	private class DoVersionThread extends Thread
	{
		private boolean mInterrupted = false;
		
		public DoVersionThread()
		{
		}
		
		/**
		 * Sets the flag without calling Thread.interrupt. run checks the flag only once, before
		 * fetching, so a fetch already under way continues.
		 */
		@Override
		public void interrupt()
		{
			mInterrupted = true;
		}
		
		@Override
		public void run()
		{
			if(!mInterrupted)
			{
				// Starts as a success message and is replaced by a failure message when getData
				// returns false.
				Message msg = myHandler.obtainMessage(VERSION_SUCCESS);
				if(!getData())
				{
					msg = myHandler.obtainMessage(VERSION_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}
		
		/**
		 * Returns true only when getVersion returns a non-null entity without throwing; an
		 * exception is logged and counts as failure.
		 */
		private boolean getData()
		{
			boolean ret = false;
			
			RemoteUtils remote = new RemoteUtils();
			try
			{
				mVersionEntity = remote.getVersion(mContext);
				if(mVersionEntity != null)
				{
					ret = true;
				}
			} catch (Exception e)
			{
				Log.e(TAG, "error:"+e.toString());
			}
			
			return ret;
		}
	}
}
