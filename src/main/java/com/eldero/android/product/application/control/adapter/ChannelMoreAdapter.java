/*
 * Turns a list of IndexFrameEntity items into rows that each show the entity's first picture and
 * its trimmed name. The list is held by reference, so edits to it appear after
 * notifyDataSetChanged.
 */
package com.eldero.android.product.application.control.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DrawableLoader;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.indexFrame.model.IndexFrameEntity;

import java.util.List;

public class ChannelMoreAdapter extends BaseAdapter {

	private List<IndexFrameEntity> items;
	private Activity activity;
	private Handler handler;

	public ChannelMoreAdapter(List<IndexFrameEntity> item, Activity activity,
			Handler h) {
		this.items = item;
		this.activity = activity;
		this.handler = h;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in. Recycled rows are
		// refilled below, so both the image and the text must be set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.channelmore_item_layout, null);
		}
		ImageView channelImg = ViewFinder.find(convertView,R.id.channelmoreimg);
		TextView channelTv = ViewFinder.find(convertView,R.id.channelmoretv);
		DrawableLoader.loadImage(items.get(position).getFirstPic(), channelImg);
		// The name is trimmed before display; calling toString on a String returns the same
		// string.
		channelTv.setText(items.get(position).getName().toString().trim());
		return convertView;
	}
}
