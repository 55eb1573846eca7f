/*
 * Builds a JLEntity from the JSON text passed to setJson. On status 200 it requires data.info,
 * then reads three optional sections in separate try blocks: the resume object into the entity's
 * own fields, company_list entries into jllist2 and school_list entries into jllist1, each list
 * element becoming a JLXEntity. A failure in one section is logged and the next still runs.
 */
package com.alvara.automaster.json;

import android.util.Log;

import com.alvara.automaster.entity.JLEntity;
import com.alvara.automaster.entity.JLXEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetJLParserImpl {

	private String json;
	private String TAG = "JsonGetJLParserImpl";
	public String STATUS = "status";
	public String MSG = "msg";
	
	public void setJson(String json) {
		this.json = json;
	}

	public JLEntity parser() {
		JLEntity jlEntity = null;
		
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			
			jlEntity = new JLEntity();
			
			int status = Integer.parseInt(jsonObject.getString(STATUS));
			
			
			if ( status != 200 )
			{
				String error_message = jsonObject.getString(MSG);
				jlEntity.status = false;
				jlEntity.msg = error_message;
			}
			else
			{
				jlEntity.status = true;
				
				JSONObject resultObject = jsonObject.getJSONObject("data");

				// info is read outside the inner try blocks, so if it is missing none of the three
				// sections is read and the entity returns with status already true.
				jlEntity.info = resultObject.getString("info");
				
				try
				{
					// If resume is missing, or one of its twelve keys is absent, the fields before
					// the failing key stay set and the rest are left as they were.
					JSONObject itemObject = resultObject.getJSONObject("resume");
					
					jlEntity.name = itemObject.getString("name");
					jlEntity.sex = itemObject.getString("sex");
					jlEntity.birthday = itemObject.getString("birthday");
					jlEntity.marriage = itemObject.getString("marriage");
					jlEntity.company = itemObject.getString("company");
					jlEntity.schooling = itemObject.getString("schooling");
					jlEntity.professional = itemObject.getString("professional");
					jlEntity.position = itemObject.getString("position");
					jlEntity.address = itemObject.getString("address");
					jlEntity.phone = itemObject.getString("phone");
					jlEntity.email = itemObject.getString("email");
					jlEntity.weixin = itemObject.getString("weixin");
				}
				catch ( JSONException e1 )
				{
					Log.e(TAG,"parser:"+e1.toString());
				}
					
				try
				{
					// company_list fills jllist2 and school_list below fills jllist1; both use the
					// same four keys per entry, and an entry missing one ends that section only,
					// keeping entries already added.
					JSONArray resultCArray = resultObject.getJSONArray("company_list");
					
					for( int i = 0;i<resultCArray.length();i++ )
					{
						JSONObject itemObject = resultCArray.getJSONObject(i);
						JLXEntity itemEntity = new JLXEntity();
						
						itemEntity.start_time = itemObject.getString("start_time");
						itemEntity.end_time = itemObject.getString("end_time");
						itemEntity.name = itemObject.getString("name");
						itemEntity.info = itemObject.getString("info");
						
						jlEntity.jllist2.add(itemEntity);
					}
				}
				catch ( JSONException e1 )
				{
					Log.e(TAG,"parser:"+e1.toString());
				}
				
				try
				{
					JSONArray resultSArray = resultObject.getJSONArray("school_list");
					
					for( int i = 0;i<resultSArray.length();i++ )
					{
						JSONObject itemObject = resultSArray.getJSONObject(i);
						JLXEntity itemEntity = new JLXEntity();
						
						itemEntity.start_time = itemObject.getString("start_time");
						itemEntity.end_time = itemObject.getString("end_time");
						itemEntity.name = itemObject.getString("name");
						itemEntity.info = itemObject.getString("info");
						
						jlEntity.jllist1.add(itemEntity);
					}
				}
				catch ( JSONException e1 )
				{
					Log.e(TAG,"parser:"+e1.toString());
				}
				
			}
		}
		catch ( JSONException e )
		{
			Log.e(TAG,"parser:"+e.toString());
		}
		
		return jlEntity;
	}

}
