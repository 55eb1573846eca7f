/*
 * Stores login, push, night-mode and text-size settings, plus title and per-category news JSON, in
 * one private SharedPreferences file, with each key formed as the fixed prefix plus a name. Every
 * save writes its group with commit. Each load returns null unless every value that group needs is
 * non-blank, so a partly stored group reads as absent. Title and news lists are kept as raw JSON
 * strings and parsed on load.
 */
package com.alvara.automaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvara.automaster.entity.DefaultNightEntity;
import com.alvara.automaster.entity.DefaultPushEntity;
import com.alvara.automaster.entity.DefaultUserEntity;
import com.alvara.automaster.entity.NewsListEntity;
import com.alvara.automaster.entity.TitleListEntity;
import com.alvara.automaster.json.JsonGetNewsListParserImpl;
import com.alvara.automaster.json.JsonGetTitleParserImpl;

/**
 * 保存用到的工具类
 */
public class UserPreferences {

	/** 保存信息的名称 */
	private static final String PREFS_NAME = "com.alvara.automaster.userPreference";

	/** 前缀 */
	private static final String PREF_ID_KEY = "prefix_id_";

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String TYPE = "type";
	private static final String QQID = "qqid";
	private static final String NEWSPUSH = "newspush";
	private static final String MSGPUSH = "msgpush";
	private static final String NIGHT = "night";
	private static final String TEXTSIZE = "textsize";
	private static final String TITLE = "title";

	public static void saveUserPref(Context context, DefaultUserEntity de) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The stored key is the prefix plus the name, for example "prefix_id_username".
		editor.putString(PREF_ID_KEY + USERNAME, de.username);
		editor.putString(PREF_ID_KEY + PASSWORD, de.password);
		editor.putString(PREF_ID_KEY + TYPE, de.type);
		editor.putString(PREF_ID_KEY + QQID, de.qqid);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}

	public static DefaultUserEntity loadUserPref(Context context) {
		DefaultUserEntity de = null;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String username = pref.getString(PREF_ID_KEY + USERNAME, null);
		String password = pref.getString(PREF_ID_KEY + PASSWORD, null);
		String type = pref.getString(PREF_ID_KEY + TYPE, null);
		String qqid = pref.getString(PREF_ID_KEY + QQID, null);
		// All four values must be non-blank, so a user saved with an empty qqid loads as null.
		if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)
				&& !StringUtils.isBlank(type) && !StringUtils.isBlank(qqid)) {
			de = new DefaultUserEntity();
			de.username = username;
			de.password = password;
			de.type = type;
			de.qqid = qqid;
		}
		return de;
	}

	public static void delUserPref(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Removes only the four login keys; push, night, title and news entries remain.
		editor.remove(PREF_ID_KEY + USERNAME);
		editor.remove(PREF_ID_KEY + PASSWORD);
		editor.remove(PREF_ID_KEY + TYPE);
		editor.remove(PREF_ID_KEY + QQID);
		editor.commit();
	}

	public static void savePushPref(Context context, DefaultPushEntity de) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_ID_KEY + NEWSPUSH, de.newsPush);
		editor.putString(PREF_ID_KEY + MSGPUSH, de.msgPush);
		editor.commit();
	}

	public static DefaultPushEntity loadPushPref(Context context) {
		DefaultPushEntity de = null;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String newsPush = pref.getString(PREF_ID_KEY + NEWSPUSH, null);
		String msgPush = pref.getString(PREF_ID_KEY + MSGPUSH, null);
		// Both values are required, or null is returned.
		if (!StringUtils.isBlank(newsPush) && !StringUtils.isBlank(msgPush)) {
			de = new DefaultPushEntity();
			de.msgPush = msgPush;
			de.newsPush = newsPush;
		}
		return de;
	}

	public static void saveNightPref(Context context, DefaultNightEntity de) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_ID_KEY + NIGHT, de.night);
		editor.putString(PREF_ID_KEY + TEXTSIZE, de.textsize);
		editor.commit();
	}

	public static DefaultNightEntity loadNightPref(Context context) {
		DefaultNightEntity de = null;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String night = pref.getString(PREF_ID_KEY + NIGHT, null);
		String textsize = pref.getString(PREF_ID_KEY + TEXTSIZE, null);
		// Night mode and text size load only as a pair; if either is blank, the result is null.
		if (!StringUtils.isBlank(night) && !StringUtils.isBlank(textsize)) {
			de = new DefaultNightEntity();
			de.night = night;
			de.textsize = textsize;
		}
		return de;
	}

	public static void saveTitlePref(Context context, String json) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
						PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The JSON is stored without validation and is parsed only in loadTitlePref.
		editor.putString(PREF_ID_KEY + TITLE, json);
		editor.commit();
	}

	public static TitleListEntity loadTitlePref(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		TitleListEntity te = null;
		String title = pref.getString(PREF_ID_KEY + TITLE, null);
		// A missing or blank value returns null without parsing; otherwise the parser's result is
		// returned as given.
		if (!StringUtils.isBlank(title)) {
			JsonGetTitleParserImpl js = new JsonGetTitleParserImpl();
			js.setJson(title);
			te = js.parser();
		}
		return te;
	}
	
	public static void saveNewsPref(Context context, String json,String categoryID) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
						PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The key is the prefix plus the raw categoryID, for example "prefix_id_5", in the same
		// file and key space as the fixed setting keys.
		editor.putString(PREF_ID_KEY + categoryID, json);
		editor.commit();
	}
	
	public static NewsListEntity loadNewsPref(Context context,String categoryID) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		NewsListEntity te = null;
		// Uses the same key scheme as saveNewsPref, so the categoryID must match exactly to find
		// the saved JSON.
		String json = pref.getString(PREF_ID_KEY + categoryID, null);
		
		if (!StringUtils.isBlank(json)) {
			JsonGetNewsListParserImpl js = new JsonGetNewsListParserImpl();
			js.setJson(json);
			te = js.parser();
		}
		return te;
	}
}
