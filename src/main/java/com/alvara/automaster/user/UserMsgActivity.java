/*
 * Shows a paged list of messages in a pull-down list, loads the pages on background threads and
 * tells the server when a message is opened. Control runs through myHandler: DATA_GET starts a
 * GetDataThread that requests page mPage + 1 into mEntity and posts DATA_SUCCESS or DATA_FAIL
 * back, and handleMessage then updates the paging state, adapter and footer on the UI thread. An
 * idle scroll that reaches the footer posts DATA_GET again, and pull-to-refresh resets paging
 * before doing the same. Clicking an item stores its id in mPushId, posts DATA_SET so a
 * SetDataThread sends it, and shows the text in a reused dialog.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.R;
import com.alvara.automaster.adapter.MsgAdapter;
import com.alvara.automaster.entity.UMsgListEntity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.pulldown.PullDownView.OnPullDownListener;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

/*********************************************************
 *系统消息
 **
 *********************************************************/
public class UserMsgActivity extends Activity implements
		OnItemClickListener, OnPullDownListener {

	private static final String TAG = "UserMsgActivity";
	private Context mContext = null;

	private PullDownView mPullDownView;
	private ListView mListView;

	/** 顶部布局 */
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopRight = null;
	private ImageButton mBtnTopLeft = null;

	private ShowAlertDialog mDialog = null;
	private GetDataThread mGetDataThread = null;
	private SetDataThread mSetDataThread = null;
	/**
	 * DATA_GET and DATA_SET start worker threads, while DATA_SUCCESS and DATA_FAIL carry a result
	 * back to the UI thread.
	 */
	private static final int DATA_GET = 0;
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	private static final int DATA_SET = 3;

	/**
	 * Written by GetDataThread off the UI thread and read in handleMessage after DATA_SUCCESS;
	 * onRefresh sets it to null.
	 */
	private UMsgListEntity mEntity = null;
	private AlertDialog dialog = null;
	private TextView mTxtMsg = null;
	/**
	 * Set in onItemClick before DATA_SET is posted, so SetDataThread sends the id of the message
	 * just clicked.
	 */
	private String mPushId = null;
	

	/**
	 * Page size, sent as a string with each request.
	 */
	private String mPageNum = "20";
	/**
	 * Last loaded page, 0 before any load; the next request asks for mPage + 1.
	 */
	private int mPage = 0; // 当前页面
	private int mPage_total = 0; // 总页数

	/**
	 * Set when a scroll starts a load and cleared when a result arrives, so a second idle scroll
	 * cannot start another load in between.
	 */
	private boolean isLoading = false; // 判断是读取更多数据还是刚进入页面加载数据
	private RelativeLayout mViewFoot = null;

	public MsgAdapter mAdapter = null;

	/**
	 * List position of the last visible row, footer included, kept up to date by onScroll.
	 */
	private int visibleLastIndex;
	private int mIndex;

	/*** 设置onClick点击事件 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left: {
				finish();
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Built on the main thread with the activity, so handleMessage runs there and may touch views
	 * after a worker thread posts to it.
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
				mDialog.dismissProgressDlg();
				try {
					mPullDownView.notifyDidLoad();
					// Has its own try, so a failure here does not skip the paging and footer
					// updates below.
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
							// For example, page 1 of 3 keeps the footer visible so scrolling can
							// load more, while page 3 of 3 hides it.
							if(mPage<mPage_total){
								mViewFoot.setVisibility(View.VISIBLE);
							}else {
								mViewFoot.setVisibility(View.GONE);
							}
						} else {

							if (!isFinishing()) mDialog.showAlertDialog(mEntity.msg);
							Log.e(TAG, "data_error:" + mEntity.msg);
							// The footer is hidden only when the list is empty, so an error on a
							// later page leaves existing rows and the footer as they were.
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

				mDialog.dismissProgressDlg();
				mPullDownView.notifyDidLoad();
				mPullDownView.notifyDidRefresh();
				isLoading = false;
				if (mAdapter.mListEntity == null
						|| mAdapter.mListEntity.size() == 0) {
					mViewFoot.setVisibility(View.GONE);
				}
				if (!isFinishing()) mDialog.showAlertDialog("连接失败！请检查网络！");
				break;

			case DATA_SET:
				mSetDataThread = new SetDataThread();
				mSetDataThread.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * listView 滚动监听器
	 */
	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The footer sits at position getCount(), so with 20 items and rows 15 to 20 visible,
			// visibleLastIndex is 15 + 6 - 1 = 20, which equals the count and means the footer is
			// showing.
			int itemsLastIndex = mAdapter.getCount(); // 数据集最后一项的索引
			if (itemsLastIndex >= 0) {
				Log.e("xxxxxxxx", visibleLastIndex + "///" + itemsLastIndex);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex && !isLoading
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
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_msg);

		mContext = this;

		initView();

		// The progress dialog shown here is dismissed by either DATA_SUCCESS or DATA_FAIL.
		mDialog.showProgressDlg("玩命加载中...");
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	private void initView() {
		mDialog = new ShowAlertDialog(mContext);
		mPullDownView = (PullDownView) findViewById(R.id.user_msg_pull_down_view);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		RelativeLayout footLayout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) footLayout.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(footLayout);
		mListView.setOnItemClickListener(this);

		mAdapter = new MsgAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setDividerHeight(0);

		mPullDownView.enableAutoFetchMore(false, 1, false);

		// 设置顶部导航条
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("消息");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onRefresh() {
		// Resetting to page 0 makes the next GetDataThread request page 1, and the adapter is
		// emptied before that data arrives.
		mPage = 0;
		mPage_total = 0;
		mEntity = null;
		mAdapter.clearAll();
		mViewFoot.setVisibility(View.GONE);
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}

	@Override
	public void onMore() {
		// Only ends the pull-down's "more" state; further pages are loaded by the scroll listener.
		mPullDownView.notifyDidMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the last item, such as the footer row, are ignored.
		if(position<=mAdapter.mListEntity.size()-1){
			// Marks the item read locally at once, without waiting for the server call.
			mAdapter.mListEntity.get(position).is_read = "1";
			mPushId = mAdapter.mListEntity.get(position).id;
			mAdapter.notifyDataSetChanged();
			showMsg(mAdapter.mListEntity.get(position).msg);
		}
		
	}

	/**
	 * Posts DATA_SET first so the mark-read request runs while the dialog opens; the dialog is
	 * built once and later calls only change its text.
	 */
	public void showMsg(String msg) {
		myHandler.sendMessage(myHandler.obtainMessage(DATA_SET));
		if(dialog==null){
		AlertDialog.Builder builder = new AlertDialog.Builder(UserMsgActivity.this);
		View view = View.inflate(UserMsgActivity.this,
				R.layout.layout_msg, null);
		mTxtMsg = (TextView) view
				.findViewById(R.id.msg_txt_msg);
		mTxtMsg.setText(msg);
		builder.setView(view);
		builder.setCancelable(true);
		dialog = builder.create();
		dialog.show();
		}else {
			mTxtMsg.setText(msg);
			dialog.show(); 
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("22222", "2222");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e("3333", "3333");
			break;
		case MotionEvent.ACTION_UP:
			Log.e("444444", "444444");
			break;
		}
		return true;// 一定要return true，否则MOVE和UP是不会出现的
	}


	/**
	 * Fetches one page and reports the outcome to myHandler as a single DATA_SUCCESS or DATA_FAIL
	 * message.
	 */
	private class GetDataThread extends Thread {
		private boolean mInterrupted = false;

		public GetDataThread() {
		}

		/**
		 * Overrides Thread.interrupt to set only a flag, which run checks once before it starts.
		 */
		public void interrupt() {
			mInterrupted = true;
		}

		@Override
		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				// getData returns false when the request throws or returns null, and that sends
				// DATA_FAIL.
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
				mEntity = remote.getMsg(mContext, page + "", mPageNum);

				if (mEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}

	}


	/**
	 * Sends mPushId to the server; errors are logged and nothing is posted back to the handler.
	 */
	private class SetDataThread extends Thread {
		private boolean mInterrupted = false;

		public SetDataThread() {
		}

		public void interrupt() {
			mInterrupted = true;
		}

		@Override
		public void run() {
			if (!mInterrupted) {


				RemoteUtils remote = new RemoteUtils();
				try {
					remote.setMsg(mContext, mPushId);
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.toString());
				}
			}
		}

	}

}
