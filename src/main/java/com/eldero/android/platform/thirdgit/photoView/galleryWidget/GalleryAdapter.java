/*
 * Pages are plain ImageViews filled through ImageLoaderHelper from the adapter's strings, which
 * may be URLs or absolute file paths.
 */
package com.eldero.android.platform.thirdgit.photoView.galleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldero.android.platform.util.ImageLoaderHelper;

import java.util.List;

/**
 * 按网络地址或本地路径显示图片的浏览适配器。
 */
public class GalleryAdapter extends BaseGalleryAdapter {

	public GalleryAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Added to the container here because ViewPager keeps the returned view, which destroyItem
		// later removes.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		String uri = resources.get(position);
		// 本地路径没有协议头时按文件打开
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		ImageLoaderHelper.displayImageDefault(uri, imageView);
		return imageView;
	}
}
