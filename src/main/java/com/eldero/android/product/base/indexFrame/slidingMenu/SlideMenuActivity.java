/*
 * Builds a screen with a sliding side menu. On create it drops any saved fragment state, hides the
 * title bar, stores itself in BaseActivity.instance and builds the layout. setupSlidingMenu puts
 * the center layout in front and the left layout behind it, then sets offsets, shadow and mode
 * with swiping turned off. It then fills menu_fram from createMenuFragment and main_fram with a
 * new HomeFragment, in two separate transactions.
 */
package com.eldero.android.product.base.indexFrame.slidingMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.slidingMenu.SlidingMenu;
import com.eldero.android.platform.thirdgit.slidingMenu.app.SlidingFragmentActivity;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.application.control.home.HomeFragment;

public class SlideMenuActivity extends SlidingFragmentActivity {
	protected Fragment contentFragment;
	public SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 清除保存的Fragment状态，恢复时不再重建旧的Fragment
		if (savedInstanceState != null) {
			// Done before super.onCreate, so the bundle is already cleared when the superclass
			// receives it.
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
        // Must come before setContentView, which setupSlidingMenu calls next.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Static field, overwritten by each new instance of this activity.
		BaseActivity.instance = this;
		setupSlidingMenu(savedInstanceState);

	}

	public void setupSlidingMenu(Bundle savedInstanceState) {
		setContentView(R.layout.slidingmenu_frame_center);
		setBehindContentView(R.layout.slidingmenu_frame_left);
		slidingMenu = getSlidingMenu();
		slidingMenu.setSlidingEnabled(false);// 侧滑功能不可用
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_left_offset_one);
		slidingMenu.setSecondaryMenuOffsetRes(R.dimen.slidingmenu_right_offset);
		slidingMenu.setBehindScrollScale(0F);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setTouchModeAbove(0);

		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow_left);

		slidingMenu.setMode(0);
		// The menu fragment is committed first, and the content fragment is committed in a second
		// transaction.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
	    Fragment mFrag = createMenuFragment();
	    t.replace(R.id.menu_fram, mFrag);
	    t.commit();
	    contentFragment = new HomeFragment();
	    if (contentFragment != null) {
	    	t = this.getSupportFragmentManager().beginTransaction();
	    	t.replace(R.id.main_fram, contentFragment);
	    	t.commit();
	    }
	}

	/**
	 * Returns null here; whatever it returns is placed into menu_fram.
	 */
	public Fragment createMenuFragment() {
		return null;
	}
}
