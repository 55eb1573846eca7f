// Stand-in for ShareSDK's error logger.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class e {

	public static void c(Throwable t) {
		Log.w("ShareSDK", t);
	}
}
