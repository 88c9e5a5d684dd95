/*
 * Binds shelf entries to grid cells with cover, name, a downloaded badge and a progress ring.
 * getView sets each view's visibility from the entry's type and download state. updateProgress
 * updates progress in the visible cells directly, without a full refresh.
 */
package com.eldero.android.product.base.reader.control.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.product.base.reader.model.entity.ShelfEntity;
import com.eldero.android.product.base.reader.view.ReaderTasksCompletedView;

import java.util.ArrayList;

/**
 * 书架网格：封面、名称；正在下载的书显示进度圈，已下载的书显示标记
 */
public class ShelfAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShelfEntity> entities;

    public ShelfAdapter(Context context, ArrayList<ShelfEntity> entities) {
        this.context = context;
        this.entities = entities;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, and reused when the grid passes a recycled view.
            convertView = LayoutInflater.from(context).inflate(R.layout.rd_shelf_item, null);
        }
        ShelfEntity entity = entities.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.rd_shelf_cover);
        TextView name = (TextView) convertView.findViewById(R.id.rd_shelf_name);
        View badge = convertView.findViewById(R.id.rd_shelf_badge);
        ReaderTasksCompletedView progress = (ReaderTasksCompletedView) convertView.findViewById(R.id.rd_shelf_progress);
        name.setText(entity.getName());
        // The image is cleared first so a recycled cell never shows the previous entry's cover
        // while the new one loads or when there is no URL.
        cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            ImageLoaderHelper.displayImageDefault(entity.getImageUrl(), cover);
        }
        // Only type "1" shows either indicator. State "1" shows the badge and state "2" shows the
        // ring; other types and states hide both.
        boolean isBook = "1".equals(entity.getType());
        badge.setVisibility(isBook && "1".equals(entity.getDownloadState()) ? View.VISIBLE : View.GONE);
        progress.setVisibility(isBook && "2".equals(entity.getDownloadState()) ? View.VISIBLE : View.GONE);
        // Every bind resets the ring to 0, so a redraw shows 0 until the next updateProgress call.
        progress.setProgress(0);
        return convertView;
    }

    //下载进度：只刷新当前可见、id 为 resourceId 的格子
    public void updateProgress(GridView grid, int progress, String resourceId) {
        // Child i of the grid is adapter position first+i, since only visible cells have child
        // views.
        int first = grid.getFirstVisiblePosition();
        for (int i = 0; i < grid.getChildCount(); i++) {
            int position = first + i;
            // The bounds check skips children whose position lies beyond the list.
            if (position < entities.size() && entities.get(position).getId().equals(resourceId)) {
                ReaderTasksCompletedView view = (ReaderTasksCompletedView) grid.getChildAt(i)
                        .findViewById(R.id.rd_shelf_progress);
                // The ring is made visible even if the cell's last bind hid it.
                view.setVisibility(View.VISIBLE);
                view.setProgress(progress);
            }
        }
    }
}
