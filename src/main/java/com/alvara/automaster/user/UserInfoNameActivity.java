/*
 * Edits the user's nickname. The editor is prefilled from Constants.userEntity. Pressing done
 * either closes at once (unchanged text), alerts (blank text), or posts DATA_GET. GetDataThread
 * sends the name through RemoteUtils.editName and answers with DATA_SUCCESS or DATA_FAIL. The
 * handler then refreshes the shared caches and closes on success.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.MsgEntity;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

public class UserInfoNameActivity extends Activity {
	
	private static final String TAG = "UserInfoActivity";
	private static final int DATA_GET = 0;
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	
	/**
	 * Written by the worker thread in getData and read on the main thread only after DATA_SUCCESS
	 * arrives.
	 */
	private MsgEntity mMsgEntity = null;
	private GetDataThread mGetDataThread = null;
	
	private Context mContext = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopRight = null;
	private ImageButton mBtnTopLeft = null;
	private TextView mTxtTopRight = null;
	private EditText mEdtName = null;
	
	/**
	 * The name at open time; the done click compares the editor against it to skip a request when
	 * nothing changed.
	 */
	private String mName = null;
	
	private ShowAlertDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info_name);
		this.mContext = this;
		mName = Constants.userEntity.name;
		initView();
	}
	
	private class GetDataThread extends Thread {

        private boolean mInterrupted = false;

        public GetDataThread() {

        }

        /**
         * Only sets the flag; run checks it once, before the request is made.
         */
        public void interrupt() {
            mInterrupted = true;
        }

        public void run() {
        	if(!mInterrupted) {
        		Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
        	}
        }

        
        /**
         * Sends the editor's current text through editName. A non-null reply gives true even when
         * its status is false; an exception is logged and gives false, which leads to DATA_FAIL.
         */
        private boolean getData() {
        	boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				mMsgEntity = remote.editName(mContext,mEdtName.getText().toString());
				if (mMsgEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
        	return ret;
        }
    }
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left:
				finish();
				break;

			case R.id.top_view_txt_right:
				// The comparison uses the untrimmed text, and the emptiness check trims. Example:
				// a single space differs from the stored name, trims to length 0, and so raises
				// the alert instead of a request.
				if (mName.equals(mEdtName.getText().toString())) {
					finish();
				} else {
					if (mEdtName.getText().toString().trim().length() == 0) {
						mDialog.showAlertDialog("请正确输入昵称！");
					} else {
						mDialog.showProgressDlg("玩命加载中...");
						myHandler.sendMessage(myHandler
								.obtainMessage(DATA_GET));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Built on the activity's thread, so dialogs, toasts and finish run there while the network
	 * call stays in GetDataThread.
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
				mDialog.dismissProgressDlg();
				if (mMsgEntity.status) {
					Toast.makeText(mContext, "昵称修改成功!", Toast.LENGTH_SHORT).show();
					// The cached name is updated and Constants.uia and Constants.bna are told
					// through editName, so the profile and right menu show it without a fetch.
					if(Constants.userEntity != null){
						Constants.userEntity.name = mEdtName.getText().toString();
					}
					if(Constants.uia != null){
						Constants.uia.editName();
					}
					if(Constants.bna != null){
						Constants.bna.editName();
					}
					finish();
				} else {
					mDialog.showAlertDialog(mMsgEntity.msg);
					Log.e(TAG, "data_error:" + mMsgEntity.msg);
				}
				break;
			case DATA_FAIL:
				mDialog.dismissProgressDlg();
				mDialog.showAlertDialog("连接失败！请检查网络！");
				Log.e(TAG, "data_error");
				break;
			default:
				break;
			}
		}
	};

	private void initView(){
		mDialog = new ShowAlertDialog(mContext);
		mTxtTopTitle = (TextView)findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("修改昵称");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton)findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		
		mTxtTopRight = (TextView)findViewById(R.id.top_view_txt_right);
		mTxtTopRight.setText("完成");
		mTxtTopRight.setVisibility(View.VISIBLE);
		mTxtTopRight.setOnClickListener(mOnClickListener);
		
		mEdtName = (EditText)findViewById(R.id.user_info_name_edit_name);
		mEdtName.setFocusable(true);
		mEdtName.requestFocus();
		// Prefilling with mName makes an untouched editor match mName, so pressing done just
		// closes.
		mEdtName.setText(mName);
	}

}
