package com.alvara.automaster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView sized from a given picture width and height: it takes the width it is allowed and
 * the height that keeps that aspect ratio.
 */
public class ScaleImageView extends ImageView {

	private int mImageWidth;
	private int mImageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		mImageWidth = w;
		requestLayout();
	}

	public void setImageHeight(int h) {
		mImageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mImageWidth <= 0 || mImageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = resolveSize(mImageWidth, widthMeasureSpec);
		int height = (int) ((long) width * mImageHeight / mImageWidth);
		setMeasuredDimension(width, height);
	}
}
