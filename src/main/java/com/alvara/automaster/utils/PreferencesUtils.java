/*
 * Stores a list of strings under a key in one private preferences file as JSON array text, and
 * reads it back in the same order. setPreferencesList replaces the key's whole list in one write,
 * and getPreferencesList parses that text again on each call.
 */
package com.alvara.automaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存字符串列表 (如搜索历史), 以JSON数组保存, 读取时保持顺序
 */
public class PreferencesUtils {

	private static final String TAG = "PreferencesUtils";

	/** 保存信息的名称 */
	private static final String PREFS_NAME = "com.alvara.automaster.preferences";

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public static List<String> getPreferencesList(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String json = pref.getString(key, null);
		// A blank stored text counts as nothing stored, but a saved empty list is written as "[]",
		// which is not blank, so it reads back as an empty list rather than null.
		if (StringUtils.isBlank(json)) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
			// Text that does not parse as a JSON array also gives null, so callers cannot tell it
			// from a missing key.
			return null;
		}
		return list;
	}

	public static void setPreferencesList(Context context, String key,
			List<String> list) {
		JSONArray array = new JSONArray();
		for (String s : list) {
			array.put(s);
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, array.toString());
		// commit writes synchronously, so a read straight after this call sees the new list.
		editor.commit();
	}
}
