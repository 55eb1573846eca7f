package com.alvara.automaster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports horizontal swipes: a swipe to the right is onRight (leave the page like
 * Back), a swipe to the left is onLeft (for example open the comments).
 */
public class MyWebView extends WebView {

	private onTouchEventClickListener onClickListener = null;
	private float mDownX, mDownY;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchEventClickListener(onTouchEventClickListener listener) {
		this.onClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final boolean handled = super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			// A swipe covers a quarter of the width and is mostly horizontal.
			if (onClickListener != null && Math.abs(dx) > getWidth() / 4 && Math.abs(dx) > 2 * Math.abs(dy)) {
				if (dx > 0) {
					onClickListener.onRight();
				} else {
					onClickListener.onLeft();
				}
			}
			break;
		}
		return handled;
	}

	public interface onTouchEventClickListener {
		public void onLeft();

		public void onRight();
	}
}
