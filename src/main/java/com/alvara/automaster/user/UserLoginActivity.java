/*
 * Login screen that signs a user in either with a name and password or through QQ or WeChat
 * authorization via ShareSDK. The actual login request goes to BiaoNetApplication, and its outcome
 * comes back as a "filtel_login" broadcast that LoginStateReceiver turns into a message for
 * myHandler, which shows feedback and then finishes or opens another screen. For third-party
 * login, authorize asks the platform for user info, the PlatformActionListener callbacks post the
 * result to myHandler, and a successful result triggers userLogin2 with the platform's user id,
 * name and icon. The register and forgot-password screens can hand back credentials through
 * onActivityResult, which fills the fields and logs in at once. The receiver is registered in
 * onCreate and must stay paired with the unregister in onDestroy.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alvara.automaster.BiaoNetApplication;
import com.alvara.automaster.R;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

import java.util.HashMap;

public class UserLoginActivity extends Activity implements PlatformActionListener{
	/**
	 * Message codes handled by myHandler; login codes come from LoginStateReceiver and auth codes
	 * from the platform callbacks.
	 */
	private final static  int DATA_LOGIN_SUCCESS = 1;
	private final static int DATA_LOGIN_FAIL = 2;
	private final static int DATA_LOGIN_ERROR = 3;
	private final static int DATA_LOGIN_SUCCESS2 = 4;
	private final static int MSG_SMSSDK_CALLBACK = 5;
	private final static int MSG_AUTH_CANCEL = 6;
	private final static int MSG_AUTH_ERROR= 7;
	private final static int MSG_AUTH_COMPLETE = 8;
	private static final String TAG = "UserLoginActivity";

	private GetDataThread mGetDataThread = null; // 获得登录数据线程
	private Context mContext = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopRight = null;
	private ImageButton mBtnTopLeft = null;
	private ShowAlertDialog mDialog = null;
	private String mErrorMsg = null;
	private boolean mAutoLoginFlag = false; // 是否自动登陆
	private String mUrl = null;
	private EditText mEdtName = null;
	private EditText mEdtPassWord = null;
	private ImageButton mBtnLogin = null;
	private TextView mTxtReg = null;
	private TextView mTxtForget = null;
	/**
	 * Only selects the success toast text in myHandler: the registration message when true, the
	 * login message otherwise.
	 */
	private boolean mRegFlag = false;
	private ImageView mImgVQQ = null;
	private ImageView mImgVWX = null;
	private boolean mPushFlag= false;
	/**
	 * Chooses which screen opens after a successful pushed login; -1 means none, and it stays -1
	 * unless the push flag is set.
	 */
	private int mPushId = -1 ;

	
	private LoginStateReceiver mLoginStateReceiver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_login);
		this.mContext = this;
		// 获得Intent值 是否是登录推送过来的
		Intent i = getIntent();
		mPushFlag = i.getBooleanExtra("login_push", false);
		if(mPushFlag){
			mPushId = i.getIntExtra("login_push_id", -1);
		}
		// 注册登录广播
		mLoginStateReceiver = new LoginStateReceiver();
		IntentFilter filter = new IntentFilter("filtel_login");
		// Registered before any login can start, so a result broadcast cannot arrive while no
		// receiver is listening.
		registerReceiver(mLoginStateReceiver, filter);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginStateReceiver);
	}
	private void initView() {
		// 智能提示对话框
		mDialog = new ShowAlertDialog(this.mContext);
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("登录");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		mEdtName = (EditText) findViewById(R.id.user_login_edt_name);
		// Both fields use the same rule: login is enabled only when the trimmed name is non-empty
		// and the trimmed password has at least 6 characters. For example, "12345 " trims to 5 and
		// keeps it disabled, while "123456" enables it. Selected is the disabled look here.
		mEdtName.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checked both here and in afterTextChanged, reading both fields at event time so
				// either field's edits re-evaluate the whole rule.
				if (mEdtName.getText().toString().trim().length() != 0&&(mEdtPassWord.getText().toString().trim().length() >= 6)) {
					mBtnLogin.setSelected(false);
					mBtnLogin.setClickable(true);
				} else {
					mBtnLogin.setSelected(true);
					mBtnLogin.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (mEdtName.getText().toString().trim().length() != 0
						&&(mEdtPassWord.getText().toString().trim().length() >= 6)) {
					mBtnLogin.setSelected(false);
					mBtnLogin.setClickable(true);
				} else {
					mBtnLogin.setSelected(true);
					mBtnLogin.setClickable(false);
				}
				
			}
		});
		mEdtPassWord = (EditText) findViewById(R.id.user_login_edt_pass);
		mEdtPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (mEdtName.getText().toString().trim().length() != 0
						&&(mEdtPassWord.getText().toString().trim().length() >= 6)) {
					mBtnLogin.setSelected(false);
					mBtnLogin.setClickable(true);
				} else {
					mBtnLogin.setSelected(true);
					mBtnLogin.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEdtName.getText().toString().trim().length() != 0
						&&(mEdtPassWord.getText().toString().trim().length() >= 6)) {
					mBtnLogin.setSelected(false);
					mBtnLogin.setClickable(true);
				} else {
					mBtnLogin.setSelected(true);
					mBtnLogin.setClickable(false);
				}

			}
		});
		mBtnLogin = (ImageButton) findViewById(R.id.user_login_btn_ok);
		mBtnLogin.setOnClickListener(mOnClickListener);
		mTxtReg = (TextView) findViewById(R.id.user_login_txt_register);
		mTxtReg.setOnClickListener(mOnClickListener);
		mTxtForget = (TextView) findViewById(R.id.user_login_txt_forget);
		mTxtForget.setOnClickListener(mOnClickListener);
		mImgVQQ  = (ImageView) findViewById(R.id.user_login_imgv_qq);
		mImgVQQ.setOnClickListener(mOnClickListener);
		mImgVWX  = (ImageView) findViewById(R.id.user_login_imgv_wx);
		mImgVWX.setOnClickListener(mOnClickListener);
		
		// Starts disabled because both fields begin empty.
		mBtnLogin.setSelected(true);
		mBtnLogin.setClickable(false);
	}
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.top_view_btn_left:
				finish();
				break;
			case R.id.user_login_btn_ok:
				// Text is passed untrimmed; login only rejects zero length, so a name of spaces
				// reaches the server.
				String name = mEdtName.getText().toString();
				String pass = mEdtPassWord.getText().toString();
				login(name,pass);
				break;
			case R.id.user_login_txt_register:
				Intent regIntent = new Intent();
				regIntent.setClass(mContext,UserRegActivity.class);
				// Register and forgot-password share request code 114, so onActivityResult treats
				// their results the same way.
				startActivityForResult(regIntent,114);
				break;	
			case R.id.user_login_txt_forget:
				Intent forgetIntent = new Intent();
				forgetIntent.setClass(mContext,UserForgetActivity.class);
				startActivityForResult(forgetIntent,114);
				break;
			case R.id.user_login_imgv_qq:
				mDialog.showProgressDlg("正在授权...");
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				// Removing an already valid account forces a fresh authorization, so the user info
				// returned matches the account chosen now.
				if (qq.isValid()) {
					qq.removeAccount();
				}
				authorize(qq);
				break;
			case R.id.user_login_imgv_wx:
				mDialog.showProgressDlg("正在授权...");
				Platform wx = ShareSDK.getPlatform(Wechat.NAME);
				if (wx.isValid()) {
					wx.removeAccount();
				}
				authorize(wx);
				break;
			}
		}
	};

	/**
	 * Rejects empty input with an alert, otherwise shows progress and hands off to the
	 * application; the outcome never returns from here but arrives later through
	 * LoginStateReceiver.
	 */
	public void login(String name, String password) {
		if ((name.length() ==0 || password.length()==0)) {
			mDialog.showAlertDialog("相关内容不能为空!");
			return ;
		}
		// 调用BiaoNetApplication的userLogin方法
		mDialog.showProgressDlg("正在登录...");
		BiaoNetApplication.getInstance().userLogin(name, password);
	}

	

	/**
	 * Created as a field of the activity, so it handles messages on the main thread; every UI
	 * update from the receiver and the platform callbacks is funnelled through it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_LOGIN_SUCCESS:
				mDialog.dismissProgressDlg();
				if(mRegFlag){
					Toast.makeText(mContext, "注册成功!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "登录成功!", Toast.LENGTH_SHORT).show();
				}
				
				if(mPushFlag){
					// Routing for pushed logins: 0 opens UserMsgActivity, 1 UserCollectActivity, 2
					// UserCommentActivity; -1 or any other value just closes this screen.
					switch(mPushId){
					case -1:
						finish();
						break;
					case 0:
						Intent intent = new Intent(mContext, UserMsgActivity.class);
						startActivity(intent);
						finish();
						break;
					case 1:
						Intent collectIntent = new Intent(mContext, UserCollectActivity.class);
						startActivity(collectIntent);
						finish();
						break;
					case 2:
						Intent commentIntent = new Intent(mContext, UserCommentActivity.class);
						startActivity(commentIntent);
						finish();
						break;
					default:
						finish();
					}
				}else{
					finish();
				}
				break;
			case DATA_LOGIN_SUCCESS2:
				// A new thread is created for each such message.
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case DATA_LOGIN_FAIL:
				mDialog.dismissProgressDlg();
				Toast.makeText(mContext, "登录失败!", Toast.LENGTH_SHORT).show();
				
				break;
			case DATA_LOGIN_ERROR:
				mDialog.dismissProgressDlg();
				// mErrorMsg was stored by the receiver just before this message was sent.
				mDialog.showAlertDialog(mErrorMsg);
				break;
			case MSG_SMSSDK_CALLBACK:			
				break;
			case MSG_AUTH_CANCEL:
				mDialog.dismissProgressDlg();
				Toast.makeText(mContext, "授权操作已取消", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_ERROR:
				mDialog.dismissProgressDlg();
				Toast.makeText(mContext, "授权操作遇到错误!", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_COMPLETE:				
				mDialog.dismissProgressDlg();
				Toast.makeText(mContext, "授权成功!", Toast.LENGTH_SHORT).show();
				// Array order is user id, name, icon, then the raw response map, which is not used
				// here.
				Object[] objs = (Object[]) msg.obj;
				String id = (String) objs[0];
				String name = (String) objs[1];
				String icon = (String) objs[2];
				mDialog.showProgressDlg("正在登录...");
				// 调用BiaoNetApplication的userLogin2方法
				BiaoNetApplication.getInstance().userLogin2(id, name, icon);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 114){
			// Only a successful result from code 114 counts; the returned "name" and "pass" extras
			// are shown in the fields and used to log in straight away.
			if(resultCode == RESULT_OK){
				String name = data.getStringExtra("name");
				String pass = data.getStringExtra("pass");
				mEdtName.setText(name);
				mEdtPassWord.setText(pass);
				login(name, pass);
			}
		}
	}
	/** 获得登录数据线程 */
	private class GetDataThread extends Thread {
		/**
		 * interrupt is overridden to set only this flag, which run checks once; calling it after
		 * run has started has no effect on getData.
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
				getData();
			}
		}

		private void getData() {
			RemoteUtils remote = new RemoteUtils();
			try {
				// Failures are only logged, so the caller gets no signal that the request failed.
				remote.getTest(mContext);
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
		}
	}
	
	private class LoginStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Mapping: state false gives DATA_LOGIN_FAIL; state true with message "success" keeps
			// DATA_LOGIN_SUCCESS; state true with any other message gives DATA_LOGIN_ERROR and
			// that text is shown as the alert.
			boolean ret = intent.getBooleanExtra("filtel_login_state", false);
			Message msg = myHandler.obtainMessage(DATA_LOGIN_SUCCESS);
			if (!ret) {// 登录失败
				msg = myHandler.obtainMessage(DATA_LOGIN_FAIL);
			} else {
				// 返回信息为success表示成功，否则为错误信息
				String message = intent.getStringExtra("filtel_login_message");
				if (!message.equals("success")) {
					msg = myHandler.obtainMessage(DATA_LOGIN_ERROR);
					mErrorMsg = message;
				}
			}
			myHandler.sendMessage(msg);

		}

	}
	/**
	 * Only the user-info action is handled; results of other actions are ignored here.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// 下面数组依次代表用户id，用户名字，头像和返回数据
			msg.obj = new Object[] {
					platform.getDb().getUserId(),
					platform.getDb().getUserName(),
					platform.getDb().getUserIcon(), res };
			myHandler.sendMessage(msg);
		}
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if(action == Platform.ACTION_USER_INFOR){
			myHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, but only the user-info action updates the
		// UI.
		t.printStackTrace();
		
	}
	@Override
	public void onCancel(Platform platform, int action) {
		if(action == Platform.ACTION_USER_INFOR){
			myHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}	
	}
	
	/**
	 * Setting this activity as listener before showUser routes the result to onComplete, onError
	 * or onCancel; a null platform does nothing. showUser(null) requests the signed-in user's own
	 * info, which is the ACTION_USER_INFOR those callbacks check for.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(this);
			// 关闭SSO授权
			plat.SSOSetting(true);
			// 获取用户资料
			plat.showUser(null);
		}
	}
	
	
	
}
