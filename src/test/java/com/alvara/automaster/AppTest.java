package com.alvara.automaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Test support: a fresh server replacement for each test, on the port that pom.xml points the
 * app's settings at, and the app's process-wide state cleared as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final int PORT = java.net.URI.create(System.getProperty("automaster.url_base")).getPort();
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(PORT);
		Constants.userEntity = null;
		Constants.PHP_SESSION = null;
		Constants.jlEntity = null;
		Constants.fraList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		controllers.clear();
	}

	/** Writes a seed's text to a temp file, for restart. */
	public static String seedFile(String json) throws Exception {
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), json.getBytes("UTF-8"));
		return f.getPath();
	}

	/** Restarts the server replacement on a seed file. */
	public void restart(String seedFile) throws Exception {
		server.stop();
		server = StubServer.start(PORT, seedFile);
	}

	/** Runs the main looper, and lets the app's worker threads reach the server, until cond holds. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Starts the queued fetches, waits until every worker of that class has ended, then handles what they sent. */
	public static void settle(String worker) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith(worker)) {
				t.join(15000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says text. */
	public static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The text at url: the server's reply, sent with the app's session cookie, or a file. */
	public static String read(String url) throws Exception {
		URLConnection c = new URL(url).openConnection();
		if (Constants.PHP_SESSION != null) {
			c.setRequestProperty("Cookie", "PHPSESSID=" + Constants.PHP_SESSION);
		}
		InputStream in = c.getInputStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** The seed's user. */
	public static final String USER = "13900000000", PASS = "123456";

	/** Logs in through the app's own login thread, as a typed or saved login does. */
	public static void login(String user, String pass) throws Exception {
		BiaoNetApplication.getInstance().userLogin(user, pass);
		waitFor("login of " + user, new Callable<Boolean>() {
			public Boolean call() {
				return Constants.userEntity != null && Constants.userEntity.status;
			}
		});
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** Starts an activity as the host would, with the intent the app sent. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		controllers.put(c.setup().get(), c);
		return c.get();
	}

	/** Ends a screen that is done with, as Android would: pause, stop, destroy. */
	public static void destroy(Activity a) {
		controllers.remove(a).pause().stop().destroy();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app asked to start, or fails. */
	public static Intent nextStarted() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("no activity started");
		}
		return i;
	}
}
