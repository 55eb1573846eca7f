/*
 * Keeps remote images as files in a cache directory on external or fallback storage. The
 * constructor rewrites the shared Constants paths to their fallbacks when the SD card storage path
 * is missing, then makes sure the cache directory exists. loadImage stores the URL and default id
 * in instance fields and derives the cache file path from them. It downloads only when that file
 * is absent. loadImageFromRemote then reads those same fields, so it depends on loadImage running
 * first. Before any download, checkCacheSpace checks file count and size, and cleanCacheByDate
 * deletes old files until both limits are met or no age is left to lower.
 */
package com.alvara.automaster.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.alvara.automaster.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载
 */
public class ImageLoadUtils {

	private static final String TAG = "ImageLoadUtils";

	private Context mContext = null;

	private String mCacheFile = null;

	private String mRemoteUrl = null;

	private int mDefaultId = -1;

	/**
	 * 缓存允许存在的最大时间, 以天为单位
	 */
	private static final int CACHE_RETAINED_DAYS = 10;

	/**
	 * 缓存允许存在的最大文件数
	 */
	private static final int MAX_CACHE_COUNT = 1000;

	/**
	 * 24 × 60 × 60 × 1000 milliseconds, used to turn a file's age into whole days.
	 */
	private static final int MILLIS_OF_DAY = 86400000;

	/**
	 * 缓存允许占用的最大空间, 以MB为单位
	 */
	private static final int MAX_CACHE_SPACE = 50;
	/**
	 * getFolderLength divides by this with integer division, so 52,000,000 bytes counts as 49 MB
	 * and stays under the 50 MB limit.
	 */
	private static final int BYTES_OF_MB = 1024 * 1024;

	/**
	 * 是否可以能够读取SD卡
	 */
	private boolean mSdCardAvailed = true;

	/**
	 * SD卡存储路径不存在时切换到备用路径，并确保缓存目录存在
	 */
	public ImageLoadUtils(Context context) {
		mContext = context;
		// 如果不存在 改变路径
		File file = new File(Constants.SDCARD_STORAGE_PATH);
		if (!file.exists()) {
			// These Constants fields are static, so once any instance is built without the SD
			// path, every later user of these paths sees the fallback paths.
			Constants.IMAGE_CACHE_PATH = Constants.DIMAGE_CACHE_PATH;
			Constants.IMAGE_EDIT_PATH = Constants.DIMAGE_EDIT_PATH;
			Constants.IMAGE_UPLOAD_PATH = Constants.DIMAGE_UPLOAD_PATH;

		}
		File cacheDir = new File(Constants.IMAGE_CACHE_PATH);
		if (!cacheDir.exists()) {
			FileUtils.createParentPath(Constants.IMAGE_CACHE_PATH);
		}
	}

	/**
	 * 本地加载图片
	 */
	public String loadImage(String url, int defaultId) {
		mRemoteUrl = url;
		mDefaultId = defaultId;

		// Reset first so a blank URL or a failed download returns "" and not the path from the
		// previous call.
		mCacheFile = "";
		// The cache name is the last URL segment plus "_", so a URL ending in /pic.jpg maps to
		// <cache path>/pic.jpg_, and two URLs with the same last segment share one file.
		if (StringUtils.isNotBlank(mRemoteUrl) && mSdCardAvailed) {
			// 获取缓存文件完整路径
			mCacheFile = String.format(
					"%s/%s",
					Constants.IMAGE_CACHE_PATH,
					parseFile(url) + "_");
			// 判断缓存是否存在
			if (!isCacheExists()) {
				// 从远端下载该文件
				if (!loadImageFromRemote()) {
					// When the space check or the download fails, "" is returned so callers do not
					// get a path to a file that was never written.
					mCacheFile = "";
				}
			}
		}
		return mCacheFile;
	}

	/**
	 * 从远端加载图片
	 */
	public boolean loadImageFromRemote() {
		boolean ret = false;
		// Uses mRemoteUrl and mCacheFile from the last loadImage call and returns false without
		// downloading when space cannot be freed.
		if (mSdCardAvailed && checkCacheSpace()) {
			try {
				ret = FileUtils.downloadRemoteIconByFile(mRemoteUrl, mCacheFile);
			} catch (Exception e) {
				Log.e(TAG, "downloadRemoteIcon failed! exception = " + e.toString());
			}
		}
		return ret;
	}

