/*
 * Shows a paged list of photo items in a pull-to-refresh XListView, loading each page on a worker
 * thread and then downloading item images on a second thread. myHandler is the hub. DATA_GET
 * starts GetDataThread, which asks for page mPage + 1 and answers with DATA_SUCCESS or DATA_FAIL,
 * passing itself as msg.obj. On success the items are appended, or they replace the list after a
 * refresh, and mPage and mPage_total are taken from the reply. Then DATA_ICON_LOAD starts
 * DownLoadIconThread, which posts DATA_ICON_REFRESH for each image it saves. A refresh or an error
 * retry resets mPage to 0 and sets mPullFlag, so the next result replaces the list.
 */
package com.alvara.automaster.sheying;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/** 摄影界面 */
public class SheYingActivity extends Activity {
	private static final int DATA_GET = 0;

	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	
	
	private static final int DATA_ICON_LOAD = 3;
	private static final int DATA_ICON_REFRESH = 4;

	private static final String TAG = "TreasureActivity";

	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopLeft = null;

	private Context mContext = null;
	
	private GetDataThread mDataThread = null;
	
	private DownLoadIconThread mDownLoadIconThread = null;
	
	private WaterfallListEntity mEntity = null;
	
	private XListView mListView = null;
	
	private TreasureListViewAdapter mAdapter = null;
	
	private ShowAlertDialog mDialog = null;
	
	/**
	 * The list id and the page size are sent to the server as strings.
	 */
	private String mFid = "25";
	private String mPageNum = "10";
	/**
	 * The last page loaded; 0 means none yet, so the next request asks for page 1.
	 */
	private int mPage = 0;
	/**
	 * True while a fetch is running, so onLoadMore does not start a second one.
	 */
	private boolean isLoading = false;
	
	private String mSort = "0"; // 排序方式
	
	/**
	 * Makes the next success or failure clear the adapter. The old items stay visible until a
	 * reply arrives.
	 */
	private boolean mPullFlag = false; // 下拉刷新标记
	
	private String ORDER_NEW =  "&create_time=desc";
	private String ORDER_HOT =  "&view_count=desc";
	
	private boolean mFlag = false;
	
	private ProgressBar mProgressBar = null;
	private RelativeLayout mLayoutError = null;
	private ImageView mImgVError = null;
	
