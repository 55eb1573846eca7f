package com.alvara.automaster.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 每个界面的进度框与提示框
 */
public class ShowAlertDialog {

	private Context mContext = null;
	private ProgressDialog mProgressDlg = null;

	public ShowAlertDialog(Context context) {
		mContext = context;
	}

	/**
	 * Shows a modal spinner; a second call reuses the same dialog with the new text.
	 */
	public void showProgressDlg(String msg) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setCanceledOnTouchOutside(false);
		}
		mProgressDlg.setMessage(msg);
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	/**
	 * Does nothing when no spinner is showing.
	 */
	public void dismissProgressDlg() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
	}

	/**
	 * One-button message box; it does not block the caller.
	 */
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
