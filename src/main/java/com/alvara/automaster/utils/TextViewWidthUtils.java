/*
 * Returns the pixel width of the TextView's current text, measured with the view's own paint,
 * after first measuring the view with unconstrained specs.
 */
package com.alvara.automaster.utils;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public class TextViewWidthUtils {
	public static int getWidth(final Context context,TextView textView){
		String text= textView.getText().toString();

		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
		View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
		View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthSpec, heightSpec);
		// 控件的宽度
		int width =textView.getMeasuredWidth();
		TextPaint defaultPaint = new TextPaint();
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		float textSize = 15.0f;
		// 15sp is converted to pixels, for example 15 × 2.0 scaledDensity = 30 px.
		defaultPaint.setTextSize(textSize * scaledDensity);
		defaultPaint.measureText(text);
		TextPaint textPaint = textView.getPaint();
		float textPaintWidth = textPaint.measureText(text);
		// The float width is truncated, so 87.6 px becomes 87.
		return (int) textPaintWidth; 
	
	}
}
