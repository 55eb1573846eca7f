/*
 * Shows one news article, picked by the "news_info" intent extra, in a WebView, and lets the user
 * comment on it, collect it and share it. Online the page loads from the server; offline a worker
 * thread first tries to save the page into the cache directory and the cached text is then shown.
 * Each server call runs on its own thread, stores its reply in an activity field and posts a
 * result code to myHandler, which reads that field on the main thread and updates the views. While
 * a page video plays full screen, a custom chrome client swaps the WebView for a landscape
 * container, and the back key leaves that mode first.
 */
package com.alvara.automaster.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alvara.automaster.Constants;
import com.alvara.automaster.MyWebView;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.GetUrlEntity;
import com.alvara.automaster.entity.JFMsgEntity;
import com.alvara.automaster.entity.SetCollectEntity;
import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.entity.WaterfallPictEntity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.LogUtil;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.viewimage.PictureViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

@SuppressLint("SetJavaScriptEnabled")
public class NewsInfoActivity extends Activity {

	private static final String TAG = "new info";
	private Context mContext = null;
	private View xCustomView;
	private FrameLayout video_fullView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private myWebChromeClient xwebchromeclient;
	private ProgressBar mProgressBar = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnBarLeft = null;
	/**
	 * Codes for myHandler: each request has a start code that launches a worker thread on the main
	 * thread, plus a success and a fail code that the worker posts back.
	 */
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	private static final int DATA_GET = 0;
	private static final int DATA_SET = 3;
	private static final int SET_SUCCESS = 4;
	private static final int SET_FAIL = 5;
	private static final int DATA_COLLECT = 6;
	private static final int COLLECT_SUCCESS = 7;
	private static final int COLLECT_FAIL = 8;
	private static final int DATA_SHARE = 9;
	private static final int SHARE_SUCCESS = 10;
	private static final int SHARE_FAIL = 11;
	/**
	 * Kept apart from the 0 to 11 range used by the other codes, so the cache request never
	 * matches another case.
	 */
	private static final int SET_CACHE= 10000;
	/**
	 * Only the latest worker of each kind is kept; starting a new one replaces the reference
	 * without touching the old thread.
	 */
	private GetDataThread mGetDataThread = null;
	private SetDataThread mSetDataThread = null;
	private GetCollectThread mGetCollectThread = null;
	private SetShareThread mSetShareThread = null;
	private CacheNewsThread mCacheNewsThread = null;
	private MyWebView webview = null;
	private String mAid = null;
	/**
	 * Share defaults, used by showShare until DATA_SUCCESS replaces each one with a non-empty
	 * value from the server.
	 */
	private String mTitle = "汽车维修大师";
	private String mSummary = "汽车维修大师";
	private String mFxUrl = "http://www.carrepair.example";
	/**
	 * Sent unchanged with every comment through setComment.
	 */
	private String mFcid = "0";
	/**
	 * Written by GetDataThread on its worker thread and read by myHandler only after DATA_SUCCESS,
	 * which is posted after the write.
	 */
	private GetUrlEntity mEntity = null;
	/**
	 * Reply to a sent comment; written by SetDataThread, read on SET_SUCCESS.
	 */
	private JFMsgEntity mJFMsgEntity = null;
	/** The share reply: its own field, so a comment sent meanwhile keeps mJFMsgEntity. */
	private JFMsgEntity mShareEntity = null;
	/**
	 * Reply to a collect request; written by GetCollectThread, read on COLLECT_SUCCESS.
	 */
	private SetCollectEntity mSetCollectEntity = null;
	private RelativeLayout mLayoutMain = null;
	private RelativeLayout mLayoutShowText = null;
	private RelativeLayout mLayoutShowEdt = null;
	private LinearLayout mLayoutComment = null;
	private LinearLayout mLayoutCollect = null;
	private LinearLayout mLayoutFenXiang = null;
	private ImageView mBtnCollect = null;
	private ImageButton mBtnFasong = null;
	private EditText mEdtComment = null;
	/**
	 * True while the comment edit bar is shown, so the back key closes the bar instead of leaving
	 * the screen.
	 */
	private boolean mShowFlag = false;
	/**
	 * True while a collect request is in flight; further taps are ignored until COLLECT_SUCCESS or
	 * COLLECT_FAIL clears it.
	 */
	private boolean mIsCollect = false;
	private ShowAlertDialog mDialog = null;
	private String appCacheDir =null;
	private RelativeLayout mLayoutBg = null;

