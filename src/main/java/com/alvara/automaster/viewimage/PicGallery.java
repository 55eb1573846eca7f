package com.alvara.automaster.viewimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The full-screen picture gallery. Touch events also go to the detector set by its fragment
 * (double-tap zoom, single-tap bars). A drag pans a zoomed MyImageView rather than the gallery,
 * and a fling moves one picture at most.
 */
public class PicGallery extends Gallery {

	private GestureDetector mDetector = null;
	private int mDownSelection;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		mDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownSelection = getSelectedItemPosition();
		}
		if (mDetector != null) {
			mDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView image = zoomedImage();
		if (image != null && image.panBy(-distanceX, -distanceY)) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A zoomed picture, or a drag that already changed the picture, just settles on the
		// nearest picture when the finger lifts.
		if (zoomedImage() != null || getSelectedItemPosition() != mDownSelection) {
			return false;
		}
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		return true;
	}

	private MyImageView zoomedImage() {
		View v = getSelectedView();
		if (v instanceof MyImageView) {
			MyImageView image = (MyImageView) v;
			if (image.getScale() > image.getMiniZoom()) {
				return image;
			}
		}
		return null;
	}
}
