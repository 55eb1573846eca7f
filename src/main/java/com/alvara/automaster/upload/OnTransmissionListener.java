/*
 * Callbacks that the upload handlers use to report progress, a JSON reply, or an error code with
 * text.
 */
package com.alvara.automaster.upload;

public interface OnTransmissionListener {
	public void onStarted(int type);
	public void onProgress(int percent);
	public void onCompleted(String resp);
	public void onFailed(int errno, String err);
}
