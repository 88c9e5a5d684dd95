/*
 * Adapter for the user's own category list. Each row shows the name and a status built from
 * downloadDate and updateFlag. When the adapter was created editable, a row can also show a
 * download or update button. The button does no downloading itself: it posts what 707 to the
 * handler passed in, with the row position in arg1 and the category in obj, and that handler does
 * the work.
 */
package com.eldero.android.product.base.offlineDownLoad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineCategory;

import java.util.ArrayList;

/**
 * 我的离线分类列表：名称、下载状态；可编辑时未下载或有更新的分类显示下载按钮，点击向 handler 发送 707。
 */
public class OfflineListAdapter extends BaseAdapter {
    private ArrayList<OfflineCategory> list;
    private Context context;
    private Handler handler;
    /**
     * Fixed at construction; it decides for every row whether the button can appear.
     */
    private Boolean editable;

    public OfflineListAdapter(ArrayList<OfflineCategory> list, Context context, Handler handler, Boolean editable) {
        this.list = list;
        this.context = context;
        this.handler = handler;
        this.editable = editable;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.off_mylist_item, parent, false);
        }
        final OfflineCategory category = list.get(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.off_name);
        TextView statusText = (TextView) convertView.findViewById(R.id.off_status);
        Button downloadBtn = (Button) convertView.findViewById(R.id.off_download);
        nameText.setText(category.getName());
        // Only "1" counts as an update; an empty or null download date means the category was
        // never downloaded.
        boolean hasUpdate = "1".equals(category.getUpdateFlag());
        boolean notDownloaded = TextUtils.isEmpty(category.getDownloadDate());
        // Never-downloaded takes priority over the update flag, so a category with both shows the
        // plain not-downloaded status.
        if (notDownloaded) {
            statusText.setText("未下载");
        } else if (hasUpdate) {
            statusText.setText("已下载 " + category.getDownloadDate() + "  有更新");
        } else {
            statusText.setText("已下载 " + category.getDownloadDate());
        }
        // Examples: editable with no download date shows the download label; editable, downloaded
        // and flag "1" shows the update label; downloaded without an update, or not editable,
        // hides the button.
        if (editable && (hasUpdate || notDownloaded)) {
            downloadBtn.setVisibility(View.VISIBLE);
            downloadBtn.setText(notDownloaded ? "下载" : "更新");
            // Rebound every time so that a recycled button sends this row's position and category.
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage(707, position, 0, category);
                    handler.sendMessage(msg);
                }
            });
        } else {
            // Hidden with GONE so a recycled row that once had a button does not keep it.
            downloadBtn.setVisibility(View.GONE);
        }
        return convertView;
    }
}