	/**
	 * 从远端加载网页
	 */
	public boolean loadHtmlFromRemote(String url, String file) {
		boolean ret = false;
		// Downloads to the caller's file and not to the cache fields, but the space check still
		// runs against the image cache directory.
		if (checkCacheSpace()) {
			try {
				ret = FileUtils.downloadRemoteIconByFile(url, file);
			} catch (Exception e) {
				Log.e(TAG, "html! exception = " + e.toString());
			}
		}
		return ret;
	}

	/**
	 * 加载默认图片
	 */
	private Drawable loadImageFromDefault() {
		Drawable d = null;
		try {
			// Decodes the mDefaultId set by the last loadImage; any exception is logged and null
			// is returned.
			Bitmap b = FileUtils.scaleBitmapFromResource(mContext.getResources(), mDefaultId);
			d = new BitmapDrawable(b);
		} catch (Exception e) {
			Log.e(TAG, "loadImageFromDefault failed!");
		}
		return d;
	}

	/**
	 * 缓存文件是否存在
	 */
	private boolean isCacheExists() {
		boolean ret = false;
		File f = new File(mCacheFile);
		if (f.exists()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 检查缓存空间是否足够
	 */
	private boolean checkCacheSpace() {
		boolean ret = true;
		File folder = new File(Constants.IMAGE_CACHE_PATH);
		// A missing cache directory counts as having no space, so nothing is downloaded.
		if (folder != null && folder.exists()) {
			// 如果文件数或总空间超过最大值,则释放
			if (getFolderFiles(folder) >= MAX_CACHE_COUNT
					|| getFolderLength(folder) >= MAX_CACHE_SPACE) {
				// 清缓存
				cleanCacheByDate(folder, CACHE_RETAINED_DAYS);
				// 如果还是不够
				if (getFolderFiles(folder) >= MAX_CACHE_COUNT
						|| getFolderLength(folder) >= MAX_CACHE_SPACE) {
					// The limits are still exceeded after age-based cleaning reached its lowest
					// age, so the download is refused.
					ret = false;
					Log.e("yyy", "2");
				}
			}
		} else {
			ret = false;
			Log.e("yyy", "1");
		}

		return ret;
	}

	/**
	 * 获取指定目录文件总大小, 以MB为单位
	 */
	private long getFolderLength(File folder) {
		long length = 0;
		File[] fs = folder.listFiles();
		for (File f : fs) {
			length = length + f.length();
		}
		// Total bytes are truncated to whole megabytes; an empty folder stays 0.
		if (length != 0) {
			length = length / BYTES_OF_MB;
		}
		return length;
	}

	/**
	 * 获取总文件数
	 */
	private int getFolderFiles(File folder) {
		File[] fs = folder.listFiles();
		return fs.length;
	}

	/**
	 * 清除缓存
	 */
	private void cleanCacheByDate(File folder, int days) {
		File[] fs = folder.listFiles();
		long currentTime = System.currentTimeMillis();
		Log.e("currentTime", currentTime + "");
		for (File f : fs) {
			long time = f.lastModified();
			Log.e("time", time + "");
			long diff = currentTime - time;
			// Whole days, truncated: a file 9.9 days old counts as 9 and survives a 10-day pass.
			int ageDays = (int) (diff / MILLIS_OF_DAY);
			Log.e("days", ageDays + "" + "   /" + days);
			if (ageDays >= days) {
				Log.e("days", "yyy");
				f.delete();
			}
		}

		// 如果仍超过最大文件数或者总空间，则减少保留天数递归调用cleanCacheByDate
		if ((getFolderFiles(folder) >= MAX_CACHE_COUNT && days > 0)
				|| (getFolderLength(folder) >= MAX_CACHE_SPACE && days > 0)) {
			// Each pass lowers the age by one (10, 9, … 0), so there are at most 11 passes. At 0,
			// every file whose modification time is not in the future is deleted.
			cleanCacheByDate(folder, days - 1);
		}
	}

	/**
	 * 保存图片
	 */
	private void saveImage(byte[] buf) {
		BufferedOutputStream out = null;
		try {
			File file = new File(mCacheFile);
			// Overwrites mCacheFile, and the finally block closes the stream even when the write
			// fails.
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(buf);
		} catch (Exception e) {
			Log.e(TAG, "saveImage failed!");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
	}

	/**
	 * 从文件的完整路径中解析出文件名
	 */
	private String parseFile(String url) {
		String file = "";
		if (!StringUtils.isBlank(url)) {
			// A URL without "/" yields "", so the cache name becomes just "_".
			int index = url.lastIndexOf("/");
			if (index >= 0) {
				file = url.substring(index + 1);
			}
		}
		return file;
	}
}
