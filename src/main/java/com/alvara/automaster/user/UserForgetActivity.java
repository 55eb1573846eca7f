/*
 * Runs the forgot-password screen: the user enters an 11-character phone number, asks the server
 * for an SMS code, and then submits the phone field, the field read into mEMail and a new
 * password. Text watchers on the three inputs keep the code label and the confirm button enabled
 * only while the inputs pass their checks. Clicks post messages to myHandler, which starts
 * CheckThread or GetDataThread. Each worker calls RemoteUtils, stores the result in mMsgEntity or
 * mEntity, and posts a success or fail message back to myHandler so the UI is updated on its
 * thread. A Timer posts a tick each second to drive the 60-second resend countdown, and a
 * successful change returns the name and password to the caller through setResult.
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
 * 忘记密码界面<br>
 * 
 * 1.初始化各控件及成员函数<br>
 * 2.根据用户输入的信息及手机号修改该用户密码<br>
 */
public class UserForgetActivity extends Activity {
    /**
     * 获取数据<br>
     */
    private static final int DATA_GET = 0;

    /**
     * 获取数据成功<br>
     */
    private static final int DATA_SUCCESS = 1;

    /**
     * 获取数据失败<br>
     */
    private static final int DATA_FAIL = 2;

    /**
     * 检测发送短信<br>
     */
    private static final int CHECK_GET = 7;

    /**
     * 检测成功<br>
     */
    private static final int CHECK_SUCCESS = 8;

    /**
     * 检测失败<br>
     */
    private static final int CHECK_FAIL = 9;

    /**
     * 定时<br>
     */
    private static final int TIME_SUCCESS = 10;

    /**
     * 定时器计时间<br>
     */
    private int mTimeNum = 0;

    /**
     * 是否验证<br>
     */
    private boolean isCheck = false;

    /**
     * 定时器<br>
     */
    private Timer mTimer = null;

    /**
     * 定时器Task<br>
     */
    private TimerTask mTimerTask = null;

    /**
     * Worker that asks the server to send the SMS code; a new one is created for each CHECK_GET
     * message.
     */
    private CheckThread mCheckThread = null;

    /**
     * 与后台交换数据线程<br>
     */
    private GetDataThread mGetDataThread = null;

    /**
     * 短信检测<br>
     */
    private MsgEntity mMsgEntity = null;

    /**
     * Tag<br>
     */
    private static final String TAG = "UserForgetActivity";

    /**
     * 上下文<br>
     */
    private Context mContext = null;

    /**
     * Top标题<br>
     */
    private TextView mTxtTopTitle = null;

    /**
     * Top右侧按钮<br>
     */
    private ImageButton mBtnTopRight = null;

    /**
     * Top返回按钮<br>
     */
    private ImageButton mBtnTopLeft = null;

    /**
     * 提示框<br>
     */
    private ShowAlertDialog mDialog = null;

    /**
     * 错误字符串<br>
     */
    private String mErrorMsg = null;

    /**
     * 数据实体<br>
     */
    private MsgEntity mEntity = null;

    /**
     * 自动登录<br>
     */
    private boolean mAutoLoginFlag = false;

    /**
     * 访问连接<br>
     */
    private String mUrl = null;

    /**
     * 用户名<br>
     */
    private EditText mEdtName = null;

    /**
     * 密码<br>
     */
    private EditText mEdtPassWord = null;

    /**
     * Email<br>
     */
    private EditText mEdtEmail = null;

    /**
     * 验证<br>
     */
    private TextView mTxtYanZheng = null;

    /**
     * 确认按钮<br>
     */
    private ImageButton mBtnReg = null;

    /**
     * 注册标志<br>
     */
    private boolean mRegFlag = false;

    private boolean mPushFlag = false;

    /**
     * Email<br>
     */
    private String mEMail = null;

    /**
     * 用户名<br>
     */
    private String mName = null;

