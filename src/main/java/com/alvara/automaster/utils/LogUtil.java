/*
 * Writes info and error messages to Android's log under one shared tag; null prints as "null".
 */
package com.alvara.automaster.utils;

import android.util.Log;

/**
 * 日志输出, 统一使用一个TAG
 */
public class LogUtil {

	private static final String TAG = "automaster";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
