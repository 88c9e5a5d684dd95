/*
 * Fragment whose whole view is the slidingmenu_main layout, inflated again on each onCreateView
 * call and kept in rootView.
 */
package com.eldero.android.product.base.indexFrame.slidingMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.android.dlgs.activity.R;

public class SlideMenuFragment extends Fragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the view is returned detached.
		rootView = inflater.inflate(R.layout.slidingmenu_main, null);
		return rootView;
	}

}
