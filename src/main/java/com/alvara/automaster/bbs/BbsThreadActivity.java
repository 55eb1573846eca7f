/*
 * Shows a paged list of forum threads for one board, fetching each page on a background thread and
 * applying it on the main thread. Every load goes through myHandler: DATA_GET starts a new
 * GetDataThread, which requests page mPage + 1 with the current sort and page size and then posts
 * DATA_SUCCESS or DATA_FAIL carrying itself. Pull-to-refresh, a sort change and update() reset the
 * paging fields and clear the adapter before queueing DATA_GET, so the next request is for page 1.
 * Scrolling to the footer row while pages remain queues the next page. The title toggles a sort
 * popup, and the right title button opens the post screen, reloading when it returns RESULT_OK.
 */
package com.alvara.automaster.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.adapter.BbsThreadAdapter;
import com.alvara.automaster.entity.BbsThreadListEntity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

/**
 * 帖子列表
 */
public class BbsThreadActivity extends Activity implements OnItemClickListener,
		PullDownView.OnPullDownListener {
	/**
	 * Latest fetch thread, replaced on each DATA_GET; replies that carry any other thread are
	 * ignored.
	 */
	private GetDataThread mGetDataThread = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopLeft = null;
	private TextView mTxtTopRight = null;

	private Context mContext = null;
	private BbsThreadListEntity mEntity = null;
	private ShowAlertDialog mDialog = null;
	/**
	 * Board id from the intent extra, sent with every fetch and passed to the post and content
	 * screens; null if the extra is absent.
	 */
	private String mFid = null;
	/**
	 * Sort key sent with each fetch; the three popup titles set it to "0", "1" or "2".
	 */
	private String mSort = "0";

	private LinearLayout mLayoutPop = null;
	private TextView mTxtTitle1 = null;
	private TextView mTxtTitle2 = null;
	private TextView mTxtTitle3 = null;

	private BbsThreadAdapter mAdapter = null;
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Page size, sent as a string with every request.
	 */
	private String mPageNum = "20";
	/**
	 * Zero after any reset, so the next fetch asks for page 1; a successful reply overwrites it
	 * with the page that reply reports.
	 */
	private int mPage = 0;// 当前页号
	private int mPage_total;// 总页数
	/**
	 * Set only when scrolling queues the next page and cleared by either reply, so a pending page
	 * fetch blocks another one.
	 */
	private boolean isLoading = false;
	/**
	 * Footer row, visible only while the last reply's page is below its total.
	 */
	private RelativeLayout mViewFoot = null;

	// 数据处理
	private static final int DATA_GET = 0x1;
	private static final int DATA_SUCCESS = 0x2;
	private static final int DATA_FAIL = 0x3;
	/**
	 * Created on the main thread, so fetch replies are applied to fields and views there rather
	 * than on GetDataThread.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;

			case DATA_SUCCESS:
				// Only the newest fetch's reply is shown: one that a refresh, sort or reload has
				// replaced (its fetch queued or started since) is dropped.
				if (msg.obj != mGetDataThread || hasMessages(DATA_GET))
					break;
				mEntity = mGetDataThread.mResult;
				mDialog.dismissProgressDlg();
				try {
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
							Log.e("BBS Thread", "page_total:" + mPage_total);
							Log.e("BBS Thread", "page:" + mPage);
							// E.g. page 2 of 5 keeps the footer visible so scrolling can load page
							// 3; page 5 of 5 hides it.
							if (mPage < mPage_total)
								mViewFoot.setVisibility(View.VISIBLE);
							else
								mViewFoot.setVisibility(View.GONE);

						} else {
							mDialog.showAlertDialog(mEntity.msg);
							Log.e("BBS Thread", "data_error:" + mEntity.msg);
							// Items already on screen are kept; the footer is hidden only when the
							// list is empty.
							if (mAdapter.mListEntity == null
									|| mAdapter.mListEntity.size() == 0) {
								mViewFoot.setVisibility(View.GONE);
							}

						}

					}
				} catch (Exception e) {
				}
				break;
			case DATA_FAIL:
				if (msg.obj != mGetDataThread || hasMessages(DATA_GET))
					break;
				// The progress dialog is dismissed on failure as well, so the first load's spinner
				// never stays up.
				mDialog.dismissProgressDlg();
				isLoading = false;
				if (mAdapter.mListEntity == null
						|| mAdapter.mListEntity.size() == 0) {
					mViewFoot.setVisibility(View.GONE);
				}
				mDialog.showAlertDialog("连接失败！请检查网络！");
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
			case R.id.bbs_thread_txt_title1:
				// Each sort branch runs only when the choice changes: it gives the chosen title
				// the highlight colour and the others grey, copies its text to the top title,
				// closes the popup and then resets paging exactly as onRefresh does.
				if (!mSort.equals("0")) {
					mTxtTitle1.setTextColor(Color.parseColor("#005498"));
					mTxtTitle2.setTextColor(Color.parseColor("#6a6a6a"));
					mTxtTitle3.setTextColor(Color.parseColor("#6a6a6a"));
					mSort = "0";
					
					mTxtTopTitle
							.setText(mTxtTitle1.getText().toString() + " ");
					showTitle();
					mPage = 0;
					mPage_total = 0;
					mEntity = null;
					mAdapter.clearAll();
					mViewFoot.setVisibility(View.GONE);
					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				} else {
					showTitle();
				}

				break;
			case R.id.bbs_thread_txt_title2:
				if (!mSort.equals("1")) {
					mTxtTitle1.setTextColor(Color.parseColor("#6a6a6a"));
					mTxtTitle2.setTextColor(Color.parseColor("#005498"));
					mTxtTitle3.setTextColor(Color.parseColor("#6a6a6a"));
					mSort = "1";
					
					mTxtTopTitle
							.setText(mTxtTitle2.getText().toString() + " ");
					showTitle();
					mPage = 0;
					mPage_total = 0;
					mEntity = null;
					mAdapter.clearAll();
					mViewFoot.setVisibility(View.GONE);
					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				} else {
					showTitle();
				}

				break;
			case R.id.bbs_thread_txt_title3:
				if (!mSort.equals("2")) {
					mTxtTitle1.setTextColor(Color.parseColor("#6a6a6a"));
					mTxtTitle2.setTextColor(Color.parseColor("#6a6a6a"));
					mTxtTitle3.setTextColor(Color.parseColor("#005498"));
					mSort = "2";
					
					mTxtTopTitle
							.setText(mTxtTitle3.getText().toString() + " ");
					
					showTitle();
					mPage = 0;
					mPage_total = 0;
					mEntity = null;
					mAdapter.clearAll();
					mViewFoot.setVisibility(View.GONE);
					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				} else {
					showTitle();
				}

				break;
			case R.id.top_view_title:
				showTitle();
				break;

			case R.id.top_view_btn_left:
				finish();
				break;
			case R.id.top_view_txt_right:
				// Request code 112 is matched in onActivityResult to reload page 1 after posting.
				Intent i = new Intent();
				i.setClass(mContext, BbsPostActivity.class);
				i.putExtra("bbs_post_fid", mFid); // 板块fid
				startActivityForResult(i, 112);
				break;
			}
		}
	};
	private int visibleLastIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bbs_thread);
		// Static reference to this activity, held until onDestroy clears it.
		Constants.bta = this;
		mContext = this;
		mFid = getIntent().getStringExtra("bbs_thread_fid");

		initView();
		// 数据处理
		mDialog.showProgressDlg("玩命加载中...");

		// mPage is still 0, so this first fetch asks for page 1.
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		mDialog = new ShowAlertDialog(mContext);
		mLayoutPop = (LinearLayout) findViewById(R.id.bbs_thread_layout_pop);
		mTxtTitle1 = (TextView) findViewById(R.id.bbs_thread_txt_title1);
		mTxtTitle1.setOnClickListener(mOnClickListener);
		mTxtTitle2 = (TextView) findViewById(R.id.bbs_thread_txt_title2);
		mTxtTitle2.setOnClickListener(mOnClickListener);
		mTxtTitle3 = (TextView) findViewById(R.id.bbs_thread_txt_title3);
		mTxtTitle3.setOnClickListener(mOnClickListener);
		// 标题栏
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText(mTxtTitle1.getText().toString() + " ");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mTxtTopTitle.setOnClickListener(mOnClickListener);

		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);

		mTxtTopRight = (TextView) findViewById(R.id.top_view_txt_right);
		mTxtTopRight.setText("发帖");
		mTxtTopRight.setTextColor(getResources().getColor(R.color.title_txt));
		mTxtTopRight.setOnClickListener(mOnClickListener);

		// 帖子列表
		mPullDownView = (PullDownView) findViewById(R.id.bbs_thread_pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();

		mViewFoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.layout_list_foot, null);
		mViewFoot.setVisibility(View.GONE);
		// Footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mViewFoot);
		mListView.setOnItemClickListener(this);
		mAdapter = new BbsThreadAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// Later pages are loaded from this scroll listener, not from onMore.
		mListView.setOnScrollListener(mOnScrollListener);

		mPullDownView.enableAutoFetchMore(false, 1, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constants.bta = null;
	}

	/**
	 * 显示下拉列表
	 */
	private void showTitle() {
		// Each call flips the popup, using the out animation when hiding and the in animation when
		// showing.
		if (mLayoutPop.isShown()) {
			mLayoutPop.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.bbs_popup_anim_out));
			mLayoutPop.setVisibility(View.GONE);
		} else {
			mLayoutPop.setVisibility(View.VISIBLE);
			mLayoutPop.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.bbs_popup_anim_in));
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Same reset as update() and the sort branches; the reply for page 1 then fills the
		// cleared adapter.
		mPage = 0;
		mPage_total = 0;
		mEntity = null;
		mAdapter.clearAll();
		mViewFoot.setVisibility(View.GONE);
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	// 上拉加载更多
	@Override
	public void onMore() {
		// Fetches nothing; it only ends the pull view's load-more state.
		mPullDownView.notifyDidMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the item count belong to the footer row, which opens nothing.
		if (position <= (mAdapter.mListEntity.size() - 1)) {
			Intent i = new Intent();
			i.setClass(mContext, BbsContentActivity.class);
			i.putExtra("bbs_content_fid", mFid); // 板块fid
			i.putExtra("bbs_content_tid", mAdapter.mListEntity.get(position).tid);// 主题tid
			startActivity(i);
		}
	}

	/**
	 * A new thread is made for each DATA_GET; its result is read only by the main thread after the
	 * reply arrives.
	 */
	private class GetDataThread extends Thread {

		private boolean mInterrupted = false;
		private BbsThreadListEntity mResult = null;

		public GetDataThread() {

		}

		/**
		 * Only sets the flag that run checks before fetching; Thread.interrupt itself is not
		 * called.
		 */
		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				// The message carries this thread so the handler can match it against
				// mGetDataThread.
				Message msg = myHandler.obtainMessage(DATA_SUCCESS, this);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL, this);
				}

				myHandler.sendMessage(msg);
			}
		}

		public boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// mPage is read at fetch time: 0 after a reset gives "1", and 2 after loading page
				// 2 gives "3".
				int page = mPage + 1;

				// The reply stays with this thread; the main thread takes it into mEntity when it
				// handles DATA_SUCCESS. A null result or any exception makes getData return false,
				// which sends DATA_FAIL.
				mResult = remote.getBbsThread(mContext, mFid, mSort, page + "",
						mPageNum);

				if (mResult != null) {
					ret = true;
				}
			} catch (Exception exception) {
			}

			return ret;
		}
	}

	// 上拉监听
	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex < 0)
				return;

			Log.e("xxxxxxxx", visibleLastIndex + "///" + itemsLastIndex);
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// onScroll sets visibleLastIndex to the last visible position. A position equal to
				// the adapter count is the row after the last item, which is the footer when no
				// header comes before the items. isLoading stops a second request until its reply
				// or failure clears it.
				if (visibleLastIndex == itemsLastIndex && !isLoading
						&& mPage < mPage_total) {
					isLoading = true;

					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
					Log.e("OnScrollListener", "yes");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// E.g. first visible 15 with 6 rows visible gives 20.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

		}

	};

	// 监听
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 112 matches the request sent by the post button.
		if (requestCode == 112 && resultCode == RESULT_OK) {
			update();
		}
	}

	/**
	 * Public reload from page 1, with the same reset as onRefresh.
	 */
	public void update() {
		mPage = 0;
		mPage_total = 0;
		mEntity = null;
		mAdapter.clearAll();
		mViewFoot.setVisibility(View.GONE);
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}
}
