/*
 * Uploads one picture through GetJsonUtils.getRemoteJsonOnePic with a URL, headers and the
 * mLocName and mLocNameValue strings, and passes the JSON reply to the listener. It follows the
 * same init, listener and execute order as the other upload handlers. The base action runs
 * onStart, then onDone or onError, then onFinish, which resets the state.
 */
package com.alvara.automaster.upload;

import android.util.Log;

import com.alvara.automaster.utils.GetJsonUtils;

import java.util.Map;

public class UploadFileHandlerImpl extends TransmissionHandlerBase {

	private static final String TAG = "UploadFileHandlerImpl";
	private static final boolean LOG = false;
	
	private String mHttpUrl = null;
	private String mLocName = null;
	private String mLocNameValue = null;
	private Map<String,String> mHttpHeader = null;
	
	private OnTransmissionListener mListener = null;
				
	private UploadFileHandlerImpl mUploadFileHandler = null;
	private int mPercent = 0;
	/**
	 * Never added to in this class, so onPercent receives 0 and onProgress is not called.
	 */
	private int mTotalSum = 0;
	private String mStrResponse = null;

	public void init(String strHttpUrl, String locName, String locNameValue, Map<String,String> strHttpHeader){
		mHttpUrl = strHttpUrl;
		mLocName = locName;
		mLocNameValue = locNameValue;
		mHttpHeader = strHttpHeader;
		mUploadFileHandler = this;
	}

	public void execute(){
		try{
			ThreadPool.getInstance().execute(mUploadFileHandler);
		}
		catch(Throwable e){
			// A failure to queue is reported to the listener as onFailed(-2, ...) on the calling
			// thread.
			onError(-2, "execute transmission action failed!");
		}
	}
	
	@Override
	protected int onStart() {
		
		int iRet = -1;
		
		// A null or empty URL skips the request, so onStart returns -1 and onError gets
		// getError(), which this class never sets.
		if(mHttpUrl != null && mHttpUrl.length() > 0){			
			try {
				GetJsonUtils getJsonUtils = new GetJsonUtils();
				mStrResponse = getJsonUtils.getRemoteJsonOnePic(mHttpUrl, mHttpHeader, mLocName, mLocNameValue);
			} catch (Exception e) {
				mStrResponse = null;
				// 如果是主动取消了，就不要打印错误了
				if(!this.isCancel()){
					Log.e(TAG, "getRemoteJson failed!");
				}
			}
		}
		
		// Set on every path; the base class checks it only for status 0.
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
			// Empties the caller's header map, which is held without a copy.
			mHttpHeader.clear();
		}        
		
		mHttpUrl = null;
		mLocName = null;
		mHttpHeader = null;

		mListener = null;
		
		mUploadFileHandler = null;
		mStrResponse = null;
		mPercent = 0;
		mTotalSum = 0;
		
		return 0;
	}

	public void setOnTransmissionListener(OnTransmissionListener l) {
		mListener = l;
	}

}
