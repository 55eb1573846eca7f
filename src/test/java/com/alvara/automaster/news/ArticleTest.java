/*
 * Exercises article actions on NewsInfoActivity and CommentActivity against the server: sending a
 * comment, replying to a comment, collecting and sharing. Each test starts a screen with its
 * extras and plays WebView callbacks through the shadow's WebViewClient. It checks toasts, alerts,
 * button state and visibility. Effects are confirmed both in Constants.userEntity and by fetching
 * server pages through get, which uses the app's session. Point totals are checked as absolute
 * values: 125 after one comment, and 130 after two comments or after one share.
 */
package com.alvara.automaster.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.BiaoNETActivity;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Article actions: comment (J8), comments page and reply (J9), collect (J10), share (J11). */
public class ArticleTest extends AppTest {

	/** J8: empty text is not sent; a refusal shows the server's msg; a comment is stored and pays points. */
	@Test
	public void commentOnArticle() throws Exception {
		// The main screen is started so its right-hand fragment exists to show the new points.
		BiaoNETActivity main = start(BiaoNETActivity.class);
		NewsInfoActivity a = article("1");
		WebView web = (WebView) a.findViewById(R.id.news_info_view_webview);
		String page = Constants.URL_BASE + "/wap/news/1.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Finishes the article page before any action is tried.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);

		a.findViewById(R.id.news_info_layout_comment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.news_info_layout_showedt).getVisibility());
		View send = a.findViewById(R.id.news_info_btn_fasong);
		EditText edt = (EditText) a.findViewById(R.id.news_info_edt_comment);
		// The send button's selected state follows whether the text is empty.
		assertFalse(send.isSelected());
		edt.setText("x");
		assertTrue(send.isSelected());
		edt.setText("");
		assertFalse(send.isSelected());
		Dialog before = ShadowDialog.getLatestDialog();
		send.performClick();
		// Empty text is not sent, so no new dialog appears.
		assertSame(before, ShadowDialog.getLatestDialog());
		edt.setText("先查刹车片厚度");

		// Logged out: the server refuses, and its msg is shown.
		send.performClick();
		waitAlert("请先登录");
		// The refused comment was not stored.
		assertFalse(get("/wap/comments?aid=1").contains("先查刹车片厚度"));

