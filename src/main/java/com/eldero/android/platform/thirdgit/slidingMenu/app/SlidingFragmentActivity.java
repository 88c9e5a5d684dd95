/*
 * Hosts a SlidingMenu as the window's root view. setContentView hands the page to the menu as its
 * above content, and only on the first such call installs the menu itself as the activity's
 * content. setBehindContentView inflates the behind view into the same menu. The menu is created
 * eagerly in onCreate and lazily by getSlidingMenu, so later calls reuse one instance.
 * findViewById and the back key are extended so that menu views behave as part of the activity.
 */
package com.eldero.android.platform.thirdgit.slidingMenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.android.platform.thirdgit.slidingMenu.SlidingMenu;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 放内容（above），setBehindContentView 放菜单（behind）。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	/**
	 * Created once and then reused. It can still be null before onCreate, which is why
	 * findViewById and onKeyUp test it instead of calling getSlidingMenu.
	 */
	private SlidingMenu slidingMenu;
	private boolean menuAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSlidingMenu();
	}

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view);
		// The menu becomes the window root only once. Later calls just swap its content, so
		// calling setContentView twice does not add the menu to the window again.
		if (!menuAttached) {
			menuAttached = true;
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * This only sets the behind view. The menu appears in the window only after some
	 * setContentView call.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	/** 也在菜单里查找，Fragment 可以放进菜单里的容器 */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && slidingMenu != null) {
			view = slidingMenu.findViewById(id);
		}
		return view;
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void toggleMenu() {
		getSlidingMenu().toggle();
	}

	/** 菜单打开时返回键先关闭菜单 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
