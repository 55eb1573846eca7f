/*
 * Starts push registration, default display settings and background login when the app starts, and
 * broadcasts each login outcome to the rest of the app. onCreate sets the push alias and tags from
 * saved push preferences, makes sure night and text-size preferences exist, then autoLogin replays
 * any saved credentials. userLogin and userLogin2 copy their inputs into fields and post a
 * message, and the handler starts a worker thread whose result comes back as a success or fail
 * message. The handler then saves the user, broadcasts "filtel_login" and, on success, starts an
 * icon download that ends by refreshing icons on two screens held in Constants. Login results are
 * shared through Constants.userEntity, and a list of registered activities lets closeActivitys
 * finish them and restart at the splash screen.
 */
package com.alvara.automaster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alvara.automaster.entity.DefaultNightEntity;
import com.alvara.automaster.entity.DefaultPushEntity;
import com.alvara.automaster.entity.DefaultUserEntity;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.StringUtils;
import com.alvara.automaster.utils.UserPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * BiaoNet Application,Authenticate user
 * 
 */
public class BiaoNetApplication extends Application {
	private static final String TAG = "BiaoNetApplication";

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static BiaoNetApplication mInstance = null;
	// UDID
	private String mUdId = null;
	/**
	 * Each is replaced by a new thread whenever the handler starts one, and the destroy methods
	 * act on the latest one.
	 */
	private LoginThread mLoginThread = null;
	private LoginThread2 mLoginThread2 = null;
	private DownLoadIconThread mDownLoadIconThread = null;
	// Data message
	private static final int DATA_LOGIN = 3;
	/**
	 * Codes for messages posted to myHandler; success and fail messages carry no data, and the
	 * result is read from Constants.userEntity.
	 */
	private static final int DATA_LOGIN_SUCCESS = 4;
	private static final int DATA_LOGIN_FAIL = 5;
	private static final int DATA_ICON = 6;
	private static final int DATA_ICON_FRESH = 7;

	/**
	 * A separate set for the login2 path, so the handler knows which thread to destroy and which
	 * user type to save.
	 */
	private static final int DATA_LOGIN2 = 23;
	private static final int DATA_LOGIN_SUCCESS2 = 24;
	private static final int DATA_LOGIN_FAIL2 = 25;

	/**
	 * Worker threads read these when they run, not when the message is posted, so they hold
	 * whatever the latest userLogin or userLogin2 call set.
	 */
	private String USERNAME = null;
	private String PASSWORD = null;
	private String QQID = null;
	private String NAME = null;
	private String ICON = null;

