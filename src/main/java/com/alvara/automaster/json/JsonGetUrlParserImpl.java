/*
 * Parses a single-article lookup response into a GetUrlEntity after setJson, copying eight string
 * fields from data when the status is 200.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.GetUrlEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetUrlParserImpl {
    
    private String json;
    
    private String TAG = "JsonGetUrlParserImpl";
    
    public String STATUS = "status";
    public String MSG = "msg";
    

    public void setJson(String json) {
        this.json = json;
    }

	public GetUrlEntity parser() {
        JSONObject jsonObject = null;
        GetUrlEntity entity = null;
        try {
            jsonObject = new JSONObject(json);
            entity = new GetUrlEntity();
            
            int status = Integer.parseInt(jsonObject.getString(STATUS));
            // Non-200 statuses carry only msg; if msg is absent too, the entity comes back with
            // neither status nor msg set.
            if(status != 200){
         	   String error_message = jsonObject.getString(MSG);
             	entity.status = false;
             	entity.msg = error_message;
            }else{
            	entity.status = true;//请求是否成功
            	// A missing data object or key leaves the fields after it unset, and the entity is
            	// returned with status already true.
            	JSONObject resultObject  = jsonObject.getJSONObject("data");
            	entity.aid = resultObject.getString("aid");
            	// The server's cid key is stored in fid.
            	entity.fid = resultObject.getString("cid");
            	entity.uid = resultObject.getString("uid");
            	entity.url = resultObject.getString("url");
            	entity.fxurl = resultObject.getString("fxurl");
            	entity.is_collect = resultObject.getString("is_collect");
            	entity.title = resultObject.getString("title");
            	entity.summary = resultObject.getString("summary");
            }
            
        } catch (JSONException e) {
            Log.e(TAG, "parser:" + e.toString());
        }
        return entity;
    }
    
}
