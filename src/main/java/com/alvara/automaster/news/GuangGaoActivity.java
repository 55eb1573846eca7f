package com.alvara.automaster.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.StringUtils;

/**
 * 广告页: 在WebView中打开gg_url, 标题为gg_name, 并上报gg_id的浏览
 */
public class GuangGaoActivity extends Activity {

	private static final String TAG = "GuangGaoActivity";

	private Context mContext = null;
	private String mId = null;
	private String mName = null;
	private String mUrl = null;

	private TextView mTxtTopTitle = null;// 标题
	private ImageButton mBtnTopLeft = null;// 标题栏左侧按钮
	private WebView mWebView = null;

	private static final int DATA_GET = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guanggao);
		mContext = this;

		mId = getIntent().getStringExtra(Constants.INTENT_GG_ID);
		mName = getIntent().getStringExtra(Constants.INTENT_GG_NAME);
		mUrl = getIntent().getStringExtra(Constants.INTENT_GG_URL);

		initView();

		// "" or "0" means there is no ad or article to count.
		if (!StringUtils.isBlank(mId) && !mId.equals("0")) {
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}
	}

	private void initView() {
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText(mName);
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);

		mWebView = (WebView) findViewById(R.id.gg_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page instead of an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		if (!StringUtils.isBlank(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left:// 返回按钮
				finish();
				break;
			default:
				break;
			}
		}
	};

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:
				new SetGGThread().start();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reports the view; the reply is not used.
	 */
	private class SetGGThread extends Thread {
		@Override
		public void run() {
			RemoteUtils remote = new RemoteUtils();
			try {
				remote.setGG(mContext, mId);
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
		}
	}
}
