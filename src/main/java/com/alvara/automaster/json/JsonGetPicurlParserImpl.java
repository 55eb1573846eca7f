/*
 * Reads the picture list from data.pic of a response into a PicurlListEntity, after setJson has
 * stored the text; non-200 statuses keep only the message.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.PicurlEntity;
import com.alvara.automaster.entity.PicurlListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetPicurlParserImpl {

	private String json;

	private String TAG = "JsonGetTitleParserImpl";

	public String STATUS = "status";
	public String MSG = "msg";

	public void setJson(String json) {
		this.json = json;
	}

	public PicurlListEntity parser() {
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		PicurlListEntity entity = null;
		try {
			jsonObject = new JSONObject(json);
			entity = new PicurlListEntity();

			// A non-numeric status throws NumberFormatException, which escapes parser uncaught.
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			if (status != 200) {
				String error_message = jsonObject.getString(MSG);
				entity.status = false;
				entity.msg = error_message;
			} else {
				entity.status = true;// 请求是否成功
				JSONObject resultObject = jsonObject.getJSONObject("data");
				try {
					jsonArray = resultObject.getJSONArray("pic");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemObject = jsonArray.getJSONObject(i);
						PicurlEntity picEntity  = new PicurlEntity();
						picEntity.picurl = itemObject.getString("picurl");
						picEntity.piclink = itemObject.getString("piclink");
						picEntity.picalt = itemObject.getString("picalt");
						// Adding at index 0 stores the pictures in reverse: [P1, P2, P3] becomes
						// [P3, P2, P1]. A failing item ends the loop, but earlier items are kept.
						entity.list.add(0,picEntity);
					}
				} catch (JSONException e) {
					Log.e(TAG, "parser:" + e.toString());
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
		}
		return entity;
	}

}
