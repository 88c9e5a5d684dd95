/*
 * A ViewPager with the two standard constructors, usable from code and from XML, and no behaviour
 * of its own.
 */
package com.eldero.android.platform.thirdgit.photoView.galleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览的 ViewPager，页面由 BaseGalleryAdapter 提供。
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
