/*
 * Reads a paged comment list from the JSON text set by setJson into a CommentListEntity, combining
 * paging data from data.page with one CommentEntity per element of data.comment, each flattened
 * together with the name and content of its father_comment object.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.CommentEntity;
import com.alvara.automaster.entity.CommentListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetCommentListParserImpl {
	
	private String json;
	private String TAG = "JsonGetCommentListParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public CommentListEntity parser() {
		JSONObject jsonObject = null;
		CommentListEntity entity = null;
		try 
		{
			jsonObject = new JSONObject(json);
			
			entity = new CommentListEntity();
			
			// Status goes through getString then parseInt, so 200 as number or string counts as
			// success.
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
				
				entity.count = Integer.parseInt(pageObject.getString("count"));
				entity.page = Integer.parseInt( pageObject.getString("page") );
				entity.total_page = Integer.parseInt( pageObject.getString("total_page") );
				entity.num = Integer.parseInt(pageObject.getString("num"));
				
				JSONArray resultArray = resultObject.getJSONArray("comment");
				
				
				for ( int i =0;i<resultArray.length();i++ )
				{
					JSONObject itemObject = resultArray.getJSONObject(i);
					
					CommentEntity itemEntity = new CommentEntity();
					itemEntity.username = itemObject.getString("username");
					itemEntity.icon = itemObject.getString("icon");
					itemEntity.posttime = itemObject.getString("posttime");
					itemEntity.content = itemObject.getString("content");
					itemEntity.aid = itemObject.getString("aid");
					
					// father_comment is read with getJSONObject, so every comment must carry an
					// object here; if it is absent or not an object, JSONException ends the loop
					// and the list keeps only earlier comments.
					JSONObject fatherObject = itemObject.getJSONObject("father_comment");
					
					// The parent's fields land in fname and fcontent beside the comment's own
					// username, icon, posttime, content and aid.
					itemEntity.fname = fatherObject.getString("name");
					itemEntity.fcontent = fatherObject.getString("content");
					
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
