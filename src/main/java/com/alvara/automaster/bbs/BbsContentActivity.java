/*
 * Shows one forum thread page by page in a WebView and lets the user send a reply to it. The first
 * load in onCreate uses a views=1 query. Later loads go through webStart with the current page.
 * When a page finishes loading, the JavaScript function get_total_page is invoked, and a URL with
 * the abcd prefix that reaches shouldOverrideUrlLoading is parsed into the total page count.
 * Sending a reply goes through myHandler: DATA_SET starts a GetDataThread, which calls RemoteUtils
 * and posts SET_SUCCESS or SET_FAIL back to the handler on the main thread.
 */
package com.alvara.automaster.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class BbsContentActivity extends Activity {
	private static final String TAG = "bbs content";

	/**
	 * Message codes for myHandler. DATA_SET starts the reply upload, and SET_SUCCESS and SET_FAIL
	 * carry its outcome back from GetDataThread.
	 */
	private static final int DATA_SET = 3;
	private static final int SET_SUCCESS = 4;
	private static final int SET_FAIL = 5;
	
	private Context mContext = null;
	private ShowAlertDialog mDialog = null;

	private TextView mTxtTopTitle = null;
	private TextView mTxtTopRight = null;
	private ImageButton mBtnTopLeft = null;

	private GetDataThread mGetDataThread = null;
	
	private TextView mTxtUp = null;
	private TextView mTxtDown = null;
	private TextView mTxtPage = null;
	private WebView webview = null;
	
	private RelativeLayout mLayoutMain = null;
	private String mFid = null;
	private String mTid = null;
	/**
	 * Current page, counted from 1; the up and down buttons change it only within 1 to mTotalPage.
	 */
	private int mPage = 1;
	/**
	 * Set by shouldOverrideUrlLoading from the page-count URL; it falls back to 1 when the number
	 * cannot be parsed.
	 */
	private int mTotalPage;
	/**
	 * Result of the last reply upload. It is written on the worker thread and read when
	 * SET_SUCCESS is handled.
	 */
	private MsgEntity mMsgEntity = null;
	
	private RelativeLayout mLayoutShowText = null;
	private RelativeLayout mLayoutShowEdt = null;
	private LinearLayout mLayoutComment = null;
	private ImageButton mBtnFasong = null;
	private EditText mEdtComment = null;
	
	/**
	 * True while the reply editor replaces the comment bar; the back key uses it to close the
	 * editor before leaving the screen.
	 */
	private boolean mShowFlag = false;
	
	/**
	 * Set when a page finishes loading and cleared before each reload, so paging taps made while a
	 * load is running are ignored.
	 */
	private boolean mFlagLoadOk = false;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DATA_SET:
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case SET_SUCCESS:
				mDialog.dismissProgressDlg();
				// A status of true means the server accepted the reply: the editor is closed and
				// cleared and the current page reloads so the reply appears. Otherwise the
				// server's message is shown.
				if (mMsgEntity.status) {
					mShowFlag = false;
					mLayoutShowText.setVisibility(View.VISIBLE);
					mLayoutShowEdt.setVisibility(View.GONE);
					mEdtComment.setText("");
					Toast toast = Toast.makeText(mContext, "评论成功!",
							Toast.LENGTH_SHORT);
					toast.show();
					mFlagLoadOk = false;
					// Kept hidden until onPageFinished makes it visible again after the reload.
					webview.setVisibility(View.GONE);
					webStart();
				}else{
					mDialog.showAlertDialog(mMsgEntity.msg);
				}
				break;
			case SET_FAIL:
				mDialog.dismissProgressDlg();
				Log.e(TAG, "data_error");
				mDialog.showAlertDialog("连接失败,请检查网络!");
				break;
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left:
				goBack();
				break;
			case R.id.top_view_txt_right:
				Intent i = new Intent();
				i.setClass(mContext, BbsPostActivity.class);
				i.putExtra("bbs_post_fid", mFid);
				// onActivityResult checks request code 112 and closes this screen when the post
				// screen returns RESULT_OK.
				startActivityForResult(i, 112);
				break;
			case R.id.bbs_content_txt_up:
				if (mFlagLoadOk){
					// Example: on page 1 of 5, mPage - 1 is 0, so up does nothing; on page 5, down
					// would give 6, which exceeds 5, so it is ignored too.
					if (mPage - 1 > 0) {
						mPage--;
						mTxtPage.setText(mPage + "/" + mTotalPage);
						mFlagLoadOk = false;
						webStart();
					} 
				}
				
				break;
			case R.id.bbs_content_txt_down:
				if(mFlagLoadOk){
					if (mPage + 1 <= mTotalPage) {
						mPage++;
						mTxtPage.setText(mPage + "/" + mTotalPage);
						mFlagLoadOk = false;
						webStart();
					} 
				}
				
				break;
			case R.id.bbs_content_btn_fasong:
				// textWatcher selects the button only when the comment text is non-empty, so an
				// empty reply is never sent.
				if (mBtnFasong.isSelected()){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							0); // 强制隐藏键盘
					mDialog.showProgressDlg("玩命加载中...");
					// The handler starts the worker thread; the progress dialog is dismissed when
					// SET_SUCCESS or SET_FAIL comes back.
					myHandler.sendMessage(myHandler.obtainMessage(DATA_SET));
				}
				break;
			case R.id.bbs_content_layout_comment:
				mLayoutShowText.setVisibility(View.GONE);
				mLayoutShowEdt.setVisibility(View.VISIBLE);
				mEdtComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdtComment,0); // 强制显示键盘
				mShowFlag = true;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bbs_content);
		mLayoutMain = (RelativeLayout) findViewById(R.id.bbs_content_layout_main);
		Log.e("whtt", "yes");
		mContext = this;
		Intent i = getIntent();
		mFid = i.getStringExtra("bbs_content_fid");
		mTid = i.getStringExtra("bbs_content_tid");
		// The load starts before initView, but WebViewClient callbacks that use mTxtPage and the
		// editor views run on the main thread only after onCreate returns.
		webStart2();
		initView();
	}

	private void initView() {

		mDialog = new ShowAlertDialog(mContext);

		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("论坛");
		mTxtTopTitle.setTextColor(this.getResources().getColor(R.color.title_txt));

		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		
		mTxtTopRight = (TextView) findViewById(R.id.top_view_txt_right);
		mTxtTopRight.setText("发帖");
		mTxtTopRight.setTextColor(this.getResources().getColor(R.color.title_txt));
		mTxtTopRight.setOnClickListener(mOnClickListener);

		mLayoutComment = (LinearLayout)findViewById(R.id.bbs_content_layout_comment);
		mLayoutComment.setOnClickListener(mOnClickListener);
		mLayoutShowEdt = (RelativeLayout)findViewById(R.id.bbs_content_layout_showedt);
		mLayoutShowText = (RelativeLayout)findViewById(R.id.bbs_content_layout_showtext);
		mBtnFasong =(ImageButton)findViewById(R.id.bbs_content_btn_fasong);
		mBtnFasong.setOnClickListener(mOnClickListener);
		mEdtComment = (EditText)findViewById(R.id.bbs_content_edt_comment);
		mEdtComment.addTextChangedListener(textWatcher);
		
		mTxtUp = (TextView) findViewById(R.id.bbs_content_txt_up);
		mTxtUp.setOnClickListener(mOnClickListener);
		mTxtDown = (TextView) findViewById(R.id.bbs_content_txt_down);
		mTxtDown.setOnClickListener(mOnClickListener);
		mTxtPage = (TextView) findViewById(R.id.bbs_content_txt_page);
	}
	
	
	/**
	 * Loads the current page of the thread with caching off, so each reload (for example after a
	 * reply) fetches fresh content.
	 */
	private void webStart() {
		webview = (WebView) findViewById(R.id.bbs_content_view_webview);
		webview.setBackgroundResource(R.color.white);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new HelloWebViewClient());

		webview.loadUrl(Constants.URL_BASE + "/wap/bbs/"
				+ mTid + ".html?page=" + mPage);

		Log.e("EEEEE", Constants.URL_BASE + "/wap/bbs/"
				+ mTid + ".html?page=" + mPage);
	}
	
	/**
	 * Initial load: same settings as webStart, but with views=1 in place of a page parameter.
	 */
	private void webStart2() {
		webview = (WebView) findViewById(R.id.bbs_content_view_webview);
		webview.setBackgroundResource(R.color.white);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new HelloWebViewClient());
		webview.loadUrl(Constants.URL_BASE + "/wap/bbs/"
				+ mTid + ".html?views=1");
		Log.e("EEEEE", Constants.URL_BASE + "/wap/bbs/"
				+ mTid + ".html?views=1");
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("http://abcd/?")) {
				String u = url;
				Log.e("u1",u);
				u = u.replace("http://abcd/?", "");
				Log.e("u2",u);
				u = u.replace("/", "");
				Log.e("u3",u);
				try {
					mTotalPage = Integer.parseInt(u);
				} catch (Exception e) {
					mTotalPage = 1;
				}
				mTxtPage.setText(mPage + "/" + mTotalPage);
			} else if (url.contains("http://bbsrep/")) {
				mLayoutShowText.setVisibility(View.GONE);
				mLayoutShowEdt.setVisibility(View.VISIBLE);
				mEdtComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdtComment,0); // 强制显示键盘
				mShowFlag = true;
			} else {
				// Every other link loads in this same WebView. Because every branch returns true,
				// the WebView never navigates on its own.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			webview.setVisibility(View.VISIBLE);
			// Asks the page script for the total page count, which comes back through the abcd URL
			// handled above. Setting mFlagLoadOk here enables paging only once a load has
			// completed.
			webview.loadUrl("javascript:get_total_page()");
			mFlagLoadOk = true;
			Log.e("yes", "js yes");

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open reply editor, and only leaves the screen when no editor is
			// shown.
			if (mShowFlag){
				mShowFlag = false;
				mLayoutShowText.setVisibility(View.VISIBLE);
				mLayoutShowEdt.setVisibility(View.GONE);
			}else{
				goBack();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	public void goBack() {
		finish();
		// Called right after finish so that the slide-out animation is used for this exit.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Runs one reply upload off the main thread and reports through myHandler; DATA_SET creates a
	 * new instance for each send.
	 */
	private class GetDataThread extends Thread {
		private boolean mInterrupted = false;
		public GetDataThread() {

		}
		public void interrupt() {
			mInterrupted = true;
		}
		@Override
		public void run() {
			// The flag set by interrupt is checked only once, before the upload begins.
			if (!this.mInterrupted) {
				// The success message is prepared first and replaced with SET_FAIL only when
				// getData reports failure.
				Message msg = myHandler.obtainMessage(SET_SUCCESS);
				boolean result = this.getData();
				if (!result) {
					msg = myHandler.obtainMessage(SET_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// Reads the comment text from the worker thread. A null result or any exception
				// leaves ret false, which produces SET_FAIL.
				mMsgEntity = remote.setBbsComment(mContext,mFid,mTid,mEdtComment.getText().toString());
				if (mMsgEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 112){
			if (resultCode == RESULT_OK){
				// Constants.bta is updated only when set, and this thread screen then closes after
				// a successful post.
				if (Constants.bta != null){
					Constants.bta.update();
				}
				finish();
			}
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the send button's selected state matched to whether the editor holds any text;
			// the send click checks this state.
			if (mEdtComment.getText().toString().length() == 0) {
				mBtnFasong.setSelected(false);
			} else {
				mBtnFasong.setSelected(true);
			}
		}

	};

	private MyWebView.onTouchEventClickListener mOnTouchEventClickListener = new MyWebView.onTouchEventClickListener() {

		@Override
		public void onLeft() {

		}

		@Override
		public void onRight() {

		}
	};
}
