/*
 * Runs one transfer as a fixed sequence of hooks on a pool thread. action calls onStart, then
 * onCancel if the cancel flag was set during it, otherwise onDone when onStart returned 0 with the
 * done flag set, otherwise onError, and finally onFinish. Exceptions from the first four hooks are
 * swallowed; one from onFinish reaches ThreadPool's runnable.
 */
package com.alvara.automaster.upload;

public abstract class TransmissionHandlerBase implements IThreadHandler{

	private final static String TAG = "TransmissionHandlerBase";
	
	private boolean mRunning = false;
	private boolean mDone = false;
	private boolean mCancel = false;
	private int mErrno = 0;
	private String mError = null;

	protected abstract int onStart();
	protected abstract int onDone();
	protected abstract int onCancel();
	protected abstract int onError(int errcode, String strError);
	protected abstract int onFinish();
	
	@Override
	public void action() throws Throwable {
		int iStatus = -1;
		setRunning(true);
		setDone(false);
		// Clearing here means only a setCancel(true) made while onStart runs selects onCancel.
		setCancel(false);
		
		try{
			iStatus = onStart();
		}
		catch(Exception e){
		}
		if(isCancel()){
			try{
				iStatus = onCancel();
			}
			catch(Exception e){
			}
		}
		else if(iStatus == 0){				
			// Status 0 without the done flag calls no result hook.
			if(isDone()){
				try{
					iStatus = onDone();
				}
				catch(Exception e){
				}
			}
		}
		else{
			try{
				// The code passed is onStart's return value, e.g. -1, not getErrno.
				iStatus = onError(iStatus, getError());
			}
			catch(Exception e){
			}
		}
		iStatus = onFinish();
		setCancel(false);
		setDone(false);
		setRunning(false);
	}

	public final int getErrno()	{
		return mErrno;
	}
	protected final void setErrno(int errno){
		mErrno = errno;
	}
	
	public final String getError(){
		return mError;
	}
	protected final void setError(String error){
		mError = error;
	}
	
	public final boolean isRunning(){
		return mRunning;
	}
	public final void setRunning(boolean b){
		mRunning  = b;
	}
	
	protected final boolean isDone(){
		return mDone;
	}
	protected final void setDone(boolean b){
		mDone = b;
	}
	
	public final boolean isCancel(){
		return mCancel;
	}
	public final void setCancel(boolean b){
		mCancel = b;
	}
	
}
