/*
 * A list adapter for subscription categories. Each row shows the category name in the top_bg_color
 * resource when its position equals the static SubscribeListActivity.selectedPosition, and in gray
 * #999999 otherwise. The highlight is read only inside getView, so after selectedPosition changes
 * the list must be redrawn (for example through setClassifyList or notifyDataSetChanged) before
 * the colors update.
 */
package com.eldero.android.product.base.subscribe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.subscribe.activity.SubscribeListActivity;
import com.eldero.android.product.base.subscribe.model.SubscribeClassifyEntity;

import java.util.ArrayList;
import java.util.List;

public class SubscribeClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<SubscribeClassifyEntity> classifyList = new ArrayList<SubscribeClassifyEntity>();

	public SubscribeClassifyAdapter(Context context,
			List<SubscribeClassifyEntity> classifyList) {
		this.context = context;
		this.classifyList = classifyList;
	}

	public void setClassifyList(List<SubscribeClassifyEntity> classifyList) {
		this.classifyList = classifyList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classifyList.size();
	}

	@Override
	public Object getItem(int position) {
		return classifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final SubscribeClassifyEntity entity = classifyList.get(position);
		// 获取ItemView接口
		if (convertView == null) {
			// A new row is inflated only when the list view offers no recycled view.
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_classify_item, null);
		}

		TextView tv_title = ViewFinder.findView(convertView, R.id.classify_item_title);
		tv_title.setText(entity.getClassname());
		// Both branches set a color, so a recycled row does not keep an old highlight.
		if(SubscribeListActivity.selectedPosition == position){
			tv_title.setTextColor(context.getResources().getColor(com.eldero.platform.R.color.top_bg_color));
			
		}else{
			tv_title.setTextColor(Color.parseColor("#999999"));
		}
		
		return convertView;
	}
}
