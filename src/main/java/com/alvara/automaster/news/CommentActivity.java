package com.alvara.automaster.news;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.Constants;
import com.alvara.automaster.MyWebView;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.JFMsgEntity;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

public class CommentActivity extends Activity {

	private static final String TAG = "new info";

	/**
	 * Message codes for myHandler: DATA_SET starts the upload thread, and SET_SUCCESS or SET_FAIL
	 * carries its outcome back to the UI thread.
	 */
	private static final int DATA_SET = 3;
	private static final int SET_SUCCESS = 4;
	private static final int SET_FAIL = 5;

	private Context mContext = null;

	private ShowAlertDialog mDialog = null;

	private TextView mTxtTopTitle = null;
	private ImageButton mBtnBarLeft = null;

	private GetDataThread mGetDataThread = null;

	private MyWebView webview = null;

	/**
	 * mAid is the article id, and mFcid is the comment being replied to ("0" for a top-level
	 * comment). mBFcid remembers the previous target so a draft survives reopening for the same
	 * target: reply to 12, type, close, reopen for 12 and the text stays; reopen for "0" and it is
	 * cleared.
	 */
	private String mAid = null;
	private String mFcid = null;
	private String mBFcid = "";

	/**
	 * Written by GetDataThread and read by the handler only on SET_SUCCESS, which is sent only
	 * when this is non-null.
	 */
	private JFMsgEntity mJFMsgEntity = null;

	private RelativeLayout mLayoutMain = null;

	private RelativeLayout mLayoutShowText = null;
	private RelativeLayout mLayoutShowEdt = null;
	private LinearLayout mLayoutComment = null;
	private ImageButton mBtnFasong = null;
	private EditText mEdtComment = null;

	/**
	 * True while the input bar is shown, so the Back key closes the bar instead of leaving the
	 * screen.
	 */
	private boolean mShowFlag = false;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views with results from the worker thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_SET:
				// A new thread is made for each send, because a Thread object cannot be started
				// twice.
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case SET_SUCCESS:
				mDialog.dismissProgressDlg();
				// status true means the server took the comment; otherwise the server's msg is
				// shown in a dialog and the text is kept for another try.
				if (mJFMsgEntity.status == true) {
					mShowFlag = false;
					mLayoutShowText.setVisibility(View.VISIBLE);
					mLayoutShowEdt.setVisibility(View.GONE);
					mEdtComment.setText("");
					Toast.makeText(mContext, "评论成功!", Toast.LENGTH_SHORT).show();
					if (Constants.userEntity != null) {
						// The returned money replaces the logged-in user's value, and
						// Constants.bna, when set, gets setJF called to show it.
						Constants.userEntity.money = mJFMsgEntity.money;
						if (Constants.bna != null) {
							Constants.bna.setJF();
						}
					}
					// Reloads the comment page so the new comment appears; webStart also reapplies
					// settings and replaces both clients.
					webStart();
				} else {
					mDialog.showAlertDialog(mJFMsgEntity.msg);
				}
				break;
			case SET_FAIL:
				mDialog.dismissProgressDlg();
				Log.e(TAG, "data_error");
				mDialog.showAlertDialog("连接失败,请检查网络!");
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_btn_back:
				goBack();
				break;

			case R.id.comment_layout_comment:
				mLayoutShowText.setVisibility(View.GONE);
				mLayoutShowEdt.setVisibility(View.VISIBLE);
				mEdtComment.requestFocus();
				// A top-level comment uses id "0"; the draft is cleared only if the last target
				// was a different id.
				mFcid = "0";
				if (mFcid.equals(mBFcid) != true) {
					mBFcid = mFcid;
					mEdtComment.setText("");
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdtComment, 0);
				mShowFlag = true;
				break;

			case R.id.comment_btn_fasong:
				// textWatcher selects the button only while the input holds text, so an empty
				// comment never reaches the server.
				if (mBtnFasong.isSelected() == true) {
					InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mDialog.showProgressDlg("玩命加载中...");
					myHandler
							.sendMessage(myHandler.obtainMessage(DATA_SET));
				}
				break;

