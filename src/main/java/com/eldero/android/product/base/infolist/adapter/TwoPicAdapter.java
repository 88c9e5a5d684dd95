/*
 * Lays out entities two to a row in a list. The constructor reads the save-traffic flag and groups
 * entities with splitIntoRows, and setData regroups them and redraws. getView sizes both image
 * slots to half the screen width minus a margin at a 3:2 ratio. The left slot is filled from the
 * row's first entity and the right slot from the second, and the right slot is hidden when the row
 * has one entity. Each slot opens its entity through InfoListNavigator with the adapter's type.
 * Images start as a default drawable and are replaced when a bitmap loads.
 */
package com.eldero.android.product.base.infoList.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.ArrayList;
import java.util.List;

public class TwoPicAdapter extends BaseAdapter {
	private Activity activity;
	private SharedPreferences prefs;
	private Boolean saveFlow;
	/**
	 * Each inner list holds one or two entities, and only the last row can hold one.
	 */
	private List<ArrayList<InfoListEntity>> rows = new ArrayList<ArrayList<InfoListEntity>>();
	/**
	 * Passed as the last argument to InfoListNavigator.createIntent on every click.
	 */
	private int type=1;

	public TwoPicAdapter(List<InfoListEntity> entities, Activity activity,
			int type) {
		this.activity = activity;
		this.type=type;
		prefs = activity.getSharedPreferences("config_info",
				Context.MODE_PRIVATE);
		saveFlow = prefs.getBoolean("issetting_saveflowopen", false);
		splitIntoRows(entities);
	}

	// 每两条数据组成一行，奇数个时最后一行只有一条
	public void splitIntoRows(List<InfoListEntity> entities) {
		List<ArrayList<InfoListEntity>> rowTemp = new ArrayList<ArrayList<InfoListEntity>>();
		// With 4 entities this gives two rows, [0,1] and [2,3]. With none it gives no rows.
		if (entities.size() % 2 == 0) {
			int size = entities.size() / 2;
			for (int j = 0; j < size; j++) {
				ArrayList<InfoListEntity> anEntities = new ArrayList<InfoListEntity>();
				anEntities.add(entities.get(j * 2));
				anEntities.add(entities.get(j * 2 + 1));
				rowTemp.add(anEntities);
			}
		} else {
			// With 5 entities the size is 5 / 2 + 1 = 3, giving [0,1], [2,3] and a final [4].
			int size = entities.size() / 2 + 1;
			for (int j = 0; j < size; j++) {
				ArrayList<InfoListEntity> anEntities = new ArrayList<InfoListEntity>();
				if (j == size - 1) {
					anEntities.add(entities.get(j * 2));
				} else {
					anEntities.add(entities.get(j * 2));
					anEntities.add(entities.get(j * 2 + 1));
				}
				rowTemp.add(anEntities);
			}
		}
		// The grouping is built aside and swapped in with one assignment.
		rows = rowTemp;
	}

	public void setData(List<InfoListEntity> entities) {
		splitIntoRows(entities);
		// Redrawing after regrouping makes the list ask getCount again for the new row total.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each inner list holds one or two entities, matching the two slots below.
		final ArrayList<InfoListEntity> entities = rows.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.infolist_item_twopic, null);
		}

		final LinearLayout leftLinear = (LinearLayout) ViewFinder.find(
				convertView, R.id.left_linear);
		final LinearLayout rightLinear = (LinearLayout) ViewFinder.find(
				convertView, R.id.right_linear);
		ImageView leftImg = (ImageView) ViewFinder
				.find(convertView, R.id.left_imageView);
		ImageView rightImg = (ImageView) ViewFinder.find(convertView,
				R.id.right_imageView);
		TextView leftTv = (TextView) ViewFinder
				.find(convertView, R.id.left_tv);
		TextView rightTv = (TextView) ViewFinder
				.find(convertView, R.id.right_tv);
		// If dipToPx returns 120 on a 1080-pixel-wide screen, each image is (1080 - 120) / 2 = 480
		// wide and 480 * 2 / 3 = 320 high.
		int width = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dipToPx(
				activity, 40.0F)) / 2;
		int height = width * 2 / 3;
		// A new params object for each bind, shared by both images so they stay the same size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		leftImg.setLayoutParams(params);
		rightImg.setLayoutParams(params);

		// Every row has at least one entity, so index 0 always exists.
		final InfoListEntity leftEntity = entities.get(0);
		String leftTitle = leftEntity.getInfotitle();
		String leftUrl = leftEntity.getImageurl();
		leftUrl=firstImageUrl(leftUrl);
		leftTv.setText(leftTitle);
		loadImage(leftImg, leftUrl);

		if (entities.size() == 1) {
			// A recycled view may come from a two-entity row, so visibility is set in both
			// branches.
			rightLinear.setVisibility(View.GONE);
		} else if (entities.size() == 2) {
			rightLinear.setVisibility(View.VISIBLE);

			final InfoListEntity rightEntity = entities.get(1);
			String rightTitle = rightEntity.getInfotitle();
			String rightUrl = rightEntity.getImageurl();
			rightUrl=firstImageUrl(rightUrl);
			rightTv.setText(rightTitle);
			loadImage(rightImg, rightUrl);

			rightLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = InfoListNavigator.createIntent(
							activity, rightEntity, "", "", type);
					if (intent != null)
					activity.startActivity(intent);
				}
			});
		}

		// Set on every bind so a recycled view's listener is replaced with one holding this row's
		// left entity.
		leftLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = InfoListNavigator.createIntent(activity,
						leftEntity, "", "", type);
				if (intent != null)
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Null or "" becomes "", and "a.jpg,b.jpg" becomes "a.jpg". Unlike the banner adapter, no
	 * "_middle" swap is done.
	 */
	private String firstImageUrl(String url) {
		if (url == null || "".equals(url)) {
			url = "";
		}else{
		if (url.contains(",")) {
			url = url.split(",")[0];
		}}
		return url;
	}

	private void loadImage(ImageView imageView,String url) {
		// The placeholder is reset on each bind so a recycled view does not keep the previous
		// row's picture while loading.
		imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));

		// In save-traffic mode an empty URL is passed to the loader.
		url=saveFlow?"":url;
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
	}
}
