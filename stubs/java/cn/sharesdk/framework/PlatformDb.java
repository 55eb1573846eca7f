// Stand-in for ShareSDK's sign-in client: a platform's account, kept in the app's preferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName) {
		mPrefs = context.getApplicationContext().getSharedPreferences("sharesdk_" + platformName,
				Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return mPrefs.getString("userId", null);
	}

	public String getUserName() {
		return mPrefs.getString("userName", null);
	}

	public String getUserIcon() {
		return mPrefs.getString("userIcon", null);
	}

	void save(String userId, String userName, String userIcon) {
		mPrefs.edit().putString("userId", userId).putString("userName", userName)
				.putString("userIcon", userIcon).commit();
	}

	void clear() {
		mPrefs.edit().clear().commit();
	}
}
