/*
 * Shows a two-level forum index: a category list that stays on screen, and a container with the
 * chosen category's sub-forums that slides in from the right edge. Loading runs on a worker thread
 * that fetches the index through RemoteUtils and reports back to myHandler, which makes every view
 * change on the thread that built the activity. Touch callbacks from the two MyListViews drive the
 * container's slide-in, drag, hide and snap-back. Short helper threads time these steps by posting
 * follow-up codes to the same handler, and the public flags are the state these parts share.
 * Tapping a sub-forum opens BbsThreadActivity with that entry's fid.
 */
package com.alvara.automaster.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.adapter.BbsList1Adapter;
import com.alvara.automaster.adapter.BbsList2Adapter;
import com.alvara.automaster.entity.BbsListEntity;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

public class BbsHomeActivity extends Activity {
	
	/**
	 * Set to true when the image view is touched; nothing in this class sets it back to false.
	 */
	public boolean flag = false;
	/**
	 * Keeps BackThread posting BACK_OK; the BACK_OK case clears it once the container has scrolled
	 * back far enough.
	 */
	public boolean wflag = false;
	/**
	 * Becomes true when the show delay has passed and false again when a hide delay has passed, so
	 * it tracks whether the container has finished sliding.
	 */
	public boolean sflag = false;
	
	public LinearLayout mContainer;
	
	public ImageView imgv;
	
	private long downTime;
	/**
	 * Delay in milliseconds that HideThread and ShowThread sleep: the hide duration from onHide,
	 * or 300 for a show.
	 */
	private long hideTime;
	
	private BackThread mBackThread = null;
	private HideThread mHideThread = null;
	
	private int currentX;
	private int currentY;
	
	/**
	 * Message codes for myHandler; the animation codes and the loading codes use different
	 * numbers, so one switch handles both.
	 */
	private static final int BACK_START = 8;
	private static final int BACK_OK    = 9;
	private static final int HIDE_START = 10;
	private static final int HIDE_OK = 11;
	private static final int SHOW_START = 12;
	private static final int SHOW_OK = 13;
	
	private static final int DATA_GET			= 1;
	private static final int DATA_SUCCESS		= 2;
	private static final int DATA_FAIL			= 3;
	
	private GetDataThread mGetDataThread = null;
	private ShowThread mShowThread = null;

	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopRight = null;
	private ImageButton mBtnTopLeft = null;
	
	private Context mContext = null;
	
	/**
	 * Written by GetDataThread and read by the handler only after DATA_SUCCESS arrives, or by the
	 * item clicks.
	 */
	private BbsListEntity mEntity = null;

	public MyListView mListView1 = null;
	private MyListView mListView2 = null;
	
	private BbsList1Adapter adapter = null;
	private BbsList2Adapter adapter2 = null;
	
