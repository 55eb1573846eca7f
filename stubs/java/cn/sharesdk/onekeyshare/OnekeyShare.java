// Stand-in for ShareSDK's share page: collects what is shared, lets the customize callback see it, and reports it sent.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

	private final HashMap<String, Object> mParams = new HashMap<String, Object>();
	private PlatformActionListener mCallback = null;
	private ShareContentCustomizeCallback mCustomizeCallback = null;
	/**
	 * The silent and SSO flags are stored here but never read, so show behaves the same whatever
	 * they hold; ShareSDK's OnekeyShare shares without its edit page when silent and skips the
	 * platform's own client authorisation when SSO is disabled.
	 */
	private boolean mSilent = false;
	private boolean mSSODisabled = false;

	public void disableSSOWhenAuthorize() {
		mSSODisabled = true;
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setAddress(String address) {
		mParams.put("address", address);
	}

	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCustomizeCallback = callback;
	}

	/** Shares to WeChat: the customize callback, then onComplete, both on the main thread. */
	public void show(Context context) {
		final Platform platform = new Platform(context, Wechat.NAME);
		final HashMap<String, Object> params = new HashMap<String, Object>(mParams);
		final ShareContentCustomizeCallback customize = mCustomizeCallback;
		final PlatformActionListener callback = mCallback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (customize != null) {
					customize.onShare(platform, new Platform.ShareParams(params));
				}
				if (callback != null) {
					callback.onComplete(platform, Platform.ACTION_SHARE, params);
				}
			}
		});
	}
}
