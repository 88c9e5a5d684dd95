/*
 * Shows search history records, stored as HotSearchEntity, with one name per row in the history
 * TextView of a row inflated from search_history_list_item_layout. Recycled rows are refilled
 * instead of inflated again, and setItems replaces the backing list and redraws.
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
 * 历史消息适配器
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Activity activity;
    private Handler handler;
    private List<HotSearchEntity> items;
    public SearchHistoryAdapter(Activity activity, Handler handler, List<HotSearchEntity> items) {
        this.activity = activity;
        this.handler = handler;
        this.items = items;
    }
    /**
     * Keeps the caller's list itself; a null list makes getCount fail on the next layout.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a recycled convertView already has the layout, so only its
        // text is reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity)
                    .inflate(R.layout.search_history_list_item_layout, null);
        }
        TextView searchtypetv = (TextView) ViewFinder.find(convertView, R.id.history);

        searchtypetv.setText(this.items.get(position).getName());

        return convertView;
    }

}
