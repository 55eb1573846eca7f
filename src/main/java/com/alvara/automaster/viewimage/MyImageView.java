package com.alvara.automaster.viewimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A zoomable picture of the gallery. At scale 1 (the minimum) the picture fits the view, centred;
 * zoomTo enlarges it about the view's centre up to getMaxZoom, and PicGallery pans it with panBy.
 */
public class MyImageView extends ImageView {

	private static final float MAX_ZOOM = 3f;

	// mBaseMatrix fits the picture into the view; mSuppMatrix holds the user's zoom and pan.
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitToView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitToView();
		}
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return 1f;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	public void zoomTo(float scale) {
		if (scale <= getMiniZoom() || getDrawable() == null) {
			mSuppMatrix.reset();
		} else {
			float factor = Math.min(scale, getMaxZoom()) / getScale();
			mSuppMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
			keepInside();
		}
		applyMatrix();
	}

	/**
	 * Moves a zoomed picture by up to (dx, dy) without showing space past its edges. Returns false
	 * for a mostly horizontal drag that finds the picture at that edge, so the gallery may move on.
	 */
	boolean panBy(float dx, float dy) {
		RectF r = getImageRect();
		if (r == null) {
			return false;
		}
		float moveX = clampMove(dx, r.left, r.right, getWidth());
		float moveY = clampMove(dy, r.top, r.bottom, getHeight());
		mSuppMatrix.postTranslate(moveX, moveY);
		applyMatrix();
		return moveX != 0 || Math.abs(dx) <= Math.abs(dy);
	}

	private static float clampMove(float d, float lo, float hi, int size) {
		if (hi - lo <= size) {
			return 0;
		}
		return d > 0 ? Math.min(d, -lo) : Math.max(d, size - hi);
	}

	private void fitToView() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			float s = Math.min(vw / dw, vh / dh);
			mBaseMatrix.postScale(s, s);
			mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
		}
		applyMatrix();
	}

	/** Centres a picture smaller than the view, and keeps a larger one covering it. */
	private void keepInside() {
		RectF r = getImageRect();
		if (r != null) {
			mSuppMatrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
		}
	}

	private static float fix(float lo, float hi, int size) {
		if (hi - lo <= size) {
			return (size - (hi - lo)) / 2f - lo;
		}
		if (lo > 0) {
			return -lo;
		}
		if (hi < size) {
			return size - hi;
		}
		return 0;
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		displayMatrix().mapRect(r);
		return r;
	}

	private Matrix displayMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private void applyMatrix() {
		setImageMatrix(displayMatrix());
	}
}