    /**
     * 密码<br>
     */
    private String mPass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_forget);
        mContext = this;

        // initView looks up views with findViewById, so it must come after setContentView has
        // inflated the layout.
        initView();
    }

    /**
     * 初始化各控件<br>
     */
    private void initView() {
        mDialog = new ShowAlertDialog(mContext);

        mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
        mTxtTopTitle.setText("忘记密码");
        mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
        mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
        mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopLeft.setOnClickListener(mOnClickListener);

        mEdtName = (EditText) findViewById(R.id.user_forget_edt_name);
        // This watcher reads mTxtYanZheng, mEdtEmail and mBtnReg, which are assigned further down
        // in initView. That works only because the callbacks fire on later text changes, after
        // initView has finished.
        mEdtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code label is enabled only at exactly 11 characters after trimming. A 10 or
                // 12 character entry greys it out and makes it non-clickable.
                if (mEdtName.getText().toString().trim().length() == 11) {
                    mTxtYanZheng.setBackgroundResource(R.color.yanzheng);
                    mTxtYanZheng.setClickable(true);
                } else {
                    mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
                    mTxtYanZheng.setClickable(false);
                }

                // The confirm rule is phone length 11, a non-empty field read into mEMail, and a
                // password of at least 6 trimmed characters. With a 5-character password the
                // button stays off, and typing a sixth enables it. setSelected(true) is the
                // disabled look here, so the flag is inverted.
                if ((mEdtName.getText().toString().trim().length() == 11)
                        && (mEdtEmail.getText().toString().trim().length() != 0)
                        && (mEdtPassWord.getText().toString().trim().length() >= 6)) {
                    mBtnReg.setSelected(false);
                    mBtnReg.setClickable(true);
                } else {
                    mBtnReg.setSelected(true);
                    mBtnReg.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged repeats the onTextChanged checks, so the state is recomputed
                // twice per edit with the same result.
                if (mEdtName.getText().toString().trim().length() == 11) {
                    mTxtYanZheng.setBackgroundResource(R.color.yanzheng);
                    mTxtYanZheng.setClickable(true);
                } else {
                    mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
                    mTxtYanZheng.setClickable(false);
                }

                if ((mEdtName.getText().toString().trim().length() == 11)
                        && (mEdtEmail.getText().toString().trim().length() != 0)
                        && (mEdtPassWord.getText().toString().trim().length() >= 6)) {
                    mBtnReg.setSelected(false);
                    mBtnReg.setClickable(true);
                } else {
                    mBtnReg.setSelected(true);
                    mBtnReg.setClickable(false);
                }
            }
        });
        mEdtPassWord = (EditText) findViewById(R.id.user_forget_edt_pass);
        // The password and email watchers re-run only the confirm-button rule, so editing any of
        // the three fields re-evaluates it.
        mEdtPassWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((mEdtName.getText().toString().trim().length() == 11)
                        && (mEdtEmail.getText().toString().trim().length() != 0)
                        && (mEdtPassWord.getText().toString().trim().length() >= 6)) {
                    mBtnReg.setSelected(false);
                    mBtnReg.setClickable(true);
                } else {
                    mBtnReg.setSelected(true);
                    mBtnReg.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ((mEdtName.getText().toString().trim().length() == 11)
                        && (mEdtEmail.getText().toString().trim().length() != 0)
                        && (mEdtPassWord.getText().toString().trim().length() >= 6)) {
                    mBtnReg.setSelected(false);
                    mBtnReg.setClickable(true);
                } else {
                    mBtnReg.setSelected(true);
                    mBtnReg.setClickable(false);
                }
            }
        });
        mEdtEmail = (EditText) findViewById(R.id.user_forget_edt_email);
        mEdtEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((mEdtName.getText().toString().trim().length() == 11)
                        && (mEdtEmail.getText().toString().trim().length() != 0)
                        && (mEdtPassWord.getText().toString().trim().length() >= 6)) {
                    mBtnReg.setSelected(false);
                    mBtnReg.setClickable(true);
                } else {
                    mBtnReg.setSelected(true);
                    mBtnReg.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ((mEdtName.getText().toString().trim().length() == 11)
                        && (mEdtEmail.getText().toString().trim().length() != 0)
                        && (mEdtPassWord.getText().toString().trim().length() >= 6)) {
                    mBtnReg.setSelected(false);
                    mBtnReg.setClickable(true);
                } else {
                    mBtnReg.setSelected(true);
                    mBtnReg.setClickable(false);
                }
            }
        });

        mBtnReg = (ImageButton) findViewById(R.id.user_forget_btn_ok);
        mBtnReg.setOnClickListener(mOnClickListener);
        mTxtYanZheng = (TextView) findViewById(R.id.user_forget_txt_msg);
        mTxtYanZheng.setOnClickListener(mOnClickListener);

        // All fields start empty, so both controls begin disabled until the watchers see valid
        // input.
        mBtnReg.setSelected(true);
        mBtnReg.setClickable(false);
        mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
        mTxtYanZheng.setClickable(false);
    }

    /**
     * OnClick Listener<br>
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_view_btn_left:
                finish();
                break;
            case R.id.user_forget_txt_msg:
                // isCheck blocks a second code request while one is in flight or the countdown
                // runs. It is cleared on failure or when the countdown reaches -1. The label stays
                // clickable during the countdown, but clicks do nothing.
                if (!isCheck) {
                    isCheck = true;
                    mDialog.showProgressDlg("玩命加载中...");
                    // The click only posts CHECK_GET; myHandler then starts the worker thread, so
                    // the network call never runs on the UI thread.
                    myHandler.sendMessage(myHandler.obtainMessage(CHECK_GET));
                }
                break;
            case R.id.user_forget_btn_ok:
                // Hides the soft keyboard before submitting so it does not cover the progress
                // dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                reg();
                break;

            default:
                break;
            }
        }
    };

    /**
     * 提交修改密码<br>
     */
    public void reg() {
        // Reads the raw, untrimmed text. Only emptiness is checked here, because the watchers
        // already gate the button on lengths.
        mName = mEdtName.getText().toString();
        mEMail = mEdtEmail.getText().toString();
        mPass = mEdtPassWord.getText().toString();
        if ((mName.length() == 0) || (mPass.length() == 0) || (mEMail.length() == 0)) {
            mDialog.showAlertDialog("相关内容不能为空!");
        } else {
            mDialog.showProgressDlg("玩命加载中...");
            // The progress dialog stays up until myHandler receives DATA_SUCCESS or DATA_FAIL.
            myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
        }
    }

    /**
     * 定时器开始<br>
     */
    private void timerStart() {
        Log.e("ShopActivity", "picture show begin");
        // A new timer is built only when the timer or the task is missing. Any leftover half is
        // cancelled first, so two timers never tick at once. If both already exist, the call does
        // nothing.
        if ((mTimer == null) || (mTimerTask == null)) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimer = new Timer();
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so it only posts TIME_SUCCESS and
                    // leaves the UI work to myHandler.
                    myHandler.sendMessage(myHandler.obtainMessage(TIME_SUCCESS));
                }
            };
            // Delay 0 makes the first tick immediate, then one tick every 1000 ms.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * 定时器停止<br>
     */
    private void timerStop() {
        // Both references are set to null so the next timerStart sees them missing and builds a
        // fresh pair, since a cancelled Timer cannot be rescheduled.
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

    /**
     * 与后台交换数据<br>
     */
    private Handler myHandler = new Handler() {

        // This Handler was created in a field initializer on the activity's thread, so every case
        // below runs there and can touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case CHECK_GET:
                mCheckThread = new CheckThread();
                mCheckThread.start();
                break;
            case DATA_GET:
                mGetDataThread = new GetDataThread();
                mGetDataThread.start();
                break;
            case CHECK_SUCCESS:
                mDialog.dismissProgressDlg();

                // CHECK_SUCCESS is posted only when the worker got a non-null mMsgEntity, so
                // status and msg can be read here. status decides whether the server actually sent
                // the SMS.
                if (mMsgEntity.status) {
                    Toast.makeText(mContext, "短信发送成功！", Toast.LENGTH_SHORT).show();
                    // Countdown trace: the first tick at once shows "60秒" and sets 59. Ticks
                    // continue down to "0秒", which sets -1. The next tick, about 61 seconds after
                    // start, stops the timer and restores the label.
                    mTimeNum = 60;
                    mTxtYanZheng.setBackgroundResource(R.color.yanzheng_o);
                    timerStart();
                } else {
                    // Clearing isCheck on a server refusal lets the user tap the label again right
                    // away.
                    isCheck = false;
                    Toast.makeText(mContext, "短信发送失败！(" + mMsgEntity.msg + ")", Toast.LENGTH_LONG).show();
                }

                break;
            case DATA_SUCCESS:
                mDialog.dismissProgressDlg();

                // On success the name and password are returned in the result intent, so the
                // caller can use the new credentials, and the screen closes.
                if (mEntity.status) {
                    Toast.makeText(mContext, "修改密码成功!", Toast.LENGTH_SHORT).show();

                    Intent i = new Intent();
                    i.putExtra("name", mName);
                    i.putExtra("pass", mPass);
                    setResult(RESULT_OK, i);

                    finish();
                } else {
                    // The server message is shown and the screen stays open, so the user can
                    // correct the input and submit again.
                    mDialog.showAlertDialog(mEntity.msg);
                    Log.e(TAG, "data_error:" + mEntity.msg);
                }
                break;
            case DATA_FAIL:
                // DATA_FAIL means getData returned false, either because the remote call threw or
                // because it returned null. It does not mean the server rejected the request.
                mDialog.dismissProgressDlg();
                mDialog.showAlertDialog("连接失败！请检查网络！");
                Log.e(TAG, "data_error");
                break;
            case CHECK_FAIL:
                mDialog.dismissProgressDlg();
                // A failed code request also clears isCheck so another attempt is allowed.
                isCheck = false;
                Toast.makeText(mContext, "短信发送失败!请检查网络！", Toast.LENGTH_LONG).show();
                break;
            case TIME_SUCCESS:
                // -1 is the sentinel reached one tick after "0秒" is shown.
                if (mTimeNum == -1) {
                    timerStop();
                    isCheck = false;
                    mTxtYanZheng.setText("发送验证码");
                    mTxtYanZheng.setBackgroundResource(R.color.yanzheng);
                } else {
                    mTxtYanZheng.setText(String.valueOf(mTimeNum) + "秒");
                    mTimeNum--;
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 实现网络连接线程<br>
     */
    private class GetDataThread extends Thread {
        /**
         * The interrupt override only sets this flag and does not call Thread.interrupt. run
         * checks it once before the request, so it has no effect once the call has started.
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
                // Assumes success and swaps to DATA_FAIL only when getData reports failure, so
                // exactly one message is posted per run.
                Message msg = myHandler.obtainMessage(DATA_SUCCESS);
                if (!getData()) {
                    msg = myHandler.obtainMessage(DATA_FAIL);
                }
                myHandler.sendMessage(msg);
            }
        }

        /**
         * 获取数据，提交修改密码<br>
         * 
         * @return true:成功;false:失败
         */
        private boolean getData() {
            boolean ret = false;
            RemoteUtils remote = new RemoteUtils();
            try {
                // mEntity is written on this worker thread. myHandler reads it only after
                // DATA_SUCCESS, which is posted after this assignment.
                mEntity = remote.forget(mContext, mEMail, mName, mPass);
                if (mEntity != null) {
                    ret = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "error:" + e.toString());
            }
            return ret;
        }
    }

    /**
     * Worker for the SMS-code request. It follows the same single-shot pattern as GetDataThread
     * but posts CHECK_SUCCESS or CHECK_FAIL.
     */
    private class CheckThread extends Thread {
        private boolean mInterrupted = false;

        public CheckThread() {
        }

        @Override
        public void interrupt() {
            mInterrupted = true;
        }

        @Override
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
                // Sends the phone field's current untrimmed text. The label was enabled only when
                // its trimmed length was 11.
                mMsgEntity = remote.doForgetCheck(mContext, mEdtName.getText().toString());
                // A null result counts as failure and yields CHECK_FAIL, so CHECK_SUCCESS always
                // comes with a non-null mMsgEntity.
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
