/*
 * A lazily built shared executor for IThreadHandler tasks: one core thread and up to six, with
 * idle extras dropped after 60 seconds, and a SynchronousQueue that hands each task straight to a
 * thread. With all six busy, CallerRunsPolicy runs the task on the caller, so execute can block
 * until it finishes. shutdown drops the singleton so the next getInstance builds a new pool.
 */
package com.alvara.automaster.upload;

import android.util.Log;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

	private static final String TAG = "ThreadPool";
	
	private static ThreadPool mInstance = null;
	private static final int MIN_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 6;
	
	private ThreadPoolExecutor mPool = null;

	public ThreadPool() {
		try{
			mPool = new ThreadPoolExecutor(MIN_POOL_SIZE, MAX_POOL_SIZE, 60L,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
			mPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		}
		catch(Exception e){
			return;
		}
	}

	public static ThreadPool getInstance() {
		if(mInstance == null){
			mInstance = new ThreadPool();
		}
		return mInstance;
	}
	
	public void shutdown(){
		try{
			mPool.shutdown();
			mPool = null;
		} 
		catch(Exception e){
		}
		mInstance = null;
	}

	public boolean execute(final IThreadHandler handler) {
		boolean bRet = false;
		// Captured now so the task removes itself from the same pool even after shutdown nulls
		// mPool.
		final ThreadPoolExecutor pool = mPool;
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					handler.action();
					pool.remove(this);
				} catch (Throwable e) {
					Log.e(TAG, "execute failed!");
				}
			}
		};
		try{
			pool.execute(runnable);
			bRet = true;
		} 
		catch(Exception e){
		}
		return bRet;
	}
	
}
