package com.alvara.automaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.automaster.news.GuangGaoActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class StartTest extends AppTest {

	/** J1: the splash shows the server's ad, then the main screen; a tap on the ad opens it over the main screen. */
	@Test
	public void splashShowsAdThenMainScreen() throws Exception {
		BiaoNETSplashActivity splash = start(BiaoNETSplashActivity.class);
		ImageView image = waitAdPicture(splash);
		// Sized to the screen width at the ad's 720x1000 ratio.
		assertEquals(Constants.width, image.getLayoutParams().width);
		assertEquals((int) (1000.0 / 720 * Constants.width), image.getLayoutParams().height);
		later(1900);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		later(100);
		assertEquals(BiaoNETActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		splash = start(BiaoNETSplashActivity.class);
		waitAdPicture(splash).performClick();
		assertEquals("图片点击了", ShadowToast.getTextOfLatestToast());
		// nextStarted gives the latest first: the ad page, started over the main screen.
		Intent ad = nextStarted();
		assertEquals(GuangGaoActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(BiaoNETActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("2", ad.getStringExtra("gg_id"));
		assertEquals("春季保养套餐", ad.getStringExtra("gg_name"));
		assertEquals("http://127.0.0.1:" + PORT + "/ad/2.html", ad.getStringExtra("gg_url"));
		assertTrue(splash.isFinishing());
		// The timed start no longer opens a second main screen.
		later(2000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		GuangGaoActivity page = start(GuangGaoActivity.class, ad);
		assertEquals("春季保养套餐", ((TextView) page.findViewById(R.id.top_view_title)).getText().toString());
		assertEquals(ad.getStringExtra("gg_url"), shadowOf((WebView) page.findViewById(R.id.gg_webview)).getLastLoadedUrl());
	}

	/**
	 * J3: the channels arrive as tabs and left-menu rows, a row selects its tab, the right menu
	 * shows its rows, Back asks before exit; without the server the saved titles are used.
	 */
	@Test
	public void mainScreenChannelsMenusAndExit() throws Exception {
		BiaoNETActivity main = start(BiaoNETActivity.class);
		ViewGroup tabs = waitTabs(main);
		String[] names = { "头条", "维修", "保养", "资讯" };
		ViewGroup rows = (ViewGroup) main.mFrag.getView().findViewById(R.id.left_layout_main);
		assertEquals(names.length, rows.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			assertEquals(names[i], rowText(rows, i).getText().toString());
		}

		main.findViewById(R.id.top_view_btn_left).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		rows.getChildAt(2).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertEquals(Color.WHITE, rowText(rows, 2).getCurrentTextColor());
		assertEquals(Color.parseColor("#8d8a8b"), rowText(rows, 0).getCurrentTextColor());

		final View right = main.mRFrag.getView();
		assertFalse(right.findViewById(R.id.right_txt_msg).isShown());
		main.findViewById(R.id.top_view_btn_right).performClick();
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		for (int id : new int[] { R.id.right_txt_login, R.id.right_txt_msg, R.id.right_txt_collect,
				R.id.right_txt_comment, R.id.right_txt_shezhi, R.id.right_txt_night, R.id.right_txt_lixian }) {
			assertTrue(right.findViewById(id).isShown());
		}
		waitFor("the store's name", new Callable<Boolean>() {
			public Boolean call() {
				return "汽修商城".equals(((TextView) right.findViewById(R.id.right_txt_shop)).getText().toString());
			}
		});

		// Back with a menu open does nothing; with the menu closed it asks before exit.
		back(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.getSlidingMenu().showContent();
		back(main);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("退出", shadowOf(exit).getTitle().toString());
		assertEquals("是否确定退出", shadowOf(exit).getMessage().toString());

		// The server fails: the titles saved above still give the tabs to a new main screen.
		destroy(main);
		// The screen's receivers went with it.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		server.stop();
		Constants.titleListEntity = null;
		tabs = waitTabs(start(BiaoNETActivity.class));
		assertEquals("资讯", ((TextView) tabs.getChildAt(3)).getText().toString());
	}

	/** J1: an ad without its size: the splash moves on to the main screen all the same. */
	@Test
	public void splashAdWithoutSize() throws Exception {
		JSONObject seed = new JSONObject(read(new File(StubServer.DEFAULT_SEED).toURI().toString()));
		seed.getJSONArray("ads").getJSONObject(1).put("height", "");
		restart(seedFile(seed.toString()));
		BiaoNETSplashActivity splash = start(BiaoNETSplashActivity.class);
		waitFor("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				later(100);
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertEquals(BiaoNETActivity.class.getName(), nextStarted().getComponent().getClassName());
		destroy(splash);
	}

	private static ImageView waitAdPicture(BiaoNETSplashActivity splash) throws Exception {
		final ImageView image = (ImageView) splash.findViewById(R.id.image);
		waitFor("the ad picture", new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		return image;
	}

	/** The tab labels of the main screen's strip, once the channels have come. */
	private static ViewGroup waitTabs(BiaoNETActivity main) throws Exception {
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		waitFor("the channel tabs", new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getChildCount() == 4;
			}
		});
		return tabs;
	}

	private static TextView rowText(ViewGroup rows, int i) {
		return (TextView) rows.getChildAt(i).findViewById(R.id.row_left_title_txt);
	}

	private static void back(BiaoNETActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
