package com.alvara.automaster.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alvara.automaster.Constants;
import com.alvara.automaster.MyWebView;
import com.alvara.automaster.R;
import com.alvara.automaster.utils.LogUtil;

public class NewCommentActivity extends Activity {

	private static final String TAG = "NewCommentActivity";

	private Context mContext = null;

	private RelativeLayout mLayoutMain = null;

	private String mAid = null;
	private String mFcid = null;
	private String mBFcid = "";

	private MyWebView webview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_info);

		LogUtil.i("whtt" + "yes");
		mContext = this;
		
		mAid = getIntent().getStringExtra("comment_aid");

		webStart();
	}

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
	 * Only JavaScript and the default cache mode are set. The URL is built as URL_BASE +
	 * "/wap/comments?aid=<id>" plus "&uid=<id>" when a user is logged in.
	 */
	private void webStart() {
		webview = (MyWebView) findViewById(R.id.news_info_view_webview);
		webview.setBackgroundColor(Color.TRANSPARENT);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webview.setWebViewClient(new HelloWebViewClient());

		String uidParam = "";
		if (Constants.userEntity != null) {
			uidParam = "&uid=" + Constants.userEntity.id;
		}

		LogUtil.i(Constants.URL_BASE + "/wap/comments?aid=" + mAid + uidParam);
		webview.loadUrl(Constants.URL_BASE + "/wap/comments?aid=" + mAid + uidParam);
	}

	/**
	 * Closes the screen with the left_in/left_out animation.
	 */
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i("push urlxxxx" + url);
			if (url.contains("http://reply/?")) {
				String fcid = url;
				LogUtil.i(fcid);
				fcid = fcid.replace("http://reply/?", "");
				LogUtil.i(fcid);
				fcid = fcid.replace("/", "");
				LogUtil.i(fcid);
				mFcid = fcid;
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// setting falls back to (0, 2) when no night entity exists.
			if (Constants.defaultNightEntity != null) {
				webview.loadUrl("javascript:setting("+Constants.defaultNightEntity.night
						+", "+Constants.defaultNightEntity.textsize+")");
			} else {
				webview.loadUrl("javascript:setting(0, 2)");
			}
			webview.setVisibility(View.VISIBLE);
			LogUtil.i("js yes");
		}
	}
}
