/*
 * Tests the member lists behind the right menu: messages, favourites in two tabs, and paged
 * comments, each held in a PullDownView. RemoteUtils calls the server directly to set up data,
 * such as collecting an item or posting a comment, before or while a screen is open. The screens
 * must then show that data after loading or after a pull. Helpers build a pull gesture, count data
 * rows leaving out the footer, render rows through the adapter, and read the pull header that
 * shows during a refresh. Each test ends by stopping the server and pulling again, which must
 * raise the connection alert and hide the header.
 */
package com.alvara.automaster.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.news.NewsInfoActivity;
import com.alvara.automaster.pulldown.PullDownView;
import com.alvara.automaster.utils.GetJsonUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.viewimage.PictureViewActivity;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J30 messages, J31 favourites, J32 my comments: the member lists behind the right menu. */
public class MemberTest extends AppTest {

	/**
	 * Calls the same server API the screens use, under the session that login leaves in place.
	 */
	private final RemoteUtils remote = new RemoteUtils();

	@Test
	public void messagesListAndATapMarksOneRead() throws Exception {
		// Logged out (a lapsed session): the server's refusal is shown.
		start(UserMsgActivity.class);
		// Without a session the server refuses the request, and its message is shown as an alert.
		waitFor("alert", dialogSays("请先登录"));

		login(USER, PASS);
		UserMsgActivity a = start(UserMsgActivity.class);
		ListView list = list(a, R.id.user_msg_pull_down_view);
		waitFor("messages", count(list, 2));
		TextView title = (TextView) row(list, 0).findViewById(R.id.msg_item_txt_title);
		assertEquals("评论文章可得5积分，分享文章可得10积分。", title.getText().toString());
		// Unread messages use colour msg_n; after a tap the row re-renders as msg_r.
		assertEquals(color(R.color.msg_n), title.getCurrentTextColor());

		// Passes a freshly rendered row, not the on-screen child; the click only needs the
		// position.
		list.performItemClick(row(list, 0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title.getText().toString(),
				((TextView) d.findViewById(R.id.msg_txt_msg)).getText().toString());
		assertEquals(color(R.color.msg_r),
				((TextView) row(list, 0).findViewById(R.id.msg_item_txt_title)).getCurrentTextColor());
		// The server must record only the tapped message as read: the first is "1" and the second
		// still "0".
		waitFor("read mark on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return remote.getMsg(ctx(), "1", "20").list.get(0).is_read.equals("1")
						&& remote.getMsg(ctx(), "1", "20").list.get(1).is_read.equals("0");
			}
		});

