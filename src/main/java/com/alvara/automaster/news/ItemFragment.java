/*
 * Shows one news channel, chosen by the "fid" argument, as a pull-to-refresh list with a paging
 * picture carousel in its header. GetDataThread fetches one page into mEntity on a worker thread.
 * It then posts to myHandler on the UI thread, which fills PlayAdapter, the carousel pages and the
 * dot indicators, caches the page in Constants.titleListEntity and starts the image download
 * threads. Each finished download posts a refresh message back to the handler. A later fragment
 * for the same channel is rebuilt from that cache without a request. Paging state in mPage and
 * mPage_total is shared by the scroll listener, which asks for the next page, and by onRefresh and
 * the error image, which reset it to load page one again.
 */
package com.alvara.automaster.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.BiaoNetApplication;
import com.alvara.automaster.Constants;
import com.alvara.automaster.MyViewPager;
import com.alvara.automaster.R;
import com.alvara.automaster.adapter.NewsAdapter;
import com.alvara.automaster.adapter.PlayAdapter;
import com.alvara.automaster.entity.NewsEntity;
import com.alvara.automaster.entity.NewsGGEntity;
import com.alvara.automaster.entity.NewsListEntity;
import com.alvara.automaster.entity.PicurlEntity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.StringUtils;
import com.alvara.automaster.utils.UserPreferences;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for list row taps, pull-down refresh and more, and carousel page changes; views are only
 * touched on the thread that runs myHandler.
 */
