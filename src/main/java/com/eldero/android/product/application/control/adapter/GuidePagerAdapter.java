/*
 * Supplies one full-page image per URL to a ViewPager, loading each image asynchronously through
 * ImageLoaderHelper. instantiateItem inflates a page, adds it to the container and returns the
 * page view itself as its key, which isViewFromObject and destroyItem both rely on.
 */
package com.eldero.android.product.application.control.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ImageLoaderHelper;

public class GuidePagerAdapter extends PagerAdapter {

	private Context context;
	private String[] imageUrls;

	public GuidePagerAdapter(Context context, String[] imgUrls) {
		this.context = context;
		this.imageUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view as the key object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added, using the key object as the view.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.product_guid_item, null);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.guid1_img);
		// When loading completes, the listener also places the bitmap on the captured imageView.
		ImageLoaderHelper.displayImage(imageUrls[position], imageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						imageView.setImageBitmap(loadedImage);
					}

				});
		// The page has to be added to the container here, because PagerAdapter leaves adding the
		// view to instantiateItem.
		container.addView(view);
		return view;
	}
}
