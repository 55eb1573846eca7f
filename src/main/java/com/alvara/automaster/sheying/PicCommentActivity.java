/*
 * Shows the comment page for the photo topic whose id comes in the intent, and lets the user post
 * a comment on the topic or a reply to one comment. Tapping the comment bar sets the target id
 * mFcid to "0". A reply link inside the page sets mFcid instead, and either way the edit panel
 * opens. The send button posts DATA_SET to myHandler, which starts GetDataThread; the thread sends
 * the text and returns SET_SUCCESS or SET_FAIL. On success the page is reloaded so the new comment
 * shows. mFcid, mBFcid, mShowFlag and mMsgEntity are shared between the click handlers, the
 * WebView client, the worker thread and the handler.
 */
package com.alvara.automaster.sheying;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.Constants;
import com.alvara.automaster.MyWebView;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.MsgEntity;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

/**
 * 摄影评论页面
 */
public class PicCommentActivity extends Activity {

	/**
	 * Message codes for myHandler. DATA_SET starts the posting thread, and the thread sends
	 * SET_SUCCESS or SET_FAIL back once the request returns.
	 */
	private static final int DATA_SET = 3;
	private static final int SET_SUCCESS = 4;
	private static final int SET_FAIL = 5;

	private static final String TAG = "new info";
	private Context mContext = null;
	private ShowAlertDialog mDialog = null;

	private TextView mTxtTopTitle = null;
	private ImageButton mBtnBarLeft = null;

	private GetDataThread mGetDataThread = null;

	private MyWebView webview = null;
	private String mTid = null;
	private String mFcid = null;
	/**
	 * Holds the target of the last opened edit panel. It starts as "" so the first target chosen
	 * differs from it and clears the box.
	 */
	private String mBFcid = ""; // 前一次点击的id

	private MsgEntity mMsgEntity = null;

	private RelativeLayout mLayoutMain = null;

	private RelativeLayout mLayoutShowText = null;
	private RelativeLayout mLayoutShowEdt = null;
	private LinearLayout mLayoutComment = null;
	private ImageButton mBtnFasong = null;
	private EditText mEdtComment = null;

	/**
	 * True while the edit panel is shown. onKeyDown uses it so that back closes the panel first
	 * and only a second press leaves the page.
	 */
	private boolean mShowFlag = false; // 是否显示输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mLayoutMain = (RelativeLayout) findViewById(R.id.comment_layout_main);
		Log.e("whtt", "yes");
		mContext = this;
		// Read before webStart because the page URL is built from it. A missing extra is null,
		// which string concatenation turns into the text "null" in the URL.
		mTid = getIntent().getStringExtra("pic_comment_tid");
		webStart();

