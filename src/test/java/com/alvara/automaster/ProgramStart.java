// The start: the server replacement, then the app under Robolectric as Android starts it; saves a PNG of each screen.
package com.alvara.automaster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Run: mvn -q test -Dtest=ProgramStart (pom.xml leaves it out of the normal test run). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MenuJobsTest.CityGeocoder.class)
public class ProgramStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("Server replacement on " + server.base());
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		// The device is in Beijing: the right menu's weather is for that city.
		MenuJobsTest.locateIn("北京市");

		// The launcher's intent, as a home screen sends it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity splash = launch(launch);
		waitFor("the splash ad", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) splash.findViewById(R.id.image)).getDrawable() != null;
			}
		});
		save(splash, "splash");

		// The splash moves on after 2 s.
		later(2000);
		final Activity main = launch(nextStarted());
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		waitFor("the channel tabs", new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getChildCount() > 0;
			}
		});
		waitFor("the first channel's news", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = find(main.findViewById(R.id.pager), ListView.class);
				// more than the list header and footer
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		settle(3000);
		save(main, "main");

		main.findViewById(R.id.top_view_btn_left).performClick();
		settle(300);
		save(main, "main-left-menu");

		// A tap on the first channel row closes the left menu.
		((ViewGroup) ((BaseActivity) main).mFrag.getView().findViewById(R.id.left_layout_main)).getChildAt(0).performClick();
		main.findViewById(R.id.top_view_btn_right).performClick();
		settle(300);
		save(main, "main-right-menu");
	}

	/** Builds and shows the activity that the intent names. */
	private static Activity launch(Intent intent) throws Exception {
		System.out.println("Start " + intent.getComponent().getClassName());
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Lets ms of time pass on the main looper's clock and in real time (downloads, scrolls). */
	private static void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 20) {
			later(20);
			Thread.sleep(20);
		}
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Draws the activity's window into target/screens/<name>.png. */
	private static void save(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bm = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + name + ": " + f.getAbsolutePath());
	}
}
