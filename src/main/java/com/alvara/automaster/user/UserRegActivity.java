/*
 * Runs the registration screen, which collects an 11-character name, an email and a password and
 * sends two kinds of network request: one for a verification code and one for registration itself.
 * A click posts a message to myHandler. The handler starts a worker thread, which calls
 * RemoteUtils, stores the result in a shared field (mMsgEntity or mEntity) and posts a success or
 * fail message back. The handler then reads that field on the main thread and updates the UI.
 * After a code is sent, a Timer posts a tick each second to count the code button down from 60.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.R;
import com.alvara.automaster.entity.MsgEntity;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 */
public class UserRegActivity extends Activity {

	private static final String TAG = "UserRegActivity";
	/**
	 * Message codes for myHandler: the DATA_* codes drive registration, the CHECK_* codes drive
	 * the code request, and TIME_SUCCESS is the countdown tick. The values only need to be
	 * distinct.
	 */
	private static final int DATA_GET = 0; // 提交注册
	private static final int DATA_SUCCESS = 1; // 获取数据
	private static final int DATA_FAIL = 2; // 获取数据失败
	private static final int CHECK_GET = 7; // 获取验证码
	private static final int CHECK_SUCCESS = 8; // 获取验证码成功
	private static final int CHECK_FAIL = 9; // 获取验证码失败
	private static final int TIME_SUCCESS = 10; // 计时器每秒触发
	/**
	 * Seconds left before another code may be requested. It is set to 60 on a successful send and
	 * reduced by one on each tick, and the countdown ends when it reaches -1.
	 */
	private int mTimeNum = 0; // 时间
	/**
	 * True from a code-button click until the request fails or the countdown ends, so repeated
	 * clicks cannot start overlapping requests.
	 */
	private boolean isCheck = false; // 验证码操作
	/**
	 * Timer and task are both non-null only while a countdown runs; timerStart relies on this to
	 * skip a second start.
	 */
	private Timer mTimer = null; // 计时器
	private TimerTask mTimerTask = null; // 定时执行任务

	private CheckThread mCheckThread = null; // 验证码线程
	private GetDataThread mGetDataThread = null; // 注册线程

	/** 以下为类变量 **/
	private MsgEntity mMsgEntity = null; // 验证码返回数据

	private Context mContext = null; // 声明一个上下文变量

	private TextView mTxtTopTitle = null; // 标题
	private ImageButton mBtnTopRight = null; // 右上按钮
	private ImageButton mBtnTopLeft = null; // 左上按钮

	private ShowAlertDialog mDialog = null; // 提示框

	private String mErrorMsg = null; // 错误信息
	private MsgEntity mEntity = null; // 注册返回数据
	private boolean mAutoLoginFlag = false; // 是否自动登陆

	private String mUrl = null;

	/** 注册部分 **/
	private EditText mEdtName = null; // 用户名
	private EditText mEdtPassWord = null; // 密码
	private EditText mEdtEmail = null; // 邮箱
	private TextView mTxtYanZheng = null;
	private ImageButton mBtnReg = null; // 注册按钮
	private boolean mRegFlag = false; // 注册情况
	private boolean mPushFlag = false; // 推送情况

