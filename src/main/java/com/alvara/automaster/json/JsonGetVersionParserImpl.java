/*
 * Parses a version-check response into a VersionEntity after setJson, reading version, code,
 * content and src from data on status 200.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.VersionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetVersionParserImpl {
	
	private String json;

	private String TAG = "JsonGetVersionParserImpl";

	public String STATUS = "status";
	public String MSG = "msg";

	public void setJson(String json) {
		this.json = json;
	}

	public VersionEntity parser() {
		JSONObject jsonObject = null;
		VersionEntity entity = null;
		try {
			// Malformed text returns null; a JSON error after this point returns the partly filled
			// entity.
			jsonObject = new JSONObject(json);
			entity = new VersionEntity();

			int status = Integer.parseInt(jsonObject.getString(STATUS));
			if (status != 200) {
				String error_message = jsonObject.getString(MSG);
				entity.status = false;
				entity.msg = error_message;
			} else {
				entity.status = true;// 请求是否成功
				JSONObject resultObject = jsonObject.getJSONObject("data");
				
				entity.version = resultObject.getString("version");
				// The server's code key is stored as version_code and kept as a string, not parsed
				// as a number.
				entity.version_code = resultObject.getString("code");
				entity.content = resultObject.getString("content");
				entity.src = resultObject.getString("src");
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
		}
		return entity;
	}
}
