/*
 * Pager adapter base that gives one page per string in the list. ViewPager calls setPrimaryItem
 * many times, and only changes of position reach the listener. Subclasses create page views in
 * instantiateItem, and each page object is its own view, which isViewFromObject and destroyItem
 * rely on.
 */
package com.eldero.android.platform.thirdgit.photoView.galleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览适配器的基类：每个地址一页，当前页变化时回调 OnGalleryPageListener。
 */
public abstract class BaseGalleryAdapter extends PagerAdapter {

	/** 当前页变化监听 */
	public interface OnGalleryPageListener {
		void onPageSelected(int position);
	}

	protected final Context context;
	protected final List<String> resources;
	/**
	 * Starts at -1 so the first setPrimaryItem call, for position 0, is reported.
	 */
	private int currentPosition = -1;
	private OnGalleryPageListener pageListener;

	public BaseGalleryAdapter(Context context, List<String> resources) {
		this.context = context;
		this.resources = resources;
	}

	public void setOnPageListener(OnGalleryPageListener listener) {
		pageListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return resources == null ? 0 : resources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// setPrimaryItem repeats for the same page during layout, so only a changed position is
		// forwarded.
		if (currentPosition != position) {
			currentPosition = position;
			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}
		}
	}
}