	/**
	 * Failure text sent with the broadcast, taken from the server's msg or set to a fixed text
	 * when no reply came.
	 */
	private String mMsg = null;
	/**
	 * Last status from the server; broadcastLoginState uses it to choose between "success" and
	 * mMsg.
	 */
	private boolean mLoginStatus = false;
	/**
	 * Filled by addActivity; closeActivitys finishes each entry and then empties the list.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		Log.e("BiaoNetApplication", "我创建了");
		super.onCreate();
		mInstance = this;
		// Set debug mode
		if (BuildConfig.DEBUG) {
			JPushInterface.setDebugMode(true);
		}
		// Init push
		JPushInterface.init(this);
		// Get Udid
		mUdId = JPushInterface.getUdid(getApplicationContext());
		// Trace code
		Log.e("BiaoNetApplicationudid", mUdId);
		// Set push tag and alias
		Set<String> tagSet = new LinkedHashSet<String>();

		DefaultPushEntity mPush;

		// A null result means nothing was saved yet, which is treated as the first run.
		mPush = UserPreferences.loadPushPref(getApplicationContext());

		// First run: both flags are stored as "1", and the tags {"on","msgon"} are set with the
		// UDID as alias.
		if (mPush == null) {
			tagSet.add("on");
			tagSet.add("msgon");

			mPush = new DefaultPushEntity();

			mPush.msgPush = "1";
			mPush.newsPush = "1";

			UserPreferences.savePushPref(getApplicationContext(), mPush);

			JPushInterface.setAliasAndTags(getApplicationContext(), mUdId, tagSet, mTagsCallback);
		} else {
			String alias = null;

			// Any value other than "1" counts as off; for example newsPush "1" and msgPush "0"
			// give tags {"on","msgoff"} and alias "off".
			if (mPush.newsPush.equals("1")) {
				tagSet.add("on");
			} else {
				tagSet.add("off");
			}
			if (mPush.msgPush.equals("1")) {
				tagSet.add("msgon");
				alias = mUdId;
			} else {
				tagSet.add("msgoff");
				alias = "off";
			}

			// Reset
			JPushInterface.setAliasAndTags(getApplicationContext(), alias, tagSet, mTagsCallback);
		}

		// Check preference for night model
		Constants.defaultNightEntity = UserPreferences.loadNightPref(getApplicationContext());

		// On first run, night "0" and textsize "2" are saved, so later loads find a stored entity.
		if (Constants.defaultNightEntity == null) {
			Constants.defaultNightEntity = new DefaultNightEntity();
			Constants.defaultNightEntity.night = "0";
			Constants.defaultNightEntity.textsize = "2";

			UserPreferences.saveNightPref(getApplicationContext(), Constants.defaultNightEntity);
		}

		// Auto login
		autoLogin();
	}

	/**
	 * Auto Login
	 */
	private void autoLogin() {
		// Type "0" replays the username and password; type "1" takes the login2 path with qqid and
		// a fixed name and icon of "1"; any other type logs in nowhere.
		DefaultUserEntity mUser = UserPreferences.loadUserPref(getApplicationContext());

		if (mUser == null) {
			Log.e("BiaoNetApplication", "auto login no");
		} else {
			Log.e("BiaoNetApplication", "auto login yes");
			if (mUser.type.equals("0")) {
				userLogin(mUser.username, mUser.password);
			} else if (mUser.type.equals("1")) {
				userLogin2(mUser.qqid, "1", "1");
			}
		}
	}

	// Get instance
	public static BiaoNetApplication getInstance() {
		return mInstance;
	}

	/**
	 * Destroy Login Thread
	 */
	private void destroyLoginThread() {
		// interrupt only sets the thread's own flag, which run checks once at its start; the
		// handler calls this after the thread has already posted its result.
		mLoginThread.interrupt();
	}

	private void destroyLoginThread2() {
		mLoginThread2.interrupt();
	}

	/**
	 * Send broadcast
	 * 
	 * @param ret
	 */
	private void broadcastLoginState(boolean ret) {
		// Receivers filter on the action "filtel_login", and setPackage keeps delivery inside this
		// app.
		Intent mIntent = new Intent("filtel_login");
		mIntent.setPackage(getPackageName());
		mIntent.putExtra("filtel_login_state", ret);

		// ret true with mLoginStatus false means the server replied but refused, so the server's
		// message is sent and the shared user entity is cleared.
		if (ret) {
			if (mLoginStatus) {
				mIntent.putExtra("filtel_login_message", "success");
			} else {
				mIntent.putExtra("filtel_login_message", mMsg);
				Constants.userEntity = null;
			}
		} else {
			mIntent.putExtra("filtel_login_message", mMsg);
		}

		sendBroadcast(mIntent);
	}

	/**
	 * Delete login data
	 */
	public void loginDataDel() {
		UserPreferences.delUserPref(getApplicationContext());
	}

	/**
	 * @param pass
	 *            password
	 */
	public void loginDataPassChange(String pass) {
		// Only changes the password of a saved user; when nothing is saved, nothing is written.
		DefaultUserEntity mUser = UserPreferences.loadUserPref(getApplicationContext());

		if (mUser != null) {
			mUser.password = pass;

			UserPreferences.saveUserPref(getApplicationContext(), mUser);
		}
	}

	/**
	 * Add login data
	 */
	public void loginDataAdd(String user, String pass) {
		// Replaces any saved user with an entity that has only username and password set.
		DefaultUserEntity mUser = new DefaultUserEntity();

		mUser.username = user;
		mUser.password = pass;

		UserPreferences.saveUserPref(getApplicationContext(), mUser);
	}

