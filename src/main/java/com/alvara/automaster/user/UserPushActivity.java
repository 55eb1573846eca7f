/*
 * Lets the user turn two kinds of JPush notification, news and messages, on or off, with each
 * button's selected state holding the choice. initView loads the saved choice from
 * UserPreferences, or saves both as on when nothing is stored. Each click flips one button,
 * records which button changed and how to restore it, then setPush builds an alias and tags from
 * both buttons and passes them to JPushInterface.setAliasAndTags. The callback saves the new
 * choice on success or restores the clicked button on failure.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.DefaultPushEntity;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.UserPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

/*********************************************************
 *推送设置页面
 **
 *********************************************************/
public class UserPushActivity extends Activity {

	private static final String TAG = "UserPushActivity";

	private Context mContext = null;

	private ShowAlertDialog mDialog = null;

	/** 顶部布局 */
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopLeft = null;
	private ImageButton mBtnNews = null;
	private ImageButton mBtnMsg = null;
	/**
	 * Device id from JPush, used as the alias while message push is on.
	 */
	private String mUdId = null;

	private boolean mFlagNews = false;
	private boolean mFlagMsg = false;
	private DefaultPushEntity mEntity = null;

	/**
	 * Which button the last click changed, and its selection before the click as "1" or "0", so
	 * setFailed can put it back.
	 */
	private String mBtn ="";
	private String mSelected = "";
	/*** 设置onClick点击事件 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left: {
				finish();
			}
				break;
			case R.id.push_btn_news: {
				// A selected button is turned off and "1" is recorded, so a failed update restores
				// it to selected.
				if (mBtnNews.isSelected()) {
					mBtnNews.setSelected(false);
					mBtn = "news";
					mSelected = "1";
				} else {
					mBtnNews.setSelected(true);
					mBtn = "news";
					mSelected = "0";
				}
				setPush();
			}
				break;
			case R.id.push_btn_msg: {
				if (mBtnMsg.isSelected()) {
					mBtnMsg.setSelected(false);
					mBtn = "msg";
					mSelected = "1";
									} else {
					mBtnMsg.setSelected(true);
					mBtn = "msg";
					mSelected = "0";
				}
				setPush();
			}
				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * 别名和标签
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			 // Dismisses the progress dialog that setPush shows.
			 mDialog.dismissProgressDlg();
			String logs;
			switch (code) {
			// Code 0 saves the settings. Timeout (6002) and any other code show a toast and roll
			// the button back.
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				// 建议这里往 SharePreference 里写一个成功设置的状态。成功设置一次后，以后不必再次设置了。
				setOk();
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				Toast.makeText(mContext, "设置失败!", Toast.LENGTH_SHORT).show();
				setFailed();
			
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
				Toast.makeText(mContext, "设置失败!", Toast.LENGTH_SHORT).show();
				setFailed();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_push);

		mContext = this;

		initView();

	}

	private void initView() {
		mDialog = new ShowAlertDialog(mContext);
		// 设置顶部导航条
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("推送设置");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);

		mBtnNews = (ImageButton) findViewById(R.id.push_btn_news);
		mBtnNews.setOnClickListener(mOnClickListener);

		mBtnMsg = (ImageButton) findViewById(R.id.push_btn_msg);
		mBtnMsg.setOnClickListener(mOnClickListener);

		mUdId = JPushInterface.getUdid(getApplicationContext());
		Log.e("UserPushActivityudid", mUdId );
		
		DefaultPushEntity entity = UserPreferences.loadPushPref(getApplicationContext());
		// A null result means no setting has been saved, so both kinds start as on and are stored
		// at once.
		if(entity ==null){
			entity = new DefaultPushEntity();
			entity.msgPush="1";
			entity.newsPush ="1";
			mBtnNews.setSelected(true);
			mFlagNews = true;
			mBtnMsg.setSelected(true);
			mFlagMsg = true;
			UserPreferences.savePushPref(getApplicationContext(), entity);
		}else {
			// Any value other than "1" counts as off.
			if(entity.newsPush.equals("1")){
				mBtnNews.setSelected(true);
				mFlagNews = true;
			}else {
				mBtnNews.setSelected(false);
				mFlagNews = false;
			}
			if(entity.msgPush.equals("1")){
				mBtnMsg.setSelected(true);
				mFlagMsg = true;
			}else {
				mBtnMsg.setSelected(false);
				mFlagMsg = false;
			}
		}
		
	}

	/**
	 * 设置推送
	 */
	private void setPush() {
		 mDialog.showProgressDlg("玩命加载中...");
		// LinkedHashSet keeps the tags in the order they are added.
		Set<String> tags = new LinkedHashSet<String>();
		mEntity = new DefaultPushEntity();
		String alias = "";
		// Example: news on and messages off gives alias "off", tags "on" and "msgoff", and an
		// entity with newsPush "1" and msgPush "0".
		if (mBtnNews.isSelected()) {
			mEntity.newsPush ="1";
			tags.add("on");
		} else {
			mEntity.newsPush ="0";
			tags.add("off");
		}
		if (mBtnMsg.isSelected()) {
			mEntity.msgPush = "1";
			alias = mUdId;
			tags.add("msgon");
		} else {
			mEntity.msgPush = "0";
			alias = "off";
			tags.add("msgoff");
		}

		JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags,
				mTagsCallback);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the page at once; a pending callback still updates the saved settings or
		// buttons.
		case KeyEvent.KEYCODE_BACK: {
			finish();
		}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void setOk(){
		Log.e(TAG, "yes");
		// Saves the entity built by the latest setPush, so stored settings change only after JPush
		// reports success.
		UserPreferences.savePushPref(getApplicationContext(), mEntity);
	}
	private void setFailed(){
		Log.e(TAG, "Failed");
		if(mBtn.equals("news")){
			if(mSelected.equals("1")){
				mBtnNews.setSelected(true);
			}else if(mSelected.equals("0")){
				mBtnNews.setSelected(false);
			}
			
		}else if(mBtn.equals("msg")){
			if(mSelected.equals("1")){
				mBtnMsg.setSelected(true);
			}else if(mSelected.equals("0")){
				mBtnMsg.setSelected(false);
			}
		}
	}
}
