/*
 * Shows the user's favorites as two paged lists, articles and pictures, each in its own
 * PullDownView, and switches between them with two tab bars. Each tab handler shows its own list
 * and hides the other. Every load goes through the same path: a click, refresh or scroll posts a
 * DATA_GET or DATA_GET_PIC message, myHandler starts a worker thread, and the worker fetches the
 * next page through RemoteUtils into mEntity or mPicEntity. The worker then posts a success or
 * fail message, and myHandler applies the result on the main thread. The worker threads and the
 * handler share the page counters and the entity fields. The activity registers itself in
 * Constants.uca from creation until destroy, so doCollect can be reached from outside.
 */
package com.alvara.automaster.user;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.adapter.CollectAdapter;
import com.alvara.automaster.adapter.PicCollectAdapter;
import com.alvara.automaster.entity.CollectListEntity;
import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.entity.WaterfallListEntity;
import com.alvara.automaster.news.NewsInfoActivity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.viewimage.PictureViewActivity;

/**
 * 收藏界面
 * 
 */
public class UserCollectActivity extends Activity implements AdapterView.OnItemClickListener , PullDownView.OnPullDownListener{

	
	/**
	 * Position of the picture row last opened from the picture list. It stays -1 until a picture
	 * is clicked, and doCollect passes it to the picture adapter.
	 */
	private int mIndex = -1; // 大图编号

	private  static final String TAG  = "UserCollectActivity";
	private Context mContext = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopLeft = null;
	
	
	private RelativeLayout mBarLeft = null;
	private RelativeLayout mBarMiddle = null;
	
	
	
	
	private ImageView mImageLeft = null;
	private ImageView mImageMiddle = null;
	
	
	/**
	 * Id of the selected tab. It starts at the article tab, so onCreate loads articles first, and
	 * onRefresh and onItemClick branch on it.
	 */
	private int currentBar = R.id.collect_left;
	
	private ShowAlertDialog mDialog = null;
    private GetDataThread mGetDataThread = null;
    
    /**
     * Last article page response. The worker thread writes it and the handler reads it. Null means
     * nothing is loaded yet or a refresh cleared it, and the tab click handler refetches when it
     * is null.
     */
    private CollectListEntity mEntity = null;
    
    /**
     * Page size, sent to the server as a string.
     */
    private String mPageNum = "20";
    /**
     * Last article page loaded, where 0 means none; the worker asks for mPage + 1. mPage_total
     * comes from the response. The footer shows and scrolling fetches more only while mPage <
     * mPage_total.
     */
    private int mPage = 0;
    private int mPage_total;
    /**
     * Set while a scroll-triggered article fetch is in flight so a second scroll does not start
     * another; both the success and the fail branch clear it.
     */
    private boolean isLoading = false;  
    
	private PullDownView mPullDownView = null;
	private ListView mListView = null;
	private RelativeLayout mViewFoot = null;
	
	
	/**
	 * DATA_GET starts a worker. The worker posts DATA_SUCCESS or DATA_FAIL back to the handler.
	 * Codes 3 to 5 below do the same for the picture list.
	 */
	private static final int DATA_GET = 0;
    private static final int DATA_SUCCESS = 1;
    private static final int DATA_FAIL = 2;
    
    
    public CollectAdapter mAdapter = null;
    /**
     * List position of the last row on screen, updated by every onScroll call.
     */
    private int visibleLastIndex;
	
    
    
    private static final int DATA_GET_PIC = 3;
    private static final int DATA_SUCCESS_PIC = 4;
    private static final int DATA_FAIL_PIC = 5;
    
    
    
    /**
     * Picture-list counterparts of the article fields above, with the same rules.
     */
    private WaterfallListEntity mPicEntity = null;
    
    private String mPageNumPic = "20";
    private int mPagePic = 0;
    private int mPage_totalPic;
    private boolean isLoadingPic = false;  
    
	private PullDownView mPullDownViewPic = null;
	private ListView mListViewPic = null;
	private RelativeLayout mViewFootPic = null;
	
	
    public PicCollectAdapter mPicAdapter = null;
    private int visibleLastIndexPic;
    
