/*
 * Drives the main screen's right-hand menu end to end against AppTest's stub server: weather from
 * a faked device location and geocoder, the shop and event links, the invite share, the shop
 * list's paging, refresh and offline paths, and the update check. Seeds are copied from
 * StubServer.DEFAULT_SEED, changed in memory and written to temp files for restart. The dialog,
 * waitText and waitItems helpers all poll through waitFor, so each check waits for worker threads
 * and the main looper rather than assuming order.
 */
package com.alvara.automaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.automaster.listview.XListView;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.sheying.SheYingActivity;
import com.alvara.automaster.sheying.SheYingFragment;
import com.alvara.automaster.user.UserSheZhiActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.Json;
import stubserver.StubServer;

/** Main-screen menu jobs: weather, store and event (J15), invite (J16), shop (J17), update check (J18). */
@Config(shadows = MenuJobsTest.CityGeocoder.class)
public class MenuJobsTest extends AppTest {

	/** The device's Geocoder: every fix lies in the city the test names. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static because Robolectric creates the shadow instances itself; locateIn sets it, and
		 * every lookup reads it.
		 */
		static String city;

		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets code that checks isPresent go on to
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// One address whatever the coordinates and max count; only its locality is set, so it
			// is null until locateIn runs.
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return Collections.singletonList(a);
		}
	}

	/** A fix in that city, as the device's location services give it (the start uses it too). */
	static void locateIn(String city) {
		// Set first, so that any lookup from a screen started afterwards already sees the new
		// city.
		CityGeocoder.city = city;
		Application app = RuntimeEnvironment.getApplication();
		// The granted permission and the enabled GPS provider let location calls under Robolectric
		// return the fix below.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// Stamped with the current time, so the fix is as fresh as one just taken.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> seed() throws Exception {
		// Parsed anew on each call, so a test may change the returned map without affecting the
		// default seed file or other tests.
		return (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_SEED)), "UTF-8"));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The last dialog a wait matched. A later wait skips it, so the second update prompt in
	 * updateCheck must be a new dialog, not the one from start.
	 */
	private AlertDialog seen = null;

	/** Waits for a new dialog with this title or message. */
	private AlertDialog dialog(final String text) throws Exception {
		waitFor("dialog " + text, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Either the title or the message may carry the text, and a dismissed dialog does
				// not count.
				return d != null && d != seen && d.isShowing()
						&& (text.equals(String.valueOf(shadowOf(d).getTitle())) || text.equals(String.valueOf(shadowOf(d).getMessage())));
			}
		});
		return seen = ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted, such as an activity start, before the test inspects
		// it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void waitText(final View root, final int id, final String expected) throws Exception {
		waitFor(expected, new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(root, id));
			}
		});
	}

	/** Opens a GuangGaoActivity intent and returns the page its WebView loads. */
	private static String pageOf(Intent gg) {
		assertEquals(GuangGaoActivity.class.getName(), gg.getComponent().getClassName());
		GuangGaoActivity g = start(GuangGaoActivity.class, gg);
		// Under Robolectric the WebView only records the URL it was asked to load; nothing is
		// fetched.
		return shadowOf((WebView) g.findViewById(R.id.gg_webview)).getLastLoadedUrl();
	}

	@Test
	public void weatherStoreAndEvent() throws Exception {
		locateIn("北京市");
		BiaoNETActivity main = start(BiaoNETActivity.class);
		// The right_* views checked below live in this fragment's view.
		View menu = main.mRFrag.getView();
		// Weather arrives from the server later, so this waits; the city and icon checks below
		// rely on it having arrived.
		waitText(menu, R.id.right_txt_temp, "30℃ ~ 22℃");
		assertEquals("北京市", text(menu, R.id.right_txt_city));
		ImageView icon = (ImageView) menu.findViewById(R.id.right_imgv_weather);
		// getCreatedFromResId names the drawable resource the icon was built from.
		assertEquals(R.drawable.weather_yun, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, menu.findViewById(R.id.right_txt_error).getVisibility());

		waitText(menu, R.id.right_txt_shop, "汽修商城");
		assertEquals("夏季空调检测活动", text(menu, R.id.right_txt_event));
		menu.findViewById(R.id.right_layout_event).performClick();
		Intent event = nextStarted();
		assertEquals("夏季空调检测活动", event.getStringExtra("gg_name"));
		// The event page sits on the server's host outside the API path: the base with
		// /index.php/api replaced by /act/3.html.
		assertEquals(server.base().replace("/index.php/api", "/act/3.html"), pageOf(event));

		// A city the weather service does not know: the error text instead.
		locateIn("拉萨市");
		// The menu reads the location when a screen starts, so a new screen is needed to see the
		// new city.
		destroy(main);
		View other = start(BiaoNETActivity.class).mRFrag.getView();
		waitText(other, R.id.right_txt_error, "无法获取天气");
		// A failed weather lookup leaves the temperature empty.
		assertEquals("", text(other, R.id.right_txt_temp));
	}

	@Test
	public void inviteFriends() throws Exception {
		BiaoNETActivity a = start(BiaoNETActivity.class);
		File logo = new File(Constants.APP_BASE_PATH, "pic_lovely_cats.jpg");
		// Confirms that the picture the invite shares sits at Constants.TEST_IMAGE and decodes,
		// before the tap.
		assertEquals(logo.getPath(), new File(Constants.TEST_IMAGE).getPath());
		assertNotNull(BitmapFactory.decodeFile(logo.getPath()));
		a.mRFrag.getView().findViewById(R.id.right_layout_yaoqing).performClick();
		// The share's success is seen only through the toast text.
		waitToast("分享成功！");
	}

	/** Twelve items of the shop's board: two pages of ten. */
	private static String shopSeed() throws Exception {
		Map<String, Object> seed = seed();
		@SuppressWarnings("unchecked")
		List<Object> items = (List<Object>) seed.get("sychn");
		// Nine items, tids 43 to 51, join the seed's own three, giving the twelve the javadoc
		// counts.
		for (int tid = 43; tid < 52; tid++) {
			items.add(Json.parse("{\"tid\":\"" + tid + "\",\"fid\":\"25\",\"subject\":\"配件" + tid
					+ "\",\"price\":\"10\",\"author\":\"汽修商城\",\"imgs\":\"1\"}"));
		}
		// Written to a temp file so that StubServer.start or restart can load it.
		return seedFile(Json.write(seed));
	}

	@Test
	public void shop() throws Exception {
		// The seed is written while the server still runs; the server restarted on it below serves
		// twelve items.
		String file = shopSeed();

		// No connection: the error view; a tap on it retries.
		server.stop();
		// Started with the server down, so the first fetch fails.
		SheYingActivity s = start(SheYingActivity.class);
		final View error = s.findViewById(R.id.layout_list_error);
		waitFor("error view", new Callable<Boolean>() {
			public Boolean call() {
				return error.getVisibility() == View.VISIBLE;
			}
		});
		// Restarted on the same PORT, so the retry after the tap reaches it.
		server = StubServer.start(PORT, file);
		s.findViewById(R.id.imgv_list_error).performClick();
		final XListView list = (XListView) s.findViewById(R.id.treasure_layout_list);
		// The wrapped adapter's count leaves out XListView's header and footer rows; ten is the
		// first page.
		waitItems(list, 10);
		assertEquals(View.GONE, error.getVisibility());

		// The first row, with its picture from the server.
		waitFor("picture", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper clock on 50 ms, so work the list posts with a
				// delay can run.
				later(50);
				// Child 0 is the list header, so child 1 is the first item's row.
				View row = list.getChildAt(1);
				if (row == null) {
					return false;
				}
				ImageView img = (ImageView) row.findViewById(R.id.treasure_img);
				// A bitmap 400 pixels wide is taken as the server's picture having arrived.
				return img.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 400;
			}
		});
		View row = list.getChildAt(1);
		String name = text(row, R.id.treasure_lesson_name);
		// The price text is the yen sign, a space and the amount.
		assertEquals("¥ 899", text(row, R.id.treasure_lesson_price));

		// Load more: the second page, then the footer goes at the last page.
		View footer = footer(list);
		// This click loads page two, the last one; the next click then finds no more pages.
		footer.performClick();
		waitItems(list, 12);
		footer.performClick();
		// Checked without a wait: the footer is expected gone right after the second click.
		assertEquals(View.GONE, footer.getVisibility());

		// Pull to refresh: back to the first page alone.
		pull(list);
		// The refresh replaces all twelve items with the first page's ten.
		waitItems(list, 10);

		// An item opens its page (the first item's row: the list may keep its scroll after the refresh).
		later(50);
		// The first item has adapter position 1; subtracting the first visible position turns that
		// into a child index.
		row = list.getChildAt(1 - list.getFirstVisiblePosition());
		row.performClick();
		Intent item = nextStarted();
		assertEquals(name, item.getStringExtra("gg_name"));
		// Item pages follow the same host pattern as the event page.
		assertEquals(server.base().replace("/index.php/api", "/item/40.html"), pageOf(item));
	}

	/** The shop list, as the screen and as the fragment: a refresh while the next page loads, then one without a connection. */
	@Test
	public void shopRefreshWhileLoadingAndOffline() throws Exception {
		// Each half starts from a fresh twelve-item server, so nothing carries over from the
		// activity half to the fragment half.
		restart(shopSeed());
		SheYingActivity s = start(SheYingActivity.class);
		// The worker name is the suffix of the thread class whose threads settle joins.
		refreshes((XListView) s.findViewById(R.id.treasure_layout_list), "SheYingActivity$GetDataThread");
		destroy(s);

		restart(shopSeed());
		FragmentActivity host = start(FragmentActivity.class);
		SheYingFragment f = new SheYingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the add now, so f.getView() exists on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		refreshes((XListView) f.getView().findViewById(R.id.treasure_layout_list), "SheYingFragment$GetDataThread");
		destroy(host);
	}

	private void refreshes(XListView list, String worker) throws Exception {
		waitItems(list, 10);
		// The server answers under its store's lock: held, the second page's request stays open.
		Field store = StubServer.class.getDeclaredField("store");
		store.setAccessible(true);
		// While this monitor is held, the page-two request stays open, so the pull below refreshes
		// during a load-more.
		synchronized (store.get(server)) {
			// Clearing the log first means the loop below sees only this click's request.
			ShadowLog.clear();
			footer(list).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			long end = System.currentTimeMillis() + 15000;
			// Polls RemoteUtils' log for a page=2 message, meaning the request has gone out; after
			// 15 seconds it pulls anyway.
			while (ShadowLog.getLogsForTag("RemoteUtils").stream().noneMatch(l -> l.msg.contains("page=2")) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			pull(list);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// Leaving the block frees the lock so both requests finish; settle joins the workers and
		// runs what they posted.
		settle(worker);
		// Ten, not twelve: the refresh's first page stands even though page two answered too.
		assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		// Without a connection the refresh fails and its header goes.
		server.stop();
		// The server is already stopped, so this refresh fails.
		pull(list);
		settle(worker);
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// Position 0 is the header; a height of 0 on its inner child means the refresh header has
		// collapsed.
		assertEquals(0, ((android.view.ViewGroup) a.getView(0, null, list)).getChildAt(0).getLayoutParams().height);
	}

	/** A pull down the list (which first scrolls it to its top) and a release past the refresh line. */
	private static void pull(XListView list) {
		// Every event shares one down time and event time; only the action and y change.
		long t = SystemClock.uptimeMillis();
		// At x 50, y runs 10, 30, 300, 500: the first move starts the drag, the later ones pull
		// the header past its refresh height, and UP at 500 releases it there.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 30 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	private static View footer(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The last adapter position is the footer; its first child is the view the shop test
		// clicks and checks for GONE.
		return ((android.view.ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	private static void waitItems(final XListView list, final int n) throws Exception {
		waitFor(n + " items", new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		});
	}

	@Test
	public void updateCheck() throws Exception {
		Map<String, Object> seed = seed();
		@SuppressWarnings("unchecked")
		Map<String, Object> version = (Map<String, Object>) seed.get("version");
		// Raising the seed's version to 2.0 makes both checks below report an update.
		version.put("version", "2.0");
		restart(seedFile(Json.write(seed)));
		// The APK URL follows the same pattern: /index.php/api replaced by /download/app.apk.
		String apk = server.base().replace("/index.php/api", "/download/app.apk");

		// At start.
		start(BiaoNETActivity.class);
		AlertDialog d = dialog("发现新版本！");
		// The message is the version label with 2.0, a newline, then the seed's content text.
		assertEquals("版本：2.0\n" + version.get("content"), shadowOf(d).getMessage().toString());
		click(d);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Confirming opens the APK URL with ACTION_VIEW.
		assertEquals(apk, view.getDataString());

		// From Settings.
		UserSheZhiActivity s = start(UserSheZhiActivity.class);
		s.findViewById(R.id.shezhi_layout_update).performClick();
		click(dialog("发现新版本！"));
		assertEquals(apk, nextStarted().getDataString());

		// The manifest's version on the server.
		restart(StubServer.DEFAULT_SEED);
		// The same Settings screen, but the server now uses the default seed, so this check finds
		// no update.
		s.findViewById(R.id.shezhi_layout_update).performClick();
		dialog("当前版本为最新版本！");
	}
}
