/*
 * Parses a plain status reply from the JSON text set by setJson into a MsgEntity, holding only
 * status and msg.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetMsgParserImpl {

	private String json;
	private String TAG = "JsonGetMsgParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public MsgEntity parser() {
		MsgEntity msgEntity = null;
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			
			msgEntity = new MsgEntity();
			
			// Any status other than 200, e.g. 404 or 500, marks the entity false; both branches
			// copy msg first, so a reply without msg leaves status unset and logs the
			// JSONException.
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
			if ( status != 200 )
			{
				String error_message = jsonObject.getString(MSG);
				msgEntity.status = false;
				msgEntity.msg = error_message;
			}
			else
			{
				msgEntity.msg = jsonObject.getString(MSG);
				msgEntity.status = true;
			}
		} 
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		
		return msgEntity;
	}

}
