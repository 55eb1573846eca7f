/*
 * Reads the is_collect flag from the JSON text set by setJson into a SetCollectEntity; parser
 * keeps msg in both outcomes and looks inside data only when status is 200.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.SetCollectEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetIsCollectParserImpl {
	
	private String json;
	private String TAG = "JsonGetMsgParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public SetCollectEntity parser() {
		SetCollectEntity entity = null;
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			
			entity = new SetCollectEntity();
			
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
				entity.status = true;
				
				JSONObject resultObject =  jsonObject.getJSONObject("data");
				
				// Kept as the raw string from the response, not converted to a boolean; a missing
				// key leaves status true but is_collect unset.
				entity.is_collect = resultObject.getString("is_collect");
			}
		} 
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		
		return entity;
	}

}
