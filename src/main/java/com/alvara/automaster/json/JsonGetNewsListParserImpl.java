/*
 * Turns a news-list response string into a NewsListEntity: the caller stores the text with setJson
 * and then calls parser, which reads it. A status other than 200 records only the message. On 200,
 * parser reads the paging numbers from data.page and then fills three lists from the news, pic and
 * advertising arrays. Each array has its own try block, so a failure in one section leaves the
 * others intact. Text that is not a JSON object yields null, while a JSON error after the entity
 * exists returns the partly filled entity.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.NewsEntity;
import com.alvara.automaster.entity.NewsGGEntity;
import com.alvara.automaster.entity.NewsListEntity;
import com.alvara.automaster.entity.PicurlEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetNewsListParserImpl {
    
    /**
     * Raw response text; parser reads whatever was set last, so setJson must be called first.
     */
    private String json;
    
    private String TAG = "JsonGetNewsListParserImpl";
    
    /**
     * Key names for the status code and message; they are public and mutable, so changing them
     * changes which keys parser reads.
     */
    public String STATUS = "status";
    public String MSG = "msg";
    

    public void setJson(String json) {
        this.json = json;
    }

	public NewsListEntity parser() {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        NewsListEntity listEntity = null;
        try {
            // If the text is not a JSON object this throws before listEntity is created, and the
            // method returns null.
            jsonObject = new JSONObject(json);
            listEntity = new NewsListEntity();
            
            // getString coerces a numeric 200 to text, so both 200 and "200" pass; a non-numeric
            // value throws NumberFormatException, which the JSONException handlers do not catch,
            // so it reaches the caller.
            int status = Integer.parseInt(jsonObject.getString(STATUS));
            if(status != 200){
         	   String error_message = jsonObject.getString(MSG);
             	listEntity.status = false;
             	listEntity.msg = error_message;
            }else{
            	   listEntity.status = true;//请求是否成功
            	   
            	   JSONObject resultObject  = jsonObject.getJSONObject("data");
            	   
            	   JSONObject pageObject  = resultObject.getJSONObject("page");
			     	  
    		       // A missing page object or key jumps to the outer catch, skipping all three
    		       // arrays while status is already true.
    		       listEntity.count = Integer.parseInt(pageObject.getString("count"));//总条数
    		       listEntity.page =  Integer.parseInt(pageObject.getString("page"));//当前页面
    		       listEntity.total_page = Integer.parseInt(pageObject.getString("total_page"));//总页数
    		       listEntity.num = Integer.parseInt(pageObject.getString("num"));//每页条数
            	   
			    	// A missing news array is logged and skipped; a missing key in an item ends
			    	// the loop, but items already added stay in the list.
			    	try {
			    		jsonArray = resultObject.getJSONArray("news");
	            
						for (int i = 0; i < jsonArray.length(); i++) {
		                    JSONObject itemObject = jsonArray.getJSONObject(i);
		                    NewsEntity newsEntity = new NewsEntity();
		                    newsEntity.aid = itemObject.getString("aid");
		                    newsEntity.summary = itemObject.getString("summary");
		                    newsEntity.title = itemObject.getString("title");
		                    newsEntity.picurl = itemObject.getString("picurl");
		                    newsEntity.picurl2 = itemObject.getString("picurl2");
		                    newsEntity.picurl3 = itemObject.getString("picurl3");
		                    newsEntity.comments = itemObject.getString("comments");
		                    newsEntity.list = itemObject.getString("list");
		                    newsEntity.show = itemObject.getString("show");
		                    newsEntity.views = itemObject.getString("views");
		                    newsEntity.posttime = itemObject.getString("posttime");
		                    newsEntity.is_questions = itemObject.getString("is_questions");
		                    listEntity.list.add(newsEntity);
		                }
					} catch (JSONException e) {
			            Log.e(TAG, "parser:" + e.toString());
					}
					
					try {
			    		// Runs even when the news section failed, since that exception was already
			    		// caught above.
			    		jsonArray = resultObject.getJSONArray("pic");
	            
						for (int i = 0; i < jsonArray.length(); i++) {
		                    JSONObject itemObject = jsonArray.getJSONObject(i);
		                    PicurlEntity picEntity = new PicurlEntity();
		                    picEntity.type = itemObject.getString("type");
		                    picEntity.id = itemObject.getString("id");
		                    picEntity.picurl = itemObject.getString("picurl");
		                    picEntity.piclink = itemObject.getString("piclink");
		                    picEntity.picalt = itemObject.getString("picalt");
		                    listEntity.picurllist.add(picEntity);
		                }
					} catch (JSONException e) {
			            Log.e(TAG, "parser:" + e.toString());
					}
					
					try {
			    		jsonArray = resultObject.getJSONArray("advertising");
	            
						for (int i = 0; i < jsonArray.length(); i++) {
		                    JSONObject itemObject = jsonArray.getJSONObject(i);
		                    NewsGGEntity ggEntity = new NewsGGEntity();
		                    ggEntity.id = itemObject.getString("id");
		                    ggEntity.name = itemObject.getString("name");
		                    ggEntity.src = itemObject.getString("src");
		                    ggEntity.link = itemObject.getString("link");
		                    ggEntity.url = itemObject.getString("url");
		                    ggEntity.aid = itemObject.getString("aid");
		                    ggEntity.num = itemObject.getString("num");
		                    ggEntity.summary = itemObject.getString("summary");
		                    // Inserting at index 0 reverses the order: advertising [A, B, C] ends
		                    // as gglist [C, B, A], unlike news and pic, which keep the server's
		                    // order.
		                    listEntity.gglist.add(0,ggEntity);
		                }
					} catch (JSONException e) {
			            Log.e(TAG, "parser:" + e.toString());
					}
            }
        } catch (JSONException e) {
            Log.e(TAG, "parser:" + e.toString());
        }
        return listEntity;
    }
    
}
