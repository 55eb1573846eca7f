// Stand-in for ShareSDK's sign-in and share client: a platform whose sign-in makes a local account on the device.
package cn.sharesdk.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.UUID;

import cn.sharesdk.framework.authorize.RegisterView;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	/** What is shared, as the share page hands it to the customize callback. */
	public static class ShareParams {
		private final HashMap<String, Object> mParams;

		public ShareParams(HashMap<String, Object> params) {
			mParams = new HashMap<String, Object>(params);
		}
	}

	private final Context mContext;
	private final String mName;
	private final PlatformDb mDb;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener mListener = null;
	private boolean mSSODisabled = false;

	public Platform(Context context, String name) {
		mContext = context.getApplicationContext();
		mName = name;
		mDb = new PlatformDb(context, name);
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.getUserId() != null;
	}

	public void removeAccount() {
		mDb.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/**
	 * Only stores the flag, which nothing here reads; in ShareSDK, SSOSetting(true) makes sign-in
	 * skip the platform's installed client.
	 */
	public void SSOSetting(boolean disable) {
		mSSODisabled = disable;
	}

	/**
	 * Shows the authorisation page over the activity in front. Authorising stores this device's
	 * account of the platform and answers onComplete; cancelling answers onCancel.
	 */
	public void showUser(String account) {
		Activity activity = ShareSDK.resumedActivity();
		if (activity == null) {
			final Throwable t = new IllegalStateException("No activity to show the authorisation page on");
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onError(Platform.this, ACTION_USER_INFOR, t);
					}
				}
			});
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new RegisterView(activity, mName, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				authorizeOnDevice();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onCancel(Platform.this, ACTION_USER_INFOR);
						}
					}
				});
			}
		});
		dialog.show();
	}

	private void authorizeOnDevice() {
		// The id is made once per platform on this device and outlives removeAccount.
		SharedPreferences ids = mContext.getSharedPreferences("sharesdk_ids", Context.MODE_PRIVATE);
		String id = ids.getString(mName, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			ids.edit().putString(mName, id).commit();
		}
		// The account is made on this device: a random id kept per platform name, the device model
		// as nickname and the app icon as picture. ShareSDK instead reports the user's own details
		// from the platform.
		mDb.save(id, Build.MODEL, deviceIcon());
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", mDb.getUserId());
		res.put("nickname", mDb.getUserName());
		res.put("icon", mDb.getUserIcon());
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	// The account's picture: the app's icon, saved as a file; "" if that fails.
	private String deviceIcon() {
		try {
			Drawable icon = mContext.getPackageManager().getApplicationIcon(mContext.getApplicationInfo());
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
			int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, w, h);
			icon.draw(new Canvas(bitmap));
			File file = new File(mContext.getFilesDir(), "sharesdk_" + mName + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return Uri.fromFile(file).toString();
		} catch (Exception e) {
			cn.sharesdk.framework.utils.e.c(e);
			return "";
		}
	}
}
