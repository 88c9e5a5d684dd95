/*
 * A list adapter that shows the user's subscriptions. Each row shows the resource name, an icon
 * loaded from the entity's cateimg URL through ImageLoaderHelper, and a "top" marker when topid is
 * non-zero. The adapter keeps the caller's list by reference. setEntityList replaces that list and
 * calls notifyDataSetChanged, which makes the attached list view call getView again for each
 * visible row.
 */
package com.eldero.android.product.base.subscribe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.subscribe.model.SubscribeEntity;

import java.util.ArrayList;

public class MySubscribeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SubscribeEntity> entityList = new ArrayList<SubscribeEntity>();

	public MySubscribeAdapter(Context context,
			ArrayList<SubscribeEntity> entityList) {
		this.context = context;
		// This replaces the empty list from the field initializer; getCount and getView then read
		// the caller's list directly.
		this.entityList = entityList;
	}

	public void setEntityList(ArrayList<SubscribeEntity> entityList) {
		this.entityList = entityList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entityList.size();
	}

	@Override
	public Object getItem(int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so a given entity's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SubscribeEntity entity = entityList.get(position);
		// 获取ItemView接口
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.subscribe_my_infolist_item, null);
		}

		TextView tv_my_subscribe_top = ViewFinder.findView(convertView,
				R.id.my_subscribe_top);
		TextView tv_my_subscribe_title = ViewFinder.findView(convertView,
				R.id.my_subscribe_title);
		ImageView iv_my_subscribe_icon = ViewFinder.findView(convertView,
				R.id.my_subscribe_icon);

		// Both branches set the visibility, so a recycled row never keeps the previous entity's
		// marker.
		if (entity.getTopid() != 0) {
			tv_my_subscribe_top.setVisibility(View.VISIBLE);
		} else {
			tv_my_subscribe_top.setVisibility(View.GONE);
		}

		tv_my_subscribe_title.setText(entity.getResourceName());

		ImageLoaderHelper.displayImage(entity.getCateimgUrl(),
				iv_my_subscribe_icon, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String url, View view, Bitmap bitmap) {
						// The bitmap is set only when one was loaded; a null result leaves the
						// ImageView unchanged.
						if (bitmap != null) {
							((ImageView) view).setImageBitmap(bitmap);
						}
						super.onLoadingComplete(url, view, bitmap);
					}
				});

		return convertView;
	}
}
