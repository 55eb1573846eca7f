/*
 * Robolectric tests drive the news screens against the stub server. They cover channel lists
 * loading, refreshing, paging and retrying; rows, banner and ads opening their screens; the
 * article reader's links, collect state and swipes; night mode surviving a restart; and the
 * offline download read back without a network. The tests share the `server` field, which they
 * stop and restart on the same PORT, and the static `Constants` fields, which they reset by hand.
 * The helpers at the bottom wait on `Constants.fraList` for a channel fragment and on its
 * unwrapped PlayAdapter for a row count before anything is asserted.
 */
package com.alvara.automaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.automaster.adapter.PlayAdapter;
import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.news.CommentActivity;
import com.alvara.automaster.news.DaTiActivity;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.news.ItemFragment;
import com.alvara.automaster.news.NewsInfoActivity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.utils.UserPreferences;
import com.alvara.automaster.viewimage.PictureViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** Issue 8, news jobs J4-J7, J13, J14. */
@Config(shadows = NewsListTest.UiThreadWebView.class)
public class NewsListTest extends AppTest {

	/** Android's web view, unlike Robolectric's, refuses calls off the main thread (B2). */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		/**
		 * This replaces ShadowWebView.loadUrl for every WebView these tests create, so each page
		 * load the tests read back has passed the thread check.
		 */
		@Implementation
		protected void loadUrl(String url) {
			// A load from a background thread fails the test here, instead of being recorded as if
			// the app had loaded the URL normally.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("web view called off the main thread");
			}
			super.loadUrl(url);
		}
	}

	/** J4 */
	@Test
	public void channelListLoadsRefreshesPagesAndRetries() throws Exception {
		// Channel 1 gets 21 more items: a first page of 20 and a second page of 5.
		JSONObject seed = new JSONObject(read(new File(StubServer.DEFAULT_SEED).toURI().toString()));
		// The appended items go into the seed's news array, which holds every channel's articles.
		JSONArray news = seed.getJSONArray("news");
		// aids 100 to 120 in channel "1". Channel 1 already has 4 rows, so it now has 4 + 21 = 25,
		// which is why the list later waits for 20 rows and then 25.
		for (int i = 0; i < 21; i++) {
			news.put(new JSONObject().put("aid", "" + (100 + i)).put("fid", "1").put("show", "0")
					.put("title", "快讯" + i).put("summary", "").put("posttime", "2015-05-01 08:00"));
		}
		// The seed goes to a file and is handed to restart before the main screen starts, so the
		// first fetch already sees the extra items.
		String file = seedFile(seed.toString());
		restart(file);

		BiaoNETActivity main = start(BiaoNETActivity.class);
		ItemFragment tab = tab(0);
		// Only the first page of 20 is awaited here; 25 would mean the second page loaded on its
		// own.
		final PlayAdapter rows = rows(tab, 20);
		View v = tab.getView();
		assertEquals("刹车异响的五种常见原因", text(v, R.id.header_txt_title));
		// Index 2 is the third row, which the adapter marks as an ad through ggflag.
		assertTrue("ad on row 3", rows.mListEntity.get(2).ggflag);
		// A visible footer means more pages can still load.
		assertEquals(View.VISIBLE, v.findViewById(R.id.foot_view).getVisibility());

		// Pull to refresh: the rows and the ad are fetched again (the article's view count went up
		// and the ad was renamed meanwhile).
		assertEquals("机油促销", text(rows.getView(2, null, list(tab)), R.id.news_item_txt_title_gg));
		// The seed is changed and the server restarted before the pull, so only a real refetch can
		// show the new ad name and the empty carousel.
		seed.getJSONArray("ads").getJSONObject(0).put("name", "机油换季特惠");
		seed.put("carousel", new JSONArray());
		file = seedFile(seed.toString());
		restart(file);
		// Per the comment above, reading the article raises its view count, which the refreshed
		// first row must show as "121".
		read(server.base() + "/wap/news/1.html");
		pull((PullDownView) v.findViewById(R.id.pull_down_view));
		// A count of 20 already holds before the refresh, so the views check is what proves new
		// data arrived.
		waitFor("refreshed rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 20 && "121".equals(rows.mListEntity.get(0).views);
			}
		});
		assertEquals("机油换季特惠", text(rows.getView(2, null, list(tab)), R.id.news_item_txt_title_gg));
		// The channel has no pictures now: a tap on the banner opens nothing.
		tap(v.findViewById(R.id.myviewpager));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Scrolling to the footer loads page 2, also after a try that failed.
		final ListView lv = list(tab);
		// Position 0 is the list header and rows take 1 to 20, so 21 is the footer.
		lv.setSelection(21);
		waitFor("footer on screen", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getLastVisiblePosition() == 21;
			}
		});
		// With the server stopped, the page-2 request sent by the idle scroll state fails.
		server.stop();
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the failed page 2", new Callable<Boolean>() {
			public Boolean call() {
				// The fragment logs "data_error" under tag "itemFragment" when a load fails; that
				// log is the only signal awaited here.
				for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("itemFragment")) {
					if (l.msg.equals("data_error")) {
						return true;
					}
				}
				return false;
			}
		});
		// The second idle event, with the server back on the same seed, must retry page 2 after
		// the failure.
		server = StubServer.start(PORT, file);
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(tab, 25);
		// After 25 of 25 rows the footer hides, since no more pages exist.
		assertEquals(View.GONE, v.findViewById(R.id.foot_view).getVisibility());

		// No connection and no saved list: the error view; a tap on it retries.
		server.stop();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		// Tab 3 starts loading only now, with the server down and nothing saved for it, so the
		// error layout shows.
		final ItemFragment t4 = tab(3);
		waitFor("error view", new Callable<Boolean>() {
			public Boolean call() {
				return t4.getView().findViewById(R.id.layout_list_error).getVisibility() == View.VISIBLE;
			}
		});
		// Without a seed file the default seed is used, which gives tab 3 two rows.
		server = StubServer.start(PORT);
		t4.getView().findViewById(R.id.imgv_list_error).performClick();
		rows(t4, 2);
		assertEquals(View.GONE, t4.getView().findViewById(R.id.layout_list_error).getVisibility());
	}

	/** J5 */
	@Test
	public void itemsOpenArticleAdPageAndQuiz() throws Exception {
		BiaoNETActivity main = start(BiaoNETActivity.class);
		ItemFragment tab = tab(0);
		PlayAdapter rows = rows(tab, 4);
		ListView list = list(tab);
		// Earlier starts are cleared so nextStarted returns the row click's activity.
		drain();
		// Position 1 is the first row after the header; it opens article "1".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent i = nextStarted();
		assertEquals(NewsInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("news_info"));

		// The banner: picture 1 is article 1, picture 2 an ad.
		MyViewPager banner = (MyViewPager) tab.getView().findViewById(R.id.myviewpager);
		tap(banner);
		assertEquals("1", nextStarted().getStringExtra("news_info"));
		// Moving one page on the banner shows picture 2, the ad.
		banner.setCurrentItem(banner.getCurrentItem() + 1);
		tap(banner);
		i = nextStarted();
		assertEquals(GuangGaoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("春季保养套餐", i.getStringExtra("gg_name"));
		assertEquals(host() + "/ad/2.html", i.getStringExtra("gg_url"));

		// The ad shown in row 3 opens its page, which loads the ad's address.
		rows.getView(2, null, list).findViewById(R.id.news_item_imgv_gg).performClick();
		i = nextStarted();
		assertEquals("机油促销", i.getStringExtra("gg_name"));
		GuangGaoActivity ad = start(GuangGaoActivity.class, i);
		// The URL is read back through the thread-checking shadow, so the ad page loaded on the
		// main thread.
		assertEquals(host() + "/ad/1.html", shadowOf((WebView) ad.findViewById(R.id.gg_webview)).getLastLoadedUrl());

		// A quiz item needs a login.
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		ItemFragment quiz = tab(3);
		assertEquals("1", rows(quiz, 2).mListEntity.get(1).is_questions);
		drain();
		// Position 2 is the second row, whose is_questions is "1"; a null view is enough for the
		// click.
		list(quiz).performItemClick(null, 2, 2);
		assertEquals("您还未登录，请登陆后再试！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		login(USER, PASS);
		// The same click after login starts the quiz instead of showing the toast.
		list(quiz).performItemClick(null, 2, 2);
		assertEquals(DaTiActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** J6 */
	@Test
	public void articleReadsOnlineSwipesAndFollowsLinks() throws Exception {
		login(USER, PASS);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsInfoActivity.class).putExtra("news_info", "1");
		start(NewsInfoActivity.class, open).findViewById(R.id.news_info_layout_collect).performClick();
		waitToast("收藏成功");

		// A new reader takes the collect state from get_news.
		final NewsInfoActivity a = start(NewsInfoActivity.class, open);
		// The second reader starts unselected and must take the selected state from the server.
		waitFor("collect state", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.news_info_imgv_collect).isSelected();
			}
		});
		MyWebView web = (MyWebView) a.findViewById(R.id.news_info_view_webview);
		assertEquals(Constants.URL_BASE + "/wap/news/1.html", shadowOf(web).getLastLoadedUrl());

		// The page's links, as the web view hands them to the app.
		String page = read(shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		List<Intent> opened = new ArrayList<Intent>();
		// Each href must be handled by the app (true) and start exactly one activity, so opened
		// keeps the links' order; index 0 is not checked.
		for (String href : hrefs(page)) {
			assertTrue(client.shouldOverrideUrlLoading(web, href));
			opened.add(nextStarted());
		}
		Intent img = opened.get(1);
		assertEquals(PictureViewActivity.class.getName(), img.getComponent().getClassName());
		assertEquals("1", img.getStringExtra("view_tpye"));
		WaterfallEntity set = (WaterfallEntity) img.getSerializableExtra("view_image");
		assertEquals(host() + "/img/news1_2.png", set.imagesArray.get(1).image);
		Intent ad = opened.get(2);
		assertEquals(GuangGaoActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(host() + "/ad/1.html", ad.getStringExtra("gg_url"));
		assertEquals("1", ad.getStringExtra("gg_id"));
		Intent comments = opened.get(3);
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("comment_aid"));

		// Swipe left: the comments; swipe right: back.
		later(100);
		// Direction -1 moves the finger right to left, which opens comments without finishing the
		// reader.
		swipe(web, -1);
		assertEquals("1", nextStarted().getStringExtra("comment_aid"));
		assertFalse(a.isFinishing());
		swipe(web, 1);
		assertTrue(a.isFinishing());
	}

	/** J13 */
	@Test
	public void nightModeRepaintsAndIsKept() throws Exception {
		BiaoNETActivity main = start(BiaoNETActivity.class);
		rows(tab(0), 4);
		int night = main.getResources().getColor(R.color.newsbgnight);
		main.mRFrag.getView().findViewById(R.id.right_layout_night).performClick();
		assertEquals("日间", text(main.mRFrag.getView(), R.id.right_txt_night));
		assertEquals(night, color(main.findViewById(R.id.main_list)));
		assertEquals(main.getResources().getColor(R.color.tabbarbgnight), color(main.findViewById(R.id.indicator)));
		// The list inside the tab is repainted too, not only the main screen's views.
		assertEquals(night, color(list(tab(0))));

		// An article loaded now tells its page the night mode.
		NewsInfoActivity a = start(NewsInfoActivity.class, new Intent(main, NewsInfoActivity.class).putExtra("news_info", "1"));
		final MyWebView web = (MyWebView) a.findViewById(R.id.news_info_view_webview);
		final String page = Constants.URL_BASE + "/wap/news/1.html";
		waitFor("the article", new Callable<Boolean>() {
			public Boolean call() {
				return page.equals(shadowOf(web).getLastLoadedUrl());
			}
		});
		// Robolectric runs no page, so the finish is signalled by hand; the app answers with
		// setting(1, text size), where 1 is night mode.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		assertEquals("javascript:setting(1, " + Constants.defaultNightEntity.textsize + ")", shadowOf(web).getLastLoadedUrl());
		destroy(a);

		// A new process and main screen keep the choice.
		destroy(main);
		// Clearing these statics and rerunning Application.onCreate stands for a new process, so
		// the choice must come from saved preferences.
		Constants.defaultNightEntity = null;
		Constants.titleListEntity = null;
		Constants.fraList.clear();
		RuntimeEnvironment.getApplication().onCreate();
		main = start(BiaoNETActivity.class);
		assertEquals("日间", text(main.mRFrag.getView(), R.id.right_txt_night));
		assertEquals(night, color(main.findViewById(R.id.main_list)));
		main.mRFrag.getView().findViewById(R.id.right_layout_night).performClick();
		assertEquals("夜间", text(main.mRFrag.getView(), R.id.right_txt_night));
		// Switching back to day gives the list a white background again.
		assertEquals(main.getResources().getColor(R.color.white), color(main.findViewById(R.id.main_list)));
	}

	/** J14, J7 */
	@Test
	public void offlineDownloadThenReadOffline() throws Exception {
		final BiaoNETActivity main = start(BiaoNETActivity.class);
		final ItemFragment first = tab(0);
		View right = main.mRFrag.getView();
		server.stop();
		right.findViewById(R.id.right_layout_lixian).performClick();
		// With the server down, the offline download fails at once with a toast.
		waitToast("离线失败!");

		server = StubServer.start(PORT);
		right.findViewById(R.id.right_layout_lixian).performClick();
		assertEquals("离线开始!", ShadowToast.getTextOfLatestToast());
		MyWebView web = (MyWebView) right.findViewById(R.id.right_webview);
		View bar = right.findViewById(R.id.right_imgv_jindu);
		String done = null;
		int pages = 0, width = 0;
		long end = System.currentTimeMillis() + 30000;
		while (!"离线完成!".equals(ShadowToast.getTextOfLatestToast())) {
			// Idling the main looper on each pass runs the app's posted work while the download
			// proceeds on other threads.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowWebView.LoadDataWithBaseURL d = shadowOf(web).getLastLoadDataWithBaseURL();
			String url = d == null ? null : d.baseUrl;
			// Each new base URL from loadDataWithBaseURL is one cached page; comparing with done
			// counts each page once.
			if (url != null && !url.equals(done)) {
				// The web engine finishes the cached page, shown under the article's address, not
				// as a file:// page whose scripts could read local files; the bar grows.
				done = url;
				assertFalse(web.getSettings().getAllowFileAccess());
				// The finish is signalled by hand so the app moves on, and the progress bar must
				// grow strictly with every page.
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
				assertTrue(bar.getLayoutParams().width > width);
				width = bar.getLayoutParams().width;
				pages++;
			}
			assertTrue("offline download timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertEquals(11, pages);
		// The download also saved channel 1's list of 4 items in preferences.
		assertEquals(4, UserPreferences.loadNewsPref(main, "1").list.size());
		assertTrue(read(new File(Constants.IMAGE_CACHE_PATH, "9.html").toURI().toString()).contains("刹车油为什么要定期更换"));

		// Offline: the reader shows the cached article, and the main screen the saved lists.
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsInfoActivity a = start(NewsInfoActivity.class,
				new Intent(main, NewsInfoActivity.class).putExtra("news_info", "9"));
		final MyWebView page = (MyWebView) a.findViewById(R.id.news_info_view_webview);
		waitFor("cached article", new Callable<Boolean>() {
			public Boolean call() {
				ShadowWebView.LoadDataWithBaseURL d = shadowOf(page).getLastLoadDataWithBaseURL();
				// The cached page is shown under its online address, and its text must be the
				// saved article's.
				return d != null && d.baseUrl.equals(Constants.URL_BASE + "/wap/news/9.html") && d.data.contains("刹车油为什么要定期更换");
			}
		});
		destroy(main);
		start(BiaoNETActivity.class);
		waitFor("new tab", new Callable<Boolean>() {
			public Boolean call() {
				// The new main screen must build a new fragment for slot 0; its 4 rows then come
				// from the saved list, since the server is stopped.
				return Constants.fraList.get(0) != first;
			}
		});
		rows(tab(0), 4);
	}

	// ------------------------------------------------------------------ helpers

	/** The channel fragment at index i, once the main screen has created it. */
	static ItemFragment tab(final int i) throws Exception {
		// A fragment can be in fraList before its view exists, so both are awaited.
		waitFor("tab " + i, new Callable<Boolean>() {
			public Boolean call() {
				return Constants.fraList.size() > i && Constants.fraList.get(i) != null
						&& Constants.fraList.get(i).getView() != null;
			}
		});
		return Constants.fraList.get(i);
	}

	/** The channel's rows, once there are n of them. */
	static PlayAdapter rows(ItemFragment f, final int n) throws Exception {
		// Header and footer make the list's adapter a HeaderViewListAdapter; the wrapped
		// PlayAdapter counts only rows.
		final PlayAdapter a = (PlayAdapter) ((HeaderViewListAdapter) list(f).getAdapter()).getWrappedAdapter();
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The count must equal n exactly, so loading past n leaves the wait unmet.
				return a.getCount() == n;
			}
		});
		return a;
	}

	static ListView list(ItemFragment f) {
		return ((PullDownView) f.getView().findViewById(R.id.pull_down_view)).getListView();
	}

	static String host() {
		return "http://127.0.0.1:" + PORT;
	}

	/** Forgets the activities started so far. */
	static void drain() {
		// Each call pops one started intent; the loop ends when none is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	static List<String> hrefs(String page) {
		List<String> l = new ArrayList<String>();
		// Only double-quoted href values are captured.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		while (m.find()) {
			l.add(m.group(1));
		}
		return l;
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, read as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	/** A swipe to the right (dir 1) or left (dir -1); Robolectric's web view has no size, so its parent's width. */
	static void swipe(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		// For a parent 1000 px wide and dir -1: from = 500 + 400 = 900 and to = 500 - 400 = 100, a
		// leftward swipe over 80% of the width.
		float w = ((View) v.getParent()).getWidth(), from = w / 2 - dir * w * 0.4f, to = w / 2 + dir * w * 0.4f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		// A move halfway between gives the gesture handling motion before the finger lifts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
	}

	static int color(View v) {
		// The background must be a ColorDrawable; any other drawable throws ClassCastException
		// here.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger drags down from the top of the list and lets go. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// At x 100 the finger goes from y 10 to 40 and then to 300 before lifting there, a 290 px
		// drag over 150 ms.
		int[] ys = { 10, 40, 300, 300 };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0));
		}
	}
}
