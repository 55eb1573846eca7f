/*
 * Parses a page of user push messages into a UMsgListEntity. The caller sets the text with
 * setJson, and then parser checks the status, reads the four paging numbers from data.page and
 * adds one UMsgEntity per item of data.push, in server order. Paging errors abort before any
 * message is read, while message errors only cut the list short.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.UMsgEntity;
import com.alvara.automaster.entity.UMsgListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetUMsgListParserImpl {
    
    private String json;
    
    private String TAG = "JsonGetUMsgListParserImpl";
    
    public String STATUS = "status";
    public String MSG = "msg";
    

    public void setJson(String json) {
        this.json = json;
    }

	public UMsgListEntity parser() {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        UMsgListEntity entity = null;
        try {
            // Malformed text throws here, before the entity exists, so parser returns null.
            jsonObject = new JSONObject(json);
            entity = new UMsgListEntity();
            
            int status = Integer.parseInt(jsonObject.getString(STATUS));
            if(status != 200){
         	   String error_message = jsonObject.getString(MSG);
             	entity.status = false;
             	entity.msg = error_message;
            }else{
            	   entity.status = true;//请求是否成功
            	   
            	   JSONObject resultObject  = jsonObject.getJSONObject("data");
            	   
            	   // A missing page object goes to the outer catch, so the returned entity has
            	   // status true but no paging values and an empty list.
            	   JSONObject pageObject  = resultObject.getJSONObject("page");
            	   
            	   // Each value goes through getString and then parseInt, so both 5 and "5" work;
            	   // a non-numeric value throws NumberFormatException, which neither catch
            	   // handles.
            	   entity.count = Integer.parseInt(pageObject.getString("count"));
            	   entity.page = Integer.parseInt(pageObject.getString("page"));
            	   entity.total_page = Integer.parseInt(pageObject.getString("total_page"));
            	   entity.num = Integer.parseInt(pageObject.getString("num"));
            	   
			    	try {
			    		jsonArray = resultObject.getJSONArray("push");
	            
						// An item missing any of its six keys stops the loop; messages added
						// before it stay in the list.
						for (int i = 0; i < jsonArray.length(); i++) {
		                    JSONObject itemObject = jsonArray.getJSONObject(i);
		                    UMsgEntity msgEntity  = new UMsgEntity();
		                    msgEntity.id = itemObject.getString("id");
		                    msgEntity.uid = itemObject.getString("uid");
		                    msgEntity.msg = itemObject.getString("msg");
		                    msgEntity.push_id = itemObject.getString("push_id");
		                    msgEntity.posttime = itemObject.getString("posttime");
		                    msgEntity.is_read = itemObject.getString("is_read");
		                    entity.list.add(msgEntity);
		                }
					} catch (JSONException e) {
			            Log.e(TAG, "parser:" + e.toString());
					}
            }
        } catch (JSONException e) {
            Log.e(TAG, "parser:" + e.toString());
        }
        return entity;
    }
    
}