    private GetPicThread mGetPicThread = null;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_collect);
		// Publishes this instance in a static field; onDestroy sets it back to null.
		Constants.uca = this;
		mContext = this;
		initView();
		// The progress dialog shown here is dismissed by the handler in both the success and the
		// fail branch.
		mDialog.showProgressDlg("玩命加载中...");
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}
	
	private void initView(){
	    mDialog = new ShowAlertDialog(mContext);
	    
		mBarLeft = (RelativeLayout) findViewById(R.id.collect_left);
		mBarMiddle = (RelativeLayout) findViewById(R.id.collect_middle);
		
		mImageLeft = (ImageView) findViewById(R.id.collect_img_left);
		mImageMiddle = (ImageView) findViewById(R.id.collect_img_middle);
		
		mBarLeft.setOnClickListener(mOnClickListener);
		mBarMiddle.setOnClickListener(mOnClickListener);
		
		
		
		
		mPullDownView = (PullDownView) findViewById(R.id.user_collect_pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setDividerHeight(0);
		// Here the whole inflated layout becomes the footer row while only its inner foot_view is
		// toggled. The picture list below adds and toggles the inflated root itself.
		RelativeLayout footLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) footLayout.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(footLayout);
		mListView.setOnItemClickListener(this);
		mAdapter = new CollectAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
		
		
		
		// Pages after the first are requested by the scroll listeners, not by the PullDownView.
		mPullDownView.enableAutoFetchMore(false , 1, false);
		
		
		
		mPullDownViewPic = (PullDownView) findViewById(R.id.user_collect_pull_down_view_pic);
		// Both pull-down views report to this activity; onRefresh uses currentBar to decide which
		// list to reload.
		mPullDownViewPic.setOnPullDownListener(this);
		mListViewPic = mPullDownViewPic.getListView();
		mListViewPic.setDividerHeight(0);
		mViewFootPic = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_list_foot, null);
		mViewFootPic.setVisibility(View.GONE);
		mListViewPic.addFooterView(mViewFootPic);
		mListViewPic.setOnItemClickListener(this);
		
		
		mPicAdapter = new PicCollectAdapter(mContext);
		mListViewPic.setAdapter(mPicAdapter);
		mListViewPic.setOnScrollListener(mOnScrollListenerPic);
		mPullDownViewPic.enableAutoFetchMore(false , 1, false);
		
		
		
		
		
		
		
		
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("收藏");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		
		
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {   
        @Override
        public void onClick(View v) {
            switch (v.getId()) {   
            
            case R.id.top_view_btn_left:
                UserCollectActivity.this.finish();
                break;
				
            case R.id.collect_left:
                // Clicking the tab already selected does nothing. Switching fetches only when that
                // tab has no loaded entity, so a list loaded earlier keeps its rows.
                if(currentBar != R.id.collect_left){
                    
                    mImageLeft.setVisibility(View.VISIBLE);
                    mImageMiddle.setVisibility(View.INVISIBLE);
                    mPullDownView.setVisibility(View.VISIBLE);
                    mPullDownViewPic.setVisibility(View.GONE);
                    currentBar = R.id.collect_left;
                    
                    if(mEntity == null){ 
                        mDialog.showProgressDlg("玩命加载中...");
                        myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
                    }
                    
                }
                break;
            case R.id.collect_middle:
                if(currentBar != R.id.collect_middle){
                    
                    mImageLeft.setVisibility(View.INVISIBLE);
                    mImageMiddle.setVisibility(View.VISIBLE);
                    currentBar = R.id.collect_middle;
                    mPullDownView.setVisibility(View.GONE);
                    mPullDownViewPic.setVisibility(View.VISIBLE);
                    if(mPicEntity == null){ 
                        mDialog.showProgressDlg("玩命加载中...");
                        myHandler.sendMessage(myHandler.obtainMessage(DATA_GET_PIC));
                    }
                }
                break;
            default:
                break;
            }
        }
    };
	
	/**
	 * The handler is created on the main thread with the activity, so every branch here runs on
	 * the UI thread, including the ones posted by worker threads.
	 */
	private Handler myHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what){
                case DATA_GET:
                    mGetDataThread = new GetDataThread();
                    mGetDataThread.start();
                    break;
                case DATA_SUCCESS:
                    mDialog.dismissProgressDlg();
                    try{
                        // Both notify calls run on the first load and on refresh. notifyDidRefresh
                        // has its own try so that a throw from it does not skip the data update.
                        // The outer catch swallows any failure and leaves the list as it was.
                        mPullDownView.notifyDidLoad();
                        
                        //通知刷新完毕  
                        try{
                            mPullDownView.notifyDidRefresh();
                        }catch(Exception e){
                            
                        }
                        
                        isLoading = false;
                        if(mEntity != null){
                            // On status true the page numbers come from the server. For example,
                            // page 1 of 3 shows the footer and lets scrolling ask for page 2,
                            // while page 3 of 3 hides it.
                            if (mEntity.status) {
                                mPage = mEntity.page;
                                mPage_total = mEntity.total_page;
                                mAdapter.setData(mEntity.list);
                                Log.e(TAG, "page_total:"+mPage_total);
                                Log.e(TAG, "page:"+mPage);
                                if (mPage < mPage_total) {
                                    mViewFoot.setVisibility(View.VISIBLE);
                                } else {
                                    mViewFoot.setVisibility(View.GONE);

                                }
                            }else{
                                // On a server-side error the message is shown. The footer is
                                // hidden only when the adapter has no rows, so a list that already
                                // has pages keeps its footer.
                                if (!isFinishing()) mDialog.showAlertDialog(mEntity.msg);
                                Log.e(TAG, "data_error:"+mEntity.msg);
                                if(mAdapter.mListEntity==null || mAdapter.mListEntity.size() == 0){
                                    mViewFoot.setVisibility(View.GONE);
                                }
                            }
                        }
                    }catch (Exception e) {}
                    break;
                // Reached when the response was null or the request threw. mPage is unchanged, so
                // the next scroll retries the same page.
                case DATA_FAIL:
                    mDialog.dismissProgressDlg();
                    mPullDownView.notifyDidLoad();
                    mPullDownView.notifyDidRefresh();
                    isLoading = false;
                    if(mAdapter.mListEntity==null || mAdapter.mListEntity.size() == 0){
                        mViewFoot.setVisibility(View.GONE);
                    }
                    // isFinishing is checked first so no dialog is shown for an activity that is
                    // closing.
                    if (!isFinishing()) mDialog.showAlertDialog("连接失败！请检查网络！");
                    break;
                case DATA_GET_PIC:
                    mGetPicThread = new GetPicThread();
                    mGetPicThread.start();
                    break;
                case DATA_SUCCESS_PIC:
                    mDialog.dismissProgressDlg();
                    try{
                        // Mirrors the article branch above for the picture list, using itemArray
                        // as the data.
                        mPullDownViewPic.notifyDidLoad();
                        
                        //通知刷新完毕  
                        try{
                            mPullDownViewPic.notifyDidRefresh();
                        }catch(Exception e){
                            
                        }
                        
                        isLoadingPic = false;
                        if(mPicEntity != null){
                            if (mPicEntity.status) {
                                mPagePic = mPicEntity.page;
                                mPage_totalPic = mPicEntity.total_page;
                                mPicAdapter.setData(mPicEntity.itemArray);
                                Log.e(TAG, "page_totalPic:"+mPage_totalPic);
                                Log.e(TAG, "pagePic:"+mPagePic);
                                if (mPagePic < mPage_totalPic) {
                                    mViewFootPic.setVisibility(View.VISIBLE);
                                } else {
                                    mViewFootPic.setVisibility(View.GONE);

                                }
                            }else{
                                if (!isFinishing()) mDialog.showAlertDialog(mPicEntity.msg);
                                Log.e(TAG, "Picdata_error:"+mPicEntity.msg);
                                if(mPicAdapter.mListEntity==null || mPicAdapter.mListEntity.size() == 0){
                                    mViewFootPic.setVisibility(View.GONE);
                                }
                            }
                        }
                    }catch (Exception e) {
                        
                    }
                    break;
                case DATA_FAIL_PIC:
                    mDialog.dismissProgressDlg();
                    // Picture-list failure: releases the scroll guard and keeps mPagePic, as the
                    // article branch does.
                    mPullDownViewPic.notifyDidLoad();
                    mPullDownViewPic.notifyDidRefresh();
                    isLoadingPic = false;
                    
                    if(mPicAdapter.mListEntity==null || mPicAdapter.mListEntity.size() == 0){
                        mViewFootPic.setVisibility(View.GONE);
                    }
                    if (!isFinishing()) mDialog.showAlertDialog("连接失败！请检查网络！");
                    break;
            }
            
           
            
            
        }
        
    };
    
    
    /**
     * Resets only the selected tab. Setting the counters to 0 makes the worker ask for page 1, and
     * clearing the entity and adapter empties the list before the new page arrives. The other tab
     * keeps its state.
     */
    public void onRefresh() { 
        if(currentBar == R.id.collect_left){
            mPage = 0;
            mPage_total = 0;
            mEntity = null;
            mAdapter.clearAll();
            
            mViewFoot.setVisibility(View.GONE);
            
            myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
        }else{
            
            mPagePic = 0;
            mPage_totalPic = 0;
            mPicEntity = null;
            mPicAdapter.clearAll();
            
            mViewFootPic.setVisibility(View.GONE);
            
            myHandler.sendMessage(myHandler.obtainMessage(DATA_GET_PIC));
        }
    }
    
    /**
     * Only tells the article view that loading more is done; it starts no request.
     */
    public void onMore(){
        mPullDownView.notifyDidMore();
    }
    
    
    //scroll listener
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The fetch fires when the last visible position equals the adapter's count. Because
            // the footer adds one row after the adapter's rows, that happens when the footer is
            // the last row on screen. For example, with no header rows, 20 rows at positions 0 to
            // 19 put the footer at 20, and a first visible position of 12 with 9 rows visible
            // gives 20.
            int itemsLastIndex = mAdapter.getCount();    //数据集最后一项的索引
            if(itemsLastIndex >= 0){ 
                Log.e("xxxxxxxx", visibleLastIndex+"///"+itemsLastIndex);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == itemsLastIndex && !isLoading && mPage < mPage_total) {
                    // The guard is set before posting, so scroll events that arrive while the
                    // request is in flight fail the !isLoading check.
                    isLoading = true;
                    myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
                    Log.e("OnScrollListener", "yes");
                }
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Last visible position = first visible + visible count - 1; for example, 12 + 9 - 1 =
            // 20.
            visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };
    
    
    private AbsListView.OnScrollListener mOnScrollListenerPic = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Same rule as the article listener, compared against the picture adapter and guarded
            // by isLoadingPic.
            int itemsLastIndex = mPicAdapter.getCount();    //数据集最后一项的索引
            if(itemsLastIndex >= 0){ 
                Log.e("xxxxxxxxPic", visibleLastIndexPic+"///"+itemsLastIndex);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndexPic == itemsLastIndex && !isLoadingPic && mPagePic < mPage_totalPic) {
                    isLoadingPic = true;
                    myHandler.sendMessage(myHandler.obtainMessage(DATA_GET_PIC));
                    Log.e("OnScrollListenerPic", "yes");
                }
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            visibleLastIndexPic = firstVisibleItem + visibleItemCount - 1;
        }
    };
    
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(currentBar == R.id.collect_left){
            // Positions past the last data row, such as the footer, are ignored.
            if(position <= mAdapter.mListEntity.size() - 1){
                Intent i = new Intent(mContext,NewsInfoActivity.class);
                // The article is identified to NewsInfoActivity only by its aid, under the key
                // "news_info".
                i.putExtra("news_info", mAdapter.mListEntity.get(position).aid);
                startActivity(i);
            }
        }else if(position <= mPicAdapter.mListEntity.size() - 1){
            // Remembered so that a later doCollect call updates this same row.
            mIndex = position;
            WaterfallEntity entity  = (WaterfallEntity) mPicAdapter.getItem(position);
            Log.e("tva", entity.imagesArray.size() + "");
            Intent intent = new Intent();
            intent.setClass(mContext,
            PictureViewActivity.class);
            // The whole entity goes into the intent, which this overload of putExtra allows only
            // for a Serializable or Parcelable type.
            intent.putExtra("view_image",
            entity);
            intent.putExtra("view_image_flag", true);
            intent.putExtra("view_tpye", "0");
            startActivity(intent);
        }
    } 
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constants.uca = null;
    }

    /**
     * 收藏
     */
    public void doCollect(String isCollect){
        // Updates the collect flag of the picture row at mIndex, which is the one last opened from
        // this list.
        mPicAdapter.setCollect(isCollect , mIndex);
    }
    
    /**
     * Worker for one article page. The overridden interrupt only sets a flag, and run checks it
     * once before the request starts; it does not stop a request already running.
     */
    private class GetDataThread extends Thread {
        private boolean mInterrupted = false;

        public GetDataThread() {
        }

        public void interrupt() {
            mInterrupted = true;
        }

        @Override
        public void run() {
            // If the flag is clear, exactly one result message is posted: success when getData
            // returns true, otherwise fail.
            if (!mInterrupted) {
                Message msg = myHandler.obtainMessage(DATA_SUCCESS);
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
                // Asks for the page after the last one loaded; after page 2 it sends "3". The
                // response is assigned straight to the shared field from this thread, and the
                // handler reads it after the message arrives.
                int page = mPage + 1;
                mEntity = remote.getCollect(mContext,
                        page+"",
                        mPageNum);
                // Any non-null response counts as success, even with status false; the handler
                // checks status and shows the error.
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
     * Picture-list twin of GetDataThread, working with mPagePic, mPageNumPic and mPicEntity and
     * posting the _PIC message codes.
     */
    private class GetPicThread extends Thread {
        private boolean mInterrupted = false;

        public GetPicThread() {
        }

        public void interrupt() {
            mInterrupted = true;
        }

        @Override
        public void run() {
            if (!mInterrupted) {
                Message msg = myHandler.obtainMessage(DATA_SUCCESS_PIC);
                if (!getData()) {
                    msg = myHandler.obtainMessage(DATA_FAIL_PIC);
                }
                myHandler.sendMessage(msg);
            }
        }

        private boolean getData() {
            boolean ret = false;
            RemoteUtils remote = new RemoteUtils();
            try {
                // Requests page mPagePic + 1, so after a refresh resets it to 0 the request is for
                // "1".
                int page = mPagePic + 1;
                mPicEntity = remote.getPicCollect(mContext,
                        page+"",
                        mPageNumPic);
                if (mPicEntity != null) {
                    ret = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "error:" + e.toString());
            }
            return ret;
        }

    }


}
