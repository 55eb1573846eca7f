/*
 * Parses a title-list response into a TitleListEntity after setJson. A non-200 status keeps only
 * the message, while 200 also keeps the raw text and adds one TitleEntity per item of data.title,
 * in server order.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.TitleEntity;
import com.alvara.automaster.entity.TitleListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetTitleParserImpl {
    
    private String json;
    
    private String TAG = "JsonGetTitleParserImpl";
    
    public String STATUS = "status";
    public String MSG = "msg";
    

    public void setJson(String json) {
        this.json = json;
    }

	public TitleListEntity parser() {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        TitleListEntity entity = null;
        try {
            jsonObject = new JSONObject(json);
            entity = new TitleListEntity();
            
            // A non-numeric status throws NumberFormatException, which is not a JSONException and
            // so escapes parser.
            int status = Integer.parseInt(jsonObject.getString(STATUS));
            if(status != 200){
         	   String error_message = jsonObject.getString(MSG);
             	entity.status = false;
             	entity.msg = error_message;
            }else{
            	   entity.status = true;//请求是否成功
            	   // The whole response text is kept only on success and before data is read, so
            	   // it stays set even when data or title is missing.
            	   entity.json = json;
            	   JSONObject resultObject  = jsonObject.getJSONObject("data");
			    	// A missing title array or item key is logged and stops the loop; titles
			    	// already added remain and are returned.
			    	try {
			    		jsonArray = resultObject.getJSONArray("title");
	            
						for (int i = 0; i < jsonArray.length(); i++) {
		                    JSONObject itemObject = jsonArray.getJSONObject(i);
		                    TitleEntity titleEntity  = new TitleEntity();
		                    titleEntity.fid = itemObject.getString("fid");
		                    titleEntity.msid = itemObject.getString("msid");
		                    titleEntity.name = itemObject.getString("name");
		                    entity.list.add(titleEntity);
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
