/*
 * Shows a static about screen from its injected layout and closes it through the normal back
 * handling when the top back area is tapped.
 */
package com.eldero.android.product.application.control.activity;

import android.view.View;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 关于我们
 */
@ContentView(R.layout.product_aboutus)
public class AboutUs extends BaseActivity{

	/**
	 * Description:返回按钮监听事件<br>
	 * @param v
	 */
	@Event(R.id.top_back_rl)  
	private void backClick(View v){
		onBackPressed();
	}
	
}
