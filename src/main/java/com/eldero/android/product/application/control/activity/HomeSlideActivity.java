/*
 * Hosts the home screen in a sliding-menu container with LeftMenuFragment as the menu, and keeps
 * the column fragment last reported through the ColumnListener callbacks. Back presses go to that
 * fragment first. When it does not consume them, or no fragment is set, the first press shows a
 * hint and a second press within two seconds finishes the activity. Move and remove callbacks hide
 * or show the bottom bar of the content fragment, which is cast to HomeFragment.
 */
package com.eldero.android.product.application.control.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.application.control.home.HomeFragment;
import com.eldero.android.product.application.control.home.LeftMenuFragment;
import com.eldero.android.product.base.column.fragment.BackHandledFragment;
import com.eldero.android.product.base.column.fragment.ColumnScrollFragment;
import com.eldero.android.product.base.column.listener.ColumnListener;
import com.eldero.android.product.base.indexFrame.slidingMenu.SlideMenuActivity;

/**
 * 首页
 */
public class HomeSlideActivity extends SlideMenuActivity implements ColumnListener{

	private long lastBackTime = 0;
	private BackHandledFragment currentColumn;
	Fragment contentFragment2 = new Fragment();
	
	@Override
	public Fragment createMenuFragment() {
		contentFragment2 = new LeftMenuFragment();
		return contentFragment2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public void onBackPressed() {
		// true here means the activity must handle the press itself, because the fragment did not
		// consume it or there is none.
		boolean handled = currentColumn == null ?
				true : !currentColumn.handleBackPressed();
		if (handled) {
				long currentTime = System.currentTimeMillis();
				// Example: a press at t shows the toast. A press at t+1500 ms then finishes, while
				// a press at t+2500 ms toasts again and restarts the window.
				if ((currentTime - lastBackTime) > 2 * 1000) {
					Toast.makeText(this, R.string.apply_exit, Toast.LENGTH_SHORT).show();
					lastBackTime = currentTime;
				} else {
					finish();
				}
		} else if (currentColumn instanceof ColumnScrollFragment) {
			((HomeFragment)contentFragment).showBottomBar();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onItemAdded(BackHandledFragment fragment) {
		// Only this callback sets currentColumn; removal leaves it pointing at the last added
		// fragment.
		currentColumn = fragment;
	}
	@Override
	public void onItemMoved(BackHandledFragment fragment) {
		if (fragment != null && contentFragment != null) {
			((HomeFragment)contentFragment).hideBottomBar();
		}
	}
	@Override
	public void onItemRemoved(BackHandledFragment fragment) {
		if (fragment != null && contentFragment != null) {
			((HomeFragment)contentFragment).showBottomBar();
		}
	}
}
