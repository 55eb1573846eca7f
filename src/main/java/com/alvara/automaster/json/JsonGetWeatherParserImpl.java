/*
 * Turns a weather JSON reply into a WeatherEntity: setJson stores the text, and parser reads it,
 * treating the status "Success" as success.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.WeatherEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetWeatherParserImpl {
	private String TAG = "JsonGetWeatherParserImpl";
	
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
	public WeatherEntity parser() {
		WeatherEntity entity = null;
		try {
			JSONObject object = new JSONObject(json);
			entity = new WeatherEntity();
			// Any other status text, including a different letter case, takes the failure branch
			// and copies msg.
			if (!object.getString(STATUS).equals("Success")) {
				String msg = object.getString(MSG);
				entity.status = false;
				entity.msg = msg;
			} else {
				entity.status = true;
				JSONObject dataObject = object.getJSONObject("data");
				// temp1 receives the high temperature and temp2 the low, both kept as text.
				entity.temp1 = dataObject.getString("high_temperature");
				entity.temp2 = dataObject.getString("low_temperature");
				entity.weather = dataObject.getString("weather_name");
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
		}
		return entity;
	}
}
