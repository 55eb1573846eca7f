/*
 * A ListView that, while clickable, also reads raw touch coordinates to slide BbsHomeActivity's
 * mContainer sideways and reports steps to an onTouchEventClickListener. With the activity's flag
 * set, moves call onMove and clamp scrollX, and on up a tap or a far slide calls onHide while a
 * shorter slide calls onBack. With sflag set, a large vertical move calls onHide. Every touch
 * reads mBaseActivity, so a setter must run first.
 */
package com.alvara.automaster.bbs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alvara.automaster.Constants;

public class MyListView extends ListView {

    private int currentX, currentY;
    private onTouchEventClickListener onClickListener = null;
    /**
     * Down time; on up, 200 ms or less counts as a tap.
     */
    private long downTime;
    private BbsHomeActivity mBaseActivity = null;

    public MyListView(Context context) {
	super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public void setActivity(BbsHomeActivity activity) {
	mBaseActivity = activity;
    }

    public void setOnTouchEventClickListener(onTouchEventClickListener listener, BbsHomeActivity activity) {
	this.onClickListener = listener;
	mBaseActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// Returns true if the list handled the event or the view is clickable.
	final boolean handled = super.onTouchEvent(event);
	if (isClickable()) // 当ListView响应事件时（非空白区）
	{
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		Log.e("22222", "2222");
		if (mBaseActivity.flag)
		    mBaseActivity.mListView1.setEnabled(false);
		currentX = (int) event.getRawX();
		currentY = (int) event.getRawY();
		downTime = event.getEventTime();
		break;

	    case MotionEvent.ACTION_MOVE:
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		if (mBaseActivity.flag) { // 滑动，跟随listener滑动
		    mBaseActivity.mListView1.setEnabled(false);
		    onClickListener.onMove(currentX, x);
		    // Width 800: scrollX above -200, say -150, scrolls by -50 to -200; with imgv 100 wide,
		    // below -700, say -750, scrolls by 50 back to -700.
		    if (mBaseActivity.mContainer.getScrollX() > -Constants.width / 4) {
			Log.e("666666", "666666");
			mBaseActivity.mContainer.scrollBy(-Constants.width / 4 -
				mBaseActivity.mContainer.getScrollX(), 0);
		    } else if (mBaseActivity.mContainer.getScrollX() < -Constants.width + mBaseActivity.imgv.getWidth()) {
			mBaseActivity.mContainer.scrollBy(0 -
				(mBaseActivity.mContainer.getScrollX() + Constants.width - mBaseActivity.imgv.getWidth()), 0);
		    }
		} else if (mBaseActivity.sflag && currentX < Constants.width / 4) {
		    // Threshold is width/21 per move, about 38 px at 800, checked only when the previous x
		    // lay in the left quarter.
		    if (((currentY - y) > (Constants.width / 21)) || ((currentY - y) < (-Constants.width / 21))) {
			mBaseActivity.mListView1.setEnabled(true);
			onClickListener.onHide(300);
		    }
		}
		currentX = x;
		currentY = y;
		break;

	    case MotionEvent.ACTION_UP:
		Log.e("444444", "444444");
		if (mBaseActivity.flag) { // 从滑动回到初始状态或滑到尽头
		    long t = event.getEventTime();
		    mBaseActivity.flag = false;
		    if ((t - downTime) <= 200) {
			onClickListener.onHide(300);
			break;
		    }
		    // Width 800 gives (800/10)*7 = 560, so scrollX below -560 hides.
		    if (mBaseActivity.mContainer.getScrollX() < -(Constants.width / 10) * 7) {
			onClickListener.onHide(120);
			break;
		    }
		    mBaseActivity.wflag = true;
		    onClickListener.onBack();
		    mBaseActivity.mListView1.setEnabled(true);
		}
		break;
	    }
	}
	return handled || isClickable();
    }

    public interface onTouchEventClickListener {
	public void onShow();

	public void onHide(long time);

	public void onBack();

	public void onMove(int fromX, int toX);
    }

}
