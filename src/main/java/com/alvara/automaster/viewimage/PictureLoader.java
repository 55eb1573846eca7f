package com.alvara.automaster.viewimage;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads the gallery's list of local picture paths. The result keeps the size and order of the
 * given list, blank entries included, because GalleryAdapter reads it side by side with the URL
 * list. It is the given list itself: PictureViewActivity refills that list in place as downloads
 * finish.
 */
public class PictureLoader extends AsyncTaskLoader<List<String>> {

	private final List<String> mPaths;
	private List<String> mResult = null;

	public PictureLoader(Context context, List<String> paths) {
		super(context);
		mPaths = paths;
	}

	@Override
	public List<String> loadInBackground() {
		return mPaths;
	}

	@Override
	public void deliverResult(List<String> data) {
		mResult = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mResult = null;
	}
}
