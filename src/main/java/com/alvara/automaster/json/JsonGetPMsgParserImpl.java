/*
 * Parses a private-message response into a PMsgEntity, following the setJson-then-parser order; on
 * status 200 it keeps both the message and the tid from data.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.PMsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetPMsgParserImpl {
    
    private String json;
    
    private String TAG = "JsonGetMsgParserImpl";
    
    public String STATUS = "status";
    public String MSG = "msg";
    

    public void setJson(String json) {
        this.json = json;
    }

	public PMsgEntity parser() {
        JSONObject jsonObject = null;
        PMsgEntity entity = null;
        try {
            jsonObject = new JSONObject(json);
            entity = new PMsgEntity();
            
            int status = Integer.parseInt(jsonObject.getString(STATUS));
            // Non-200 fills only msg; if msg is also absent, the catch returns the entity with
            // neither field set.
            if(status != 200){
         	   String error_message = jsonObject.getString(MSG);
             	entity.status = false;
             	entity.msg = error_message;
            }else{
            	
            	// On success msg is read before status is set, so a missing msg leaves status
            	// unassigned and tid unread.
            	entity.msg = jsonObject.getString(MSG);
            	entity.status = true;//请求是否成功
            	JSONObject resultObject  = jsonObject.getJSONObject("data");
            	entity.tid = resultObject.getString("tid");
            }
        } catch (JSONException e) {
            Log.e(TAG, "parser:" + e.toString());
        }
        return entity;
    }
    
}
