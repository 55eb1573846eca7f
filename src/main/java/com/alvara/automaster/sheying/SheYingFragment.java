/*
 * Shows pages of waterfall items in a pull-to-refresh XListView, fetching each page on a
 * GetDataThread and item images on a DownLoadIconThread. Every step runs through myHandler:
 * DATA_GET starts a fetch, and the thread posts DATA_SUCCESS or DATA_FAIL carrying itself. Success
 * appends the page, records the page counts and posts DATA_ICON_LOAD, whose thread posts
 * DATA_ICON_REFRESH after each image. A refresh resets mPage and sets mPullFlag, so the next reply
 * replaces the list. onCreateView publishes the fragment and starts the first fetch; onDestroy
 * unpublishes it, flags both threads and empties the handler queue.
 */
package com.alvara.automaster.sheying;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.adapter.TreasureListViewAdapter;
import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.entity.WaterfallListEntity;
import com.alvara.automaster.listview.XListView;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.StringUtils;

public class SheYingFragment extends Fragment {

	private static final String TAG = "TreasureActivity";

	private Context mContext = null;

	private static final int DATA_GET = 0;
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	private static final int DATA_ICON_LOAD = 3;
	private static final int DATA_ICON_REFRESH = 4;

	private GetDataThread mDataThread = null;
	private DownLoadIconThread mDownLoadIconThread = null;

	private WaterfallListEntity mEntity = null;

	private XListView mListView = null;
	private TreasureListViewAdapter mAdapter = null;
	private ShowAlertDialog mDialog = null;

	/**
	 * Passed as strings to RemoteUtils.getWaterfall on every fetch, together with the page number.
	 */
	private String mFid = "25";
	private String mPageNum = "10";
	/**
	 * Last page loaded, 0 before any; each fetch asks for mPage + 1, and a successful reply
	 * overwrites it with the returned page, while mPage_total holds the reply's total_page.
	 */
	private int mPage = 0;
	private int mPage_total;

	/**
	 * True from DATA_GET until a success or fail reply is handled; onLoadMore does nothing while
	 * it is set.
	 */
	private boolean isLoading = false;

	private String mSort = "0";

	/**
	 * Set by onRefresh so the next reply clears the adapter before adding, which leaves the old
	 * rows visible until then.
	 */
	private boolean mPullFlag = false;
	private String ORDER_NEW = "&create_time=desc";
	private String ORDER_HOT = "&view_count=desc";

	private boolean mFlag = false;

	private View mView = null;