		initView();
	}

	private void initView() {

		mDialog = new ShowAlertDialog(mContext);

		mBtnBarLeft = (ImageButton) findViewById(R.id.comment_btn_back);
		mBtnBarLeft.setOnClickListener(mOnClickListener);

		mLayoutComment = (LinearLayout) findViewById(R.id.comment_layout_comment);
		mLayoutComment.setOnClickListener(mOnClickListener);

		mLayoutShowEdt = (RelativeLayout) findViewById(R.id.comment_layout_showedt);
		mLayoutShowText = (RelativeLayout) findViewById(R.id.comment_layout_showtext);

		mBtnFasong = (ImageButton) findViewById(R.id.comment_btn_fasong);
		mBtnFasong.setOnClickListener(mOnClickListener);
		mEdtComment = (EditText) findViewById(R.id.comment_edt_comment);

		// The watcher keeps the send button selected only while the box has text, and onClick
		// treats that state as the gate for sending.
		mEdtComment.addTextChangedListener(textWatcher);

	}

	private void webStart() {
		webview = (MyWebView) findViewById(R.id.comment_view_webview);
		webview.setOnTouchEventClickListener(mOnTouchEventClickListener);
		webview.setBackgroundResource(R.color.white);
		webview.getSettings().setJavaScriptEnabled(true); // 支持js
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webview.setWebViewClient(new HelloWebViewClient());

		// For tid "42" this loads URL_BASE + "/wap/sychn_comments?tid=42".
		webview.loadUrl(Constants.URL_BASE + "/wap/sychn_comments?tid=" + mTid);
	}

	private void webStart2() {
		webview = (MyWebView) findViewById(R.id.comment_view_webview);
		webview.setBackgroundColor(0x00000002);
		webview.getSettings().setJavaScriptEnabled(true); // 支持js
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webview.setWebViewClient(new HelloWebViewClient());
		
		webview.loadUrl("http://192.168.1.110/html/news/news.html");
	}
	
	/** 按钮点击事件 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_btn_back:
				goBack();
				break;
			case R.id.comment_layout_comment:
				mLayoutShowText.setVisibility(View.GONE);
				mLayoutShowEdt.setVisibility(View.VISIBLE);
				mEdtComment.requestFocus();

				// "0" marks a comment on the topic itself rather than a reply to a comment.
				mFcid = "0"; // 0 为评评文章
				// The draft is kept only when the panel reopens for the same target. Switching
				// between a reply and the topic comment clears it.
				if (!mFcid.equals(mBFcid)) {
					mBFcid = mFcid;
					mEdtComment.setText("");
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdtComment, 0);
				mShowFlag = true;
				break;

			case R.id.comment_btn_fasong:
				// Not selected means the box is empty, so an empty comment is never sent.
				if (mBtnFasong.isSelected()) {
					InputMethodManager hide = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					hide.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					mDialog.showProgressDlg("玩命加载中...");
					// The thread is started from the handler on the main thread, after the
					// keyboard is hidden and the progress dialog is up.
					myHandler.sendMessage(myHandler.obtainMessage(DATA_SET));
				}
				break;

			}
		}
	};

	// 编辑框监听
	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if (mEdtComment.getText().toString().length() == 0) {
				mBtnFasong.setSelected(false);
			} else {
				mBtnFasong.setSelected(true);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	// webview 左右滑动
	private MyWebView.onTouchEventClickListener mOnTouchEventClickListener = new MyWebView.onTouchEventClickListener() {

		public void onLeft() {
		}

		public void onRight() {
			goBack();
		}
	};
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// 设置评论
			case DATA_SET:
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();

				break;
			case SET_SUCCESS:
				mDialog.dismissProgressDlg(); // 把进度条去掉

				// mMsgEntity is non-null here, because the thread sends SET_SUCCESS only when
				// getData got a non-null reply.
				if (mMsgEntity.status) {
					// 设置成功
					mShowFlag = false;
					mLayoutShowText.setVisibility(View.VISIBLE);
					mLayoutShowEdt.setVisibility(View.GONE);
					mEdtComment.setText("");
					Toast.makeText(mContext, "评论成功!", Toast.LENGTH_SHORT).show();
					// Reloads the comment page so the posted comment appears.
					webStart();
				} else {
					mDialog.showAlertDialog(mMsgEntity.msg);
				}

				break;
			case SET_FAIL:
				mDialog.dismissProgressDlg(); // 把进度条去掉
				Log.e(TAG, "data_error");
				mDialog.showAlertDialog("连接失败,请检查网络!");
				break;
			}
		}

	};

	/** 返回键监听事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mShowFlag) {
				mShowFlag = false;
				mLayoutShowText.setVisibility(View.VISIBLE);
				mLayoutShowEdt.setVisibility(View.GONE);
			} else
				goBack();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	public void goBack() {
		finish();

		// Called after finish so the closing uses these animations instead of the default ones.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * The overridden interrupt only sets a flag, and run checks it once before the request starts.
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
				Message msg = myHandler.obtainMessage(SET_SUCCESS);
				// A null reply or an exception in the request both turn the message into SET_FAIL.
				if (!getData()) {
					msg = myHandler.obtainMessage(SET_FAIL);
				}

				myHandler.sendMessage(msg);
			}
		}

		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// Posts the topic id, the target (0 or the comment id from a reply link) and the
				// typed text.
				mMsgEntity = remote.setPicComment(mContext, mTid, mFcid,
						mEdtComment.getText().toString());
				if (mMsgEntity != null)
					ret = true;
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
			if (url.contains("http://reply/?")) {
				// 判断是否为评论回复action
				String u = url;
				Log.e("u1", u);
				u = u.replace("http://reply/?", "");
				Log.e("u2", u);
				u = u.replace("/", "");
				Log.e("u3", u);
				// 存取fcid
				mFcid = u;
				if (!mFcid.equals(mBFcid)) {
					mBFcid = mFcid;
					mEdtComment.setText("");
				}
				// 显示和设置输入框
				mLayoutShowText.setVisibility(View.GONE);
				mLayoutShowEdt.setVisibility(View.VISIBLE);
				mEdtComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdtComment, 0);
				mShowFlag = true;

			} else {
				// Every other link loads in this same WebView, and returning true tells the
				// WebView the app has handled the URL.
				view.loadUrl(url);
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webview.setVisibility(View.VISIBLE);
			// Calls the page's JavaScript function setting with the arguments 0 and 2 once each
			// page has loaded.
			webview.loadUrl("javascript:setting(0, " + 2 + ")");
			Log.e("yes", "js yes");
		}
	}

}