			default:
				break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Both tests mean the text is empty; the send button is selected exactly when there is
			// text.
			if ("".equals(mEdtComment.getText().toString()) || mEdtComment.getText().toString().length() == 0)
				mBtnFasong.setSelected(false);
			else
				mBtnFasong.setSelected(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);

		mLayoutMain = (RelativeLayout) findViewById(R.id.comment_layout_main);
		Log.e("whtt", "yes");
		mContext = this;
		
		// The night background is shown while the page loads only when night is "1";
		// onPageFinished later replaces it with a plain colour.
		if (!Constants.defaultNightEntity.night.equals("0") && Constants.defaultNightEntity.night.equals("1")) {
			mLayoutMain.setBackgroundResource(R.drawable.queshengbg_night);
		}

		mAid = getIntent().getStringExtra("comment_aid");
		
		initView();

		webStart();
	}

	/**
	 * Must run before webStart and before any click, because the listeners, handler and chrome
	 * client use these views and the dialog.
	 */
	private void initView() {
		video_fullView = (FrameLayout) findViewById(R.id.comment_video_fullView);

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
		mEdtComment.addTextChangedListener(textWatcher);
	}
	
	private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private myWebChromeClient xwebchromeclient;
    private FrameLayout video_fullView;// 用于显示视频的全屏布局
    private MyWebView.onTouchEventClickListener mOnTouchEventClickListener = new MyWebView.onTouchEventClickListener() {
		
		@Override
		public void onRight() {
			goBack();
		}
		
		@Override
		public void onLeft() {
		}
	};
	
	/**
	 * Called from onCreate and after each successful post. With article 42 and user 7 it loads
	 * URL_BASE + "/wap/comments?aid=42&uid=7"; with no logged-in user the uid part is left out.
	 */
	private void webStart(){
		webview = (MyWebView) findViewById(R.id.comment_view_webview);
		webview.setOnTouchEventClickListener(mOnTouchEventClickListener);
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webview.getSettings().setDatabaseEnabled(true);
		String htmlDb = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webview.getSettings().setDatabasePath(htmlDb);
        
		webview.getSettings().setDomStorageEnabled(true);
        // 1024*1024*1024 is 1,073,741,824 (2^30), which still fits in an int.
        webview.getSettings().setAppCacheMaxSize(1024*1024*1024);
        
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);

		webview.getSettings().setSavePassword(true);
		webview.getSettings().setSaveFormData(true);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setGeolocationDatabasePath(htmlDb);

		webview.getSettings().setDomStorageEnabled(true);

		webview.getSettings().setSupportMultipleWindows(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		xwebchromeclient = new myWebChromeClient();
		webview.setWebChromeClient(xwebchromeclient);
		webview.setWebViewClient(new HelloWebViewClient());
		
		String uidParam = "";
		if(Constants.userEntity != null){
			uidParam = "&uid="+Constants.userEntity.id;
		}
		
		webview.loadUrl(Constants.URL_BASE+"/wap/comments?aid="+mAid+uidParam);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; other keys get the default handling.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first Back closes an open input bar, and the next one leaves the screen.
			if (mShowFlag == true) {
				mShowFlag = false;
				mLayoutShowText.setVisibility(View.VISIBLE);
				mLayoutShowEdt.setVisibility(View.GONE);
			} else {
				goBack();
			}
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
	
	/**
	 * Reached from the back button, the Back key and MyWebView's onRight touch event; it plays the
	 * left_in/left_out animation on exit.
	 */
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Lets the page's video go full screen by moving the player view into video_fullView and
	 * switching to landscape.
	 */
	public class myWebChromeClient extends WebChromeClient {
		private View xprogressvideo;

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			 webview.setVisibility(View.INVISIBLE);
			 // A second request while one view is already full screen is declined at once through
			 // its callback, so at most one custom view is held.
			 if(xCustomView!=null){
				 callback.onCustomViewHidden();
			 	}else{
			 		//添加自定义全屏播放的view到video_fullView这个布局中。
			 		video_fullView.addView(view);
			 		xCustomView = view;
			 		xCustomViewCallback = callback;
			 		video_fullView.setVisibility(View.VISIBLE);
			 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 	}
		}

		@Override
		public void onHideCustomView() {
			// Returns early when nothing is full screen, so the stored callback is only used after
			// onShowCustomView saved it.
			if (xCustomView == null) {
				return;
			} else {
				// Hide the custom view.
				// 设置竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// 隐藏全屏的播放控件
				xCustomView.setVisibility(View.GONE);
				// 移除全屏播放的自定义View
				video_fullView.removeView(xCustomView);
				xCustomView = null;
				video_fullView.setVisibility(View.GONE);
				// 通知回调，全屏的自定义View已经被移除
				xCustomViewCallback.onCustomViewHidden();
				// 显示出可能隐藏的webview控件
				webview.setVisibility(View.VISIBLE);

				// 退出全屏
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Inflated on first request and reused afterwards.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("push urlxxxx", url);
			if (url.contains("http://reply/?")) {
				String fcid = url;
				Log.e("u1", fcid);
				fcid = fcid.replace("http://reply/?", "");
				Log.e("u2", fcid);
				fcid = fcid.replace("/", "");
				Log.e("u3", fcid);
				mFcid = fcid;
				if (mFcid.equals(mBFcid) != true) {
					mBFcid = mFcid;
					mEdtComment.setText("");
				}
				mLayoutShowText.setVisibility(View.GONE);
				mLayoutShowEdt.setVisibility(View.VISIBLE);
				mEdtComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdtComment, 0);
				mShowFlag = true;
			}else {
				// All other links load in this same WebView; returning true stops the WebView from
				// handling the URL itself.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// night "1" gives the dark colour; "0" or any other value gives white.
			if (Constants.defaultNightEntity.night.equals("0")) {
				mLayoutMain.setBackgroundResource(R.color.white);
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				mLayoutMain.setBackgroundResource(R.color.newsbgnight);
			} else {
				mLayoutMain.setBackgroundResource(R.color.white);
			}
			
			// Calls the page's setting(night, textsize) function with the values concatenated in
			// unquoted, falling back to setting(0, 2) when no entity exists.
			if (Constants.defaultNightEntity != null) {
				webview.loadUrl("javascript:setting("+Constants.defaultNightEntity.night
						+", "+Constants.defaultNightEntity.textsize+")");
			} else {
				webview.loadUrl("javascript:setting(0, 2)");
			}
			webview.setVisibility(View.VISIBLE);
			Log.e("yes", "js yes");
		}
	}
	
	/**
	 * True while a video is full screen; hideCustomView leaves that state and forces portrait.
	 */
	public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();
		webview.onResume();
		webview.resumeTimers();
		// 非横屏时固定为竖屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
		// restarts them.
		webview.onPause();
		webview.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		// Full-screen views are removed, loading is blanked and stopped, and both clients are
		// detached before destroy so no callback reaches the finished activity.
		video_fullView.removeAllViews();
		webview.loadUrl("about:blank");
		webview.stopLoading();
		webview.setWebChromeClient(null);
		webview.setWebViewClient(null);
		webview.destroy();
		webview = null;
	}
	
	private class GetDataThread extends Thread {

		private boolean mInterrupted;

		public GetDataThread() {
			mInterrupted = false;
		}

		@Override
		public void interrupt() {
			mInterrupted = true;
		}

		@Override
		public void run() {
			if (mInterrupted == false) {
				// Starts as SET_SUCCESS and becomes SET_FAIL when getData returns false, so a run
				// that starts sends exactly one message.
				Message msg = myHandler.obtainMessage(SET_SUCCESS);
				if (getData() == false)
					msg = myHandler.obtainMessage(SET_FAIL);
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * Returns true whenever setComment returns an entity, even one the server rejected; any
		 * exception is logged and gives false. The handler tells rejection from acceptance by
		 * status.
		 */
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				mJFMsgEntity = remote.setComment(mContext, mAid, mFcid, mEdtComment.getText().toString());
				if (mJFMsgEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}

	}

}
