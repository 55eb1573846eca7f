/*
 * Turns a server JSON reply into a WaterfallListEntity: setJson stores the text and parser reads
 * it on each call. A status other than 200 yields an entity holding only the message. Otherwise
 * the paging counters come from data.page, and each element of data.sychn becomes a
 * WaterfallEntity with its optional sub_img pictures.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.entity.WaterfallListEntity;
import com.alvara.automaster.entity.WaterfallPictEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetWaterfallListParserImpl {

	private String TAG = "JsonGetWaterfallListParserImpl";

	private String json;//服务器返回的json字符串

	/**
	 * Key names that parser reads at call time; they are mutable public fields, so changing one
	 * changes which key is looked up.
	 */
	public String STATUS = "status";
	public String MSG = "msg";

	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * 解析方法
	 * @return 解析后Entity实体
	 */
	public WaterfallListEntity parser() {
		// Stays null only when the text is not a JSON object; a JSONException thrown later leaves
		// a partly filled entity, which is still returned.
		WaterfallListEntity entity = null;
		try {
			JSONObject object = new JSONObject(json);
			entity = new WaterfallListEntity();
			// getString turns a numeric status into text, so both 200 and "200" pass this check.
			if (Integer.parseInt(object.getString(STATUS)) != 200) {
				String msg = object.getString(MSG);
				entity.status = false;
				entity.msg = msg;
			} else {
				entity.status = true;
				JSONObject dataObject = object.getJSONObject("data");
				JSONObject pageObject = dataObject.getJSONObject("page");
				entity.count = Integer.parseInt(pageObject.getString("count"));
				entity.page = Integer.parseInt(pageObject.getString("page"));
				entity.total_page = Integer.parseInt(pageObject.getString("total_page"));
				entity.num = Integer.parseInt(pageObject.getString("num"));
				JSONArray resultArray = dataObject.getJSONArray("sychn");
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject jsonObject = resultArray.getJSONObject(i);
					WaterfallEntity itemEntity = new WaterfallEntity();
					itemEntity.tid = jsonObject.getString("tid");
					itemEntity.is_collect = jsonObject.getString("is_collect");
					itemEntity.fxurl = jsonObject.getString("fxurl");
					itemEntity.url = jsonObject.getString("url");
					itemEntity.fid = jsonObject.getString("fid");
					itemEntity.author = jsonObject.getString("author");
					itemEntity.replies = jsonObject.getString("replies");
					itemEntity.price = jsonObject.getString("price");
					itemEntity.authorid = jsonObject.getString("authorid");
					itemEntity.subject = jsonObject.getString("subject");
					itemEntity.image = jsonObject.getString("coverpath");
					itemEntity.image_size_h = jsonObject.getString("height");
					itemEntity.image_size_w = jsonObject.getString("width");
					JSONArray imagesArray;
					// Picture failures are caught for each item, so an item whose sub_img is
					// missing or malformed is still added, keeping any pictures read before the
					// failure.
					try {
						imagesArray = jsonObject.getJSONArray("sub_img");
						for (int j = 0; j < imagesArray.length(); j++) {
							JSONObject jsonImagesObject = imagesArray.getJSONObject(j);
							WaterfallPictEntity pictEntity = new WaterfallPictEntity();
							pictEntity.image = jsonImagesObject.getString("img_path");
							pictEntity.image_size_h = jsonImagesObject.getString("height");
							pictEntity.image_size_w = jsonImagesObject.getString("width");
							itemEntity.imagesArray.add(pictEntity);
						}
					} catch (Exception e) {
						Log.e(TAG, "parser:" + e.toString());
					}
					entity.itemArray.add(itemEntity);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
		}
		return entity;
	}
}
