/*
 * Robolectric tests of the settings screens, each driving an activity through clicks and then
 * checking what it stored or showed. The text-size test checks the choice in UserPreferences and
 * in the javascript call the article page gets once loaded. The push test reads the preferences
 * JPushInterface writes, checks the tags and alias each switch sends, and calls the application's
 * onCreate again to see the kept choices sent anew. The cache test builds a known file tree and
 * checks the size label and the emptied folder, and the about test follows the terms link and
 * saves the QR picture. start, later, waitFor and nextStarted come from AppTest, and all tests
 * share the application's preferences and folders.
 */
package com.alvara.automaster.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.BiaoNetApplication;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.news.NewsInfoActivity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.GetJsonUtils;
import com.alvara.automaster.utils.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J37 text size, J38 push switches, J39 clear the cache, J40 about: the settings screens. */
public class SettingsTest extends AppTest {

	/**
	 * Application context from Robolectric, for the preference reads and intents that need no
	 * activity.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The third item of the size dialog (index 2) shows 大 and is stored as textsize "3". The
	 * article then gets that 3 as the second argument of setting(...), with any number as the
	 * first.
	 */
	@Test
	public void textSizeIsKeptAndGivenToTheArticle() throws Exception {
		UserSheZhiActivity s = start(UserSheZhiActivity.class);
		TextView label = (TextView) s.findViewById(R.id.shezhi_txt_size);
		assertEquals("中", label.getText().toString());
		s.findViewById(R.id.shezhi_layout_size).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("大", label.getText().toString());
		assertEquals("3", UserPreferences.loadNightPref(ctx).textsize);

		// Article 1 is opened with its id in the news_info extra, and the address built from it is
		// URL_BASE plus /wap/news/1.html.
		NewsInfoActivity a = start(NewsInfoActivity.class,
				new Intent(ctx, NewsInfoActivity.class).putExtra("news_info", "1"));
		WebView w = (WebView) a.findViewById(R.id.news_info_view_webview);
		String page = shadowOf(w).getLastLoadedUrl();
		assertEquals(Constants.URL_BASE + "/wap/news/1.html", page);
		// Robolectric loads no page, so onPageFinished is called by hand on the WebViewClient the
		// activity set. The size call then shows up as the last loaded URL, which the assert
		// message prints on failure.
		shadowOf(w).getWebViewClient().onPageFinished(w, page);
		assertTrue(shadowOf(w).getLastLoadedUrl(), shadowOf(w).getLastLoadedUrl().matches("javascript:setting\\(\\d+, 3\\)"));
	}

	/**
	 * Both switches start on. Turning news off gives tags {off, msgon} with the device id as
	 * alias. Turning messages off too gives {off, msgoff} with alias "off", and both switches
	 * stored as "0".
	 */
	@Test
	public void pushSwitchesSetTagsAndSurviveARestart() throws Exception {
		// The preferences file that JPushInterface.setAliasAndTags writes the alias and tags into,
		// read here to see what the app sent.
		SharedPreferences device = ctx.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
		UserPushActivity a = start(UserPushActivity.class);
		assertTrue(a.findViewById(R.id.push_btn_news).isSelected());
		assertTrue(a.findViewById(R.id.push_btn_msg).isSelected());

		a.findViewById(R.id.push_btn_news).performClick();
		later(10);
		assertFalse(a.findViewById(R.id.push_btn_news).isSelected());
		assertEquals(set("off", "msgon"), device.getStringSet("tags", null));
		assertEquals(JPushInterface.getUdid(ctx), device.getString("alias", null));

		a.findViewById(R.id.push_btn_msg).performClick();
		later(10);
		assertEquals(set("off", "msgoff"), device.getStringSet("tags", null));
		assertEquals("off", device.getString("alias", null));
		assertEquals("0", UserPreferences.loadPushPref(ctx).newsPush);
		assertEquals("0", UserPreferences.loadPushPref(ctx).msgPush);

		// A new process: the application sets the kept tags again, the screen shows them.
		device.edit().remove("tags").remove("alias").commit();
		// onCreate is called again on the same application instance. Because tags and alias were
		// removed just before, finding them again shows that onCreate sends the stored choices,
		// and that they are not leftovers.
		BiaoNetApplication.getInstance().onCreate();
		later(10);
		assertEquals(set("off", "msgoff"), device.getStringSet("tags", null));
		assertEquals("off", device.getString("alias", null));
		// A new activity reads the switches from the stored push preferences, so both show off.
		a = start(UserPushActivity.class);
		assertFalse(a.findViewById(R.id.push_btn_news).isSelected());
		assertFalse(a.findViewById(R.id.push_btn_msg).isSelected());
	}

