/*
 * Shows five bundled guide images in a swipeable pager and closes the screen when the user swipes
 * past the last image. A gesture that moves the pager records a nonzero offset. When the pager
 * settles on the last image with none recorded, the activity finishes; the record is then reset
 * for the next gesture.
 */
package com.eldero.android.product.application.control.activity;

import android.support.v4.view.ViewPager;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.application.control.adapter.GuidePagerAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首次加载欢迎页
 * 
 */
@ContentView(R.layout.product_help_guid)
public class HelpGuidActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	// 页面viewpager里的图片
	@ViewInject(R.id.guidePages)
	private ViewPager guidePager;

	// 向左滑动达到最大像素
	private int maxOffsetPixel = 0;

	// 首次加载图片路径
	private String[] guideImages = new String[] {
			"assets://feature_guide_0.png",
			"assets://feature_guide_1.png",
			"assets://feature_guide_2.png",
			"assets://feature_guide_3.png",
			"assets://feature_guide_4.png"};

	@Override
	public void initData() {
		// The adapter and listener are wired before the base class initialization runs.
		GuidePagerAdapter adapter = new GuidePagerAdapter(this, guideImages);
		guidePager.setAdapter(adapter);
		guidePager.addOnPageChangeListener(this);
		super.initData();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// 0 is the pager's idle state, reached once a gesture and any settling animation have
		// ended.
		if (arg0 == 0) {
			// 当前图片为最后一张时，且页面完全滑到下一页，如果正常滑动（反向）时，则offset不为0；如果手速过快或者直接跳转，则offset为0
			if (maxOffsetPixel == 0 && guidePager.getCurrentItem() == guideImages.length - 1) {
				// With five images this fires only on index 4.
				HelpGuidActivity.this.finish();
			}
			maxOffsetPixel = 0;
		}
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Only the first nonzero offset of a gesture is kept. Dragging past the last page leaves
		// it at 0, which lets onPageScrollStateChanged() finish the guide.
		if (maxOffsetPixel == 0) {
			maxOffsetPixel = Math.max(maxOffsetPixel, arg2);
		}
	}
}
