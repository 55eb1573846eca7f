/*
 * Parses a paged collection list from the JSON text given to setJson into a CollectListEntity:
 * status 200 leads to reading count, page, total_page and num from data.page, then one
 * CollectEntity per element of data.collect.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.CollectEntity;
import com.alvara.automaster.entity.CollectListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetCollectListParserImpl {
	
	private String json;
	private String TAG = "JsonGetCollectListParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public CollectListEntity parser() {
		JSONObject jsonObject = null;
		CollectListEntity entity = null;
		try 
		{
			jsonObject = new JSONObject(json);
			
			entity = new CollectListEntity();
			
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
			// Non-200 statuses only record msg, so callers can tell a failed reply apart only
			// through status before using the paging values or list.
			if ( status != 200 )
			{
				String error_message = jsonObject.getString(MSG);
				entity.status = false;
				entity.msg = error_message;
			}
			else
			{
				entity.status = true;
				
				JSONObject resultObject =  jsonObject.getJSONObject("data");
				
				JSONObject pageObject =  resultObject.getJSONObject("page");
				
				// A missing page key or non-numeric value stops parsing before any item is read;
				// JSONException is logged, while NumberFormatException from parseInt leaves parser
				// uncaught.
				entity.count = Integer.parseInt(pageObject.getString("count"));
				entity.page = Integer.parseInt( pageObject.getString("page") );
				entity.total_page = Integer.parseInt( pageObject.getString("total_page") );
				entity.num = Integer.parseInt(pageObject.getString("num"));
				
				JSONArray resultArray = resultObject.getJSONArray("collect");
				
				
				for ( int i =0;i<resultArray.length();i++ )
				{
					JSONObject itemObject = resultArray.getJSONObject(i);
					
					CollectEntity itemEntity = new CollectEntity();
					// Each item needs all eight keys; the first absent one ends the loop through
					// the outer handler, so the returned list holds only items before it.
					itemEntity.id = itemObject.getString("id");
					itemEntity.uid  = itemObject.getString("uid");
					itemEntity.aid = itemObject.getString("aid");
					itemEntity.fid = itemObject.getString("fid");
					itemEntity.title = itemObject.getString("title");
					itemEntity.collecttime = itemObject.getString("collecttime");
					itemEntity.posttime = itemObject.getString("posttime");
					itemEntity.author = itemObject.getString("author");
					
					entity.list.add(itemEntity);
				}
			}
		} 
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		
		return entity;
	}
}
