/*
 * Turns the JSON text set through setJson into a BbsThreadListEntity: on status 200 it reads the
 * paging block under data.page, then converts each entry of data.thread into a BbsThreadEntity
 * appended to list in array order.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.BbsThreadEntity;
import com.alvara.automaster.entity.BbsThreadListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetBbsThreadListParserImpl {
	
	private String json;
	private String TAG = "JsonGetBbsThreadListParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public BbsThreadListEntity parser() {
		JSONObject jsonObject = null;
		BbsThreadListEntity entity = null;
		try 
		{
			jsonObject = new JSONObject(json);
			
			entity = new BbsThreadListEntity();
			
			// A numeric or string status both work because getString coerces the value; any status
			// other than 200 copies msg and skips data entirely.
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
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
				
				// The page values are read as strings and converted with Integer.parseInt, so a
				// JSON number such as 3 becomes "3" then 3, while text like "abc" throws
				// NumberFormatException out of parser uncaught.
				entity.count = Integer.parseInt(pageObject.getString("count"));
				entity.page = Integer.parseInt( pageObject.getString("page") );
				entity.total_page = Integer.parseInt( pageObject.getString("total_page") );
				entity.num = Integer.parseInt(pageObject.getString("num"));
				
				JSONArray resultArray = resultObject.getJSONArray("thread");
				
				
				for ( int i =0;i<resultArray.length();i++ )
				{
					JSONObject itemObject = resultArray.getJSONObject(i);
					
					BbsThreadEntity itemEntity = new BbsThreadEntity();
					// All twelve fields stay strings; one missing key throws JSONException to the
					// outer handler, which stops the loop and returns the entity with the threads
					// added so far.
					itemEntity.tid = itemObject.getString("tid");
					itemEntity.dateline = itemObject.getString("dateline");
					itemEntity.lastpost = itemObject.getString("lastpost");
					itemEntity.fid = itemObject.getString("fid");
					itemEntity.author = itemObject.getString("author");
					itemEntity.replies = itemObject.getString("replies");
					itemEntity.authorid = itemObject.getString("authorid");
					itemEntity.subject = itemObject.getString("subject");
					itemEntity.views = itemObject.getString("views");
					itemEntity.digest = itemObject.getString("digest");
					itemEntity.displayorder = itemObject.getString("displayorder");
					itemEntity.attachment = itemObject.getString("attachment");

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
