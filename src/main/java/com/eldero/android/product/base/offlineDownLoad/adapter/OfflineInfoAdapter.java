/*
 * Adapter for the items of one downloaded category; each row shows the title, grey when read and
 * dark otherwise, plus the source and the time. It only reads the list passed in. Marking an item
 * read therefore needs the caller to update the entity and call notifyDataSetChanged.
 */
package com.eldero.android.product.base.offlineDownLoad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 离线分类下的信息列表：标题（已读为灰色）、来源、时间。
 */
public class OfflineInfoAdapter extends BaseAdapter {
    private ArrayList<OfflineInfo> list;
    private Context context;

    public OfflineInfoAdapter(ArrayList<OfflineInfo> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.off_info_item, parent, false);
        }
        OfflineInfo info = list.get(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.off_title);
        titleText.setText(info.getTitle());
        titleText.setTextColor(info.isRead() ? Color.parseColor("#999999") : Color.parseColor("#333333"));
        ((TextView) convertView.findViewById(R.id.off_source)).setText(info.getSource());
        String time = info.getTime();
        // A numeric time is taken as epoch milliseconds and shown as year-month-day in the default
        // time zone; a null or non-numeric time makes parseLong throw NumberFormatException, and
        // the text is then shown as stored.
        try {
            time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            // 不是毫秒数时原样显示
        }
        ((TextView) convertView.findViewById(R.id.off_time)).setText(time);
        return convertView;
    }
}
