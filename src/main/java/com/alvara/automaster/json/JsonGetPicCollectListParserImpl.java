/*
 * Parses a page of collected pictures into a WaterfallListEntity after setJson supplies the text.
 * On status 200 it reads the paging numbers from data.page and then builds one WaterfallEntity per
 * collect item, each holding a cover image and its sub_img pictures. Sub-image errors are
 * contained per item, so an item with a bad or missing sub_img list is still added. An error in
 * the item's own fields ends the whole collect loop.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.WaterfallEntity;
import com.alvara.automaster.entity.WaterfallListEntity;
import com.alvara.automaster.entity.WaterfallPictEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetPicCollectListParserImpl {

	private String json;

	private String TAG = "JsonGetPicCollectListParserImpl";

	public String STATUS = "status";
	public String MSG = "msg";

	public void setJson(String json) {
		this.json = json;
	}

	public WaterfallListEntity parser() {
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		WaterfallListEntity listEntity = null;
		try {
			jsonObject = new JSONObject(json);
			listEntity = new WaterfallListEntity();

			int status = Integer.parseInt(jsonObject.getString(STATUS));
			if (status != 200) {
				String error_message = jsonObject.getString(MSG);
				listEntity.status = false;
				listEntity.msg = error_message;
			} else {
				listEntity.status = true;// 请求是否成功

				JSONObject resultObject = jsonObject.getJSONObject("data");

				JSONObject pageObject = resultObject.getJSONObject("page");

				// A missing page key sends control to the outer catch, leaving itemArray empty
				// while status is already true.
				listEntity.count = Integer.parseInt(pageObject
						.getString("count"));// 总条数
				listEntity.page = Integer.parseInt(pageObject
						.getString("page"));// 当前页面
				listEntity.total_page = Integer.parseInt(pageObject
						.getString("total_page"));// 总页数
				listEntity.num = Integer.parseInt(pageObject
						.getString("num"));// 每页条数

				try {
					jsonArray = resultObject.getJSONArray("collect");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemObject = jsonArray.getJSONObject(i);
						WaterfallEntity entity = new WaterfallEntity();
						entity.tid = itemObject.getString("tid");
						entity.fxurl = itemObject.getString("fxurl");
						entity.is_collect = itemObject.getString("is_collect");
						entity.fid = itemObject.getString("fid");
						entity.author = itemObject.getString("author");
						entity.replies = itemObject.getString("replies");
						entity.authorid = itemObject.getString("authorid");
						entity.subject = itemObject.getString("subject");
						// The cover image comes from coverpath, and its height and width are kept
						// as strings in image_size_h and image_size_w.
						entity.image = itemObject.getString("coverpath");
						entity.image_size_h = itemObject.getString("height");
						entity.image_size_w = itemObject.getString("width");
						
						try {
							JSONArray imagesArray = itemObject.getJSONArray("sub_img");

							for (int j = 0; j < imagesArray.length(); j++) {
								JSONObject imageObject = imagesArray.getJSONObject(j);
								WaterfallPictEntity pictEntity  = new WaterfallPictEntity();
								pictEntity.image = imageObject.getString("img_path");
								pictEntity.image_size_h = imageObject.getString("height");
								pictEntity.image_size_w = imageObject.getString("width");
								entity.imagesArray.add(pictEntity);
							}
						} catch (Exception e) {
							Log.e(TAG, "parser:" + e.toString());
						}
						// Placed after the inner try so the item is kept even when none of its
						// sub-images parsed; for example, an item without sub_img is added with an
						// empty imagesArray.
						listEntity.itemArray.add(entity);
						}
				} catch (JSONException e) {
					Log.e(TAG, "parser:" + e.toString());
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
		}
		return listEntity;
	}

}
