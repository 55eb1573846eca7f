// Stand-in for ShareSDK's resource helper: finds the app's resources by name.
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {

	/** The id of the app's string resource of that name, or 0 if there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
