package com.alvara.automaster.viewimage;

import android.content.Context;

/**
 * The picture viewer's cache handle, one for the process. The bitmaps themselves are kept in
 * Constants.mWaterBitmapLists, keyed by remote URL.
 */
public class ImageCacheManager {

	private static ImageCacheManager sInstance = null;

	private ImageCacheManager() {
	}

	public static synchronized ImageCacheManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageCacheManager();
		}
		return sInstance;
	}
}
