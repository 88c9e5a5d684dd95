/*
 * Adapter for the download-settings category list that shows each name with an on/off switch
 * image. Tapping the switch changes the item's selectFlag inside the list the caller passed in and
 * then redraws. The caller reads the choices back from that same list.
 */
package com.eldero.android.product.base.offlineDownLoad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;

import java.util.ArrayList;

/**
 * 下载设置中的分类列表：点击开关在 "1"（选择）和 "2"（不选择）之间切换。
 */
public class OfflineCategoryAdapter extends BaseAdapter {
    private ArrayList<OfflineCategory> list;
    private Context context;

    public OfflineCategoryAdapter(ArrayList<OfflineCategory> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.off_category_item, parent, false);
        }
        final OfflineCategory category = list.get(position);
        ((TextView) convertView.findViewById(R.id.off_name)).setText(category.getName());
        ImageView switchImg = (ImageView) convertView.findViewById(R.id.off_switch);
        // Only "1" shows as on; "2", null or any other value shows as off.
        switchImg.setBackgroundResource("1".equals(category.getSelectFlag()) ? R.drawable.offline_on : R.drawable.offline_off);
        // Set on every bind because rows are recycled and the listener must capture this row's
        // category.
        switchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any flag other than "1" becomes "1", so an unset flag turns on with the first
                // tap.
                category.setSelectFlag("1".equals(category.getSelectFlag()) ? "2" : "1");
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
