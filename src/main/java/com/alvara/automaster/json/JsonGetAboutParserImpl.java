/*
 * Converts a JSON response held by setJson into an AboutEntity; setJson must run before parser,
 * which reads status and msg and, when status is 200, copies content out of the data object.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.AboutEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetAboutParserImpl {

	private String json;
	private String TAG = "JsonGetMsgParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public AboutEntity parser() {
		AboutEntity aboutEntity = null;
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			
			// Created only after the text parses, so null is returned just for unparseable text; a
			// later missing key returns this entity partly filled.
			aboutEntity = new AboutEntity();
			
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
			if ( status != 200 )
			{
				String error_message = jsonObject.getString(MSG);
				aboutEntity.status = false;
				aboutEntity.msg = error_message;
			}
			else
			{
				aboutEntity.msg = jsonObject.getString(MSG);
				aboutEntity.status = true;
				
				JSONObject resultObject =  jsonObject.getJSONObject("data");
				
				aboutEntity.content = resultObject.getString("content");
			}
		} 
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		
		return aboutEntity;
	}

}
