/*
 * Shows the signed-in user's comments as a paged list fetched from the server, with pull-down
 * refresh and next-page loading when scrolling reaches the footer. Work is passed through message
 * codes on one Handler: DATA_GET starts GetDataThread, which stores the result in mEntity and
 * posts DATA_SUCCESS or DATA_FAIL. On success the handler updates the paging fields and adapter,
 * then posts DATA_ICON to start DownLoadIconThread, which posts DATA_ICON_FRESH each time an icon
 * is saved. The page counters, isLoading and mEntity are shared between these threads and the
 * handler.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.adapter.CommentAdapter;
import com.alvara.automaster.entity.CommentEntity;
import com.alvara.automaster.entity.CommentListEntity;
import com.alvara.automaster.news.NewsInfoActivity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.StringUtils;

public class UserCommentActivity extends Activity implements AdapterView.OnItemClickListener,
		PullDownView.OnPullDownListener {

	private static final String TAG = "UserCommentActivity";

	/**
	 * Message codes read by myHandler.handleMessage; each selects one step of the load cycle.
	 */
	private static final int DATA_GET = 0;
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	private static final int DATA_ICON = 3;
	private static final int DATA_ICON_FRESH = 4;

	private Context mContext = null;

	// 标题栏中间的标题
	private TextView mTxtTopTitle = null;

	// 标题栏右侧按钮
	private ImageButton mBtnTopRight = null;
	// 标题栏左侧按钮
	private ImageButton mBtnTopLeft = null;

	private ShowAlertDialog mDialog = null;

	private GetDataThread mGetDataThread = null;
	private DownLoadIconThread mDownLoadIconThread = null;
	private CommentListEntity mEntity = null;

	private AlertDialog dialog = null;

	/**
	 * Page size, sent to the server as text with every request.
	 */
	private String mPageNum = "20";
	/**
	 * Last page received; 0 means none yet, so the next request asks for page 1.
	 */
	private int mPage = 0;
	private int mPage_total;
	/**
	 * True from the scroll-triggered DATA_GET until a success or failure message arrives, so only
	 * one next-page request runs at a time.
	 */
	private boolean isLoading = false;

	private ListView mListView;
	private int mIndex;
	/**
	 * Adapter position of the last visible row, updated in onScroll and compared with the footer
	 * position in onScrollStateChanged.
	 */
	private int visibleLastIndex;

	private PullDownView mPullDownView;

	private RelativeLayout mViewFoot = null;

	public CommentAdapter mAdapter = null;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_view_btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the thread that builds the activity, so every case below runs on the UI thread
	 * even when a worker thread posts the message.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				try {
					// Both notifications are sent because a result can answer either a pull-down
					// refresh or a footer load.
					mPullDownView.notifyDidLoad();
					try {
						mPullDownView.notifyDidRefresh();
					} catch (Exception e) {
					}
					isLoading = false;
					if (mEntity != null) {
						if (mEntity.status) {
							mPage = mEntity.page;
							mPage_total = mEntity.total_page;
							mAdapter.setData(mEntity.list);
							Log.e(TAG, "page_total:" + mPage_total);
							Log.e(TAG, "page:" + mPage);
							// 更多按钮
							if (mPage < mPage_total) {
								mViewFoot.setVisibility(View.VISIBLE);
							} else {
								mViewFoot.setVisibility(View.GONE);
							}
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON));
						} else {
							if (!isFinishing()) mDialog.showAlertDialog(mEntity.msg);
							Log.e(TAG, "data_error:" + mEntity.msg);
							// On a server error the footer is hidden only when the list is empty.
							// Rows already shown keep the footer as it was.
							if (mAdapter.mListEntity == null || mAdapter.mListEntity.size() == 0) {
								mViewFoot.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {

				}
				break;
			case DATA_FAIL:
				mDialog.dismissProgressDlg();
				mPullDownView.notifyDidLoad();
				mPullDownView.notifyDidRefresh();
				isLoading = false;
				if (mAdapter.mListEntity == null || mAdapter.mListEntity.size() == 0) {
					mViewFoot.setVisibility(View.GONE);
				}
				if (!isFinishing()) mDialog.showAlertDialog("连接失败！请检查网络！");
				break;
			case DATA_ICON:
				mDownLoadIconThread = new DownLoadIconThread();
				mDownLoadIconThread.start();
				break;
			case DATA_ICON_FRESH:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches missing comment icons one item at a time. The result is written straight into the
	 * entity the adapter holds, and a DATA_ICON_FRESH message then redraws the list. interrupt()
	 * only sets a flag, which is checked before each item.
	 */
	private class DownLoadIconThread extends Thread {

		private boolean mInterrupted = false;

		public DownLoadIconThread() {

		}

		public void interrupt() {
			mInterrupted = true;
		};

		public void uninterrupt() {
			mInterrupted = false;
		};

		@Override
		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());
			// The count is taken once, so rows added during the download wait for the next run.
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				if (mInterrupted) {
					return;
				}
				CommentEntity entity = (CommentEntity) mAdapter.getItem(i);

				// Skips entities that already have a local icon path or have no icon URL.
				if (entity != null && StringUtils.isBlank(entity.icon_loc) && !StringUtils.isBlank(entity.icon)) {
					entity.icon_loc = imageUtils.loadImage(entity.icon, 0);
					Log.e(TAG, "image load :" + entity.icon_loc);
					Log.e(TAG, "image load url :" + entity.icon);
					if (!StringUtils.isBlank(entity.icon_loc)) {
						myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
					}
				}
			}
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			int itemsLastIndex = mAdapter.getCount(); // 列表页脚的位置
			if (itemsLastIndex >= 0) {
				Log.e("xxxxxxxx", visibleLastIndex + "///" + itemsLastIndex);
				// Loads the next page only when scrolling stops with the footer as the last
				// visible row; isLoading blocks a second request until one is answered.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
						&& !isLoading) {
					if (mPage < mPage_total) {
						isLoading = true;
						myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
						Log.e("OnScrollListener", "yes");
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleLastIndex = (firstVisibleItem + visibleItemCount - 1);
		}
	};

	/**
	 * Requests the page after mPage and leaves the response in mEntity for the handler to read.
	 */
	private class GetDataThread extends Thread {

		private boolean mInterrupted = false;

		public GetDataThread() {

		}

		public void interrupt() {
			mInterrupted = true;
		};

		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				// A null response or any exception from the request becomes DATA_FAIL. A non-null
				// response goes to DATA_SUCCESS even when its status is false.
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				int page = mPage + 1;
				mEntity = remote.getUserComment(mContext, page + "", mPageNum);
				if (mEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置无标题，这行代码一定要放在setContentView前面
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_comment);

		mContext = this;

		// initView must run first because it creates mDialog, which is used on the next line.
		initView();
		mDialog.showProgressDlg("玩命加载中...");
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	private void initView() {

		mDialog = new ShowAlertDialog(mContext);

		mPullDownView = (PullDownView) findViewById(R.id.user_comment_pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();

		// The inflated wrapper is added as the list footer, and only its inner foot_view is shown
		// or hidden. The footer is added before setAdapter, which older ListView versions require.
		RelativeLayout footLayout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) footLayout.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(footLayout);
		mListView.setOnItemClickListener(this);

		mAdapter = new CommentAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setDividerHeight(0);

		mPullDownView.enableAutoFetchMore(false, 1, false);

		// 以下为标题栏
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("我的评论");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));

		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onRefresh() {
		// Resetting the counters makes the following DATA_GET request page 1 again. Clearing the
		// adapter drops rows whose icons were already fetched.
		mPage = 0;
		mPage_total = 0;
		mEntity = null;
		mAdapter.clearAll();
		mViewFoot.setVisibility(View.GONE);
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	@Override
	public void onMore() {
		// Next pages are loaded by the scroll listener, so this only ends the pull view's "more"
		// state.
		mPullDownView.notifyDidMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rejects the footer row. For example, with 20 comments the footer sits at position 20,
		// and 20 <= 19 fails, so no screen opens.
		if (position <= mAdapter.mListEntity.size() - 1) {
			Intent i = new Intent(mContext, NewsInfoActivity.class);
			// Opens the news item the comment belongs to, using the comment's aid.
			i.putExtra("news_info", mAdapter.mListEntity.get(position).aid);
			startActivity(i);
		}
	}
}
