/*
 * Robolectric tests of the photo viewer. They cover reaching a photo set from an article link and
 * from the favourites list, swiping, zooming and hiding the bars, collecting, commenting and
 * replying, viewing with no pictures to be had, leaving during a request, and sharing and saving.
 * Pictures arrive while the tests run the main looper by hand: settle moves the fake clock on in 2
 * ms steps and runs queued tasks, and swipe and tap feed made-up touch events to the Gallery. The
 * static picture list in Constants is cleared before each test. favourite() keeps the favourites
 * screen it opened in a field, so a test can check the list the viewer updates.
 */
package com.alvara.automaster.viewimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.WaterfallPictEntity;
import com.alvara.automaster.news.NewsInfoActivity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.sheying.PicCommentActivity;
import com.alvara.automaster.user.UserCollectActivity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.RemoteUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends AppTest {

	/**
	 * Constants.mWaterBitmapLists is static and outlives each test, so clearing it keeps pictures
	 * held from an earlier test from showing at once.
	 */
	@Before
	public void clearPictureCache() {
		Constants.mWaterBitmapLists.clear();
	}

	/**
	 * Article 2's page holds three picture links. The second is handed to the WebViewClient, which
	 * starts PictureViewActivity with view_tpye "1" on picture 2 of 3, so a swipe reaches 3/3. The
	 * favourite opens on 1/3.
	 */
	@Test
	public void photoSetsFromArticleAndFavourites() throws Exception {
		// an article's image link (the second of three pictures)
		NewsInfoActivity news = start(NewsInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsInfoActivity.class).putExtra("news_info", "2"));
		WebView web = (WebView) news.findViewById(R.id.news_info_view_webview);
		// The page HTML is fetched again with read and its picture links found by pattern;
		// group(1) is the address inside href.
		Matcher link = Pattern.compile("href=\"(http://img[^\"]*)\"").matcher(read(shadowOf(web).getLastLoadedUrl()));
		// Each find moves on by one match, so after both succeed the match is the second link.
		assertTrue(link.find() && link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		Intent i = nextStarted();
		assertEquals("1", i.getStringExtra("view_tpye"));
		PictureViewActivity pv = start(PictureViewActivity.class, i);
		gestures(pv, "2/3", "3/3");

		// a favourite photo
		pv = openFavourite();
		assertEquals("铝合金轮毂17寸", text(pv, R.id.pic_txt_name));
		assertEquals("作者：汽修商城", text(pv, R.id.pic_txt_author));
		gestures(pv, "1/3", "2/3");
	}

	/**
	 * favourite() has collected photo 40, so the icon starts selected and the first click removes
	 * it. Each change is checked three ways: on the icon, on is_collect in the favourites list the
	 * viewer came from, and on the server's collect list. With the user and session cleared, a
	 * click only shows the login toast and leaves the icon as it was.
	 */
	@Test
	public void collectAndUncollectPhoto() throws Exception {
		PictureViewActivity pv = openFavourite();
		View icon = pv.findViewById(R.id.pic_imgv_collect);
		assertTrue(icon.isSelected());
		pv.findViewById(R.id.pic_layout_collect).performClick();
		waitToast("已取消收藏");
		assertFalse(icon.isSelected());
		assertEquals("0", favourites.mPicAdapter.mListEntity.get(0).is_collect);
		assertFalse(read(Constants.URL_GET_PIC_COLLECT).contains("\"tid\":\"40\""));

		pv.findViewById(R.id.pic_layout_collect).performClick();
		waitToast("收藏成功");
		assertTrue(icon.isSelected());
		assertEquals("1", favourites.mPicAdapter.mListEntity.get(0).is_collect);
		assertTrue(read(Constants.URL_GET_PIC_COLLECT).contains("\"tid\":\"40\""));

		// after logging out
		Constants.userEntity = null;
		Constants.PHP_SESSION = null;
		pv.findViewById(R.id.pic_layout_collect).performClick();
		assertEquals("登陆以后才能收藏！", ShadowToast.getTextOfLatestToast());
		assertTrue(icon.isSelected());
	}

	@Test
	public void commentAndReplyOnPhoto() throws Exception {
		login(USER, PASS);
		PicCommentActivity act = start(PicCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PicCommentActivity.class).putExtra("pic_comment_tid", "41"));
		WebView web = (WebView) act.findViewById(R.id.comment_view_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(Constants.URL_BASE + "/wap/sychn_comments?tid=41", url);
		assertTrue(read(url).contains("全合成机油4L"));

		act.findViewById(R.id.comment_layout_comment).performClick();
		((EditText) act.findViewById(R.id.comment_edt_comment)).setText("用了两年很好");
		act.findViewById(R.id.comment_btn_fasong).performClick();
		waitToast("评论成功!");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		Matcher reply = Pattern.compile("href=\"(http://reply/\\?\\d+/)\"").matcher(read(url));
		assertTrue(reply.find());

		// the page's reply link sets the target; the reply is stored under that comment
		ShadowToast.reset();
		// Handing the reply link to the WebViewClient opens the input again with that comment as
		// the target.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reply.group(1));
		assertEquals(View.VISIBLE, act.findViewById(R.id.comment_layout_showedt).getVisibility());
		((EditText) act.findViewById(R.id.comment_edt_comment)).setText("同问型号");
		act.findViewById(R.id.comment_btn_fasong).performClick();
		waitToast("评论成功!");
		String html = read(url);
		// The stored reply follows a quote of the first comment, its author and text, on the
		// comment page.
		assertTrue(html.contains("回复 老王：用了两年很好</div><p>同问型号"));
	}

	/** Pictures not had yet (no connection, nothing cached): each slot shows a progress view of its own, and a swipe moves on by one. */
	@Test
	public void photoSetWithPicturesMissing() throws Exception {
		Intent i = favourite();
		// The intent is built while the server is still up, because favourite() logs in and asks
		// the server. Only then is the server stopped.
		server.stop();
		// With the cache folder deleted too, no picture can come from disk either.
		FileUtils.deleteDir(new File(Constants.IMAGE_CACHE_PATH));
		PictureViewActivity pv = start(PictureViewActivity.class, i);
		Gallery g = (Gallery) pv.findViewById(R.id.pic_gallery);
		// Lets 500 ms of clock and the tasks posted at start pass before the first swipe.
		settle(500);
		swipe(g);
		assertEquals("2/3", text(pv, R.id.pic_txt_index));
		swipe(g);
		assertEquals("3/3", text(pv, R.id.pic_txt_index));
		destroy(pv);
	}

	/** 收藏, and the screen left before the reply comes: the reply is let go. */
	@Test
	public void collectThenLeave() throws Exception {
		PictureViewActivity pv = openFavourite();
		// Photo 40 is collected, so this click uncollects it.
		pv.findViewById(R.id.pic_layout_collect).performClick();
		// idle runs what the click posted to the main thread, so the request gets under way.
		shadowOf(Looper.getMainLooper()).idle();
		// Polls the server's collect list every 20 ms, for up to 15 s of real time, until tid 40
		// is gone. This way the screen is destroyed only after the server has taken the request.
		long end = System.currentTimeMillis() + 15000;
		while (read(Constants.URL_GET_PIC_COLLECT).contains("\"tid\":\"40\"") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The viewer is destroyed once the server has the change, while its reply may still be on
		// its way.
		destroy(pv);
		settle("PictureViewFra1$GetCollectThread");
		// The server stays uncollected with the screen gone.
		assertFalse(read(Constants.URL_GET_PIC_COLLECT).contains("\"tid\":\"40\""));
	}

	@Test
	public void shareAndSavePhoto() throws Exception {
		PictureViewActivity pv = openFavourite();
		// The log is cleared so the complete line can only come from this share click.
		ShadowLog.clear();
		pv.findViewById(R.id.pic_layout_fenxiang).performClick();
		later(10);
		assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("complete")));

		File dir = new File(Constants.IMAGE_UPLOAD_PATH);
		dir.mkdirs();
		// The listing before the click lets the test find the one new file, whose fourteen-digit
		// name is not known in advance.
		List<String> before = Arrays.asList(dir.list());
		pv.findViewById(R.id.pic_layout_upload).performClick();
		assertEquals("图片已保存至" + Constants.IMAGE_UPLOAD_PATH + "/ 文件夹", ShadowToast.getTextOfLatestToast());
		List<String> saved = new ArrayList<String>(Arrays.asList(dir.list()));
		saved.removeAll(before);
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).matches("\\d{14}\\.jpg") && new File(dir, saved.get(0)).length() > 0);

		// with the cached picture gone nothing is saved
		ShadowToast.reset();
		new File(dir, saved.get(0)).delete();
		Constants.mWaterBitmapLists.clear();
		pv.findViewById(R.id.pic_layout_upload).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(before.size(), dir.list().length);
	}

	/**
	 * Set by favourite(). The collect test reads its picture adapter to see the viewer's change
	 * reach the list it was opened from.
	 */
	private UserCollectActivity favourites;

	/** Logged in with photo 40 collected: 收藏 → 图片 → the photo, with its pictures shown. */
	private PictureViewActivity openFavourite() throws Exception {
		PictureViewActivity pv = start(PictureViewActivity.class, favourite());
		// Returns only once the first picture is downloaded and shown as 1/3.
		shown(pv, (Gallery) pv.findViewById(R.id.pic_gallery), "1/3");
		return pv;
	}

	/** The viewer that 收藏 → 图片 → the photo asks for. */
	private Intent favourite() throws Exception {
		// Logs in only when no user is set, then collects photo 40 on the server so the picture
		// favourites list it.
		if (Constants.userEntity == null) {
			login(USER, PASS);
		}
		new RemoteUtils().doCollectPic(RuntimeEnvironment.getApplication(), "40");
		favourites = start(UserCollectActivity.class);
		favourites.findViewById(R.id.collect_middle).performClick();
		final ListView list = ((PullDownView) favourites.findViewById(R.id.user_collect_pull_down_view_pic)).getListView();
		// getCount includes footer views, so they are taken off; the wait ends when photo 40 is
		// the single entry.
		waitFor("favourite photos", () -> list.getCount() - list.getFooterViewsCount() == 1);
		// Clicking row 0 starts the viewer, and its intent is returned unopened with view_tpye
		// "0".
		list.performItemClick(null, 0, 0);
		Intent i = nextStarted();
		assertEquals("0", i.getStringExtra("view_tpye"));
		return i;
	}

	/** Pictures shown; a swipe moves on (index from → to); double tap zooms and back; single tap hides and shows the bars. */
	private static void gestures(PictureViewActivity pv, String from, String to) throws Exception {
		final Gallery g = (Gallery) pv.findViewById(R.id.pic_gallery);
		// Each finished download rebuilds the gallery's views: let them all finish first.
		waitFor("all pictures", () -> {
			settle(50);
			for (WaterfallPictEntity p : pv.mEntity.imagesArray) {
				if (p.image_Loc == null || p.image_Loc.isEmpty()) {
					return false;
				}
			}
			return true;
		});
		shown(pv, g, from);
		swipe(g);
		shown(pv, g, to);

		// The view is taken before the taps, so the scale is read from the same view that was
		// tapped.
		MyImageView img = (MyImageView) g.getSelectedView();
		// Two taps 100 ms apart zoom to getMaxZoom, and two more return to getMiniZoom, each
		// checked to within 0.01.
		tap(g, 2);
		assertEquals(img.getMaxZoom(), img.getScale(), 0.01f);
		// Runs what the taps posted and moves the clock on before the next gesture.
		settle(500);
		tap(g, 2);
		assertEquals(img.getMiniZoom(), img.getScale(), 0.01f);
		settle(500);
		View bar = pv.findViewById(R.id.pic_layout_up);
		// A single tap hides the top bar (GONE), and the next shows it again.
		tap(g, 1);
		settle(500);
		assertEquals(View.GONE, bar.getVisibility());
		tap(g, 1);
		settle(500);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** A swipe to the left across the gallery, and its fling to the next picture. */
	private static void swipe(Gallery g) {
		// Starts at 80% of the width at mid height and moves left 15% every 10 ms. On a 480-pixel
		// gallery x goes 384, 312, 240, 168, 96, lifting at 96 after 50 ms. That speed makes a
		// fling, which settle(1000) lets run to its end.
		float w = g.getWidth(), h = g.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, h, 0));
		for (int k = 1; k <= 4; k++) {
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, w * (0.8f - 0.15f * k), h, 0));
		}
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * 0.2f, h, 0));
		settle(1000);
	}

	/** Waits until the selected picture is downloaded and shown, with the index label. */
	private static void shown(PictureViewActivity pv, Gallery g, String index) throws Exception {
		// settle(50) inside the poll lets posted work and the clock move while waiting. The
		// selected view must be a MyImageView with a drawable, since a slot without its picture
		// holds a progress view.
		waitFor("picture " + index, () -> {
			settle(50);
			return index.equals(text(pv, R.id.pic_txt_index)) && g.getSelectedView() instanceof MyImageView
					&& ((MyImageView) g.getSelectedView()).getDrawable() != null;
		});
	}

	/**
	 * Lets ms pass on the main looper a task at a time with the clock moving on: a Gallery fling
	 * re-posts itself at once until its clock-timed scroll ends, so a plain idle() never returns
	 * while one runs.
	 */
	private static void settle(long ms) {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// Runs ms / 2 steps. settle(500) gives 250 steps of 2 ms, 500 ms in all, with at most 20
		// tasks per step and so 5000 at most. An odd ms loses its last millisecond, so settle(5)
		// moves 4 ms. The cap of 20 keeps a re-posting fling from holding one step forever.
		for (int k = 0; k < ms / 2; k++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(2));
			for (int n = 0; n < 20 && !l.isIdle(); n++) {
				l.runOneTask();
			}
		}
	}

	/** One or two quick taps in the middle of v. */
	private static void tap(View v, int times) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Taps start 100 ms apart, each held for 20 ms, at the centre of v's current size.
		for (int k = 0; k < times; k++) {
			long d = t + 100 * k;
			v.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(d, d + 20, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	private static String text(PictureViewActivity pv, int id) {
		return ((TextView) pv.findViewById(id)).getText().toString();
	}
}
