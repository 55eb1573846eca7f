// Stand-in for the SlidingMenu library: the content layer above a left menu and a secondary (right) menu.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	// The menu that is open, or null while the content shows.
	private FrameLayout mShowing = null;

	private int mMode = LEFT;
	/**
	 * The touch mode, shadow, fade and scroll-scale values are only stored and never read, so this
	 * stub draws no shadow or fade and opens a menu only through showMenu, showSecondaryMenu or
	 * toggle; the SlidingMenu library draws both and also opens a menu by dragging.
	 */
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private int mShadowDrawable = 0;
	private int mSecondaryShadowDrawable = 0;
	private boolean mFadeEnabled = false;
	private float mFadeDegree = 0f;
	private float mBehindScrollScale = 0f;
	private OnOpenListener mOnOpenListener = null;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = addLayer();
		mSecondaryMenu = addLayer();
		mContent = addLayer();
		mMenu.setVisibility(INVISIBLE);
		mSecondaryMenu.setVisibility(INVISIBLE);
	}

	private FrameLayout addLayer() {
		FrameLayout layer = new FrameLayout(getContext());
		addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return layer;
	}

	private void inflateInto(FrameLayout layer, int layoutResId) {
		layer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, layer, true);
	}

	public void setContent(int layoutResId) {
		inflateInto(mContent, layoutResId);
	}

	public void setMenu(int layoutResId) {
		inflateInto(mMenu, layoutResId);
	}

	public void setSecondaryMenu(int layoutResId) {
		inflateInto(mSecondaryMenu, layoutResId);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** The part of the content that stays in sight while a menu is open. */
	public void setBehindOffset(int px) {
		mBehindOffset = px;
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = px;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = px;
		requestLayout();
	}

	public void setShadowWidth(int px) {
		mShadowWidth = px;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = resId;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	public void showMenu() {
		if (mMode != RIGHT) {
			show(mMenu, 1);
		}
	}

	public void showSecondaryMenu() {
		if (mMode != LEFT) {
			show(mSecondaryMenu, -1);
		}
	}

	public void showContent() {
		show(null, 0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mShowing != null;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == mSecondaryMenu;
	}

	// Shows the given menu (null: none) and shifts the content aside by the menu's width.
	private void show(FrameLayout menu, int direction) {
		mShowing = menu;
		mMenu.setVisibility(menu == mMenu ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : INVISIBLE);
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// The content jumps aside at once, whereas the library slides it across with an animation.
		mContent.setTranslationX(direction * (width - mBehindOffset));
		if (menu != null && mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
	}

	// While a menu is open, a touch on the content still in sight closes the menu.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mShowing != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			float left = mContent.getLeft() + mContent.getTranslationX();
			if (ev.getX() >= left && ev.getX() < left + mContent.getWidth()) {
				showContent();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
