/*
 * Builds an AdvertisingEntity from the JSON text given to setJson: parser checks status, and on
 * 200 walks the advertising array under data, copying each ad's fields onto one entity.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.AdvertisingEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetAdParserImpl {

	private String json;
	private String TAG = "JsonGetStoreParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public AdvertisingEntity parser() {
		AdvertisingEntity adEntity = null;
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			
			adEntity = new AdvertisingEntity();
			
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
			if ( status != 200 )
			{
				String error_message = jsonObject.getString(MSG);
				adEntity.status = false;
				adEntity.msg = error_message;
			}
			else
			{
				// On success msg is not read, so it keeps whatever value the entity starts with.
				adEntity.status = true;
				
				JSONObject resultObject =  jsonObject.getJSONObject("data");
				
				JSONArray ads =  resultObject.getJSONArray("advertising");
				// Each pass overwrites the same fields, so an array of three ads leaves only the
				// third one's values; an empty array leaves them unset.
				for ( int i = 0;i<ads.length();i++ )
				{
					JSONObject ad = ads.getJSONObject(i);
					
					adEntity.id = ad.getString("id");
					adEntity.width = ad.getString("width");
					adEntity.height = ad.getString("height");
					adEntity.picurl = ad.getString("picurl");
					adEntity.piclink = ad.getString("piclink");
					adEntity.picalt = ad.getString("picalt");
				}
			}
		} 
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		
		return adEntity;
	}
}
