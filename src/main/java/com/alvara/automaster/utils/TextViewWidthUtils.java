package com.alvara.automaster.utils;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public class TextViewWidthUtils {
	public static int getWidth(final Context mContext,TextView textView){
		String str= textView.getText().toString();

		int w = View.MeasureSpec.makeMeasureSpec(0,
		View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
		View.MeasureSpec.UNSPECIFIED);
		textView.measure(w, h);
		// 控件的宽度
		int width =textView.getMeasuredWidth();
		TextPaint temp3 = new TextPaint();
		float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
		float textSize = 15.0f;
		temp3.setTextSize(textSize * scaledDensity);
		temp3.measureText(str);
		TextPaint textPaint = textView.getPaint();
		float textPaintWidth = textPaint.measureText(str);
		return (int) textPaintWidth; 
	
	}
}