	/**
	 * Only logs the outcome: code 0 at info level, 6002 at info level with a retry hint, and any
	 * other code as an error with its number.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
				break;
			}
		}
	};

	/**
	 * Holds its full-screen state in the activity fields xCustomView and xCustomViewCallback; a
	 * non-null xCustomView means a video is full screen.
	 */
	public class myWebChromeClient extends WebChromeClient {
		private View xprogressvideo;

		@Override
		// 播放网络视频时全屏会被调用的方法
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webview.setVisibility(View.INVISIBLE);
			// 如果已有全屏视图，直接结束本次请求
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// The callback is kept so onHideCustomView can tell the WebView that its video view
			// has been taken away.
			video_fullView.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			video_fullView.setVisibility(View.VISIBLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		// 视频播放退出全屏会被调用的
		public void onHideCustomView() {
			// Returns early when nothing is full screen, so a repeated call, for example from
			// hideCustomView, changes nothing.
			if (xCustomView == null)
				return;
			// Hide the custom video_fullView.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			// Remove the custom video_fullView from its container.
			video_fullView.removeView(xCustomView);
			// Clearing this makes inCustomView false, so the back key returns to its normal
			// handling.
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			// Show the content view.
			webview.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		// 视频加载时进程loading
		public View getVideoLoadingProgressView() {
			// Inflated on the first request and reused afterwards.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}
	}

	/**
	 * Each time the app cache reaches its limit the quota is set to twice the needed space; for
	 * example 3 MB needed gives a 6 MB quota.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_info);
		mLayoutMain = (RelativeLayout)findViewById(R.id.news_info_layout_main);
		mLayoutBg = (RelativeLayout)findViewById(R.id.news_info_layout_bg);
		// Night value "1" swaps in the night placeholder background; "0" keeps the layout's own
		// background.
		if (Constants.defaultNightEntity.night.equals("0")) {

		} else if (Constants.defaultNightEntity.night.equals("1")) {
			mLayoutBg.setBackgroundResource(R.drawable.queshengbg_night);
		}
		Log.e("whtt","yes");
		mContext = this;
		// Article id used in every page URL, the cache file name and every server request.
		mAid = getIntent().getStringExtra("news_info");
		initView();
		// Online, the page loads straight from the server. Offline, SET_CACHE starts CacheNewsThread,
		// which tries to store the page in the cache and then shows the cached copy.
		if (isConnect(mContext)){
			webStart2();
		}else{
			// 无网络时先下载页面到本地再加载
			myHandler.sendMessage(myHandler.obtainMessage(SET_CACHE));
		}
		// Sent whether or not there is a network; offline the request simply fails and DATA_FAIL
		// only logs.
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		// Runs on the main thread, because the handler is created while the activity is built, so
		// every view change for the workers happens here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case DATA_SUCCESS: {
				// A false status leaves the default title, summary and link in place.
				if (mEntity.status) {
					if (mEntity.title.length() > 0) {
						mTitle = mEntity.title;
					}
					if (mEntity.summary.length() > 0) {
						mSummary = mEntity.summary;
					}
					if (mEntity.fxurl.length() > 0) {
						mFxUrl = mEntity.fxurl;
					}
					// Only "1" selects the collect icon; "-1", "0" and any other value clear it.
					if (mEntity.is_collect.equals("-1")) {
						mBtnCollect.setSelected(false);
					} else if (mEntity.is_collect.equals("0")) {
						mBtnCollect.setSelected(false);
					} else if (mEntity.is_collect.equals("1")) {
						mBtnCollect.setSelected(true);
					}else{
						mBtnCollect.setSelected(false);
					}
				}
			}
				break;
			case DATA_FAIL: {
				Log.e(TAG, "data_error");
			}
				break;
			case DATA_SET:
				mSetDataThread = new SetDataThread();
				mSetDataThread.start();
				break;
			case SET_SUCCESS: {
				// Closes the progress dialog opened by the send button before the result is shown.
				mDialog.dismissProgressDlg();
				// On success the edit bar closes, the text is cleared (the text watcher then
				// deselects the send button), the user's points are updated and the online page
				// reloads to show the new comment.
				if (mJFMsgEntity.status) {
					mShowFlag = false;
					mLayoutShowText.setVisibility(View.VISIBLE);
					mLayoutShowEdt.setVisibility(View.GONE);
					mEdtComment.setText("");
					Toast.makeText(mContext, "评论成功!", Toast.LENGTH_SHORT)
							.show();
					// A null user entity means nobody is logged in, so there are no points to
					// update.
					if (Constants.userEntity != null) {
						Constants.userEntity.money = mJFMsgEntity.money;
						if (Constants.bna != null) {
							Constants.bna.setJF();
						}
					}
					webStart2();
				} else {
					// A false status shows the server's own message instead of closing the edit
					// bar.
					mDialog.showAlertDialog(mJFMsgEntity.msg);
				}
			}
				break;
			case SET_FAIL: {
				mDialog.dismissProgressDlg();
				Log.e(TAG, "data_error");
				mDialog.showAlertDialog("连接失败,请检查网络!");
			}
				break;
			case DATA_COLLECT:
				mGetCollectThread = new GetCollectThread();
				mGetCollectThread.start();
				break;
			case COLLECT_SUCCESS: {
				// Reset on both outcomes so the next tap can send a new request.
				mIsCollect = false;
				if (mSetCollectEntity.status) {
					Toast.makeText(mContext, mSetCollectEntity.msg,
							Toast.LENGTH_SHORT).show();
					// The reply's is_collect decides the icon: "1" selects it, any other value
					// clears it.
					if (mSetCollectEntity.is_collect.equals("1")) {
						mBtnCollect.setSelected(true);
					}else if (mSetCollectEntity.is_collect.equals("0")) {
						mBtnCollect.setSelected(false);
					} else {
						mBtnCollect.setSelected(false);
					}
				} else {
					Toast.makeText(mContext, mSetCollectEntity.msg,
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case COLLECT_FAIL: {
				mIsCollect = false;
				Toast.makeText(mContext, "连接失败!", Toast.LENGTH_SHORT).show();
				Log.e(TAG, "data_error");
			}
				break;
				case DATA_SHARE:
					mSetShareThread = new SetShareThread();
					mSetShareThread.start();
					break;
				case SHARE_SUCCESS: {
					// Only a true status carries new points; a failed share leaves the user's
					// points unchanged.
					if (mShareEntity.status) {
						if (Constants.userEntity != null) {
							Constants.userEntity.money = mShareEntity.money;
							if (Constants.bna != null) {
								Constants.bna.setJF();
							}
						}
					}
				}
					break;
				case SHARE_FAIL: {
					Log.e(TAG, "data_error");
				}
					break;
				case SET_CACHE:
					mCacheNewsThread = new CacheNewsThread();
					mCacheNewsThread.start();
					break;
			default:
				break;
			}
		}
	};

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.news_info_btn_back:
				goBack();
				break;
			case R.id.news_info_layout_collect:
				// Collecting needs a logged-in user; without one only a toast is shown.
				if (Constants.userEntity == null) {
					Toast.makeText(mContext, "登陆以后才能收藏！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Guards against a second request while one is still in flight.
				if (!mIsCollect) {
					mIsCollect = true;
					myHandler.sendMessage(myHandler.obtainMessage(DATA_COLLECT));
				}
				break;
			case R.id.news_info_layout_fenxiang:
				// Not silent, so the share UI lets the user choose a platform.
				showShare(false, null);
				break;
			case R.id.news_info_layout_comment:
				// Swaps the comment hint bar for the edit bar, focuses the field and opens the
				// keyboard.
				mLayoutShowText.setVisibility(View.GONE);
				mLayoutShowEdt.setVisibility(View.VISIBLE);
				mEdtComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdtComment, 0);
				mShowFlag = true;
				break;
			case R.id.news_info_btn_fasong:
				// The send button is selected only while the field has text, so an empty comment
				// is never sent.
				if (mBtnFasong.isSelected()) {
					InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mDialog.showProgressDlg("玩命加载中...");
					myHandler.sendMessage(myHandler.obtainMessage(DATA_SET));
				}
				break;
			default:
				break;
			}
		}
	};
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
			// Keeps the send button's selected state in step with whether the field is empty.
			if (mEdtComment.getText().toString().length() == 0) {
				mBtnFasong.setSelected(false);
			}else{
				mBtnFasong.setSelected(true);
			}
		}
	};
	/**
	 * Needs setContentView to have run; the WebView itself is looked up later, in webStart or
	 * webStart2.
	 */
	private void initView() {
		mDialog = new ShowAlertDialog(mContext);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		mProgressBar = (ProgressBar)findViewById(R.id.news_info_probar);
		mBtnBarLeft = (ImageButton) findViewById(R.id.news_info_btn_back);
		mBtnBarLeft.setOnClickListener(mOnClickListener);
		mLayoutComment = (LinearLayout)findViewById(R.id.news_info_layout_comment);
		mLayoutComment.setOnClickListener(mOnClickListener);
		mLayoutCollect = (LinearLayout) findViewById(R.id.news_info_layout_collect);
		mLayoutCollect.setOnClickListener(mOnClickListener);
		mBtnCollect = (ImageView) findViewById(R.id.news_info_imgv_collect);
		mLayoutFenXiang = (LinearLayout)findViewById(R.id.news_info_layout_fenxiang);
		mLayoutFenXiang.setOnClickListener(mOnClickListener);
		mLayoutShowEdt = (RelativeLayout)findViewById(R.id.news_info_layout_showedt);
		mLayoutShowText = (RelativeLayout)findViewById(R.id.news_info_layout_showtext);
		mBtnFasong = (ImageButton)findViewById(R.id.news_info_btn_fasong);
		mBtnFasong.setOnClickListener(mOnClickListener);
		mEdtComment = (EditText)findViewById(R.id.news_info_edt_comment);
		mEdtComment.addTextChangedListener(textWatcher);
	}


	// 加载本地缓存的新闻页面
	private void webStart() {
		webview = (MyWebView) findViewById(R.id.news_info_view_webview);
		webview.setOnTouchEventClickListener(mOnTouchEventClickListener);
		webview.setBackgroundColor(Color.parseColor("#00ffffff"));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		String htmlDb = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webview.getSettings().setDatabasePath(htmlDb);
		webview.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 1024 is 1073741824 bytes (1 GiB), which still fits in an int.
		webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 1024);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setAppCacheEnabled(true);
		 // Serves cached resources first and goes to the network only for what is missing.
		 webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new HelloWebViewClient());
		Log.e("test",
				Constants.IMAGE_CACHE_PATH + "/t" + ".html");
		// With a null path nothing is loaded and the WebView keeps its current content.
		String htmlPath = getCacheHtmlPath();
		// The cached text is shown under the article's web address, not as a file:// page, so its
		// scripts get no access to local files.
		if (htmlPath != null) {
			webview.loadDataWithBaseURL(Constants.URL_BASE + "/wap/news/" + mAid + ".html",
					FileUtils.readText(htmlPath), "text/html", "UTF-8", null);
		}
	}

