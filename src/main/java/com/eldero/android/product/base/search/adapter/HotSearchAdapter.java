/*
 * Adapts a list of HotSearchEntity records to a list view, showing each record's name in a row
 * inflated from hot_item_layout. Rows are reused through convertView, and setItems swaps the whole
 * list and refreshes the view.
 */
package com.eldero.android.product.base.search.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.search.model.HotSearchEntity;

import java.util.List;

/**
 * 热搜适配器
 */
public class HotSearchAdapter extends BaseAdapter {
    private List<HotSearchEntity> items;
    private Activity activity;
    private Handler handler;

    public HotSearchAdapter(List<HotSearchEntity> items, Activity activity, Handler handler) {
        this.items = items;
        this.activity = activity;
        this.handler = handler;
    }


    /**
     * This keeps the reference rather than a copy, so later changes to the passed list appear
     * after the next notify; the list must not be null, since getCount calls size on it.
     */
    public void setItems(List<HotSearchEntity> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Ids are positions, so they change whenever setItems reorders or replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity)
                    .inflate(R.layout.hot_item_layout, null);
        }

        TextView hotTV = (TextView) ViewFinder.find(convertView, R.id.hottv);

        hotTV.setText(this.items.get(position).getName());

        return convertView;
    }
}
