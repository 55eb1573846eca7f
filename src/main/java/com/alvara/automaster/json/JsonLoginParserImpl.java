/*
 * Turns a login JSON reply into a UserEntity: setJson stores the text and parser reads it, filling
 * the user fields from data when the status is 200 and only msg otherwise.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoginParserImpl {
	private String TAG = "JsonLoginParserImpl";
	
	private String json;//服务器返回的json字符串
	
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * 解析方法
	 * @return 解析后Entity实体
	 */
	public UserEntity parser() {
		// Null when the text is not a JSON object or lacks a key that it needs.
		UserEntity entity = null;
		try {
			JSONObject object = new JSONObject(json);
			entity = new UserEntity();
			// getString turns a numeric status into text, so 200 and "200" both count as success.
			if (Integer.parseInt(object.getString(STATUS)) != 200) {
				String msg = object.getString(MSG);
				entity.status = false;
				entity.msg = msg;
			} else {
				entity.status = true;
				JSONObject dataObject = object.getJSONObject("data");
				// Every field uses getString, so each key must be present; a JSON null value comes
				// back as the text "null".
				entity.id = dataObject.getString("id");
				entity.username = dataObject.getString("username");
				entity.icon = dataObject.getString("icon");
				entity.email = dataObject.getString("email");
				entity.name = dataObject.getString("name");
				entity.money = dataObject.getString("money");
				entity.groupname = dataObject.getString("groupname");
				entity.phone = dataObject.getString("phone");
				entity.regtime = dataObject.getString("regtime");
				entity.is_ban = dataObject.getString("is_ban");
				entity.address = dataObject.getString("address");
				entity.real_name = dataObject.getString("real_name");
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
			// Unlike the waterfall and weather parsers, a partly filled entity is dropped here, so
			// callers get a complete entity or null.
			entity = null;
		}
		return entity;
	}
}