		// Server gone: a failed refresh says so and ends the refreshing state.
		server.stop();
		pull(a, R.id.user_msg_pull_down_view);
		waitFor("alert", dialogSays("连接失败！请检查网络！"));
		assertEquals(View.GONE, header(a, R.id.user_msg_pull_down_view).getVisibility());
	}

	@Test
	public void favouritesTabsRefreshAndOpen() throws Exception {
		login(USER, PASS);
		// Collected before the screen opens, so the first load shows one row.
		remote.doCollect(ctx(), "1");
		final UserCollectActivity a = start(UserCollectActivity.class);
		ListView news = list(a, R.id.user_collect_pull_down_view);
		waitFor("article favourites", count(news, 1));

		// Collected elsewhere, then a pull on the list brings it in, newest first.
		remote.doCollect(ctx(), "2");
		pull(a, R.id.user_collect_pull_down_view);
		waitFor("refreshed favourites", count(news, 2));
		// After the refresh the newer favourite, article 2, comes first.
		assertEquals("新款变速箱油更换流程图解", text(row(news, 0), R.id.bbs_thread_item_txt_title));
		news.performItemClick(row(news, 0), 0, 0);
		Intent i = nextStarted();
		assertEquals(NewsInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("news_info"));

		remote.doCollectPic(ctx(), "40");
		// Switching to the middle tab loads photo favourites into their own list.
		a.findViewById(R.id.collect_middle).performClick();
		ListView pics = list(a, R.id.user_collect_pull_down_view_pic);
		waitFor("photo favourites", count(pics, 1));
		remote.doCollectPic(ctx(), "42");
		pull(a, R.id.user_collect_pull_down_view_pic);
		waitFor("refreshed photo favourites", count(pics, 2));
		// The article list still holds its two rows; switching tabs does not clear it.
		assertEquals(2, news.getAdapter().getCount() - 1);
		assertEquals("汽车诊断仪", text(row(pics, 0), R.id.collect_item_txt_title));

		pics.performItemClick(row(pics, 0), 0, 0);
		i = nextStarted();
		assertEquals(PictureViewActivity.class.getName(), i.getComponent().getClassName());
		// The viewer is opened in its favourites mode, and it must not close at once with this
		// intent.
		assertTrue(i.getBooleanExtra("view_image_flag", false));
		PictureViewActivity v = start(PictureViewActivity.class, i);
		assertFalse(v.isFinishing());

		// Server gone: a failed refresh on either tab ends its refreshing state.
		server.stop();
		pull(a, R.id.user_collect_pull_down_view_pic);
		waitFor("alert", dialogSays("连接失败！请检查网络！"));
		assertEquals(View.GONE, header(a, R.id.user_collect_pull_down_view_pic).getVisibility());
		// Dismissed first, because the next alert has the same text; with the old one still
		// showing, dialogSays would pass before the new request failed.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		a.findViewById(R.id.collect_left).performClick();
		pull(a, R.id.user_collect_pull_down_view);
		waitFor("alert", dialogSays("连接失败！请检查网络！"));
		assertEquals(View.GONE, header(a, R.id.user_collect_pull_down_view).getVisibility());

		// Left before the reply came: no alert for the closed screen.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pull(a, R.id.user_collect_pull_down_view);
		a.finish();
		// The screen is finished and destroyed while its refresh is still waiting on the stopped
		// server.
		destroy(a);
		waitFor("reply", new Callable<Boolean>() {
			public Boolean call() {
				return header(a, R.id.user_collect_pull_down_view).getVisibility() == View.GONE;
			}
		});
		// The only alert left is the dismissed one: the late reply must not show a dialog for a
		// destroyed screen.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void myCommentsPagedWithParents() throws Exception {
		login(USER, PASS);
		// A top-level comment on article 1, with parent "0".
		remote.setComment(ctx(), "1", "0", "第一条");
		// Reads the comments page for article 1 and takes the digits from the first reply link as
		// the new comment's id.
		Matcher m = Pattern.compile("http://reply/\\?(\\d+)").matcher(new GetJsonUtils().getRemoteJsonSession(
				Constants.URL_BASE + "/wap/comments", new StringBuffer("aid=1")));
		assertTrue(m.find());
		// Twenty replies plus the original make 21 comments: a first page of 20, then a second
		// page of 1.
		for (int k = 1; k <= 20; k++) {
			remote.setComment(ctx(), "1", m.group(1), "回复" + k);
		}
		UserCommentActivity a = start(UserCommentActivity.class);
		final ListView list = list(a, R.id.user_comment_pull_down_view);
		waitFor("first page", count(list, 20));
		assertEquals("回复20", text(row(list, 0), R.id.comment_item_txt_content));
		// The parent field shows the parent's author name joined to its text.
		assertEquals("老王第一条", text(row(list, 0), R.id.comment_item_txt_fcontent));
		View foot = a.findViewById(R.id.foot_view);
		assertEquals(View.VISIBLE, foot.getVisibility());

		// Scrolled to the footer: the second page is appended and the footer goes.
		list.setSelection(20);
		waitFor("footer on screen", new Callable<Boolean>() {
			public Boolean call() {
				return list.getLastVisiblePosition() == 20;
			}
		});
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("second page", count(list, 21));
		// The last row is the oldest comment, the original one.
		assertEquals("第一条", text(row(list, 20), R.id.comment_item_txt_content));
		assertEquals(View.GONE, foot.getVisibility());

		list.performItemClick(row(list, 20), 20, 0);
		Intent i = nextStarted();
		assertEquals(NewsInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("news_info"));

		// Server gone: a refresh from the top says so.
		server.stop();
		list.setSelection(0);
		// The pull refresh only starts from the top, so the test waits until the first row is
		// visible.
		waitFor("top", new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() == 0;
			}
		});
		pull(a, R.id.user_comment_pull_down_view);
		waitFor("alert", dialogSays("连接失败！请检查网络！"));
		assertEquals(View.GONE, header(a, R.id.user_comment_pull_down_view).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	private static ListView list(Activity a, int pullId) {
		return ((PullDownView) a.findViewById(pullId)).getListView();
	}

	/** The list's data rows (the footer aside) number n. */
	private static Callable<Boolean> count(final ListView l, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter counts the footer as well, so two data rows give a count of 3.
				return l.getAdapter().getCount() - 1 == n;
			}
		};
	}

	/** The pull-down view's header: shown while a refresh runs. */
	private static View header(Activity a, int pullId) {
		// Child 0 of the pull view is its header, shown while a refresh runs and GONE after it.
		return ((ViewGroup) a.findViewById(pullId)).getChildAt(0);
	}

	/** Row pos as the list's adapter draws it. */
	private static View row(ListView l, int pos) {
		// A null convertView makes a fresh row from the current adapter data on every call.
		return l.getAdapter().getView(pos, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int color(int res) {
		return ctx().getResources().getColor(res);
	}

	private static Callable<Boolean> dialogSays(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && text.equals(shadowOf(d).getMessage().toString());
			}
		};
	}

	/** Drags the pull-down view from its top, as a finger does to refresh. */
	private static void pull(Activity a, int pullId) {
		View v = a.findViewById(pullId);
		long t = SystemClock.uptimeMillis();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Starts 50px in and 20px down from the view's top-left corner in the window.
		float x = xy[0] + 50, y = xy[1] + 20;
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			// Ten moves of 40px, 10ms apart, drag 400px down; they go through the root view so
			// parents can intercept as with a real touch.
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y + k * 40, 0));
		}
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
	}
}
