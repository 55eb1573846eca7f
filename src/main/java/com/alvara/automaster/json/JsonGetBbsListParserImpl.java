/*
 * Parses the forum list from the JSON text passed to setJson into a BbsListEntity: on status 200
 * each entry of the forum array becomes a BbsEntity in list1, and each of its sub_forum entries
 * becomes a BbsChildEntity in that entity's list2.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.BbsChildEntity;
import com.alvara.automaster.entity.BbsEntity;
import com.alvara.automaster.entity.BbsListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetBbsListParserImpl {

	private String json;
	private String TAG = "JsonGetBbsListParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public BbsListEntity parser() {
		JSONObject jsonObject = null;
		BbsListEntity bbsEntity = null;
		try 
		{
			jsonObject = new JSONObject(json);
			
			bbsEntity = new BbsListEntity();
			
			// getString coerces a numeric status to text, so 200 and "200" both count as success;
			// non-numeric text throws NumberFormatException, which passes through the
			// JSONException handler.
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
			if ( status != 200 )
			{
				String error_message = jsonObject.getString(MSG);
				bbsEntity.status = false;
				bbsEntity.msg = error_message;
			}
			else
			{
				bbsEntity.status = true;
				
				JSONObject resultObject =  jsonObject.getJSONObject("data");
				
				JSONArray resultArray = resultObject.getJSONArray("forum");
				
				for ( int i =0;i<resultArray.length();i++ )
				{
					JSONObject itemObject = resultArray.getJSONObject(i);
					BbsEntity itemEntity = new BbsEntity();
					// A missing fid, fup or name jumps to the outer handler, ending the loop;
					// forums already added stay in list1.
					itemEntity.fid = itemObject.getString("fid");
					itemEntity.fup = itemObject.getString("fup");
					itemEntity.name = itemObject.getString("name");
					// Errors here are caught locally, so a forum with no sub_forum array is still
					// added, keeping any children read before the failure.
					try
					{
						JSONArray itemArray = itemObject.getJSONArray("sub_forum");
						
						for ( int j = 0;j<itemArray.length();j++ )
						{
							JSONObject childObject = itemArray.getJSONObject(j);
							BbsChildEntity childEntity = new BbsChildEntity();
							childEntity.fid = childObject.getString("fid");
							childEntity.name = childObject.getString("name");
							childEntity.fup = childObject.getString("fup");

							itemEntity.list2.add(childEntity);
						}
					}
					catch ( Exception e2 )
					{
						Log.e(TAG,"parser:"+e2.toString());
					}
					
					bbsEntity.list1.add(itemEntity);
				}
			}
		} 
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		
		return bbsEntity;
	}

}
