package com.alvara.automaster.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A vertical layout that holds a ListView (getListView) with a refresh header above it and a
 * "more" footer below it. Dragging down at the top of the list and letting go past the header's
 * height calls onRefresh; with auto-fetch enabled, a scroll that stops near the end calls onMore.
 * notifyDidLoad, notifyDidRefresh and notifyDidMore end the loading, refreshing and more states.
 */
public class PullDownView extends LinearLayout {

	public static interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}

	private OnPullDownListener mListener = null;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private final ListView mListView;
	private final int mTouchSlop;
	private final int mRefreshHeight;

	private boolean mLoading = true;
	private boolean mRefreshing = false;
	private boolean mMore = false;
	private boolean mAutoFetchMore = false;
	private int mMoreIndex = 1;
	private boolean mShowMoreView = false;

	private float mDownX, mDownY;
	private boolean mPulling = false;
	private int mStartHeight;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setVisibility(View.GONE);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new MoreListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, mRefreshHeight / 4, 0, mRefreshHeight / 4);
		mFooterView.setText("正在加载...");
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * enable: call onMore when a scroll stops with the last item no more than index items from the
	 * end; showMoreView: show the footer while that fetch runs.
	 */
	public void enableAutoFetchMore(boolean enable, int index, boolean showMoreView) {
		mAutoFetchMore = enable;
		mMoreIndex = index;
		mShowMoreView = showMoreView;
	}

	public void notifyDidLoad() {
		mLoading = false;
	}

	public void notifyDidRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void notifyDidMore() {
		mMore = false;
		mFooterView.setVisibility(View.GONE);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		mHeaderView.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
		if (mRefreshing) {
			mHeaderView.setText("正在刷新...");
		} else {
			mHeaderView.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
		}
	}

	private boolean isListAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getListPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mPulling && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isListAtTop()) {
				// From here the drag sizes the header; the list gets a cancel.
				mPulling = true;
				mDownY = ev.getY();
				mStartHeight = mHeaderView.getLayoutParams().height;
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(mStartHeight + (int) ((ev.getY() - mDownY) / 2));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			int released = mHeaderView.getLayoutParams().height;
			// While a refresh runs, a pull to twice the line asks again, so a refresh that never
			// ended can be retried.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					&& released >= (mRefreshing ? 2 * mRefreshHeight : mRefreshHeight)) {
				mRefreshing = true;
				setHeaderHeight(mRefreshHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
			}
			break;
		}
		return true;
	}

	private void checkMore() {
		int last = mListView.getLastVisiblePosition();
		if (mAutoFetchMore && !mLoading && !mRefreshing && !mMore && mListener != null
				&& mListView.getCount() > 0 && last >= mListView.getCount() - mMoreIndex) {
			mMore = true;
			if (mShowMoreView) {
				mFooterView.setVisibility(View.VISIBLE);
			}
			mListener.onMore();
		}
	}

	/** The inner list: it passes scroll events on to the app's own OnScrollListener. */
	private class MoreListView extends ListView implements AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener mAppListener = null;

		MoreListView(Context context) {
			super(context);
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener l) {
			mAppListener = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mAppListener != null) {
				mAppListener.onScrollStateChanged(view, scrollState);
			}
			if (scrollState == SCROLL_STATE_IDLE) {
				checkMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mAppListener != null) {
				mAppListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
