/*
 * Backs a list of news cards, one per entity, each with a title and an optional picture. getView
 * reuses convertView and resolves the picture URL. The URL is blank in save-traffic mode or when
 * missing, and otherwise it is the first of a comma-separated list. A blank URL hides the image
 * view. When a drawable loads, the image view is resized to half the screen width minus a margin,
 * keeping the picture's aspect ratio. setEntities swaps the list and redraws.
 */
package com.eldero.android.product.base.infoList.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.DrawableLoader;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.List;

import org.xutils.common.Callback;

public class StaggeredAdapter extends BaseAdapter {

	private List<InfoListEntity> entities;
	private Activity activity;
	private SharedPreferences prefs;
	private Boolean saveFlow;

	public StaggeredAdapter(List<InfoListEntity> activityBannerList,
			Activity activity) {
		super();
		this.activity = activity;
		this.entities = activityBannerList;
		prefs = activity.getSharedPreferences("config_info",
				Context.MODE_PRIVATE);
		saveFlow = prefs.getBoolean("issetting_saveflowopen", false);// 省流量模式，开启时不加载图片
	}

	public void setEntities(List<InfoListEntity> entities) {
		// Keeps the caller's list itself, so later changes to it show on the next redraw.
		this.entities = entities;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InfoListEntity entity = entities.get(position);
		String title = entity.getInfotitle();
		String picUrl = entity.getImageurl();
		// "a.jpg,b.jpg" becomes "a.jpg", while null or "" becomes "", which hides the picture
		// below.
		if (saveFlow) {
			picUrl = "";
		} else if(picUrl!=null&&!"".equals(picUrl)){
			if (picUrl.contains(",")) {
				picUrl = picUrl.split(",")[0];
			}
		}else{
			picUrl = "";
		}
		// A view is inflated only when none is recycled, so every field below must be reset for
		// this row.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.infolist_staggered_item, null);
		}
		final ImageView imageView = (ImageView) ViewFinder.find(convertView,
				R.id.news_pic);
		TextView mTextView = (TextView) ViewFinder.find(convertView,
				R.id.news_title);
		mTextView.setText(title);
		// Visibility is set in both branches because a recycled view may have been hidden for an
		// earlier row.
		if (!"".equals(picUrl)) {
			imageView.setVisibility(View.VISIBLE);
			DrawableLoader.load(picUrl, imageView,
					new Callback.ProgressCallback<Drawable>() {
						@Override
						public void onStarted() {
						}

						@Override
						public void onWaiting() {
						}

						// 按图片宽高比设置控件高度
						@Override
						public void onSuccess(Drawable drawable) {
							// If dipToPx returns 90 on a 1080-pixel-wide screen, the width is
							// (1080 - 90) / 2 = 495.
							int width = (DisplayUtils.getScreenWidth(activity) - DisplayUtils
									.dipToPx(activity, 30.0F)) * 1 / 2;
							// The height is multiplied before dividing so integer division loses
							// little: a 400x300 bitmap gives 495 * 300 / 400 = 371.
							int height = width
									* DrawableLoader.toBitmap(drawable).getHeight()
									/ DrawableLoader.toBitmap(drawable).getWidth();
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
							imageView.setLayoutParams(params);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isDownloading) {
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}
					});
		} else {
			imageView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