public class ItemFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullDownView.OnPullDownListener, 
		ViewPager.OnPageChangeListener
{
	private final static String TAG = "itemFragment";

	/**
	 * Message codes for myHandler: DATA_GET starts a fetch, DATA_SUCCESS and DATA_FAIL carry its
	 * result, DATA_ICON starts thumbnail downloads and DATA_ICON_FRESH redraws rows after each
	 * one.
	 */
	private final static int DATA_GET = 0;
	private final static int DATA_SUCCESS = 1;
	private final static int DATA_FAIL = 2;
	private final static int DATA_ICON = 3;
	private final static int DATA_ICON_FRESH = 4;
	
	/**
	 * PICT_ICON starts carousel picture downloads and PICT_ICON_FRESH rebinds them into the pager;
	 * the GG_ pair does the same for ad pictures in the list.
	 */
	private final static int PICT_GET=5;
	private final static int PICT_SUCCESS=6;
	private final static int PICT_FAIL=7;
	private final static int PICT_ICON=8;
	private final static int PICT_ICON_FRESH=9;
	
	private final static int GG_PICT_ICON=10;
	private final static int GG_PICT_ICON_FRESH=11;
	
	/**
	 * Each start message replaces the matching field with a new thread; onRefresh uses
	 * mDownLoadIconThread to stop the thumbnail loader of the old rows.
	 */
	private GetDataThread mGetDataThread = null;
	private GetPicurlThread mGetPicurlThread = null;
	private DownLoadIconThread mDownLoadIconThread = null;
	private DownLoadIconThread2 mDownLoadIconThread2 = null;
	private DownLoadIconThread3 mDownLoadIconThread3 = null;
	
	/**
	 * True until the ad list of a reply has been applied to PlayAdapter, and set again on refresh,
	 * so only the first good reply after a reset places ads.
	 */
	private boolean ggFlag = true;
	private boolean mViewFlag = false;
	private View mView = null;
	private Context mContext = null;
	/**
	 * Last reply from GetDataThread, written on the worker thread and read by myHandler and
	 * DownLoadIconThread3; null until a reply or the saved copy arrives.
	 */
	private NewsListEntity mEntity = null;
	
	/**
	 * Carousel entries of the current reply; endless pager positions are mapped back to an entry
	 * by taking them modulo this list's size.
	 */
	public List<PicurlEntity> mPicurlList = new ArrayList<PicurlEntity>();

	private ImageView mImgVHTitle = null;
	private TextView mTxtHTitle = null;
	private ViewGroup mGroup = null;
	private MyViewPager mViewPager = null;
	
	private ListView mListView = null;
	/**
	 * Channel id from the arguments; it selects both the request and the cache slot in
	 * Constants.titleListEntity.
	 */
	private String mFid = null;
	/**
	 * Rows per page, sent as text with each request.
	 */
	private String mPageNum = "20";
	/**
	 * Last page loaded and total pages reported by the server; 0 and 0 mean nothing is loaded, so
	 * the next request asks for page 1.
	 */
	private int mPage = 0;
	private int mPage_total;
	/**
	 * Set when scrolling starts a next-page request and cleared when DATA_SUCCESS or DATA_FAIL is
	 * handled, so scrolling runs one request at a time.
	 */
	private boolean isLoading = false;
	private RelativeLayout mViewFoot = null;
	public MyAdapter mMyAdapter = null;
	private ProgressBar mProgressBar = null;
	private RelativeLayout mLayoutError = null;
	private ImageView mImgVError = null;
	/**
	 * Position of this channel in Constants.titleListEntity.list, found by fid in onCreateView.
	 */
	private int mIndex;
	private int visibleLastIndex;
	/**
	 * Dot indicators, one per carousel entry; mImageViews holds the pager pages, one per entry
	 * when there is a single entry and two per entry otherwise.
	 */
	private ImageView[] tips;
	public ImageView[] mImageViews;
	
	private NewsAdapter mAdapter;
	
	private PlayAdapter mPlayAdapter;
	
	private PullDownView mPullDownView;

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_item, container, false);
		mContext = getActivity().getApplicationContext();
		
		// Paging state and the last reply start empty for each new view; the cache branch below
		// overwrites them.
		mPage = 0;
		mPage_total = 0;
		mEntity = null;
		Bundle mBundle = getArguments();
		String title = mBundle.getString("arg");
		mFid = mBundle.getString("fid");
		int position = mBundle.getInt("position");
		
		// Without the shared channel list or fragment list nothing can be shown, so the app's
		// activities are closed and the bare layout is returned before initView, leaving every
		// other view field unset.
		if (Constants.titleListEntity == null ||
			Constants.titleListEntity.list == null ||
			Constants.titleListEntity.list.size() == 0 ||
			Constants.fraList.size() == 0) {
			BiaoNetApplication.getInstance().closeActivitys();
			return mView;
		}		
		
		// Registers this instance in the shared fragment list at its tab position, replacing
		// whatever was stored there.
		Constants.fraList.remove(position);
		Constants.fraList.add(position, this);
		Log.e("dddd", title);

		initView();
		
		// Finds the channel slot by fid; if none matches, mIndex keeps its old value, which is 0
		// on a new instance.
		for (int i = 0; i < Constants.titleListEntity.list.size(); i++) {
			if (Constants.titleListEntity.list.get(i).fid.equals(mFid)) {
				mIndex = i;
				break;
			}
		}
		
		// A cached page for this channel means the rows, pictures and ads are rebuilt from memory
		// without a request; otherwise DATA_GET fetches page 1.
		if (Constants.titleListEntity.list.get(mIndex).news != null) {
			mPullDownView.notifyDidLoad();
			mPicurlList = Constants.titleListEntity.list.get(mIndex).news.picurllist;
			mPage = Constants.titleListEntity.list.get(mIndex).news.page;
			mPage_total = Constants.titleListEntity.list.get(mIndex).news.total_page;
			
			// night is "0" for day colours and "1" for night colours; any other value leaves the
			// backgrounds as initView set them.
			if (Constants.defaultNightEntity.night.equals("0")) {
				mListView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
				mPullDownView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
	    		mLayoutError.setBackgroundDrawable(getResources().getDrawable(R.color.white));
	    		mImgVError.setSelected(false);
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				mListView.setBackgroundResource(R.color.newsbgnight);
				mPullDownView.setBackgroundResource(R.color.newsbgnight);
	    		mLayoutError.setBackgroundDrawable(getResources().getDrawable(R.color.newsbgnight));
				mImgVError.setSelected(true);
			}
			
			mPlayAdapter.setData(Constants.titleListEntity.list.get(mIndex).news.list);
			
			// Each ad is handed over with its index in the ad list.
			for (int i = 0; i < Constants.titleListEntity.list.get(mIndex).news.gglist.size(); i++) {
    			mPlayAdapter.setG1(Constants.titleListEntity.list.get(mIndex).news.gglist.get(i),i);
    		}
			
			// The footer row is shown only while pages remain: page 2 of 5 shows it, page 5 of 5
			// hides it.
			if (mPage < mPage_total) {
				mViewFoot.setVisibility(View.VISIBLE);
			} else {
				mViewFoot.setVisibility(View.GONE);
			}
			
			// Starts thumbnail downloads for rows whose pictures have no local file yet.
			myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON));
			
			if (mPicurlList.size() > 0) {
				// One dot per entry, each a square of side width/60 with width/120 margins on both
				// sides; on a 720-pixel-wide screen that gives 12-pixel dots with 6-pixel margins.
				// The first dot starts highlighted.
				tips = new ImageView[mPicurlList.size()];
				Log.e("kkkkk", tips.length+"");
				for (int i = 0; i < tips.length; i++) {
					ImageView imageView = new ImageView(mContext);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(Constants.width/60, Constants.width/60));
					tips[i] = imageView; // 给数组元素一一赋值

					if (i == 0) {
						tips[i].setBackgroundResource(R.drawable.diandiandian_w);
					} else {
						tips[i].setBackgroundResource(R.drawable.diandiandian_g);
					}

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							new ViewGroup.LayoutParams(Constants.width/60, Constants.width/60));
					layoutParams.leftMargin = Constants.width/120;
					layoutParams.rightMargin = Constants.width/120;
					mGroup.addView(imageView, layoutParams);
				}
				
				// A single entry gets one page, and MyAdapter then reports a count of 1, so it
				// does not scroll endlessly.
				if (mPicurlList.size() == 1) {
					mImageViews = new ImageView[mPicurlList.size()];
					for (int i=0; i<mPicurlList.size(); i++) {
						PicurlEntity entity = mPicurlList.get(i);
						ImageView imageView = new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageViews[i] = imageView;
						SoftReference<Bitmap> softBm = Constants.mBitmapLists.get(entity.picurl);
						Bitmap bm = null;
						if (softBm != null) {
							bm = softBm.get();
						}
						// Bitmaps are cached by remote URL as soft references; a cleared or
						// missing entry is decoded again from the downloaded file if there is one,
						// else the page shows no bitmap until the download lands.
						if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
							bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
							softBm = new SoftReference<Bitmap>(bm);
							Constants.mBitmapLists.put(entity.picurl, softBm);
						}
						imageView.setImageBitmap(bm);
					}
				} else {
					// With several entries each one gets two views holding the same bitmap, at i
					// and size+i, so neighbouring endless pages map to different view objects;
					// with 2 entries, pages 399, 400 and 401 use views 3, 0 and 1.
					mImageViews = new ImageView[mPicurlList.size()*2];
					for (int i=0; i<mPicurlList.size(); i++) {
						PicurlEntity entity = mPicurlList.get(i);
						ImageView imageView = new ImageView(mContext);
						ImageView imageView2 = new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageViews[i] = imageView;
						mImageViews[mPicurlList.size()+i] = imageView2;
						SoftReference<Bitmap> softBm = Constants.mBitmapLists.get(entity.picurl);
						Bitmap bm = null;
						if (softBm != null) {
							bm = softBm.get();
						}
						if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
							bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
							softBm = new SoftReference<Bitmap>(bm);
							Constants.mBitmapLists.put(entity.picurl, softBm);
						}
						imageView.setImageBitmap(bm);
						imageView2.setImageBitmap(bm);
					}
				}
				mTxtHTitle.setText(mPicurlList.get(0).picalt);
				if (mPicurlList.size() == 1) {
					mViewPager.setCurrentItem(0); // 默认显示、刚开始显示的图片索引
				} else {
					// Starts deep in the endless range so the user can swipe both ways; with 3
					// entries there are 6 views, the start page is 600, and 600 % 6 and 600 % 3
					// are both 0, selecting the first view and title.
					mViewPager.setCurrentItem(mImageViews.length * 100); // 默认显示、刚开始显示的图片索引
				}
				mMyAdapter.notifyDataSetChanged();
				// PICT_ICON downloads missing carousel pictures and GG_PICT_ICON the ad pictures,
				// each posting a refresh when one arrives.
				myHandler.sendMessage(myHandler.obtainMessage(PICT_ICON));
				myHandler.sendMessage(myHandler.obtainMessage(GG_PICT_ICON));
			}
		} else {
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}
		
		return mView;
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		mProgressBar = (ProgressBar) mView.findViewById(R.id.news_info_probar);
		mProgressBar.setVisibility(View.GONE);
		mLayoutError = (RelativeLayout) mView.findViewById(R.id.layout_list_error);
		mImgVError = (ImageView) mView.findViewById(R.id.imgv_list_error);
		// The error image acts as a retry: it drops the cached page and the rows, re-arms ad
		// placement and fetches page 1 again with the progress bar shown.
		mImgVError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPage = 0;
				mPage_total = 0;
				Constants.titleListEntity.list.get(mIndex).news = null;
				mPlayAdapter.clearAll();
				ggFlag = true;
				mViewFoot.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				if (Constants.defaultNightEntity.night.equals("0")) {
					mListView.setBackgroundResource(R.drawable.queshengbg);
					mPullDownView.setBackgroundResource(R.color.white);
		    		mLayoutError.setBackgroundResource(R.color.white);
		    		mImgVError.setSelected(false);
				} else if (Constants.defaultNightEntity.night.equals("1")) {
					mListView.setBackgroundResource(R.drawable.queshengbg_night);
					mPullDownView.setBackgroundResource(R.color.newsbgnight);
		    		mLayoutError.setBackgroundResource(R.color.newsbgnight);
		    		mImgVError.setSelected(true);
				}
				myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
			}
		});
		
		mPullDownView = (PullDownView) mView.findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		// Rows live in the ListView owned by PullDownView; the footer and header are added below
		// before setAdapter, which older Android versions require.
		mListView = mPullDownView.getListView();
		
		if (Constants.defaultNightEntity.night.equals("0")) {
			mPullDownView.setBackgroundResource(R.drawable.queshengbg);
			mListView.setBackgroundResource(R.drawable.queshengbg);
    		mLayoutError.setBackgroundResource(R.color.white);
    		mImgVError.setSelected(false);
		} else if (Constants.defaultNightEntity.night.equals("1")) {
			mPullDownView.setBackgroundResource(R.color.newsbgnight);
			mListView.setBackgroundResource(R.drawable.queshengbg_night);
    		mLayoutError.setBackgroundResource(R.color.newsbgnight);
			mImgVError.setSelected(true);
		}
		mListView.setSelector(R.color.transparent);
		mListView.setFadingEdgeLength(0);
		// The footer stays hidden until a reply says more pages remain.
		RelativeLayout footLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) footLayout.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(footLayout);

		// The header holds the carousel, its caption text, the caption background and the dot row.
		RelativeLayout mViewHeader = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_list_header, null);
		mGroup = (ViewGroup) mViewHeader.findViewById(R.id.viewGroup2);
		mMyAdapter = new MyAdapter();
		mImgVHTitle = (ImageView) mViewHeader.findViewById(R.id.header_imgv_title);
		mTxtHTitle = (TextView) mViewHeader.findViewById(R.id.header_txt_title);
		mViewPager = (MyViewPager) mViewHeader.findViewById(R.id.myviewpager);
		mViewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch(View v) {
				// A reply without pictures may leave the earlier pictures in the pager; a tap on
				// them opens nothing.
				if (mPicurlList.size() == 0) {
					return;
				}
				// The current endless page is mapped back to an entry, so page 601 with 3 entries
				// is entry 1. Type "1" opens the ad page when it has a link, type "0" opens the
				// news item by id, and any other type does nothing.
				String type = mPicurlList.get(mViewPager.getCurrentItem() % mPicurlList.size()).type;
				String name = mPicurlList.get(mViewPager.getCurrentItem() % mPicurlList.size()).picalt;
				String url = mPicurlList.get(mViewPager.getCurrentItem() % mPicurlList.size()).piclink;
				String id = mPicurlList.get(mViewPager.getCurrentItem() % mPicurlList.size()).id;
				Log.e("type",type);
				Log.e("url",url+"hhh");
				if(type.equals("1")){
					if(!StringUtils.isBlank(url)){
						Intent i = new Intent();
				        i.setClass(mContext, GuangGaoActivity.class);
				        i.putExtra("gg_name", name);
				        i.putExtra("gg_url", url);
				        i.putExtra("gg_id", id);
				        startActivity(i);
					}
				}else if(type.equals("0")){
			        Intent i = new Intent();
			        i.setClass(mContext, NewsInfoActivity.class);
			        i.putExtra("news_info", id);
			        startActivity(i);
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});
		if (Constants.defaultNightEntity.night.equals("0")) {
			mImgVHTitle.setBackgroundResource(R.drawable.viewpager_title_bg);
			mViewPager.setBackgroundResource(R.drawable.qxqs);
		} else if (Constants.defaultNightEntity.night.equals("1")) {
			mImgVHTitle.setBackgroundResource(R.drawable.viewpager_title_bg);
			mViewPager.setBackgroundResource(R.drawable.queshengtu_night);
		}
		// Carousel and header take the full screen width and a height of width/1.77, so a width of
		// 720 gives (int) 406.78 = 406 pixels.
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(Constants.width, (int)(Constants.width/1.77f)));
		mViewHeader.setLayoutParams(new AbsListView.LayoutParams(Constants.width, (int)(Constants.width/1.77f)));
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		mListView.addHeaderView(mViewHeader);
		mListView.setOnItemClickListener(this);

		mListView.setDividerHeight(0);

		// PlayAdapter gets the channel id and becomes the row adapter; its mListEntity is the row
		// list that the click, error and theme checks read.
		mPlayAdapter = new PlayAdapter(mContext, mFid);
		mListView.setAdapter(mPlayAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
		mPullDownView.enableAutoFetchMore(false, 1, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Position 0 is the header and size+1 the footer, so rows 1..size map to entry position-1.
	 * Entries with is_questions "1" open the quiz screen only for a logged-in user and otherwise
	 * show a toast; all others open the news detail by aid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Log.e("1111", ""+position);
		// 头部和底部视图没有对应的新闻数据
		if (position < 1 || position > mPlayAdapter.mListEntity.size()) {
			return;
		}
		if(mPlayAdapter.mListEntity.get(position-1).is_questions.equals("1")){
			if(Constants.userEntity == null){
				Toast.makeText(mContext, "您还未登录，请登陆后再试！", Toast.LENGTH_SHORT).show();
			}else{
				Intent i = new Intent();
				i.setClass(mContext, DaTiActivity.class);
				// Starting an activity from the application context rather than an activity needs
				// FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				mContext.startActivity(i);
			}
		}else{
	        Intent i = new Intent();
	        i.setClass(mContext, NewsInfoActivity.class);
	        if (position <= mPlayAdapter.mListEntity.size()) {
	        	i.putExtra("news_info", mPlayAdapter.mListEntity.get(position-1).aid);
	        	startActivity(i);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
	        }
		}
		
	}

	@Override
	public void onMore() {
		mPullDownView.notifyDidMore();
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the fragment and handleMessage runs there; the worker threads post to it and
	 * never touch views.
	 */
	private Handler myHandler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each DATA_GET starts a new GetDataThread, which reads mPage when it runs to pick the
			// page.
			case DATA_GET:
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case DATA_SUCCESS:
				// The progress and error views are hidden and both pull-down states ended before
				// the reply is examined; any exception in this case is only logged.
				try {
					mLayoutError.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					mPullDownView.notifyDidLoad();
					// notifyDidRefresh is wrapped on its own so a throw there does not skip the
					// steps below.
					try {
						mPullDownView.notifyDidRefresh();
					} catch (Exception e) {
						
					}
					isLoading = false;
					if (mEntity != null) {
						if (mEntity.status) {
							if (Constants.defaultNightEntity.night.equals("0")) {
								mListView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
								mLayoutError.setBackgroundResource(R.color.white);
								mImgVError.setSelected(false);
							} else if (Constants.defaultNightEntity.night.equals("1")) {
								mListView.setBackgroundResource(R.color.newsbgnight);
								mLayoutError.setBackgroundResource(R.color.newsbgnight);
					    		mImgVError.setSelected(true);
							}
							// A good reply takes its paging numbers from the server, replaces
							// mPicurlList and hands its rows to PlayAdapter.
							mPage = mEntity.page;
							mPage_total = mEntity.total_page;
							mPicurlList = mEntity.picurllist;
							Log.e("mPicurlList", mPicurlList.size()+"'");
							mPlayAdapter.setData(mEntity.list);
							//保存新闻数据
							if (Constants.titleListEntity.list.get(mIndex).news == null) {
								Constants.titleListEntity.list.get(mIndex).news = mEntity;
							} else {
								Constants.titleListEntity.list.get(mIndex).news.list.addAll(mEntity.list);
								Constants.titleListEntity.list.get(mIndex).news.page = mEntity.page;
								Constants.titleListEntity.list.get(mIndex).news.total_page = mEntity.total_page;
							}
							Log.e(TAG, "size " + Constants.titleListEntity.list.get(mIndex).news.list.size());
							Log.e(TAG, "page_total:" + mPage_total);
							Log.e(TAG, "page:" + mPage);
							
							if (mPage < mPage_total) {
								mViewFoot.setVisibility(View.VISIBLE);
							} else {
								mViewFoot.setVisibility(View.GONE);
							}
							// Ads are placed once per reset, from the first good reply.
							if (ggFlag) {
								ggFlag = false;
								for (int i = 0; i < mEntity.gglist.size(); i++) {
									mPlayAdapter.setG1(mEntity.gglist.get(i),i);
								}
							}
							if (mPicurlList.size() > 0) {
								tips = new ImageView[mPicurlList.size()];
								Log.e("kkkkk", tips.length+"");
								// Old dots are removed before one is added per entry, so the dot
								// count matches the new list.
								mGroup.removeAllViews();
								for (int i = 0; i < tips.length; i++) {
									ImageView imageView = new ImageView(mContext);
									imageView.setLayoutParams(new ViewGroup.LayoutParams(Constants.width/60, Constants.width/60));
									tips[i] = imageView;
									if (i == 0) {
										tips[i].setBackgroundResource(R.drawable.diandiandian_w);
									} else {
										tips[i].setBackgroundResource(R.drawable.diandiandian_g);
									}
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											new ViewGroup.LayoutParams(Constants.width/60, Constants.width/60));
									layoutParams.leftMargin = Constants.width/120;
									layoutParams.rightMargin = Constants.width/120;
									mGroup.addView(imageView, layoutParams);
								}
								
								if (mPicurlList.size() == 1) {
									mImageViews = new ImageView[mPicurlList.size()];
									for (int i=0; i<mPicurlList.size(); i++) {
										PicurlEntity entity = mPicurlList.get(i);
										ImageView imageView = new ImageView(mContext);
										imageView.setScaleType(ImageView.ScaleType.FIT_XY);
										mImageViews[i] = imageView;
										SoftReference<Bitmap> softBm = Constants.mBitmapLists.get(entity.picurl);
										Bitmap bm = null;
										if (softBm != null) {
											bm = softBm.get();
										}
										if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
											bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
											softBm = new SoftReference<Bitmap>(bm);
											Constants.mBitmapLists.put(entity.picurl, softBm);
										}
										imageView.setImageBitmap(bm);
									}
								} else {
									mImageViews = new ImageView[mPicurlList.size()*2];
									for (int i=0; i<mPicurlList.size(); i++) {
										PicurlEntity entity = mPicurlList.get(i);
										ImageView imageView = new ImageView(mContext);
										ImageView imageView2 = new ImageView(mContext);
										imageView.setScaleType(ImageView.ScaleType.FIT_XY);
										imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
										mImageViews[i] = imageView;
										mImageViews[mPicurlList.size()+i] = imageView2;
										SoftReference<Bitmap> softBm = Constants.mBitmapLists.get(entity.picurl);
										Bitmap bm = null;
										if (softBm != null) {
											bm = softBm.get();
										}
										if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
											bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
											softBm = new SoftReference<Bitmap>(bm);
											Constants.mBitmapLists.put(entity.picurl, softBm);
										}
										imageView.setImageBitmap(bm);
										imageView2.setImageBitmap(bm);
									}
								}
								mTxtHTitle.setText(mPicurlList.get(0).picalt);
								if (mPicurlList.size() == 1) {
									mViewPager.setCurrentItem(0); // 默认显示、刚开始显示的图片索引
								} else {
									mViewPager.setCurrentItem(mImageViews.length * 100); // 默认显示、刚开始显示的图片索引
								}
								mMyAdapter.notifyDataSetChanged();
								myHandler.sendMessage(myHandler.obtainMessage(PICT_ICON));
							}
							// Thumbnail and ad downloads start after every good reply; carousel
							// downloads only when the reply has pictures.
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON));
							myHandler.sendMessage(myHandler.obtainMessage(GG_PICT_ICON));
							break;
						} else {
							// A reply with status false is only logged; the error view appears
							// only when no rows are shown yet.
							Log.e(TAG, "data_error:" + mEntity.msg);
					    	if (mPlayAdapter.mListEntity == null || mPlayAdapter.mListEntity.size() == 0) {
					    		mViewFoot.setVisibility(View.GONE);
					    		mLayoutError.setVisibility(View.VISIBLE);
					    	}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.toString());
				}
				break;
			// A failed request on an empty list falls back to the copy that UserPreferences saved
			// for this fid and replays it as DATA_SUCCESS; with no saved copy the error view is
			// shown. Rows already on screen are kept.
			case DATA_FAIL:
				mProgressBar.setVisibility(View.GONE);
				isLoading = false;
		    	if (mPlayAdapter.mListEntity == null || mPlayAdapter.mListEntity.size() == 0) {
			    	mEntity = UserPreferences.loadNewsPref(mContext, mFid);
			    	if (mEntity != null) {
						myHandler.sendMessage(myHandler.obtainMessage(DATA_SUCCESS));
					} else {
						mPullDownView.notifyDidLoad();
				    	if (mPlayAdapter.mListEntity == null || mPlayAdapter.mListEntity.size() == 0) {
				    		mViewFoot.setVisibility(View.GONE);
				    		mLayoutError.setVisibility(View.VISIBLE);
				    	}
				    	Log.e(TAG, "data_error");
					}
		    	} else {
					mPullDownView.notifyDidLoad();
			    	if (mPlayAdapter.mListEntity == null || mPlayAdapter.mListEntity.size() == 0) {
			    		mViewFoot.setVisibility(View.GONE);
			    		mLayoutError.setVisibility(View.VISIBLE);
			    	}
			    	Log.e(TAG, "data_error");
				}
				break;
			case DATA_ICON:	
				mDownLoadIconThread = new DownLoadIconThread();
				mDownLoadIconThread.start();
				break;
			// Sent once per downloaded thumbnail, so one DATA_ICON can lead to several redraws.
			case DATA_ICON_FRESH:
				mPlayAdapter.notifyDataSetChanged();
				break;
			case PICT_ICON:
				mDownLoadIconThread2 = new DownLoadIconThread2();
				mDownLoadIconThread2.start();
				break;
			case PICT_ICON_FRESH:
				// Rebinds every carousel bitmap from the cache or local file before the pager
				// redraws.
				viewPagerImage();
				mMyAdapter.notifyDataSetChanged();
				break;
			case GG_PICT_ICON:
				mDownLoadIconThread3 = new DownLoadIconThread3();
				mDownLoadIconThread3.start();
				break;
			case GG_PICT_ICON_FRESH:
				mPlayAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches page mPage + 1 on a worker thread and posts DATA_SUCCESS when a reply object comes
	 * back, or DATA_FAIL on null or an exception. The interrupt override only sets a flag that is
	 * checked once before the request.
	 */
	private class GetDataThread extends Thread {
		private boolean mInterrupted = false;

		public GetDataThread() {
		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			Message msg = null;
			if (!mInterrupted) {
				msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		private boolean getData() {
			boolean ret = false;
			final RemoteUtils remote = new RemoteUtils();
			try {
				int page = mPage + 1;
				// The reply is written straight into the shared mEntity, which the handler reads
				// once the message arrives.
				mEntity = remote.getNewsList(mContext, mFid, Integer.toString(page), mPageNum);
				if (mEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

	private class GetPicurlThread extends Thread {
		private boolean mInterrupted = false;

		public GetPicurlThread() {
		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void run() {
			Message msg = null;
			if (!mInterrupted) {
				msg = myHandler.obtainMessage(PICT_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(PICT_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		private boolean getData() {
			boolean ret = false;
			new RemoteUtils();
			return ret;
		}
	}

	/**
	 * Downloads row thumbnails for the items PlayAdapter holds when the thread starts. An empty
	 * local path marks a picture as not yet downloaded, and a stored path skips it next time. Rows
	 * with show "1" have up to three pictures, others only the first, and each stored path posts
	 * DATA_ICON_FRESH.
	 */
	private class DownLoadIconThread extends Thread {
		/**
		 * volatile so the flag set by onRefresh on the handler's thread is seen by the loop here.
		 */
		private volatile boolean mInterrupted = false;

		public DownLoadIconThread() {
		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void uninterrupt() {
			mInterrupted = false;
		}

		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());
			// The count is read once, so rows added later are loaded by the next DATA_ICON.
			int count = mPlayAdapter.getCount();
			for (int i = 0; i < count && !mInterrupted; i++) {

				NewsEntity entity = (NewsEntity) mPlayAdapter.getItem(i);
				if(entity != null && entity.show.equals("1")){
					
					if (entity != null && StringUtils.isBlank(entity.picurl_loc) && !StringUtils.isBlank(entity.picurl)) {
						entity.picurl_loc = imageUtils.loadImage(entity.picurl, 0);
						Log.e(TAG, "image load :" + entity.picurl_loc);
						Log.e(TAG, "image load url :" + entity.picurl);
						if (!StringUtils.isBlank(entity.picurl_loc)) {
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
						}

					}
					if (entity != null && StringUtils.isBlank(entity.picurl_loc2) && !StringUtils.isBlank(entity.picurl2)) {
						entity.picurl_loc2 = imageUtils.loadImage(entity.picurl2, 0);
						Log.e(TAG, "image load :" + entity.picurl_loc2);
						Log.e(TAG, "image load url :" + entity.picurl2);
						if (!StringUtils.isBlank(entity.picurl_loc2)) {
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
						}

					}
					if (entity != null && StringUtils.isBlank(entity.picurl_loc3) && !StringUtils.isBlank(entity.picurl3)) {
						entity.picurl_loc3 = imageUtils.loadImage(entity.picurl3, 0);
						Log.e(TAG, "image load :" + entity.picurl_loc3);
						Log.e(TAG, "image load url :" + entity.picurl3);
						if (!StringUtils.isBlank(entity.picurl_loc3)) {
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
						}

					}

				}else{
					if (entity != null && StringUtils.isBlank(entity.picurl_loc) && !StringUtils.isBlank(entity.picurl)) {
						entity.picurl_loc = imageUtils.loadImage(entity.picurl, 0);
						Log.e(TAG, "image load :" + entity.picurl_loc);
						Log.e(TAG, "image load url :" + entity.picurl);
						if (!StringUtils.isBlank(entity.picurl_loc)) {
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
						}
						
					}
				}
			}
		}
	}

	/**
	 * Same pattern for the carousel entries in mPicurlList, posting PICT_ICON_FRESH after each
	 * stored file so the pager rebinds its bitmaps.
	 */
	private class DownLoadIconThread2 extends Thread {
		private boolean mInterrupted = false;

		public DownLoadIconThread2() {
		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void uninterrupt() {
			mInterrupted = false;
		}

		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());
			int count = mPicurlList.size();
				for (int i = 0; i < count && !mInterrupted; i++) {
					PicurlEntity entity = mPicurlList.get(i);
					if (entity != null && StringUtils.isBlank(entity.picurl_loc) && !StringUtils.isBlank(entity.picurl)) {
						entity.picurl_loc = imageUtils.loadImage(entity.picurl, 0);
						Log.e(TAG, "image load :" + entity.picurl_loc);
						Log.e(TAG, "image load url :" + entity.picurl);
						if (!StringUtils.isBlank(entity.picurl_loc)) {
							myHandler.sendMessage(myHandler
									.obtainMessage(PICT_ICON_FRESH));
						}

					}
				}
			
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int itemsLastIndex = mPlayAdapter.getCount(); // 数据集最后一项的索引
			if (itemsLastIndex >= 0) {
				Log.e("xxxxxxxx", visibleLastIndex+"///"+itemsLastIndex);
				// Loads the next page only when scrolling has stopped with the footer visible, no
				// request is pending, and more pages remain. isLoading stops repeated idle events
				// from starting several requests. It is cleared when the reply or its failure is
				// handled.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex && !isLoading && mPage < mPage_total) {
					isLoading = true;
					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
					Log.e("OnScrollListener", "yes");
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The list has one header and one footer. The value is the last visible position minus
			// one. It equals mPlayAdapter.getCount() exactly when the footer is on screen. Example:
			// 20 rows, header at 0, footer at 21; first = 12 and 10 visible gives 12 + 10 - 2 =
			// 20.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 2; // 减2是因为加了HeaderView和FooterView
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Maps the endless page to an entry, so page 301 with 3 entries is entry 1, then updates the
	 * caption and dots.
	 */
	@Override
	public void onPageSelected(int position) {
		Log.e("arg0", "" + position);
		if (mPicurlList.size() > 0) {
			mTxtHTitle.setText(mPicurlList.get(position % mPicurlList.size()).picalt);
			int x = position % mPicurlList.size();
			setImageBackground(x);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Entry i fills page view i and, with two or more entries, its twin at size+i; mImageViews
	 * must be built from the current mPicurlList, as onCreateView and DATA_SUCCESS both do before
	 * posting PICT_ICON.
	 */
	private void viewPagerImage() {
		for (int i = 0; i < mPicurlList.size(); i++) {
			PicurlEntity entity = mPicurlList.get(i);
			SoftReference<Bitmap> softBm = Constants.mBitmapLists.get(entity.picurl);
			Bitmap bm = null;
			if (softBm != null) {
				bm = softBm.get();
			}
			if (bm == null && !StringUtils.isBlank(entity.picurl_loc)) {
				bm = FileUtils.scaleBitmapFromFile(entity.picurl_loc, 800, 800);
				softBm = new SoftReference<Bitmap>(bm);
				Constants.mBitmapLists.put(entity.picurl, softBm);
			}
			mImageViews[i].setImageBitmap(bm);
			if(mPicurlList.size() > 1 ){
				mImageViews[mPicurlList.size()+i].setImageBitmap(bm);
			}
			
		}

	}

	/**
	 * Pager adapter over mImageViews: its count is 0 before any views exist, 1 for a single view
	 * and Integer.MAX_VALUE otherwise, giving endless paging where page p shows view p % length.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = 0;
			if (mImageViews == null) {
				count = 0;
			} else if (mImageViews != null && mImageViews.length == 1) {
				count = mImageViews.length;
			} else if (mImageViews != null) {
				count = Integer.MAX_VALUE;
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (mImageViews != null && mImageViews.length == 0) {

			}

		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView v = null;
			if (mImageViews == null || mImageViews.length == 0) {
				v = null;
			} else {
				try {
					((MyViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
				} catch (Exception e) {

				}
				v = mImageViews[position % mImageViews.length];
			}
			return v;
		}

	}

	/**
	 * Downloads ad pictures from the ad list of mEntity, the last network reply; with no reply or
	 * no ads it does nothing. Each stored file posts GG_PICT_ICON_FRESH to redraw the list.
	 */
	private class DownLoadIconThread3 extends Thread {
		private boolean mInterrupted = false;

		public DownLoadIconThread3() {

		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void uninterrupt() {
			mInterrupted = false;
		}

		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext.getApplicationContext());

			if (!(mEntity == null || mEntity.gglist.size() == 0)) {
				int count = mEntity.gglist.size();
				for (int i = 0; i < count && !mInterrupted; i++) {

					NewsGGEntity entity = mEntity.gglist.get(i);
					if (entity != null && StringUtils.isBlank(entity.src_loc) && !StringUtils.isBlank(entity.src)) {
						entity.src_loc = imageUtils.loadImage(entity.src, 0);
						Log.e(TAG, "image load :" + entity.src_loc);
						Log.e(TAG, "image load url :" + entity.src);
						if (!StringUtils.isBlank(entity.src_loc)) {
							myHandler.sendMessage(myHandler.obtainMessage(GG_PICT_ICON_FRESH));
						}

					}
				}
			}
		}
	}
	
	@Override
	public void onRefresh() {
		mPage = 0;
		mPage_total = 0;
		Constants.titleListEntity.list.get(mIndex).news = null;
		// The thumbnail thread of the old rows stops; the new rows get their own.
		if (mDownLoadIconThread != null) {
			mDownLoadIconThread.interrupt();
		}
		mPlayAdapter.clearAll();
		ggFlag = true;
		mViewFoot.setVisibility(View.GONE);
		if (Constants.defaultNightEntity.night.equals("0")) {
			mListView.setBackgroundResource(R.drawable.queshengbg);
			mPullDownView.setBackgroundResource(R.color.white);
    		mLayoutError.setBackgroundResource(R.color.white);
    		mImgVError.setSelected(false);
		} else if (Constants.defaultNightEntity.night.equals("1")) {
			mListView.setBackgroundResource(R.drawable.queshengbg_night);
			mPullDownView.setBackgroundResource(R.color.newsbgnight);
    		mLayoutError.setBackgroundResource(R.color.newsbgnight);
			mImgVError.setSelected(true);
		}
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}
	
	/**
	 * Reapplies day or night backgrounds: the list shows a placeholder picture while it has no
	 * rows and a plain colour once it has rows. The pager and caption backgrounds follow the mode
	 * either way, then the rows redraw.
	 */
	public void setNight(){
		if (mPlayAdapter.mListEntity.size() == 0) {
			if (Constants.defaultNightEntity.night.equals("0")) {
				mListView.setBackgroundResource(R.drawable.queshengbg);
				mPullDownView.setBackgroundResource(R.color.white);
	    		mLayoutError.setBackgroundResource(R.color.white);
	    		mImgVError.setSelected(false);
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				mListView.setBackgroundResource(R.drawable.queshengbg_night);
				mPullDownView.setBackgroundResource(R.color.newsbgnight);
	    		mLayoutError.setBackgroundResource(R.color.newsbgnight);
				mImgVError.setSelected(true);
			}
		} else {
			if (Constants.defaultNightEntity.night.equals("0")) {
				mListView.setBackgroundResource(R.color.white);
				mPullDownView.setBackgroundResource(R.color.white);
	    		mLayoutError.setBackgroundResource(R.color.white);
	    		mImgVError.setSelected(false);
			} else if (Constants.defaultNightEntity.night.equals("1")) {
				mListView.setBackgroundResource(R.color.newsbgnight);
				mPullDownView.setBackgroundResource(R.color.newsbgnight);
	    		mLayoutError.setBackgroundResource(R.color.newsbgnight);
				mImgVError.setSelected(true);
			}
		}
		if (Constants.defaultNightEntity.night.equals("0")) {
			mViewPager.setBackgroundResource(R.drawable.qxqs);
			mImgVHTitle.setBackgroundResource(R.drawable.viewpager_title_bg);

		} else if (Constants.defaultNightEntity.night.equals("1")) {
			mViewPager.setBackgroundResource(R.drawable.queshengtu_night);
			mImgVHTitle.setBackgroundResource(R.drawable.viewpager_title_bg);
		}
		mPlayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Highlights dot selectItems and greys the rest; selectItems stays below tips.length because
	 * onPageSelected takes the page modulo the entry count.
	 */
	private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
                if (i == selectItems) {
                        tips[i].setBackgroundResource(R.drawable.diandiandian_w);
                } else {
                        tips[i].setBackgroundResource(R.drawable.diandiandian_g);
                }
        }
    }
}