	/**
	 * User Login
	 * 
	 * @param username
	 * @param password
	 */
	public void userLogin(String username, String password) {
		// The handler starts LoginThread when it receives DATA_LOGIN, so the remote call runs off
		// the handler's thread.
		USERNAME = username;
		PASSWORD = password;

		myHandler.sendMessage(myHandler.obtainMessage(DATA_LOGIN));
	}

	/**
	 * Same flow as userLogin for the second path; the values go to login2 with a fixed first
	 * argument of "1".
	 */
	public void userLogin2(String qqid, String name, String icon) {
		QQID = qqid;
		NAME = name;
		ICON = icon;

		myHandler.sendMessage(myHandler.obtainMessage(DATA_LOGIN2));
	}

	/**
	 * Login thread
	 * 
	 */
	private class LoginThread extends Thread {
		private boolean mInterrupted = false;

		public LoginThread() {
		}

		@Override
		public void interrupt() {
			mInterrupted = true;
		}

		@Override
		public void run() {
			// Posts exactly one message: success when getData stored a non-null entity, fail when
			// login returned null or threw.
			if (!mInterrupted) {
				Log.e("1222", "2222");
				Message mMessage = myHandler.obtainMessage(DATA_LOGIN_SUCCESS);

				if (!getData()) {
					Log.e("333", "333");
					mMessage = myHandler.obtainMessage(DATA_LOGIN_FAIL);
				}

				myHandler.sendMessage(mMessage);
			}
		}

		/**
		 * Get remote data
		 * 
		 * @return true on success
		 */
		private boolean getData() {
			RemoteUtils mRemote = new RemoteUtils();
			boolean ret = false;

			try {
				// remote data login
				Constants.userEntity = mRemote.login(getApplicationContext(), USERNAME, PASSWORD, mUdId);

				if (Constants.userEntity != null) {
					Log.e("111", "111");
					return true;
				}
			} catch (Exception e) {
				Log.e("BiaoNetApplication", "Login error");
			}

			return ret;
		}
	}

	/**
	 * Same as LoginThread, but calls login2 and posts the codes 24 and 25.
	 */
	private class LoginThread2 extends Thread {
		private boolean mInterrupted = false;

		public LoginThread2() {
		}

		@Override
		public void interrupt() {
			mInterrupted = true;
		}

		@Override
		public void run() {
			if (!mInterrupted) {
				Log.e("1222", "2222");
				Message mMessage = myHandler.obtainMessage(DATA_LOGIN_SUCCESS2);

				if (!getData()) {
					Log.e("333", "333");
					mMessage = myHandler.obtainMessage(DATA_LOGIN_FAIL2);
				}

				myHandler.sendMessage(mMessage);
			}
		}

