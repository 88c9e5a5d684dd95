/*
 * Feeds a ViewPager of banner images that loops when there are two or more entries.
 * instantiateItem builds one ImageView for entity position mod list size. The view shows a default
 * 16:9 drawable until the image loader delivers a bitmap, and a click opens the entity through
 * InfoListNavigator. The save-traffic flag, read once from config_info, blanks the image URL.
 */
package com.eldero.android.product.base.infoList.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private List<InfoListEntity> entities = new ArrayList<InfoListEntity>();
	private Activity activity;
	private SharedPreferences prefs;
	private Boolean saveFlow;

	public BannerPagerAdapter(Activity activity,
			List<InfoListEntity> entities) {
		this.activity = activity;
		this.entities = entities;
		loadPreferences();
	}

	public void loadPreferences() {
		prefs = activity.getApplicationContext().getSharedPreferences(
				"config_info", Context.MODE_PRIVATE);
		// Read only here, so a later change to the setting shows only in a new adapter.
		saveFlow = prefs.getBoolean("issetting_saveflowopen", false);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 多于一张时返回极大值以实现循环轮播
	@Override
	public int getCount() {
		// One entry gives exactly one page, so a single banner does not scroll. An empty list
		// gives zero pages, so instantiateItem never takes a modulo by zero.
		return entities.size() > 1 ? Integer.MAX_VALUE : entities.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Maps the huge virtual position back into the list: with 3 entities, position 7 gives 7 %
		// 3 = 1, the second entity.
		final InfoListEntity entity = entities.get(position % entities.size());

		ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(
				R.layout.infolist_item_imageview, null);
		String url = entity.getImageurl();
		// Keeps only the first of comma-separated URLs and swaps "_middle" for "_big":
		// "a_middle.jpg,b.jpg" becomes "a_big.jpg".
		url = saveFlow ? "": (url.contains(",") ? url.split(",")[0].replaceAll("_middle","_big")
				: url.replaceAll("_middle","_big"));
		imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
		ImageLoaderHelper.displayImage(url, imageView,
				new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Only a delivered bitmap replaces the placeholder.
						if (loadedImage != null) {
							((ImageView) view).setImageBitmap(loadedImage);
						}
					}
				});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 屏蔽快速重复点击
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = InfoListNavigator.createIntent(activity,
							entity, "", "", entities.get(position % entities.size()).getIscomment());
					if (intent != null) {
						activity.startActivity(intent);
					}
				}
			}
		});
		// The view itself is the page key, which matches the identity check in isViewFromObject
		// and the cast in destroyItem.
		container.addView(imageView);
		return imageView;
	}
}
