/*
 * Adapts a list of ColumnEntity items for a grid, each cell showing the column name and, when a
 * URL is set, its category image. Cells whose name is empty stay in place but are made invisible,
 * so the grid positions do not shift.
 */
package com.eldero.android.product.base.light.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.product.base.column.model.ColumnEntity;

import java.util.ArrayList;

public class ColumnGridAdapter extends BaseAdapter {
	/**
	 * The list passed to the constructor replaces this initial empty list. The adapter reads that
	 * caller's list directly.
	 */
	private ArrayList<ColumnEntity> entities = new ArrayList<ColumnEntity>();
	private int itemWidth;
	private Activity activity;
	
	public ColumnGridAdapter(ArrayList<ColumnEntity> entities, Activity activity) {
		this.entities = entities;
		this.activity = activity;
		// Screen width is measured once at construction.
		this.itemWidth = DisplayUtils.getScreenWidth(activity);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ColumnEntity columnEntity = entities.get(position);
		// Recycled views are reused and only their text, visibility and image are reset.
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.lightcolumn_grid_adapter, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.lightapply_img);
		TextView txt = (TextView) convertView.findViewById(R.id.lightapply_txt);
		RelativeLayout rel = (RelativeLayout) convertView.findViewById(R.id.lightapply);

		txt.setText(columnEntity.getResourceName());
		// Empty names keep the cell's space but hide it, so the grid layout is unchanged.
		if (TextUtils.isEmpty(columnEntity.getResourceName())) {
			rel.setVisibility(View.INVISIBLE);
		} else {
			rel.setVisibility(View.VISIBLE);
		}
		// Without an image URL the recycled ImageView keeps whatever image it last showed. When a
		// URL is present, the image loader caches are cleared before each display.
		if (!TextUtils.isEmpty(columnEntity.getCateimgUrl())) {
			ImageLoaderHelper.clearCaches();
			ImageLoaderHelper.displayImageDefault(columnEntity.getCateimgUrl(), img);
		}
		return convertView;
	}
}