	/**
	 * The total page count from the last successful reply, compared against mPage in onLoadMore.
	 */
	private int mPage_total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_treasure);
		
		mContext = this;

		initView();

		if(Constants.defaultNightEntity.night.equals("1")){
			mListView.setBackgroundResource(R.color.newsbgnight);
		} else {
			mListView.setBackgroundResource(R.color.sheyingbg);
		}
		
		// Starts the first fetch of page 1 behind the progress dialog.
		mDialog.showProgressDlg("玩命加载中...");
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		
	}

	private void clearAllResources() {
		System.gc();
		Runtime.getRuntime().gc();
	}

	private void initView() {
		
		mProgressBar = (ProgressBar) findViewById(R.id.news_info_probar);
		mProgressBar.setVisibility(View.GONE);
		
		mLayoutError = (RelativeLayout) findViewById(R.id.layout_list_error);
		mLayoutError.setBackgroundResource(R.color.white);
		mImgVError = (ImageView) findViewById(R.id.imgv_list_error);
		mImgVError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry works the same way as a pull-to-refresh: back to page 0 and the list
				// is replaced on reply.
				mPullFlag = true;
				mListView.setPullLoadEnable(false);
				mPage = 0;
				mEntity = null;
				
				mProgressBar.setVisibility(View.VISIBLE);
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
			}
		});
		
		mDialog = new ShowAlertDialog(this);

		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("商城");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById( R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		
		
		mListView = (XListView) findViewById(R.id.treasure_layout_list);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setHorizontalScrollBarEnabled(false);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setXListViewListener(mListViewListener);
		
		int width = Constants.width;
		
		mAdapter = new TreasureListViewAdapter(mContext,width);
		mListView.setAdapter(mAdapter);
		
	}

	/** 按钮点击事件 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left: {
				finish();
			}
				break;
			}
		}
	};
	
	 /** 刷新列表监听事件 */
	private XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {

		public void onRefresh() {
			System.out.println("获取更多");
			mPullFlag = true;
			mListView.setPullLoadEnable(false);
			mPage = 0;
			mEntity = null; // 获取空数据
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}

		public void onLoadMore() {
			if(!isLoading){
				// Example: with mPage 3 and mPage_total 3, no fetch starts and load-more is
				// switched off.
				if(mPage < mPage_total){
					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
				} else {
					mListView.setPullLoadEnable(false);
				}
				
			}
		}

		public void isScrollUP(boolean ret) {
		
		}
	};

	/** 用Handler来更新UI */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DATA_GET:
				
				// Only flags the old thread. If that thread is already past its check, it still
				// sends its result, which the success and fail branches then drop.
				if (mDataThread != null) {
					mDataThread.interrupt();
					mDataThread = null;
				}
				// Cleared again in both the success branch and the fail branch.
				isLoading = true;
				mDataThread = new GetDataThread();
				mDataThread.start();
				
				break;
			case DATA_SUCCESS: // 获取成功
				// Only the newest fetch's reply is shown: one that a refresh or retry has replaced
				// (its fetch queued or started since) is dropped.
				if (msg.obj != mDataThread || hasMessages(DATA_GET))
					break;
				mEntity = mDataThread.mResult;
				try {
					mLayoutError.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					mDialog.dismissProgressDlg(); // 关闭进度条
					try {
						mListView.stopLoadMore();
					} catch (Exception e) {
					}
					try {
						mListView.stopRefresh();
					} catch (Exception e) {
					}
					
					Log.e("you lai le ", "fafafaf");
					
					isLoading = false;
					// Load-more is turned back on after every success, and onLoadMore turns it off
					// again once the last page is reached.
					mListView.setPullLoadEnable(true);
					
					if (mEntity != null) {
						if (mEntity.status) {
							if (mPullFlag) {
								mPullFlag = false;
								mAdapter.clear();
							}
							
							// The page number comes from the server's reply rather than being
							// counted up here.
							mPage = mEntity.page ; 
							mPage_total = mEntity.total_page;
							
							
							
							mAdapter.addData(mEntity.itemArray);
							
							// 开启新线程来下载图片
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_LOAD));
						} else {
							
							if (mPullFlag) {
								mPullFlag = false;
								mAdapter.clear();
							}
						}
					} 
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.toString());
				}
				break;
			case DATA_FAIL: // 获取失败
				if (msg.obj != mDataThread || hasMessages(DATA_GET))
					break;
				isLoading = false;
				mDialog.dismissProgressDlg(); // 关闭进度条
				// Shows the error view whose image starts a retry when tapped.
				mLayoutError.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				if (mPullFlag) {
					mPullFlag = false;
					mAdapter.clear();
				}
				mListView.stopLoadMore();
				mListView.stopRefresh();
				break;
				
			case DATA_ICON_LOAD:

				// The old icon thread stops at its next loop check. The new one walks the adapter
				// from index 0 but skips items that already have image_Loc.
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
		}

	};
	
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
		// Drops queued messages, so results or icon refreshes already posted are not handled after
		// destroy.
		myHandler.removeCallbacksAndMessages(null);
		
	}
	
	public void doCollect(String isCollect){
		mAdapter.setCollect(isCollect);
	}
	
	/**
	 * Applies the current night setting to the list background and redraws the rows.
	 */
	public void setNight(){
		if(Constants.defaultNightEntity.night.equals("1")){
			mListView.setBackgroundResource(R.color.newsbgnight);
		} else {
			mListView.setBackgroundResource(R.color.sheyingbg);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private class DownLoadIconThread extends Thread {
		private boolean mInterrupted = false;
		
		public DownLoadIconThread() {

		}
		
		public void interrupt() {
			mInterrupted = true;
		}
		
		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());
			// The count is read once, so items added during this run are only reached by the next
			// DATA_ICON_LOAD.
			int count = mAdapter.getCount();
			String path= null;
			WaterfallEntity entity = null;
			for (int i = 0; i < count && !mInterrupted; i++) {
				entity = (WaterfallEntity) mAdapter.getItem(i);
				try{
					// A blank image_Loc means the image is not stored yet. A blank result is
					// stored as well, so a later run tries that item again.
					if(StringUtils.isBlank(entity.image_Loc)){
						path = imageUtils.loadImage(entity.image, 0);
						entity.image_Loc = path;
						if(!StringUtils.isBlank(path)){
							// Each saved image triggers one notifyDataSetChanged on the main
							// thread.
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_REFRESH));
						}
					} 
				} catch(Exception e){
					
				}
				
			}
		}

	}
	
	
	/**
	* 获取数据的线程
	*/
	private class GetDataThread extends Thread {
		private boolean mInterrupted = false;
		private WaterfallListEntity mResult = null;
		public GetDataThread(){}
		
		public void run() {
			if (!mInterrupted) {
				// The thread passes itself as msg.obj so the handler can tell whether this reply
				// belongs to the current mDataThread.
				Message msg = myHandler.obtainMessage(DATA_SUCCESS, this);
				if (getData() == false) {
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
				// Example: with mPage 2 the request asks for page "3". A refresh has reset mPage
				// to 0, so it asks for page 1.
				int page = mPage + 1;
				// The reply stays with this thread until the main thread takes it into mEntity.
				mResult =
				remote.getWaterfall(mContext, mFid, page+"", mPageNum,mSort);
				if (mResult != null)
				ret = true;
				} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
				}
			return ret;
		}
	}

}
