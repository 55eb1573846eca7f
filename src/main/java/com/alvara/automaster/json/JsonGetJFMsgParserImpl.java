/*
 * Parses the JSON text set by setJson into a JFMsgEntity, carrying msg and status and, when status
 * is 200, the money value found inside data.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.JFMsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetJFMsgParserImpl {

	private String json;
	private String TAG = "JsonGetMsgParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public JFMsgEntity parser() {
		JFMsgEntity entity = null;
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			
			entity = new JFMsgEntity();
			
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
			if ( status != 200 )
			{
				String error_message = jsonObject.getString(MSG);
				entity.status = false;
				entity.msg = error_message;
			}
			else
			{
				entity.msg = jsonObject.getString(MSG);
				// status is set before data is read, so a response with status 200 but no data
				// returns status true with money unset.
				entity.status = true;
				
				JSONObject resultObject =  jsonObject.getJSONObject("data");
				
				entity.money = resultObject.getString("money");
			}
		} 
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		
		return entity;
	}

}
