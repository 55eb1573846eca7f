// Stand-in for ShareSDK's sign-in and share client: hands out platforms and knows the activity in front.
package cn.sharesdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ShareSDK {

	private static Context sContext = null;
	private static Application sApplication = null;
	private static WeakReference<Activity> sResumed = new WeakReference<Activity>(null);

	// The authorisation page is a dialog, so it needs the activity that is in front.
	private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			sResumed = new WeakReference<Activity>(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (sResumed.get() == activity) {
				sResumed = new WeakReference<Activity>(null);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	public static synchronized void initSDK(Context context) {
		sContext = context.getApplicationContext();
		if (sApplication == null && sContext instanceof Application) {
			sApplication = (Application) sContext;
			sApplication.registerActivityLifecycleCallbacks(TRACKER);
		}
		if (context instanceof Activity && sResumed.get() == null) {
			sResumed = new WeakReference<Activity>((Activity) context);
		}
	}

	public static synchronized void stopSDK(Context context) {
		if (sApplication != null) {
			sApplication.unregisterActivityLifecycleCallbacks(TRACKER);
			sApplication = null;
		}
		sResumed = new WeakReference<Activity>(null);
	}

	public static Platform getPlatform(String name) {
		if (sContext == null) {
			throw new IllegalStateException("ShareSDK.initSDK has not been called");
		}
		return new Platform(sContext, name);
	}

	static Activity resumedActivity() {
		return sResumed.get();
	}
}
