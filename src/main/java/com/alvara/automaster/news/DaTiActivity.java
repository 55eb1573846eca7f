package com.alvara.automaster.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvara.automaster.R;

/**
 * 答题页: 只有标题栏和返回按钮, 页面为空
 */
public class DaTiActivity extends Activity {

	private TextView mTxtTopTitle = null;// 标题
	private ImageButton mBtnTopLeft = null;// 标题栏左侧按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same bar as the ad page; its web view stays empty.
		setContentView(R.layout.activity_guanggao);

		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("答题");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