	/**
	 * Returns the cache path of the article's HTML only when its canonical form lies inside the
	 * cache directory; mAid "123" gives ".../123.html", while an id with "../" that resolves
	 * outside gives null, as does any IOException.
	 */
	private String getCacheHtmlPath() {
		String path = Constants.IMAGE_CACHE_PATH + "/" + mAid + ".html";
		try {
			String base = new File(Constants.IMAGE_CACHE_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so a sibling directory whose name merely starts with the
			// cache directory's name does not pass.
			if (target.startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			Log.e(TAG, "error:" + e.toString());
		}
		return null;
	}

	// 在线加载新闻页面
	@SuppressLint("SetJavaScriptEnabled")
	private void webStart2() {
		webview = (MyWebView) findViewById(R.id.news_info_view_webview);
		webview.setOnTouchEventClickListener(mOnTouchEventClickListener);
		webview.setBackgroundColor(Color.parseColor("#00ffffff"));

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		String htmlDb = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webview.getSettings().setDatabasePath(htmlDb);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 1024);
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

		// Same URL that CacheNewsThread saves and webStart uses as the base for the cached text.
		webview.loadUrl(Constants.URL_BASE + "/wap/news/" + mAid +".html");
	}

	/**
	 * onLeft opens the comment list and onRight leaves the screen, whichever gestures MyWebView
	 * maps to them.
	 */
	private MyWebView.onTouchEventClickListener mOnTouchEventClickListener = new MyWebView.onTouchEventClickListener() {

		@Override
		public void onLeft() {
			goComment();
		}

		@Override
		public void onRight() {
			goBack();
		}
	};

	private class CacheNewsThread extends Thread {
		public CacheNewsThread() {
		}

		@Override
		public void run() {
			// Runs on the worker thread, so the download never blocks the main thread.
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());
			String htmlPath = getCacheHtmlPath();
			// A null path short-circuits the check, so nothing is downloaded when the file would
			// fall outside the cache directory.
			boolean loaded = htmlPath != null && imageUtils.loadHtmlFromRemote(Constants.URL_BASE + "/wap/news/" + mAid +".html", 
					htmlPath);
			// Both outcomes call webStart on the main thread, because the WebView may only be
			// touched there; it shows whatever the cache then holds.
			if (loaded){
				Log.e("11111111111111111111","111111111111111111");
				runOnUiThread(new Runnable() { public void run() { webStart(); } });
				}else{
					Log.e("2111112222222222222222222","22222222222222");
				runOnUiThread(new Runnable() { public void run() { webStart(); } });
				
			}
		}
	}

