/*
 * Base activity for screens with sliding menus on both sides. On creation it hides the title bar
 * and puts a LeftFragment and a RightFragment into the left and right menu frames. It then sizes
 * both menus from the screen width and gives the left fragment a reference back to this activity.
 * Subclasses reach the menu and both fragments through the protected fields.
 */
package com.alvara.automaster;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

	private static String TAG = "BaseActivity";
	
	protected LeftFragment mFrag;
	protected RightFragment mRFrag;
	protected SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  
		setBehindContentView(R.layout.fragment_menu_left);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		
		mFrag = new LeftFragment();
		mRFrag = new RightFragment();
		t.replace(R.id.menu_frame,  mFrag );  
		t.replace(R.id.right_frame, mRFrag);  
		t.commit();
		
		 slidingMenu = getSlidingMenu();  
		 slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);  
		 // Shadow width is 1/40 of the screen width and the behind offset is a quarter of it, so a
		 // 1080 px screen gets 27 px and 270 px.
		 slidingMenu.setShadowWidth(getWindowManager().getDefaultDisplay().getWidth()/40);  
		 slidingMenu.setShadowDrawable(R.drawable.shadow);  
		 slidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
		 slidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth()/4);  
		 slidingMenu.setFadeEnabled(true);   
		 slidingMenu.setFadeDegree(0.4f);   
		 slidingMenu.setBehindScrollScale(0.3f);  
		 slidingMenu.setSecondaryMenu(R.layout.fragment_menu_right);
		 slidingMenu.setMenu(R.layout.fragment_menu_left);
		 
		 mFrag.setBaseActivity(this);

	}

}