	private XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			System.out.println("获取更多");
			mPullFlag = true;
			mListView.setPullLoadEnable(false);
			// Page 0 makes the next fetch ask for page 1; load-more stays off until a success
			// reply turns it back on.
			mPage = 0;
			mEntity = null;
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}

		@Override
		public void onLoadMore() {
			if (!isLoading) {
				// Example: after page 2 of 3, a load-more fetches page 3; once mPage is 3,
				// load-more is disabled instead.
				if (mPage < mPage_total) {
					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void isScrollUP(boolean isScrollUP) {
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:// 获取数据

				// This only sets the old thread's flag. If its run() has already started, it still
				// fetches and posts its result, which the success and fail branches then drop.
				if (mDataThread != null) {
					mDataThread.interrupt();
					mDataThread = null;
				}
				isLoading = true;
				mDataThread = new GetDataThread();
				mDataThread.start();
				break;
			case DATA_SUCCESS:// 成功
				// Only the newest fetch's reply is shown: one that a refresh has replaced (its
				// fetch queued or started since) is dropped.
				if (msg.obj != mDataThread || hasMessages(DATA_GET))
					break;
				mEntity = mDataThread.mResult;
				try {
					mDialog.dismissProgressDlg();
					// Each stop call has its own catch, so a failure in one still lets the other
					// run and the state below be updated.
					try {
						mListView
								.stopLoadMore();
					} catch (Exception e) {
					}
					try {
						mListView.stopRefresh();
					} catch (Exception e) {
					}
					Log.e("you lai le ", "fafafaf");
					isLoading = false;
					mListView.setPullLoadEnable(true);
					if (mEntity != null) {
						if (mEntity.status) {
							if (mPullFlag) {
								mPullFlag = false;
								mAdapter.clear();
							}
							// Example: page 1 with total_page 4 sets mPage to 1, so the next
							// load-more asks for page 2.
							mPage = mEntity.page;
							mPage_total = mEntity.total_page;
							mAdapter.addData(mEntity.itemArray);
							myHandler
									.sendMessage(myHandler
											.obtainMessage(DATA_ICON_LOAD));
						} else {

							// A reply whose status is false still ends a refresh with an empty
							// list, but it keeps mPage and mPage_total and loads no images.
							if (mPullFlag) {
								mPullFlag = false;
								mAdapter.clear();
							}
						}
					}
				} catch (Exception e) {
				}
				break;
			case DATA_FAIL:// 失败
				if (msg.obj != mDataThread || hasMessages(DATA_GET))
					break;
				isLoading = false;
				mDialog.dismissProgressDlg();
				// A failed refresh still empties the list.
				if (mPullFlag) {
					mPullFlag = false;
					mAdapter.clear();
				}
				mDialog.showAlertDialog("连接失败,请检查网络!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
				break;
			case DATA_ICON_LOAD:

				// The replaced thread stops before its next item; the new one walks every row from
				// the start, skipping rows whose image_Loc is already set.
				if (mDownLoadIconThread != null) {
					mDownLoadIconThread.interrupt();
					mDownLoadIconThread = null;
				}
				mDownLoadIconThread = new DownLoadIconThread();
				mDownLoadIconThread.start();

				break;
			case DATA_ICON_REFRESH:

				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * Fetches page mPage + 1 into mResult and posts DATA_SUCCESS or DATA_FAIL with itself; the
	 * handler takes the reply into mEntity. A null entity or an exception counts as a failure.
	 */
	private class GetDataThread extends Thread {

		private boolean mInterrupted = false;
		private WaterfallListEntity mResult = null;

		public GetDataThread() {
		}

		@Override
		public void run() {
			if (!mInterrupted) {
				// Prepared as success and replaced by a fail message when getData returns false.
				Message msg = myHandler.obtainMessage(DATA_SUCCESS, this);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL, this);
				}
				myHandler.sendMessage(msg);
			}
		}

		public void interrupt() {
			mInterrupted = true;
		}

		public boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// Reads the fragment's fields when the thread runs; mPage 0 gives the page string
				// "1".
				mResult = remote.getWaterfall(mContext, mFid,
						(mPage + 1) + "", mPageNum, mSort);
				if (mResult != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
				ret = false;
			}
			return ret;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.layout_treasure, container, false);

		// Published in Constants.syf until onDestroy sets it back to null.
		Constants.syf = this;
		mContext = getActivity().getApplicationContext();
		initView();

		// Night mode is on when the shared night flag equals "1"; setNight makes the same choice
		// later.
		if (Constants.defaultNightEntity.night.equals("1")) {
			mListView.setBackgroundResource(R.color.newsbgnight);
		} else {
			mListView.setBackgroundResource(R.color.sheyingbg);
		}

		// The dialog closes when the first success or fail reply is handled.
		mDialog.showProgressDlg("玩命加载中...");
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void clearAllResources() {
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Walks the adapter's items in order and stores a loaded image path into each item whose
	 * image_Loc is blank, posting DATA_ICON_REFRESH after each success; an exception on one item
	 * skips only that item.
	 */
	private class DownLoadIconThread extends Thread {

		private boolean mInterrupted = false;

		public DownLoadIconThread() {
		}

		public void interrupt() {
			mInterrupted = true;
		}

		@Override
		public void run() {

			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());

			// The count is taken once; rows added later are covered by the next DATA_ICON_LOAD.
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// Checked before every item, so a flagged thread stops between downloads, not
				// during one.
				if (mInterrupted)
					break;
				WaterfallEntity entity = (WaterfallEntity) mAdapter.getItem(i);
				try {
					if (StringUtils.isBlank(entity.image_Loc)) {

						entity.image_Loc = imageUtils.loadImage(entity.image, 0);
						if (!StringUtils.isBlank(entity.image_Loc)) {
							myHandler.sendMessage(myHandler
									.obtainMessage(DATA_ICON_REFRESH));
						}
					}
				} catch (Exception e) {
				}
			}

		}

	}

	private void initView() {

		mDialog = new ShowAlertDialog(getActivity());

		mListView = (XListView) mView.findViewById(R.id.treasure_layout_list);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setHorizontalScrollBarEnabled(false);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setXListViewListener(mListViewListener);

		int width = Constants.width;
		mAdapter = new TreasureListViewAdapter(mContext, width);

		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Constants.syf = null;
		// Running threads stop at their next check, and a reply that still comes is dropped.
		if (mDataThread != null) {
			mDataThread.interrupt();
			mDataThread = null;
		}
		if (mDownLoadIconThread != null) {
			mDownLoadIconThread.interrupt();
		}
		// Drops messages already queued, including pending fetch results.
		myHandler.removeCallbacksAndMessages(null);
	}

	public void doCollect(String isCollect) {
		mAdapter.setCollect(isCollect);
	}

	/**
	 * Repeats the background choice from onCreateView and redraws every row.
	 */
	public void setNight() {
		if (Constants.defaultNightEntity.night.equals("1")) {
			mListView.setBackgroundResource(R.color.newsbgnight);
		} else {
			mListView.setBackgroundResource(R.color.sheyingbg);
		}
		mAdapter.notifyDataSetChanged();

	}

}