	/**
	 * Opens the comment list for this article; reached from the WebView listener and from comment
	 * links in the page.
	 */
	public void goComment() {
		Intent i = new Intent();
		i.setClass(mContext, CommentActivity.class);
		i.putExtra("comment_aid", mAid);
		startActivity(i);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (inCustomView()) {
				hideCustomView();
				
				// Returning true consumes the key, so the activity stays open.
				ret = true;
			} else {
				if (mShowFlag) {
					mShowFlag = false;
					mLayoutShowText.setVisibility(View.VISIBLE);
					mLayoutShowEdt.setVisibility(View.GONE);
				}else{
					goBack();
					ret = super.onKeyDown(keyCode, event);
				}
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	public void goBack() {
		// The transition is set right after finish so the slide-out animation plays on leaving.
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	};

	private class GetDataThread extends Thread {
		private boolean mInterrupted = false;

		public GetDataThread() {

		}

		/**
		 * Only sets a flag that run checks before starting; it does not call Thread.interrupt, so
		 * a request already under way still posts its result.
		 */
		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				// Starts as the success code and is replaced by the fail code when getData returns
				// false.
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * A null reply or any exception gives false; the reply is left in mEntity for the handler
		 * to read.
		 */
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				mEntity = remote.getUrl(mContext, mAid);
				if (mEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

	private class SetDataThread extends Thread {
		private boolean mInterrupted = false;

		public SetDataThread() {

		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(SET_SUCCESS);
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
				// Sends the text in the edit field with the article id and mFcid.
				mJFMsgEntity = remote.setComment(mContext, mAid, mFcid,
						mEdtComment.getText().toString());
				if (mJFMsgEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

	private class GetCollectThread extends Thread {
		private boolean mInterrupted = false;

		public GetCollectThread() {

		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(COLLECT_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(COLLECT_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// The reply's is_collect gives the new collect state that COLLECT_SUCCESS shows.
				mSetCollectEntity = remote.doCollect(mContext, mAid);
				if (mSetCollectEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e("", "error:" + e.toString());
			}
			return ret;
		}
	}

	private class SetShareThread extends Thread {
		private boolean mInterrupted = false;

		public SetShareThread() {

		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(SHARE_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(SHARE_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// Needs only the context; the reply is stored in mShareEntity so it cannot
				// overwrite a comment reply.
				mShareEntity = remote.setShare(mContext);
				if (mShareEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 Log.e("url",url+mAid);
				
				if (url.contains("http://comment/")) {
					goComment();
				       
				} else if (url.contains("http://advertising")) {
			        String[] listurl = url.split("\\^");
			        Log.e("http://advertisingXXX",url);
			        
			        // One part means the URL has no "^"; the encoded form "%5E" is tried next, and
			        // if that also gives one part nothing opens.
			        if (listurl.length != 1) {
			        	Intent i = new Intent();
						i.setClass(mContext, GuangGaoActivity.class);
						i.putExtra("gg_name", "广告");
						i.putExtra("gg_url", "http://" + listurl[2]);
						i.putExtra("gg_id", listurl[1]);
						startActivity(i);
					}else{
						// "^" 被编码为 "%5E" 时按编码后的分隔符拆分
						String[] listurl1 = url.split("%5E");
						if (listurl1.length != 1) {
				        	Intent i = new Intent();
							i.setClass(mContext, GuangGaoActivity.class);
							i.putExtra("gg_name", "广告");
							i.putExtra("gg_url", "http://" + listurl1[2]);
							i.putExtra("gg_id", listurl1[1]);
							startActivity(i);
						}
					}
			       
		        } else if (url.contains("http://img")){
		        	String[] listurl = url.split("\\^");
		        	Log.e("http://img",listurl.length+"");
		        	if (listurl.length != 1) {
		        		int num = Integer.parseInt(listurl[1]);
			        	int index = Integer.parseInt(listurl[2]);
			        	// A count of 0 opens nothing and falls through to the final return true.
			        	if (num != 0) {
			        		WaterfallEntity itemEntity = new WaterfallEntity();
			        		for (int i=0;i<num;i++) {
			        			WaterfallPictEntity pictEntity = new  WaterfallPictEntity();
			        			pictEntity.image = "http://"+listurl[i+3];
			        			itemEntity.imagesArray.add(pictEntity);
							}

							Intent intent = new Intent();
					        intent.setClass(mContext, PictureViewActivity.class);
					        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        intent.putExtra("view_image", itemEntity);
					        intent.putExtra("view_tpye", "1");
							intent.putExtra("view_index", index);
							mContext.startActivity(intent);
							return true;
						}
					}else{
						// Same parsing as above, for a URL whose "^" separators arrive encoded as
						// "%5E".
						String[] listurl1 = url.split("%5E");
						if (listurl1.length != 1) {
							int num = Integer.parseInt(listurl1[1]);
				        	int index = Integer.parseInt(listurl1[2]);
				        	if (num != 0) {
				        		WaterfallEntity itemEntity = new WaterfallEntity();
				        		for (int i=0;i<num;i++) {
				        			WaterfallPictEntity pictEntity = new  WaterfallPictEntity();
				        			pictEntity.image = "http://"+listurl1[i+3];
				        			itemEntity.imagesArray.add(pictEntity);
								}
				        		
				        		Intent intent = new Intent();
						        intent.setClass(mContext, PictureViewActivity.class);
						        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        intent.putExtra("view_image", itemEntity);
						        intent.putExtra("view_tpye", "1");
								intent.putExtra("view_index", index);
								mContext.startActivity(intent);
								return true;
				        	}
						}
					} 
		        } else {
		        	  // Loads the link inside this WebView instead of handing it to another app.
		        	  view.loadUrl(url);
					} 
		        
						return true;
				
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (Constants.defaultNightEntity.night.equals("0")) {
				mLayoutBg.setBackgroundResource(R.color.white);
				webview.setBackgroundResource(R.color.white);
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				mLayoutBg.setBackgroundResource(R.color.newsbgnight);
				webview.setBackgroundResource(R.color.newsbgnight);
			} else {
				mLayoutBg.setBackgroundResource(R.color.white);
				webview.setBackgroundResource(R.color.white);
			}
			// 将夜间模式和字号传给页面脚本
			if (Constants.defaultNightEntity != null) {
				// Values are inserted without quotes, so the script gets them as literals; night
				// "1" with text size "2" calls setting(1, 2).
				webview.loadUrl("javascript:setting("
						+ Constants.defaultNightEntity.night + ", "
						+ Constants.defaultNightEntity.textsize + ")");
			} else {
				// Default settings: day mode with text size 2.
				webview.loadUrl("javascript:setting(" + "0" + ", " + "2" + ")");
			}
			mProgressBar.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			// Hiding the placeholder layer means it only covers the screen while the page loads.
			mLayoutBg.setVisibility(View.GONE);
			Log.e("yes","js yes");
		}
	}

	/**
	 * Builds a one-click share of the current title, summary and link plus a logo image; on
	 * completion the share is also reported to the server through DATA_SHARE.
	 */
	private void showShare(boolean silent, String platform) {
		ShareSDK.initSDK(this);
		final OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(mTitle);
		oks.setTitleUrl(mFxUrl);
		oks.setText(mSummary);
		oks.setImageUrl("http://203.0.113.10/news/log/qx_logo.png");
		
		oks.setImagePath(Constants.TEST_IMAGE);
		oks.setUrl(mFxUrl);

		// 是否直接分享
		oks.setSilent(silent);

		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				LogUtil.e(platform);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.e("TAG", "complete");
				mDialog.showAlertDialog("分享成功！");
				// Posting through myHandler starts SetShareThread from the main thread.
				myHandler.sendMessage(myHandler.obtainMessage(DATA_SHARE));
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.e("TAG", "cancel");
			}

		});

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform paramPlatform, Platform.ShareParams paramShareParams) {
				Log.e("TAG", "complete2121212");
			}
		});
		oks.show(mContext);
		
	}

	/**
	 * True only when an active network exists, reports itself connected and is in state CONNECTED;
	 * any exception gives false, which sends onCreate down the cache path.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connect != null) {
				NetworkInfo info = connect.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	// 检测是否存在存在自定义全屏视图
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	// 隐藏全屏视图
	public void hideCustomView() {
		// xwebchromeclient is created only in webStart2, which is also the only path that can set
		// xCustomView, so onKeyDown calls this only once it exists.
		xwebchromeclient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();
		// webview stays null until webStart or webStart2 runs.
		if (webview != null) {
			webview.onResume();
			// resumeTimers acts on every WebView in the process and undoes pauseTimers from
			// onPause.
			webview.resumeTimers();
		}
		// 非横屏时固定为竖屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webview != null) {
			webview.onPause();
			// pauseTimers stops JavaScript timers for every WebView in the process while the
			// screen is in the background.
			webview.pauseTimers();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		// Drops any full-screen video view still held by the container.
		video_fullView.removeAllViews();
		if (webview != null) {
			// Clears the page, stops loading and detaches both clients before destroy, so no
			// callback reaches the finished activity; the null field makes later checks skip the
			// WebView.
			webview.loadUrl("about:blank");
			webview.stopLoading();
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			webview.destroy();
			webview = null;
		}
	}
}