	private ShowAlertDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bbs_home);
		
		mContext = this;
		// The forum's own launcher entry starts it before any other screen has set the width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.width = dm.widthPixels;
		initView();
		// The dialog stays up until the DATA_SUCCESS or DATA_FAIL case dismisses it.
		mDialog.showProgressDlg("玩命加载中...");
		myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
	}
	
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; the worker threads only post codes here and never touch views.
	 */
	private Handler myHandler	= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				case DATA_GET:
					mGetDataThread	= new GetDataThread();
					mGetDataThread.start();
					break;
				case DATA_SUCCESS:
					mDialog.dismissProgressDlg();
					// A reply whose status is false carries a message, which is shown instead of
					// filling the lists.
					if (mEntity.status) {
						adapter.setData(mEntity.list1);
						// Before any tap, the right-hand list holds the first category's
						// sub-forums.
						adapter2.setData(mEntity.list1.get(0).list2);
					} else {
						mDialog.showAlertDialog(mEntity.msg);
					}
					break;
				case DATA_FAIL:
					mDialog.dismissProgressDlg();
					mDialog.showAlertDialog("连接失败,请检查网络！");
					break;
				case HIDE_START:
					mHideThread = new HideThread();
					mHideThread.start();
					break;
				case HIDE_OK:
					// The hide delay has passed, so the category list accepts taps again and the
					// container counts as not shown.
					mListView1.setEnabled(true);
					sflag = false;
					break;
				case SHOW_START:
					mShowThread = new ShowThread();
					mShowThread.start();
					break;
				case SHOW_OK:
					sflag = true;
					break;
				case BACK_START:
					mBackThread = new BackThread();
					mBackThread.start();
					break;
				case BACK_OK:
					// scroll the container back step by step until it reaches a quarter of the screen width
					if (mContainer.getScrollX() >= -Constants.width / 4) {
						wflag = false;
					} else {
						// Each tick moves 2 pixels. With width 1080 and scrollX at -400, 65 ticks
						// bring it to -270, where the check stops the loop.
						mContainer.scrollBy(2, 0);
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Fetches the forum index off the UI thread and posts either DATA_SUCCESS or DATA_FAIL.
	 * mInterrupted is checked only once, before the fetch, so interrupt() only prevents a fetch
	 * that has not yet begun, and then nothing is posted.
	 */
	private class GetDataThread extends Thread {

		private boolean  mInterrupted = false;

		public void interrupt()  {
			mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				// Success is assumed, then replaced by DATA_FAIL when getData returns false.
				Message	msg	= myHandler.obtainMessage(DATA_SUCCESS);
				if(!getData()){
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * Returns false both when the call throws and when it returns null; the exception itself
		 * is dropped.
		 */
		public boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				mEntity = remote.getBbsHome(mContext);
				if(mEntity != null){
					ret = true;
				}
			} catch (Exception e) {
			}
			return ret;
		}
	}
	
	private MyListView.onTouchEventClickListener mOnTouchEventClickListener = new MyListView.onTouchEventClickListener() {
		
		@Override
		public void onShow() {
		}
		
		@Override
		public void onHide(long time) {
			// Clears the highlight, starts the timer that leads to HIDE_OK, and animates the
			// container from its current offset out to the right edge. Example: with width 1080
			// and scrollX -270, the animation runs from 0 to 810 and the end listener scrolls by
			// 270, leaving scrollX at 0 for the next show.
			adapter.setSelectItem(-1);
			hideTime = time;
			myHandler.sendMessage(myHandler.obtainMessage(HIDE_START));
			slideview(0, Constants.width + mContainer.getScrollX(), 0 - mContainer.getScrollX(), time);
			mContainer.setVisibility(View.GONE);
		}
		
		@Override
		public void onBack() {
			// BackThread loops only while wflag is true, so nothing moves unless wflag was set
			// before this call.
			myHandler.sendMessage(myHandler.obtainMessage(BACK_START));
		}

		@Override
		public void onMove(int fromX, int toX) {
			// A drag to the right makes fromX - toX negative, which lowers scrollX and moves the
			// content right with the finger.
			mContainer.scrollBy(fromX - toX, 0);
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.top_view_btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void initView() {
		mDialog = new ShowAlertDialog(mContext);
		mListView1 = (MyListView)findViewById(R.id.bbs_listview_1);
		mListView1.setOnTouchEventClickListener(mOnTouchEventClickListener, this);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	// If the container is hidden, it is filled and slid in; if it is already shown,
            	// only its contents are swapped. With width 1080 the slide runs from 1080 to 270,
            	// and the end listener then scrolls by -270 so the content keeps that place once
            	// the animation is cleared.
            	if(!mContainer.isShown()){
            		// Equal to the 300 ms slide below, so SHOW_OK, and with it sflag, arrives when
            		// the slide is done.
            		hideTime = 300;
            		adapter.setSelectItem(position);
        			myHandler.sendMessage(myHandler.obtainMessage(SHOW_START));
            		adapter2.clearAll();
            		adapter2.setData(mEntity.list1.get(position).list2);
            		mContainer.setVisibility(View.VISIBLE);
            		slideview(Constants.width, Constants.width / 4, -Constants.width / 4, 300);
            	}else {
            		adapter.setSelectItem(position);
    				adapter2.clearAll();
    				adapter2.setData(mEntity.list1.get(position).list2);
            	}
            }
        });
		adapter = new BbsList1Adapter(this);
		mListView1.setAdapter(adapter);
		
		mListView2 = (MyListView)findViewById(R.id.bbs_listview_2);
		mListView2.setOnTouchEventClickListener(mOnTouchEventClickListener, this);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	Intent i = new Intent();
            	i.setClass(mContext, BbsThreadActivity.class);
            	// The fid comes from adapter2's current entries, which belong to the last selected
            	// category.
            	i.putExtra("bbs_thread_fid", adapter2.mListEntity.get(position).fid);
                startActivity(i);
            }
        });
		adapter2 = new BbsList2Adapter(this);
		mListView2.setAdapter(adapter2);
		
		mContainer	= (LinearLayout)findViewById(R.id.bbs_layout_container);
		// Starts hidden; the first category tap makes it visible.
		mContainer.setVisibility(View.GONE);
		
		imgv = (ImageView)findViewById(R.id.bbs_imgv_valve5);
		imgv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("11111111", "111111");
				flag = true;
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		
		mTxtTopTitle = (TextView)findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("论坛");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton)findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);

	}

	/**
	 * Plays a horizontal TranslateAnimation on the container from start to offset pixels, then
	 * clears it and applies offsetX as a real scroll. The animation moves only the drawing, so the
	 * scrollBy in onAnimationEnd is what leaves the container at its new position.
	 */
	public void slideview(float start,final float offset,final int offsetX,long time)
	{
	    TranslateAnimation anim=new TranslateAnimation(start,offset,0,0);
	    anim.setDuration(time);
	    anim.setStartOffset(0);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) {
	        }
	        public void onAnimationRepeat(Animation animation) {
	        }
	        public void onAnimationEnd(Animation animation) {
	            mContainer.clearAnimation();
	            mContainer.scrollBy(offsetX, 0);
	        }
	    });
	    mContainer.startAnimation(anim);
	}
	
	/**
	 * Sleeps for hideTime, the same length as the hide animation, and then posts HIDE_OK.
	 */
	private class HideThread extends Thread {
		public HideThread() {
		}

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			try {
				this.sleep(hideTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			myHandler.sendMessage(myHandler.obtainMessage(HIDE_OK));
		}
	}
	
	/**
	 * Waits hideTime like HideThread, but ends in SHOW_OK.
	 */
	private class ShowThread extends Thread {
		public ShowThread() {
		}

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			try {
				this.sleep(hideTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			myHandler.sendMessage(myHandler.obtainMessage(SHOW_OK));
		}
	}
	
	/**
	 * Posts BACK_OK about every millisecond while wflag stays true. The BACK_OK case clears wflag
	 * at the quarter mark, which ends the loop.
	 */
	private class BackThread extends Thread {
		public BackThread() {
		}

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			while(wflag){
				myHandler.sendMessage(myHandler.obtainMessage(BACK_OK));
				try {
					this.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
