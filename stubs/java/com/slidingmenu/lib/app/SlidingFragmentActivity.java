// Stand-in for the SlidingMenu library's activity: a support FragmentActivity whose window holds a SlidingMenu.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

/**
 * onCreate is inherited (protected) and installs nothing, so a subclass may still call
 * requestWindowFeature after super.onCreate. The menu goes into the window with the content view,
 * or at the latest in onStart, before the pending fragment transactions look up their containers.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu = null;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResId) {
		getSlidingMenu().setMenu(layoutResId);
	}

	@Override
	public void setContentView(int layoutResId) {
		getSlidingMenu().setContent(layoutResId);
		attachSlidingMenu();
	}

	@Override
	protected void onStart() {
		if (mSlidingMenu != null) {
			attachSlidingMenu();
		}
		super.onStart();
	}

	private void attachSlidingMenu() {
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}
}
