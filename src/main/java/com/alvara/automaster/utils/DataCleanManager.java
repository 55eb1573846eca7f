package com.alvara.automaster.utils;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/**
	 * Total size of the files under dir, as text such as "1.2MB".
	 */
	public static String getCacheSize(File dir) throws Exception {
		return formatSize(getFolderSize(dir));
	}

	/**
	 * Deletes everything inside dir but keeps dir itself, so the image cache can still be
	 * written.
	 */
	public static void cleanCustomCacheByFile(File dir) {
		File[] fs = dir.listFiles();
		if (fs == null) {
			return;
		}
		for (File f : fs) {
			FileUtils.deleteDir(f);
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] fs = file.listFiles();
		if (fs == null) {
			return file.length();
		}
		for (File f : fs) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	private static String formatSize(long size) {
		double kb = size / 1024.0;
		if (kb < 1) {
			return size + "B";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", gb);
	}
}
