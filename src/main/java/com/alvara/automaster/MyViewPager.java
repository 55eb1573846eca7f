package com.alvara.automaster;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A ViewPager that reports a tap (a touch that does not move) on its current page, and keeps
 * horizontal drags from its parent list.
 */
public class MyViewPager extends ViewPager {

	private OnSingleTouchListener mOnSingleTouchListener = null;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mTap;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop || dy > mTouchSlop) {
				mTap = false;
			}
			ViewParent parent = getParent();
			if (dx > mTouchSlop && dx > dy && parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTap = false;
			break;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTap && mOnSingleTouchListener != null
				&& getAdapter() != null && getAdapter().getCount() > 0) {
			mOnSingleTouchListener.onSingleTouch(this);
		}
		return handled;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(View v);
	}
}