		login(USER, PASS);
		send.performClick();
		waitToast("评论成功!");
		assertEquals("", edt.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.news_info_layout_showedt).getVisibility());
		// The comment's points reach the logged-in user's entity.
		assertEquals("125", Constants.userEntity.money);
		TextView info = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.right_frame).getView()
				.findViewById(R.id.right_txt_login_info);
		assertTrue(info.getText().toString(), info.getText().toString().startsWith("积分：125"));
		// Sending leaves the WebView on the article page.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		String html = get("/wap/comments?aid=1");
		assertTrue(html, html.contains("<p>先查刹车片厚度</p>"));
	}

	/** J9: the article's comment link opens the page with the user's id; a reply link sets the target. */
	@Test
	public void replyToComment() throws Exception {
		// Logged out, the comments URL carries no uid.
		WebView web = (WebView) start(CommentActivity.class, commentIntent("2")).findViewById(R.id.comment_view_webview);
		assertEquals(Constants.URL_BASE + "/wap/comments?aid=2", shadowOf(web).getLastLoadedUrl());

		login(USER, PASS);
		NewsInfoActivity a = article("2");
		WebView aw = (WebView) a.findViewById(R.id.news_info_view_webview);
		shadowOf(aw).getWebViewClient().shouldOverrideUrlLoading(aw, "http://comment/");
		Intent i = nextStarted();
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		CommentActivity c = start(CommentActivity.class, i);
		web = (WebView) c.findViewById(R.id.comment_view_webview);
		// Logged in, the user's id is appended as uid.
		final String url = Constants.URL_BASE + "/wap/comments?aid=2&uid=" + Constants.userEntity.id;
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// A top-level comment from the 评论 bar.
		c.findViewById(R.id.comment_layout_comment).performClick();
		EditText edt = (EditText) c.findViewById(R.id.comment_edt_comment);
		View send = c.findViewById(R.id.comment_btn_fasong);
		edt.setText("换油前先确认油品规格");
		send.performClick();
		waitToast("评论成功!");

		// The reply link of that comment, as the page hands it to the WebViewClient.
		Matcher m = Pattern.compile("http://reply/\\?(\\d+)/").matcher(get(url.substring(Constants.URL_BASE.length())));
		assertTrue(m.find());
		// A draft is typed first, so the check below shows that the reply link clears it.
		edt.setText("草稿");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group());
		assertEquals(View.VISIBLE, c.findViewById(R.id.comment_layout_showedt).getVisibility());
		assertEquals("", edt.getText().toString());
		edt.setText("循环机换油更干净");
		// Clears the first success toast so the wait matches the reply's toast.
		ShadowToast.reset();
		send.performClick();
		waitToast("评论成功!");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String html = get("/wap/comments?aid=2");
		// The stored reply quotes the parent comment after 回复, and the new reply text is on the
		// page as well.
		assertTrue(html, html.contains("回复 老王：换油前先确认油品规格") && html.contains("循环机换油更干净"));
		assertEquals("130", Constants.userEntity.money);
	}

	/** J10: logged out it asks for login; logged in the server toggles it and the icon follows. */
	@Test
	public void collectArticle() throws Exception {
		NewsInfoActivity a = article("3");
		View collect = a.findViewById(R.id.news_info_layout_collect);
		final View icon = a.findViewById(R.id.news_info_imgv_collect);
		collect.performClick();
		// This toast is checked at once, with no wait.
		assertEquals("登陆以后才能收藏！", ShadowToast.getTextOfLatestToast());

		login(USER, PASS);
		collect.performClick();
		waitToast("收藏成功");
		assertTrue(icon.isSelected());
		// The server's own record shows the article as collected.
		assertTrue(get("/news/get_news?aid=3").contains("\"is_collect\":\"1\""));

		// A new reader shows the stored state.
		final View icon2 = article("3").findViewById(R.id.news_info_imgv_collect);
		waitFor("collected icon", new Callable<Boolean>() {
			public Boolean call() {
				return icon2.isSelected();
			}
		});

		// A second tap on the first screen toggles the collection off.
		collect.performClick();
		waitToast("已取消收藏");
		assertFalse(icon.isSelected());
		assertTrue(get("/news/get_news?aid=3").contains("\"is_collect\":\"0\""));
	}

	/** J11: a completed share says so and the server credits points. */
	@Test
	public void shareArticleForPoints() throws Exception {
		login(USER, PASS);
		NewsInfoActivity a = article("4");
		a.findViewById(R.id.news_info_layout_fenxiang).performClick();
		waitAlert("分享成功！");
		waitFor("share points", new Callable<Boolean>() {
			public Boolean call() {
				return "130".equals(Constants.userEntity.money);
			}
		});
		// The login reply carries the server's total, which confirms the credit server-side.
		assertTrue(get("/index/login?username=" + USER + "&password=" + PASS).contains("\"money\":\"130\""));
	}

	private static NewsInfoActivity article(String aid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsInfoActivity.class);
		// The article id travels in the news_info extra.
		i.putExtra("news_info", aid);
		return start(NewsInfoActivity.class, i);
	}

	private static Intent commentIntent(String aid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		i.putExtra("comment_aid", aid);
		return i;
	}

	private static void waitAlert(final String msg) throws Exception {
		waitFor("alert " + msg, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into "null", so the comparison cannot throw.
				return d != null && d.isShowing() && msg.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
	}

	/** The server's reply to a GET under URL_BASE, with the app's session. */
	private static String get(String path) throws Exception {
		// The path is appended as given, with its query, to URL_BASE.
		return read(Constants.URL_BASE + path);
	}
}
