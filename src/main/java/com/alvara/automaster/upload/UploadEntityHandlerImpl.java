/*
 * Sends every declared field of a data object as a GB2312 url-encoded form to a URL and hands the
 * JSON reply to a listener. Callers run init, setOnTransmissionListener and execute, which queues
 * this handler on ThreadPool. The base action then calls onStart to build and send the form,
 * onDone or onError to report, and onFinish, which clears all state, so init is needed again
 * before reuse.
 */
package com.alvara.automaster.upload;

import android.util.Log;

import com.alvara.automaster.utils.GetJsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class UploadEntityHandlerImpl<T> extends TransmissionHandlerBase {

	private static final String TAG = "UploadEntityHandlerImpl";
	private static final boolean LOG = false;
	
	private String mHttpUrl = null;
	private T mDataEntity = null;
	private Map<String,String> mHttpHeader = null;
	
	private OnTransmissionListener mListener = null;
				
	/**
	 * Set to this by init and cleared by onFinish; execute submits this reference.
	 */
	private UploadEntityHandlerImpl mUploadEntityHandler = null;
	private int mPercent = 0;
	/**
	 * Sum of the lengths of the field value strings, reported once as progress; the values "ab"
	 * and 12 give 4.
	 */
	private int mTotalSum = 0;
	private String mStrResponse = null;

	public void init(String strHttpUrl, T entity, Map<String,String> strHttpHeader){
		mHttpUrl = strHttpUrl;
		mDataEntity = entity;
		mHttpHeader = strHttpHeader;
		mUploadEntityHandler = this;
	}

	public void execute(){
		try{
			ThreadPool.getInstance().execute(mUploadEntityHandler);
		}

		catch(Throwable e){
			try{
				onError(-2, "execute transmission action failed!");
			}
			catch(Throwable t){
				onError(-2, "execute transmission action failed!");
			}
		}
	}
	
	@Override
	protected int onStart() {
		
		UrlEncodedFormEntity formEntity=null;
		int iRet = -1;
		
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			//一 获取类 
            Class<?> c = mDataEntity.getClass();  
            //二 取出字段 
            Field[] fields = c.getDeclaredFields();  
            //三 遍历字段 
            for(Field field:fields){   
                //暴力反射，获取私有的信息 
            	field.setAccessible(true);  
            	String fieldName = field.toString();  
            	int index = fieldName.lastIndexOf('.');   
            	// Field.toString gives the modifiers, type and qualified name, as in "private int
            	// a.B.count"; the text after the last dot is the bare name.
            	fieldName = fieldName.substring(index+1, fieldName.length()); 
                //取出字段的值
                String fieldValue=field.get(mDataEntity)+"";
                // 写到params中
                params.add(new BasicNameValuePair(fieldName, fieldValue));
                // 计算大小
                mTotalSum += fieldValue.length();
            }  
            formEntity = new UrlEncodedFormEntity(params, "GB2312");
		}
		catch(Exception e){
			// With no form the request is skipped, so onStart returns -1 and the base class calls
			// onError.
			formEntity = null;
			Log.e(TAG, "build upload params failed!");
		}
		
		if(mHttpUrl != null && mHttpUrl.length() > 0){	
			if(formEntity != null){
				try {
					GetJsonUtils getJsonUtils = new GetJsonUtils();
					mStrResponse = getJsonUtils.getRemoteJson(mHttpUrl, mHttpHeader, formEntity);
				} catch (Exception e) {
					mStrResponse = null;
					// 如果是主动取消了，就不要打印错误了
					if(!this.isCancel()){
						Log.e(TAG, "getRemoteJson failed!");
					}
				}
			}
		}
		
		// Set even on failure; the base class reads it only when the status is 0.
		setDone(true);

		if(mStrResponse != null){
			iRet = 0;
			// 上传完成，报告总大小
			onPercent(mTotalSum);
		}
		else{
			if(getError() == null){
				Log.e(TAG, "error unknow");
			}
		}
		
		return iRet;
	}
	
	protected boolean onPercent(int nIndex) 
	{
		// Only increases are reported, and onFinish resets mPercent, so each run reports at most
		// once and a total of 0 reports nothing.
		if (nIndex > mPercent) {
			mPercent = nIndex;
			if (mListener != null) {
				mListener.onProgress(nIndex);
			}
		}
		return true;
	}
		
	@Override
	protected int onDone() {
		if(mListener != null){
			mListener.onCompleted(mStrResponse);
		}
		return 0;
	}

	@Override
	protected int onCancel() {
		this.setCancel(true);
		return 0;
	}

	@Override
	protected int onError(int errcode, String strError) {
		if(mListener != null){
			mListener.onFailed(errcode, strError);
		}
		return 0;
	}

	@Override
	protected int onFinish() {
		
		if(mHttpHeader != null){
			// Empties the map the caller passed to init, which was stored without copying.
			mHttpHeader.clear();
		}        
		
		mHttpUrl = null;
		mDataEntity = null;
		mHttpHeader = null;

		mListener = null;
		
		mUploadEntityHandler = null;
		mStrResponse = null;
		mPercent = 0;
		mTotalSum = 0;
		
		return 0;
	}

	public void setOnTransmissionListener(OnTransmissionListener l) {
		mListener = l;
	}

}
