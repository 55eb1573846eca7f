/*
 * Parses a store lookup response into a StoreEntity, taking the id, name and url from both
 * data.store and data.activity once setJson has supplied the text.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.StoreEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetStoreParserImpl {
	private String json;

	private String TAG = "JsonGetStoreParserImpl";

	public String STATUS = "status";
	public String MSG = "msg";

	public void setJson(String json) {
		this.json = json;
	}

	public StoreEntity parser(){
		JSONObject jsonObject = null;
		StoreEntity entity = null;
		try {
			jsonObject = new JSONObject(json);
			entity = new StoreEntity();

			int status = Integer.parseInt(jsonObject.getString(STATUS));
			// Non-200 statuses fill only msg and leave all six store and activity fields
			// untouched.
			if (status != 200) {
				String error_message = jsonObject.getString(MSG);
				entity.status = false;
				entity.msg = error_message;
			} else {
				entity.status = true;// 请求是否成功
				JSONObject resultObject = jsonObject.getJSONObject("data");
				JSONObject storeObject = resultObject.getJSONObject("store");
				entity.s_id = storeObject.getString("id");
				entity.s_name = storeObject.getString("name");
				entity.s_url = storeObject.getString("url");
				// The store fields are read first; if data.activity is missing, the store values
				// remain set and the activity ones do not, since the catch returns the partly
				// filled entity.
				JSONObject activityObject = resultObject.getJSONObject("activity");
				entity.a_id = activityObject.getString("id");
				entity.a_name = activityObject.getString("name");
				entity.a_url = activityObject.getString("url");
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
		}
		return entity;
	}
}