	/**
	 * Files of 1024 and 2048 bytes, one inside a subfolder, add up to 3072 bytes, shown as 3072 /
	 * 1024 = 3.0KB, so the size counts nested folders. After clearing, the label reads 0B and the
	 * folder itself is kept, empty.
	 */
	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		// The cache path is fixed at the first test of this process: earlier tests leave files there.
		File dir = new File(Constants.IMAGE_CACHE_PATH);
		// Deleting and recreating the folder leaves only the two files written below, so the
		// expected size is exact.
		FileUtils.deleteDir(dir);
		dir.mkdirs();
		write(new File(dir, "1.html"), 1024);
		new File(dir, "img").mkdirs();
		write(new File(dir, "img/a.png"), 2048);
		UserSheZhiActivity s = start(UserSheZhiActivity.class);
		TextView size = (TextView) s.findViewById(R.id.shezhi_txt_clean_size);
		assertEquals("3.0KB", size.getText().toString());
		s.findViewById(R.id.shezhi_layout_clean).performClick();
		assertEquals("0B", size.getText().toString());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
	}

	/**
	 * The about text is polled with waitFor rather than read at once. The terms link opens
	 * GuangGaoActivity, and the address it loads is fetched for real to check that a whole HTML
	 * page comes back.
	 */
	@Test
	public void aboutLoadsTextOpensTermsAndSavesTheQrCode() throws Exception {
		final UserAboutActivity a = start(UserAboutActivity.class);
		waitFor("about text", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.about_txt)).getText().toString()
						.equals("汽修大师为汽车维修从业者提供行业新闻、技术交流、招聘求职与配件商城服务。");
			}
		});

		a.findViewById(R.id.about_imgv_tiaoli).performClick();
		// The click only starts an intent; nextStarted takes it and start opens the activity it
		// names.
		GuangGaoActivity g = start(GuangGaoActivity.class, nextStarted());
		assertEquals("用户协议和隐私政策", ((TextView) g.findViewById(R.id.top_view_title)).getText().toString());
		String url = shadowOf((WebView) g.findViewById(R.id.gg_webview)).getLastLoadedUrl();
		assertTrue(url, new GetJsonUtils().getRemoteJsonSession(url, null).contains("</html>"));

		// A long press on the QR picture opens a menu whose first item saves it, and the toast
		// names APP_BASE_PATH.
		a.findViewById(R.id.about_img).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("图片已保存至" + Constants.APP_BASE_PATH + "/ 文件夹", ShadowToast.getTextOfLatestToast());
		// The saved name is qr_ plus fourteen digits, not known in advance, and the folder may
		// hold other files, so every entry is checked. The |= keeps saved true once one non-empty
		// match is found.
		File[] qr = new File(Constants.APP_BASE_PATH).listFiles();
		boolean saved = false;
		for (File f : qr) {
			saved |= f.getName().matches("qr_\\d{14}\\.jpg") && f.length() > 0;
		}
		assertTrue(saved);
	}

	/**
	 * A HashSet, so comparing it with getStringSet ignores order.
	 */
	private static HashSet<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	/**
	 * Writes the given count of zero bytes to f, since only the length matters for the cache size.
	 */
	private static void write(File f, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}
}
