/*
 * Runs a news keyword search screen: hot keywords from the server and saved recent searches appear
 * as tappable chips that fill the search box, and results are fetched page by page into a list. A
 * search resets the paging state, clears the adapter and posts DATA_GET to myHandler, which starts
 * a GetDataThread to fetch page mPage + 1 into the shared mEntity field and post DATA_SUCCESS or
 * DATA_FAIL back. On success the handler updates the adapter, page counters and footer, then
 * starts a DownLoadIconThread whose DATA_ICON_FRESH messages redraw the list as thumbnails arrive.
 * Scrolling the footer into view while pages remain posts DATA_GET again. Interrupt flags on both
 * threads, plus clearing the handler queue in onDestroy, keep results of an abandoned search from
 * reaching the list.
 */
package com.alvara.automaster.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.adapter.NewsSearchAdapter;
import com.alvara.automaster.entity.NewsEntity;
import com.alvara.automaster.entity.NewsListEntity;
import com.alvara.automaster.json.JsonHotKeywordParserImpl;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.LogUtil;
import com.alvara.automaster.utils.NetUtils;
import com.alvara.automaster.utils.NetUtils.NewResponseListener;
import com.alvara.automaster.utils.PreferencesUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.StringUtils;
import com.alvara.automaster.utils.TextViewWidthUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSearchActivity extends Activity implements
		OnItemClickListener {

	private static final String TAG = "NewsSearchActivity";

	private Context mContext = null;

	private EditText mEditTopTitle = null;
	private ImageButton mBtnTopRight = null;
	private ImageButton mBtnTopLeft = null;
	private TextView mTextTopRight = null;

	private ShowAlertDialog mDialog = null;
	private ListView mListView = null;

	private GetDataThread mGetDataThread = null;
	private DownLoadIconThread mDownLoadIconThread = null;

	private NewsListEntity mEntity = null;
	private AlertDialog dialog = null;

	/**
	 * Page size sent with every request; it is kept as a string because it is passed straight to
	 * getNewsListSearch.
	 */
	private String mPageNum = "20";
	/**
	 * Last page number reported by the server; 0 before any result, so the first fetch asks for
	 * page 1.
	 */
	private int mPage = 0;
	private int mPage_total;
	/**
	 * Set when a scroll starts a page load and cleared on DATA_SUCCESS or DATA_FAIL, so further
	 * scrolls cannot start a second fetch meanwhile.
	 */
	private boolean isLoading = false;

	private RelativeLayout mViewFoot = null;
	private int visibleLastIndex;

	public NewsSearchAdapter mAdapter = null;

	/**
	 * Written by search() and chip taps on the UI thread, and read by GetDataThread when it builds
	 * the request.
	 */
	private String mKeyword = null;
	private int mIndex;
	private RelativeLayout layout_news_search_hot;
	private RelativeLayout layout_news_search_history;
	private View hot_history_cutline;
	private LinearLayout layout_news_search_all;

	/**
	 * Newest first, persisted under "historyKeys"; saveHistory keeps it to at most 12 entries.
	 */
	private List<String> historyKeys = new ArrayList<String>();

	/**
	 * Message codes handled by myHandler; background threads only post these codes and never touch
	 * views themselves.
	 */
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	private static final int DATA_GET = 0;
	private static final int DATA_ICON = 3;
	private static final int DATA_ICON_FRESH = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_search);
		mContext = this;
		initView();
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left:
				finish();
				break;

			case R.id.top_view_txt_right:
				search();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The footer is attached before setAdapter, which older platform versions require, and stays
	 * hidden until a result reports more pages. Saved history is loaded here, but it is drawn only
	 * once getHot's callback runs.
	 */
	private void initView() {
		mDialog = new ShowAlertDialog(mContext);

		mListView = (ListView) findViewById(R.id.news_search_listview);

		// 列表底部
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout footLayout = (RelativeLayout) inflater.inflate(
				R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) footLayout.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(footLayout);

		mListView.setOnItemClickListener(this);
		mAdapter = new NewsSearchAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setDividerHeight(0);

		mEditTopTitle = (EditText) findViewById(R.id.top_view_edit);

		mTextTopRight = (TextView) findViewById(R.id.top_view_txt_right);
		mTextTopRight.setText("搜索");
		mTextTopRight.setOnClickListener(mOnClickListener);

		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);

		layout_news_search_hot = (RelativeLayout) findViewById(R.id.layout_news_search_hot);
		layout_news_search_all = (LinearLayout) findViewById(R.id.layout_news_search_all);
		layout_news_search_history = (RelativeLayout) findViewById(R.id.layout_news_search_history);
		hot_history_cutline = findViewById(R.id.hot_history_cutline);

		historyKeys.clear();
		List<String> list = PreferencesUtils.getPreferencesList(mContext,
				"historyKeys");
		if (list != null) {
			historyKeys.addAll(list);
		}

		getHot();

	}

	/**
	 * 获取热门搜索
	 */
	private void getHot() {
		Map<String, String> params = new HashMap<String, String>();

		NetUtils.getJsonString(this, Constants.HOT_KEYWORDS, params,
				new NewResponseListener() {

					@Override
					public void onSuccessResponse(String response) {

						LogUtil.i(response);
						JsonHotKeywordParserImpl jsonImpl = new JsonHotKeywordParserImpl();
						jsonImpl.setJson(response);
						List<String> list = jsonImpl.parser();
						initHistory();
						initHot(list);

					}

					@Override
					public void onErrorResponse(String msg, boolean isTip) {
						// On error only the history section is built; the hot section keeps its
						// layout state.
						Toast.makeText(mContext, "连接错误", Toast.LENGTH_SHORT)
								.show();
						initHistory();
					}
				});

	}

	/**
	 * 初始化历史搜索
	 */
	private void initHistory() {
		// initTxt removes every child first, so the two labels below must be added after it or
		// they would be wiped.
		initTxt(layout_news_search_history, historyKeys);

		// Pass 0 adds the left "你搜索过" heading; pass 1 adds the right-aligned "清空历史" action.
		for (int i = 0; i < 2; i++) {
			TextView txtLeft = new TextView(mContext);
			LayoutParams params = new LayoutParams(dip2px(100), dip2px(60));
			params.setMargins(dip2px(10), dip2px(20), dip2px(10), 0);
			txtLeft.setLayoutParams(params);
			txtLeft.setGravity(Gravity.LEFT);
			txtLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			txtLeft.setSingleLine(true);
			String text = "你搜索过";
			if (i == 1) {
				txtLeft.setTextColor(getResources().getColor(
						R.color.bar_cutline));
				text = "清空历史";
				txtLeft.setGravity(Gravity.RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				txtLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hides the section and persists an empty list; the chips already shown
						// are not rebuilt.
						layout_news_search_history.setVisibility(View.GONE);
						hot_history_cutline.setVisibility(View.VISIBLE);
						cleanHistory();
					}
				});

			}
			txtLeft.setText(text);
			layout_news_search_history.addView(txtLeft);

			// Runs on each pass, so an empty history hides the section and makes the cutline
			// invisible.
			if (historyKeys.size() <= 0) {
				layout_news_search_history.setVisibility(View.GONE);
				hot_history_cutline.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * 初始化热门搜索
	 */
	private void initHot(List<String> list) {

		// A null list hides the whole hot section; the heading is added after the chips because
		// initTxt clears the layout.
		initTxt(layout_news_search_hot, list);

		TextView txtLeft = new TextView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(dip2px(10), dip2px(20), dip2px(10), 0);
		txtLeft.setLayoutParams(params);
		txtLeft.setGravity(Gravity.CENTER);
		txtLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		txtLeft.setSingleLine(true);
		String text = "大家都在搜";
		txtLeft.setText(text);
		layout_news_search_hot.addView(txtLeft);
	}

	/**
	 * 根据字段列表显示
	 */
	private void initTxt(RelativeLayout view, final List<String> list) {
		// Null hides the section; an empty list shows it with no chips.
		if (list == null) {
			view.setVisibility(View.GONE);
		} else {

			view.setVisibility(View.VISIBLE);
			view.removeAllViews();

			// Chips are placed absolutely inside the RelativeLayout through margins, four per row.
			int chipsPerRow = 4;

			final TextView txt[] = new TextView[list.size()];

			int width = Constants.width / chipsPerRow - 15;
			for (int i = 0; i < txt.length; i++) {
				// Kept now: the history list changes with each search, while its chips stay.
				final String keyword = list.get(i);
				txt[i] = new TextView(mContext);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				txt[i].setTag("tag" + i);
				int left = 0;
				// At a row start i % chipsPerRow is 0, so left is just dip2px(8).
				if (i % chipsPerRow == 0) {
					left = (i % chipsPerRow) * width + dip2px(8);
				} else {

					// The previous chip is found by its "tag" + (i - 1) tag, which was set and
					// added in the earlier pass.
					TextView previous = (TextView) view
							.findViewWithTag("tag" + (i - 1));
					if (previous != null) {

						LayoutParams layoutP = (LayoutParams) previous
								.getLayoutParams();

						// Example at density 2: previous chip with left margin 16px and width 40px
						// gives 40 + 16 + 40 = 96, then 96 + 16 = 112px for this chip.
						int margin = dip2px(20) + layoutP.leftMargin
								+ TextViewWidthUtils.getWidth(mContext, previous);

						left = margin + dip2px(8);

					}
				}

				// Top margin is in raw pixels: row 0 sits at 160, row 1 at 300, row 2 at 440; chip
				// 5 is in row 1.
				params.setMargins(left, (i / chipsPerRow) * 140 + 160, 0, 0);
				txt[i].setLayoutParams(params);
				txt[i].setBackgroundDrawable(getResources().getDrawable(
						R.drawable.search_hot_bg));
				txt[i].setGravity(Gravity.CENTER);
				txt[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				// TextView.setText runs these filters, so every keyword chip shows at most 5
				// characters. A tap copies the full keyword into the search box.
				txt[i].setFilters(new InputFilter[] { new LengthFilter(5) });
				txt[i].setSingleLine(true);
				txt[i].setText(list.get(i));
				view.addView(txt[i]);

				// A tap only fills the search box; the user still presses search.
				txt[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mKeyword = keyword.trim();
						mEditTopTitle.setText(mKeyword);
					}
				});
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// ListView positions count the footer after the data rows, so a position past the last
		// entry, such as the footer, opens nothing.
		if (position <= (mAdapter.mListEntity.size() - 1)) {
			Intent i = new Intent(mContext, NewsInfoActivity.class);
			i.putExtra("news_info", mAdapter.mListEntity.get(position).aid);
			startActivity(i);
		}

	}

	protected void search() {

		// StringUtils.isBlank rejects the keyword before any state is reset, so an empty search
		// leaves the current results in place.
		mKeyword = mEditTopTitle.getText().toString();
		if (!StringUtils.isBlank(mKeyword)) {

			// Paging starts over so the next fetch asks for page 1 of the new keyword.
			mPage = 0;
			mPage_total = 0;
			mEntity = null;
			// The threads of the earlier search stop: a page still loading is dropped, and the new
			// results get their own thumbnail thread.
			if (mGetDataThread != null) {
				mGetDataThread.interrupt();
			}
			if (mDownLoadIconThread != null) {
				mDownLoadIconThread.interrupt();
			}
			mAdapter.clearAll();
			mViewFoot.setVisibility(View.GONE);
			mDialog.showProgressDlg("玩命加载中...");
			// Going through the handler makes DATA_GET create the fetch thread on the UI thread,
			// the same way a scroll-triggered load does.
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
			// History is saved when the search starts, whether or not results come back.
			saveHistory(mKeyword);
		} else {
			Toast.makeText(mContext, "请输入关键字", Toast.LENGTH_SHORT).show();
		}

	}

	private void saveHistory(String keyword) {

		// A repeated keyword moves to the front instead of appearing twice. With 12 keys and a new
		// one, the list reaches 13 and the oldest, at index 12, is dropped.
		if (historyKeys.contains(keyword)) {
			historyKeys.remove(keyword);
		}
		historyKeys.add(0, keyword);
		if (historyKeys.size() > 12) {
			historyKeys.remove(12);
		}
		PreferencesUtils.setPreferencesList(mContext, "historyKeys",
				historyKeys);

	}

	/**
	 * Created during activity construction, so it binds to the main looper and handleMessage runs
	 * on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		// 接收消息并且去更新UI线程上的控件内容
		@Override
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
					isLoading = false;
					if (mEntity != null) {
						if (mEntity.status == true) {
							// Page counters come from the response; the next scroll fetch asks for
							// mPage + 1.
							mPage = mEntity.page;
							mPage_total = mEntity.total_page;
							mAdapter.setData(mEntity.list);
							// An empty page hides the list and shows layout_news_search_all in its
							// place.
							if (mEntity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到你所查询的新闻！",
										Toast.LENGTH_SHORT).show();
								layout_news_search_all
										.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.INVISIBLE);
							} else {
								layout_news_search_all
										.setVisibility(View.INVISIBLE);
								mListView.setVisibility(View.VISIBLE);
							}
							Log.e(TAG, "page_total:" + mPage_total);
							Log.e(TAG, "page:" + mPage);
							// Page 1 of 3 shows the footer so scrolling can load more; page 3 of 3
							// hides it.
							if (mPage < mPage_total) {
								mViewFoot.setVisibility(View.VISIBLE);
							} else {
								mViewFoot.setVisibility(View.GONE);
							}
							// Thumbnails start only after the adapter holds the new rows.
							myHandler
									.sendMessage(myHandler.obtainMessage(DATA_ICON));
						} else {
							// status false means the server answered with an error message, which
							// is shown as is.
							mDialog.showAlertDialog(mEntity.msg);
							Log.e(TAG, "data_error:" + mEntity.msg);
							// The footer is hidden only when nothing is listed, so earlier pages
							// stay usable after a failed later page.
							if (mAdapter.mListEntity == null
									|| mAdapter.mListEntity.size() == 0)
								mViewFoot.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error:" + e.toString());
				}
				break;
			case DATA_FAIL:
				mDialog.dismissProgressDlg();
				isLoading = false;
				if (mAdapter.mListEntity == null
						|| mAdapter.mListEntity.size() == 0)
					mViewFoot.setVisibility(View.GONE);
				mDialog.showAlertDialog("连接失败！请检查网络！");
				break;
			case DATA_ICON:
				mDownLoadIconThread = new DownLoadIconThread();
				mDownLoadIconThread.start();
				break;

			// Each downloaded image sends one of these, so the list redraws once per image.
			case DATA_ICON_FRESH:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private class GetDataThread extends Thread {
		/** If true, thread is interrupted, or thread is running */
		private volatile boolean mInterrupted = false;

		public GetDataThread() {
		}

		/**
		 * This only sets a flag, which run() checks before fetching and before posting. A fetch
		 * already under way still completes, but its result is dropped.
		 */
		public void interrupt() {
			mInterrupted = true;
		}

		/**
		 * The flag is checked before the fetch and again before posting, so a search started
		 * during the fetch discards this result.
		 */
		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (getData() == false) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				if (!mInterrupted) {
					myHandler.sendMessage(msg);
				}
			}
		}

		/**
		 * Returns false on a null entity or any exception, which run() turns into DATA_FAIL.
		 */
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// Writes the shared mEntity that DATA_SUCCESS later reads. After page 2 has
				// loaded, this asks for page 3 with 20 per page.
				mEntity = remote.getNewsListSearch(mContext, mKeyword,
						String.valueOf(mPage + 1), mPageNum);
				if (mEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());

			}
			return ret;
		}

	}

	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With the footer attached, the adapter count equals the footer's list position; 20
			// rows put the footer at position 20.
			int itemsLastIndex = mAdapter.getCount(); // 数据集最后一项的索引
			if (itemsLastIndex >= 0) {
				Log.e("xxxxxxxx", visibleLastIndex + "///" + itemsLastIndex);
				// A load starts only when scrolling stops with the footer visible, no load is
				// running and the server reported more pages.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex && !isLoading && mPage<mPage_total) {
					isLoading = true;
					myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
					Log.e("OnScrollListener", "yes");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Last visible position, counting the footer row.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

	private class DownLoadIconThread extends Thread {
		/** If true, thread is interrupted, or thread is running */
		private volatile boolean mInterrupted = false;

		public DownLoadIconThread() {
		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void uninterrupt() {
			mInterrupted = false;
		}

		@Override
		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext
					.getApplicationContext());

			// The item count is read once at start, so rows added later are not covered by this
			// thread.
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// The flag is checked once per item, so downloads already begun for an item
				// finish.
				if (mInterrupted) {
					break;
				}
				NewsEntity entity = (NewsEntity) mAdapter.getItem(i);		
				// Items with show "1" have up to three pictures; every other item loads only the
				// first.
				if (entity != null && entity.show.equals("1")) {
					if (entity != null
							&& StringUtils.isBlank(entity.picurl_loc)
							&& !StringUtils.isBlank(entity.picurl)) {
						// Each picture downloads only when its local path is blank and its URL is
						// not, so an image already stored is skipped.
						entity.picurl_loc = imageUtils.loadImage(entity.picurl,
								0);
						Log.e(TAG, "image load :" + entity.picurl_loc);
						Log.e(TAG, "image load url :" + entity.picurl);
						if (!StringUtils.isBlank(entity.picurl_loc)) {
							myHandler.sendMessage(myHandler
									.obtainMessage(DATA_ICON_FRESH));
						}
					}

					if (entity != null
							&& StringUtils.isBlank(entity.picurl_loc2)
							&& !StringUtils.isBlank(entity.picurl2)) {
						entity.picurl_loc2 = imageUtils.loadImage(
								entity.picurl2, 0);
						Log.e(TAG, "image load :" + entity.picurl_loc2);
						Log.e(TAG, "image load url :" + entity.picurl2);
						if (!StringUtils.isBlank(entity.picurl_loc2)) {
							myHandler.sendMessage(myHandler
									.obtainMessage(DATA_ICON_FRESH));
						}
					}

					if (entity != null
							&& StringUtils.isBlank(entity.picurl_loc3)
							&& !StringUtils.isBlank(entity.picurl3)) {
						entity.picurl_loc3 = imageUtils.loadImage(
								entity.picurl3, 0);
						Log.e(TAG, "image load :" + entity.picurl_loc3);
						Log.e(TAG, "image load url :" + entity.picurl3);
						if (!StringUtils.isBlank(entity.picurl_loc3)) {
							myHandler.sendMessage(myHandler
									.obtainMessage(DATA_ICON_FRESH));
						}
					}
				} else {
					// Same single-picture download as the first case above, for items with any
					// other show value.
					if (entity != null
							&& StringUtils.isBlank(entity.picurl_loc)
							&& !StringUtils.isBlank(entity.picurl)) {
						entity.picurl_loc = imageUtils.loadImage(entity.picurl,
								0);
						Log.e(TAG, "image load :" + entity.picurl_loc);
						Log.e(TAG, "image load url :" + entity.picurl);
						if (!StringUtils.isBlank(entity.picurl_loc)) {
							myHandler.sendMessage(myHandler
									.obtainMessage(DATA_ICON_FRESH));
						}
					}

				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nothing more reaches the finished screen: no dialog, no list update.
		if (mGetDataThread != null) {
			mGetDataThread.interrupt();
		}
		if (mDownLoadIconThread != null) {
			mDownLoadIconThread.interrupt();
		}
		// Drops queued messages so no refresh, dialog or new thread follows destruction.
		myHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Clears memory and saved preferences together, so the history stays empty on the next launch.
	 */
	private void cleanHistory() {
		historyKeys.clear();
		PreferencesUtils.setPreferencesList(mContext, "historyKeys",
				historyKeys);
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 25dp gives 37.5 + 0.5 = 38px instead of the
	 * truncated 37.
	 */
	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

}