	/**
	 * Captured on the main thread by reg(), then read by GetDataThread and by the DATA_SUCCESS
	 * branch.
	 */
	private String mEMail = null; // 从输入框获取的邮箱地址
	private String mName = null; // 从输入框获取的用户名
	private String mPass = null; // 从输入框获取的密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_reg);
		mContext = this;
		initView();
	}

	private void initView() {

		mDialog = new ShowAlertDialog(mContext);

		// 标题部分
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("注册");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		/**********************************************************************/

		// 注册部分
		mEdtName = (EditText) findViewById(R.id.user_reg_edt_name);
		// The watchers below use mTxtYanZheng and mBtnReg, which are assigned further down. This
		// works only because the watchers fire on later edits, not during initView.
		mEdtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The code button is live only at exactly 11 trimmed characters; for example, a
				// 10-character name greys it out and makes it unclickable.
				if (mEdtName.getText().toString().trim().length() == 11) {
					mTxtYanZheng.setBackgroundResource(R.color.yanzheng);
					mTxtYanZheng.setClickable(true);
				} else {
					mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
					mTxtYanZheng.setClickable(false);
				}
				// Registration needs an 11-character name, a non-empty email and a password of at
				// least 6 trimmed characters. Here setSelected(true) is the disabled look and
				// setSelected(false) the enabled one.
				if (mEdtName.getText().toString().trim().length() == 11
						&& mEdtEmail.getText().toString().trim().length() != 0
						&& mEdtPassWord.getText().toString().trim().length() >= 6) {
					mBtnReg.setSelected(false);
					mBtnReg.setClickable(true);
				} else {
					mBtnReg.setSelected(true);
					mBtnReg.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEdtName.getText().toString().trim().length() == 11) {
					mTxtYanZheng.setBackgroundResource(R.color.yanzheng);
					mTxtYanZheng.setClickable(true);
				} else {
					mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
					mTxtYanZheng.setClickable(false);
				}
				if (mEdtName.getText().toString().trim().length() == 11
						&& mEdtEmail.getText().toString().trim().length() != 0
						&& mEdtPassWord.getText().toString().trim().length() >= 6) {
					mBtnReg.setSelected(false);
					mBtnReg.setClickable(true);
				} else {
					mBtnReg.setSelected(true);
					mBtnReg.setClickable(false);
				}

			}
		});
		// The password and email watchers update only the register button, since the code button
		// depends on the name alone.
		mEdtPassWord = (EditText) findViewById(R.id.user_reg_edt_pass);
		mEdtPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mEdtName.getText().toString().trim().length() == 11
						&& mEdtEmail.getText().toString().trim().length() != 0
						&& mEdtPassWord.getText().toString().trim().length() >= 6) {
					mBtnReg.setSelected(false);
					mBtnReg.setClickable(true);
				} else {
					mBtnReg.setSelected(true);
					mBtnReg.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEdtName.getText().toString().trim().length() == 11
						&& mEdtEmail.getText().toString().trim().length() != 0
						&& mEdtPassWord.getText().toString().trim().length() >= 6) {
					mBtnReg.setSelected(false);
					mBtnReg.setClickable(true);
				} else {
					mBtnReg.setSelected(true);
					mBtnReg.setClickable(false);
				}

			}
		});
		mEdtEmail = (EditText) findViewById(R.id.user_reg_edt_email);
		mEdtEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mEdtName.getText().toString().trim().length() == 11
						&& mEdtEmail.getText().toString().trim().length() != 0
						&& mEdtPassWord.getText().toString().trim().length() >= 6) {
					mBtnReg.setSelected(false);
					mBtnReg.setClickable(true);
				} else {
					mBtnReg.setSelected(true);
					mBtnReg.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEdtName.getText().toString().trim().length() == 11
						&& mEdtEmail.getText().toString().trim().length() != 0
						&& mEdtPassWord.getText().toString().trim().length() >= 6) {
					mBtnReg.setSelected(false);
					mBtnReg.setClickable(true);
				} else {
					mBtnReg.setSelected(true);
					mBtnReg.setClickable(false);
				}

			}
		});
		mBtnReg = (ImageButton) findViewById(R.id.user_reg_btn_ok);
		mBtnReg.setOnClickListener(mOnClickListener);
		mTxtYanZheng = (TextView) findViewById(R.id.user_reg_txt_msg);
		mTxtYanZheng.setOnClickListener(mOnClickListener);
		/**********************************************************************/
		mBtnReg.setSelected(true);
		mBtnReg.setClickable(false);
		mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
		mTxtYanZheng.setClickable(false);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left: { // 返回
				finish();
				break;
			}

			case R.id.user_reg_btn_ok: {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard before validation so that dialogs and toasts are not covered.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				reg();
				break;
			}
			case R.id.user_reg_txt_msg:
				// Ignores clicks while a request or countdown is active; only the failure branches
				// and the countdown end reset the flag.
				if (!isCheck) {
					isCheck = true;
					mDialog.showProgressDlg("玩命加载中...");
					// The thread is started from the handler rather than directly, so both flows
					// pass through myHandler.
					myHandler.sendMessage(myHandler.obtainMessage(CHECK_GET));
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Created in a field initializer on the main thread, so it binds to the main Looper and can
	 * touch views posted from any worker thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case DATA_GET: {
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();

				break;
			}

			case DATA_SUCCESS: {
				mDialog.dismissProgressDlg();
				// mEntity is non-null here, because DATA_SUCCESS is sent only when
				// GetDataThread.getData found a result.
				if (mEntity.status) {
					Toast.makeText(mContext, "注册成功!", Toast.LENGTH_SHORT).show();
					Intent i = new Intent();
					i.putExtra("name", mName);
					i.putExtra("pass", mPass);
					// Hands the entered name and password back to the activity that started this
					// one for a result.
					UserRegActivity.this.setResult(Activity.RESULT_OK, i);
					UserRegActivity.this.finish();
				} else {
					mDialog.showAlertDialog(mEntity.msg);
					Log.e(TAG, "data_error:" + mEntity.msg);
				}
				break;
			}
			case DATA_FAIL: {
				mDialog.dismissProgressDlg();
				mDialog.showAlertDialog("连接失败！请检查网络！");
				Log.e(TAG, "data_error");
				break;
			}
			case CHECK_GET:
				mCheckThread = new CheckThread();
				mCheckThread.start();
				break;
			case CHECK_SUCCESS:
				mDialog.dismissProgressDlg();
				// mMsgEntity is non-null, because CHECK_SUCCESS is sent only after a non-null
				// result. A false status clears isCheck so the user can retry at once.
				if (mMsgEntity.status) {
					Toast.makeText(mContext, "短信发送成功！", Toast.LENGTH_SHORT)
							.show();
					// isCheck stays true during the countdown, which keeps the button blocked even
					// though it stays clickable.
					mTimeNum = 60;
					mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
					timerStart();
				} else {
					isCheck = false;
					Toast.makeText(mContext,
							"短信发送失败！(" + mMsgEntity.msg + ")", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case CHECK_FAIL:
				mDialog.dismissProgressDlg();
				isCheck = false;
				Toast.makeText(mContext, "短信发送失败!请检查网络！", Toast.LENGTH_LONG)
						.show();
				break;
			case TIME_SUCCESS:
				// The first tick fires immediately and shows 60秒, and later ticks show 59 down to
				// 0. The tick after 0 sees -1, stops the timer and re-enables the button, about 61
				// seconds after the send.
				if (mTimeNum == -1) {
					timerStop();
					isCheck = false;
					mTxtYanZheng.setText("发送验证码");
					mTxtYanZheng.setBackgroundResource(R.color.yanzheng);
				} else {
					mTxtYanZheng.setText(mTimeNum + "秒");
					mTimeNum--;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks only that the raw, untrimmed fields are non-empty; the stricter length rules are
	 * enforced earlier by the register button's enabled state.
	 */
	public void reg() {
		mName = mEdtName.getText().toString();
		mEMail = mEdtEmail.getText().toString();
		mPass = mEdtPassWord.getText().toString();

		if (mName.length() == 0 || mPass.length() == 0
				|| mEMail.length() == 0) {
			mDialog.showAlertDialog("相关内容不能为空!");
		} else {
			mDialog.showProgressDlg("玩命加载中...");
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}
	}

	/**
	 * Requests a verification code for the current name text and reports CHECK_SUCCESS or
	 * CHECK_FAIL. A null result or any exception counts as failure.
	 */
	private class CheckThread extends Thread {

		private boolean mInterrupted = false;

		public CheckThread() {

		}

		/**
		 * Sets only a flag, which run checks once at its start, so it has no effect on a request
		 * already in progress.
		 */
		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(CHECK_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(CHECK_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		public boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {

				mMsgEntity = remote.doCheck(mContext, mEdtName.getText()
						.toString());
				if (mMsgEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}

	}

	/**
	 * Sends the captured email, name and password to RemoteUtils.reg and reports DATA_SUCCESS or
	 * DATA_FAIL in the same way as CheckThread.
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
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {

				// Uses the fields captured in reg() rather than reading the inputs, so later edits
				// do not change what is sent.
				mEntity = remote.reg(mContext, mEMail, mName, mPass);
				if (mEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}

	}

	// 开始计时
	private void timerStart() {

		Log.e("ShopActivity", "picture show begin");
		// Returns early if a countdown is already running, so a second start cannot stack a second
		// timer.
		if ((mTimer != null) && (mTimerTask != null))
			return;

		if (mTimer != null)
			mTimer.cancel();
		if (mTimerTask != null)
			mTimerTask.cancel();

		mTimer = new Timer();

		mTimerTask = new TimerTask() {
			public void run() {
				myHandler.sendMessage(myHandler.obtainMessage(TIME_SUCCESS));
			}
		};
		// TimerTask runs on the Timer's own thread, so it posts to myHandler instead of touching
		// views. It fires with no delay, then every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);

	}

	/**
	 * Cancels both and nulls them, because a cancelled Timer cannot be rescheduled and timerStart
	 * uses null to detect the stopped state.
	 */
	private void timerStop() {

		Log.e("ShopActivity", "picture show stop");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}
}