		/**
		 * Get remote data
		 * 
		 * @return true on success
		 */
		private boolean getData() {

			RemoteUtils mRemote = new RemoteUtils();
			boolean ret = false;

			try {
				// remote data
				Constants.userEntity = mRemote.login2(getApplicationContext(), "1", QQID, NAME, ICON, mUdId);

				if (Constants.userEntity != null) {
					Log.e("222", "222");
					return true;
				}
			} catch (Exception e) {
				Log.e("BiaoNetApplication", "Login error");
			}

			return ret;
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void closeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the splash screen is started from the application
	 * context, which has no task of its own.
	 */
	public void closeActivitys() {
		for (Activity ac : activityList) {
			ac.finish();
		}
		activityList.clear();
		Intent i = new Intent();
		i.setClass(getApplicationContext(), BiaoNETSplashActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Download icon thread
	 * 
	 */
	private class DownLoadIconThread extends Thread {
		private boolean mInterrupted = false;

		public DownLoadIconThread() {
		}

		@Override
		public void interrupt() {
			mInterrupted = true;
		}

		public void uninterrupt() {
			mInterrupted = false;
		}

		@Override
		public void run() {
			// Downloads only when the entity has a remote icon but no local path; loadImage's
			// result becomes icon_loc, and only a non-blank result posts DATA_ICON_FRESH.
			ImageLoadUtils mImageLoadUtils = new ImageLoadUtils(getApplicationContext());

			Log.e("image load", "start");

			// Download icon
			if (Constants.userEntity != null) {
				if (StringUtils.isBlank(Constants.userEntity.icon_loc)) {
					if (!StringUtils.isBlank(Constants.userEntity.icon)) {
						Constants.userEntity.icon_loc = mImageLoadUtils.loadImage(Constants.userEntity.icon, 0);

						Log.e("BiaoNetApplication", "image load :" + Constants.userEntity.icon_loc);
						Log.e("BiaoNetApplication", "image load url :" + Constants.userEntity.icon);

						if (!StringUtils.isBlank(Constants.userEntity.icon_loc)) {
							myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON_FRESH));
						}

					}
				}
			}

		}
	}

	/**
	 * Tags callback
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;

			// Code 0 is logged as success, 6002 is logged as a timeout, and any other code is
			// logged as an error; nothing is retried here.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	// Handler massage function
	private Handler myHandler = new Handler() {
		// Runs on the looper of the thread that constructed this Application; every login step
		// passes through here, so starting threads, saving preferences and broadcasting all happen
		// on one thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Start remote data thread
			case DATA_LOGIN:
				mLoginThread = new LoginThread();
				mLoginThread.start();
				break;
			// Remote data success
			case DATA_LOGIN_SUCCESS:
				destroyLoginThread();

				// Status true saves the user as type "0" with qqid "0", broadcasts success and
				// queues the icon download; status false keeps the server's msg and still
				// broadcasts, so receivers learn of the refusal.
				if (Constants.userEntity.status) {
					Constants.userEntity.type = "0";
					DefaultUserEntity mUser = new DefaultUserEntity();

					mUser.username = USERNAME;
					mUser.password = PASSWORD;
					mUser.type = "0";
					mUser.qqid = "0";
					UserPreferences.saveUserPref(getApplicationContext(), mUser);

					mLoginStatus = Constants.userEntity.status;
					Log.e("cccc", "cccc");
					broadcastLoginState(true);
					myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON));
				} else {
					mMsg = Constants.userEntity.msg;
					mLoginStatus = Constants.userEntity.status;

					broadcastLoginState(true);
				}

				break;
			// Remote data failed
			case DATA_LOGIN_FAIL:
				destroyLoginThread();
				// With no usable reply, a fixed failure text is sent with state false.
				mMsg = "登陆失败";
				broadcastLoginState(false);
				break;
			case DATA_LOGIN2:
				mLoginThread2 = new LoginThread2();
				mLoginThread2.start();
				break;
			// Remote data success
			case DATA_LOGIN_SUCCESS2:
				destroyLoginThread2();

				// Saved as type "1" with username and password "0", so a later autoLogin takes the
				// login2 branch.
				if (Constants.userEntity.status) {

					DefaultUserEntity mUser = new DefaultUserEntity();
					mUser.type = "1";
					mUser.qqid = QQID;
					mUser.username = "0";
					mUser.password = "0";
					UserPreferences.saveUserPref(getApplicationContext(), mUser);

					mLoginStatus = Constants.userEntity.status;
					Log.e("cccc", "cccc");
					broadcastLoginState(true);
					myHandler.sendMessage(myHandler.obtainMessage(DATA_ICON));
				} else {
					mMsg = Constants.userEntity.msg;
					mLoginStatus = Constants.userEntity.status;

					broadcastLoginState(true);
				}

				break;
			// Remote data failed
			case DATA_LOGIN_FAIL2:
				destroyLoginThread2();
				mMsg = "登陆失败";
				broadcastLoginState(false);
				break;
			// Download icon thread
			case DATA_ICON:
				mDownLoadIconThread = new DownLoadIconThread();
				mDownLoadIconThread.start();
				break;
			case DATA_ICON_FRESH:
				// Each screen is refreshed only if its reference in Constants is currently set.
				if (Constants.bna != null) {
					Constants.bna.setIcon();
				}
				if (Constants.uia != null) {
					Constants.uia.setIcon();
				}
				break;
			}
		}
	};
}
