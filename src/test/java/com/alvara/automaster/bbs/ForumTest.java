/*
 * Drives the forum screens under Robolectric against the server the AppTest helpers reach. The
 * paths covered are board list to sub-board to thread list; paging, refresh and sorting of
 * threads; the thread page's WebView with its page counter and reply; and posting threads with and
 * without a picture. Each test seeds data through server endpoints first, then starts a screen and
 * plays taps, drags and WebView callbacks. It checks the resulting rows, started intents, toasts
 * and alerts. The postRequest field is written by openPost and read when a post's result is handed
 * back to the thread list, so openPost must run before each of those receiveResult calls.
 */
package com.alvara.automaster.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.BbsEntity;
import com.alvara.automaster.entity.BbsThreadEntity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.utils.RemoteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends AppTest {

	/** J41, from the forum's own launcher entry in a fresh process, where no screen has measured the width. */
	@Test
	public void boardsShowSubBoardsAndOpenThreads() throws Exception {
		// A zero width models a process where no screen has measured the display. The panel offset
		// checked below comes from display metrics, so the home screen must cope without a
		// measured width.
		Constants.width = 0;
		Application app = RuntimeEnvironment.getApplication();
		// The launcher query is limited to this package. The loop below checks that
		// BbsHomeActivity is among the activities it resolves.
		Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		boolean listed = false;
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(entry, 0)) {
			// With |=, listed stays true once any resolved entry matches, whatever order the
			// entries come in.
			listed |= r.activityInfo.name.equals(BbsHomeActivity.class.getName());
		}
		assertTrue(listed);
		// The same launcher intent, now aimed at the class, starts the screen the way the launcher
		// entry would.
		BbsHomeActivity home = start(BbsHomeActivity.class, entry.setClassName(app, BbsHomeActivity.class.getName()));
		final ListView forums = (ListView) home.findViewById(R.id.bbs_listview_1);
		ListView subs = (ListView) home.findViewById(R.id.bbs_listview_2);
		waitFor("forums", () -> forums.getCount() == 2);
		assertEquals("技术交流", ((BbsEntity) forums.getItemAtPosition(0)).name);
		assertEquals("行业天地", ((BbsEntity) forums.getItemAtPosition(1)).name);

		// The sub-board panel slides in to a quarter of the screen width, leaving the sections in view.
		forums.performItemClick(null, 1, 1);
		View panel = home.findViewById(R.id.bbs_layout_container);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Lets the 400 ms slide run out before its end position is read.
		later(400);
		// Integer division of a negative scroll offset: on a 480-pixel-wide display this expects
		// -120, which moves the panel's content a quarter width to the right.
		assertEquals(-home.getResources().getDisplayMetrics().widthPixels / 4, panel.getScrollX());
		// The second section holds a single sub-board, and its tap must carry fid "5" to the
		// thread list.
		assertEquals(1, subs.getCount());
		subs.performItemClick(null, 0, 0);
		Intent i = nextStarted();
		assertEquals(BbsThreadActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("bbs_thread_fid"));
	}

	@Test
	public void threadsArePagedRefreshedAndSorted() throws Exception {
		// Logs in so the twenty seeded threads are posted with the session.
		login(USER, PASS);
		// Twenty new threads fill page 1 exactly, newest first, so t20 heads it and the forum's
		// older threads move to page 2.
		for (int i = 1; i <= 20; i++) {
			post("2", "t" + i);
		}
		BbsThreadActivity act = start(BbsThreadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsThreadActivity.class).putExtra("bbs_thread_fid", "2"));
		PullDownView pull = (PullDownView) act.findViewById(R.id.bbs_thread_pull_down_view);
		final ListView list = pull.getListView();
		// Counting rows without the footer, 20 means one full page.
		waitFor("page 1", () -> threads(list) == 20);
		assertEquals("t20", subject(list, 0));
		// a tap on the footer row (正在加载更多…) opens nothing
		list.performItemClick(null, 20, 20);
		// Position 20 is the footer, because rows 0 to 19 are the threads.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a drag up at the end of the list loads page 2
		later(100);
		// A drag from y 300 up to 100 moves the finger upward while the list is at its end.
		drag(pull, 300, 100);
		// 22 is the first page's 20 plus the two threads forum 2 holds before seeding, which is
		// the count aLaterSortReplacesAnEarlierFetch starts from.
		waitFor("page 2", () -> threads(list) == 22);
		assertEquals("冷车启动困难求助", subject(list, 20));

		// a pull from the top reloads page 1 from the server
		post("2", "fresh");
		// Scrolls to the top so the downward drag that follows counts as a pull from the top.
		list.setSelection(0);
		later(100);
		// A drag from y 20 down to 400.
		drag(pull, 20, 400);
		// Twenty rows again means the refresh replaced the list rather than appending to it, and
		// the newly posted thread is first.
		waitFor("refresh", () -> threads(list) == 20 && "fresh".equals(subject(list, 0)));

		// the sort popup: 精华帖子 asks the server for digest threads first
		act.findViewById(R.id.top_view_title).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.bbs_thread_layout_pop).getVisibility());
		act.findViewById(R.id.bbs_thread_txt_title3).performClick();
		// Asking for digest threads first puts a seeded digest thread, not the newest post, at the
		// top.
		waitFor("sorted", () -> threads(list) == 20 && "点火线圈快速判断方法".equals(subject(list, 0)));
		// The trailing space is part of the title text the sort sets.
		assertEquals("精华帖子 ", ((TextView) act.findViewById(R.id.top_view_title)).getText().toString());

		// Row 0 is the digest thread, whose tid the started intent must carry along with the forum
		// id.
		list.performItemClick(null, 0, 0);
		Intent i = nextStarted();
		assertEquals(BbsContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("bbs_content_tid"));
		assertEquals("2", i.getStringExtra("bbs_content_fid"));
	}

	/** A second sort chosen before the first one's fetch has answered: only the newest fetch's rows are listed. */
	@Test
	public void aLaterSortReplacesAnEarlierFetch() throws Exception {
		// No login is needed. Forum 2 starts with its two threads.
		BbsThreadActivity act = start(BbsThreadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsThreadActivity.class).putExtra("bbs_thread_fid", "2"));
		final ListView list = ((PullDownView) act.findViewById(R.id.bbs_thread_pull_down_view)).getListView();
		waitFor("threads", () -> threads(list) == 2);
		// The digest sort is chosen first and title1 second, both before either fetch can answer.
		for (int sort : new int[] { R.id.bbs_thread_txt_title3, R.id.bbs_thread_txt_title1 }) {
			act.findViewById(R.id.top_view_title).performClick();
			act.findViewById(sort).performClick();
		}
		// The list is read only after the fetch threads have settled. A first row of 冷车启动困难求助,
		// rather than the digest thread, shows the later title1 sort won.
		settle("BbsThreadActivity$GetDataThread");
		assertEquals(2, threads(list));
		assertEquals("冷车启动困难求助", subject(list, 0));
		destroy(act);
	}

	@Test
	public void threadPagesAndReply() throws Exception {
		// Logs in so the eight replies below are stored.
		login(USER, PASS);
		// Eight replies push the thread past one page: page 1 ends at floor 10 and page 2 starts
		// at floor 11.
		for (int i = 1; i <= 8; i++) {
			new RemoteUtils().setBbsComment(RuntimeEnvironment.getApplication(), "2", "1", "r" + i);
		}
		BbsContentActivity act = start(BbsContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsContentActivity.class)
						.putExtra("bbs_content_fid", "2").putExtra("bbs_content_tid", "1"));
		WebView web = (WebView) act.findViewById(R.id.bbs_content_view_webview);
		TextView page = (TextView) act.findViewById(R.id.bbs_content_txt_page);
		String url = shadowOf(web).getLastLoadedUrl();
		// The first load adds views=1, and later page loads use page= instead.
		assertEquals(Constants.URL_BASE + "/wap/bbs/1.html?views=1", url);
		// no paging before the page has loaded
		act.findViewById(R.id.bbs_content_txt_down).performClick();
		// The page count is unknown until the page reports it, so 下一页 must not load anything yet.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// After this, the activity has seen the page finish and received its total page count.
		String html = load(web, url);
		assertTrue(html.contains("冷车启动困难求助") && html.contains("10# 老王"));
		// Current page over total pages.
		assertEquals("1/2", page.getText().toString());
		act.findViewById(R.id.bbs_content_txt_down).performClick();
		assertEquals("2/2", page.getText().toString());
		html = load(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(html.contains("11# 老王") && !html.contains("10# "));
		act.findViewById(R.id.bbs_content_txt_up).performClick();
		// Going back up loads the page=1 form, not the first load's views=1 URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/wap/bbs/1.html?page=1"));
		load(web, shadowOf(web).getLastLoadedUrl());

		// the page's reply link opens the input; the reply is stored and the page reloads
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://bbsrep/");
		assertEquals(View.VISIBLE, act.findViewById(R.id.bbs_content_layout_showedt).getVisibility());
		((EditText) act.findViewById(R.id.bbs_content_edt_comment)).setText("换个火花塞试试");
		act.findViewById(R.id.bbs_content_btn_fasong).performClick();
		waitToast("评论成功!");
		assertEquals(View.GONE, act.findViewById(R.id.bbs_content_layout_showedt).getVisibility());
		// The WebView stays hidden while the reload runs. Playing the load below makes it visible
		// again.
		assertEquals(View.GONE, web.getVisibility());
		load(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// The new reply lands as floor 12, on page 2.
		act.findViewById(R.id.bbs_content_txt_down).performClick();
		html = load(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(html.contains("12# 老王") && html.contains("换个火花塞试试"));
	}

	@Test
	public void postThreadWithAndWithoutPhoto() throws Exception {
		login(USER, PASS);
		BbsThreadActivity threads = start(BbsThreadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsThreadActivity.class).putExtra("bbs_thread_fid", "3"));
		final ListView list = ((PullDownView) threads.findViewById(R.id.bbs_thread_pull_down_view)).getListView();
		waitFor("threads", () -> threads(list) == 1);

		// Records postRequest, so the result can later be handed to the thread list.
		BbsPostActivity post = openPost(threads);
		// The top bar's right-hand text submits the post. With an empty title it only alerts.
		post.findViewById(R.id.top_view_txt_right).performClick();
		assertEquals("标题不能为空！", alert());
		type(post, R.id.bbs_post_edt_title, "刹车异响");
		post.findViewById(R.id.top_view_txt_right).performClick();
		assertEquals("内容不能为空！", alert());
		type(post, R.id.bbs_post_edt_text, "新换的刹车片有异响");
		post.findViewById(R.id.top_view_txt_right).performClick();
		waitToast("提交成功！!");
		Intent open = nextStarted();
		assertEquals(BbsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("bbs_content_fid"));
		// The post screen finishes with RESULT_OK. The test passes that result to the thread list
		// by hand, and the list then reloads.
		assertTrue(post.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		shadowOf(threads).receiveResult(postRequest, Activity.RESULT_OK, null);
		// Forum 3 had one thread, so a reload shows two with the new one first.
		waitFor("reload", () -> threads(list) == 2 && "刹车异响".equals(subject(list, 0)));
		assertEquals(open.getStringExtra("bbs_content_tid"), ((BbsThreadEntity) list.getItemAtPosition(0)).tid);
		// "0" marks a thread posted without a picture.
		assertEquals("0", ((BbsThreadEntity) list.getItemAtPosition(0)).attachment);

		// with a photo from the album
		post = openPost(threads);
		type(post, R.id.bbs_post_edt_title, "轮毂变形");
		type(post, R.id.bbs_post_edt_text, "看图");
		// The album choice asks for a pick with request code 204.
		ShadowActivity.IntentForResult pick = choose(post, R.id.pop_txt_album);
		assertEquals(204, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real 40 by 30 PNG is written into the cache directory, so the album result points at a
		// readable image.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(((ImageView) post.findViewById(R.id.bbs_post_imgv_pict)).getDrawable() != null);
		// Clears the earlier success toast so the wait below can match only the second post's
		// toast.
		ShadowToast.reset();
		post.findViewById(R.id.top_view_txt_right).performClick();
		waitToast("提交成功！!");
		String tid = nextStarted().getStringExtra("bbs_content_tid");
		shadowOf(threads).receiveResult(postRequest, Activity.RESULT_OK, null);
		waitFor("reload", () -> threads(list) == 3 && "轮毂变形".equals(subject(list, 0)));
		// "1" marks the thread posted with a picture.
		assertEquals("1", ((BbsThreadEntity) list.getItemAtPosition(0)).attachment);
		// Finds the uploaded picture's src in the new thread's page. The fetch that follows must
		// return a non-empty body for it.
		Matcher img = Pattern.compile("<img src=\"([^\"]*/uploads/[^\"]*)\"").matcher(read(Constants.URL_BASE + "/wap/bbs/" + tid + ".html"));
		assertTrue(img.find());
		assertTrue(read(img.group(1)).length() > 0);
	}

	/** The device's media store: a file handed to the camera is kept as it is (the scan needs a device)... */
	@Implements(MediaStore.class)
	public static class DeviceMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver cr, File file) {
			// Returning the file's own Uri keeps the camera result pointing at the file the test
			// writes.
			return Uri.fromFile(file);
		}
	}

	/** ...and an album picture is read from its file. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceAlbum {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			// The stream is opened before try. A file that can't be opened throws here, and the
			// finally never tries to close a stream that was not opened.
			InputStream in = cr.openInputStream(uri);
			try {
				// Returns null for data that is not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}
	}

	/** An album picture that can't be opened leaves the post without one; a camera shot reaches a screen recreated meanwhile. */
	@Test
	@Config(shadows = { DeviceMediaStore.class, DeviceAlbum.class })
	public void postPictureUnreadableOrAfterRecreation() throws Exception {
		// A controller is kept rather than a bare activity, so the screen can be recreated later
		// in this test.
		ActivityController<BbsPostActivity> c = Robolectric.buildActivity(BbsPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsPostActivity.class).putExtra("bbs_post_fid", "3")).setup();
		BbsPostActivity post = c.get();
		type(post, R.id.bbs_post_edt_title, "轮毂变形");
		ShadowActivity.IntentForResult pick = choose(post, R.id.pop_txt_album);
		// gone.png is never written, so opening it fails.
		File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		// The unreadable pick leaves the picture slot empty.
		assertNull(((ImageView) post.findViewById(R.id.bbs_post_imgv_pict)).getDrawable());

		// The camera choice uses request code 203.
		ShadowActivity.IntentForResult shot = choose(post, R.id.pop_txt_photo);
		assertEquals(203, shot.requestCode);
		// Plays the camera's part by writing a JPEG to the path named in the intent's
		// EXTRA_OUTPUT.
		FileOutputStream out = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Recreating before the result arrives means the new instance must still know the output
		// file. A drawable after the result shows that it does.
		post = c.recreate().get();
		shadowOf(post).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertTrue(((ImageView) post.findViewById(R.id.bbs_post_imgv_pict)).getDrawable() != null);
		// Runs the rest of the lifecycle so the controller's activity is torn down.
		c.pause().stop().destroy();
	}

	/** The picture panel (opened by the camera icon), its slot, then a choice in its popup (拍照 or 相册), and what that asks for. */
	private static ShadowActivity.IntentForResult choose(BbsPostActivity post, int choice) {
		// Opens the picture panel only when it is hidden, so a second choice on the same screen
		// goes straight to the slot.
		if (post.findViewById(R.id.bbs_post_layout_pict).getVisibility() != View.VISIBLE) {
			post.findViewById(R.id.bbs_post_imgv_camera).performClick();
			// Gives the panel 300 ms to appear before checking it.
			later(300);
			assertEquals(View.VISIBLE, post.findViewById(R.id.bbs_post_layout_pict).getVisibility());
		}
		post.findViewById(R.id.bbs_post_imgv_pict).performClick();
		// The choice is found in the latest popup's content view, not in the activity's layout.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		return shadowOf(post).getNextStartedActivityForResult();
	}

	/**
	 * The intent of the latest 发帖 request. It is handed back to receiveResult as the request a
	 * post's result answers.
	 */
	private Intent postRequest;

	/** 发帖 on the thread list, and the post screen it asks for. */
	private BbsPostActivity openPost(BbsThreadActivity threads) {
		// The thread list's top-right text is 发帖.
		threads.findViewById(R.id.top_view_txt_right).performClick();
		ShadowActivity.IntentForResult req = shadowOf(threads).getNextStartedActivityForResult();
		// Request code 112, with the forum id carried over from the thread list's own extra.
		assertEquals(112, req.requestCode);
		assertEquals("3", req.intent.getStringExtra("bbs_post_fid"));
		postRequest = req.intent;
		return start(BbsPostActivity.class, req.intent);
	}

	private static void type(Activity act, int id, String text) {
		EditText e = (EditText) act.findViewById(id);
		// Focuses the field before the shadow is told about it.
		e.requestFocus();
		// Robolectric's activity reports focus only as set here
		shadowOf(act).setCurrentFocus(e);
		e.setText(text);
	}

	/** Fetches what the WebView was asked to load and plays the page's part: loaded, then its JS page count. */
	private static String load(WebView web, String url) throws Exception {
		// The page's HTML comes straight from the server, since the shadow WebView renders
		// nothing.
		String html = read(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, url);
		// Finishing the page makes the activity ask the page for its total through this JavaScript
		// URL.
		assertEquals("javascript:get_total_page()", shadowOf(web).getLastLoadedUrl());
		// The page's script reports its count through a location.href target. Passing that target
		// to shouldOverrideUrlLoading hands the activity the count, as the page would.
		Matcher m = Pattern.compile("location.href='([^']*)'").matcher(html);
		assertTrue(m.find());
		client.shouldOverrideUrlLoading(web, m.group(1));
		return html;
	}

	/** A finger drag from fromY to toY, as the pull-down view and its list get it. */
	private static void drag(View v, float fromY, float toY) {
		// Every event shares the same down time t.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves at 50 ms steps. For 300 to 100 they fall at y 250, 200, 150 and 100.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
		}
		// The finger lifts at 250 ms, at the drag's end point.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Makes a thread through the server's own post endpoint (setup only). */
	private static void post(String fid, String subject) throws Exception {
		// The subject goes into the query unencoded, so the callers here use plain ASCII subjects.
		read(Constants.URL_GET_BBS_POST + "?fid=" + fid + "&subject=" + subject + "&message=m");
	}

	/** Thread rows in the list (the footer aside). */
	private static int threads(ListView list) {
		// With one footer, 21 rows give 20 threads.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static String subject(ListView list, int i) {
		return ((BbsThreadEntity) list.getItemAtPosition(i)).subject;
	}

	static String alert() {
		// The message of the most recent alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
