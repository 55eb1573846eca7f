package com.alvara.automaster.viewimage;

import android.util.Log;

/** Debug log of the picture viewer; the tag is a String or the calling object (its class name). */
public class Logger {

	public static void LOG(Object tag, String msg) {
		String t = (tag == null || tag instanceof String) ? String.valueOf(tag) : tag.getClass().getSimpleName();
		Log.d(t, msg);
	}
}
