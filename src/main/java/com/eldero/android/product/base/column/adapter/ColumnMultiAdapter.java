/*
 * Shows columns as a multi-column category list where each item carries only the column's name,
 * inflated from column_multi_item and reused when recycled.
 */
package com.eldero.android.product.base.column.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.column.model.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面多列栏目 适配器
 */
public class ColumnMultiAdapter extends BaseAdapter{

    private final Activity activity;
    /**
     * The constructor replaces this empty list with the caller's, so the caller's list is what
     * getCount and getView read.
     */
    private List<ColumnEntity> columns = new ArrayList<ColumnEntity>();

    public ColumnMultiAdapter(Activity activity, List<ColumnEntity> columns) {
        this.activity = activity;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return this.columns.size();
    }

    @Override
    public Object getItem(int i) {
        return this.columns.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position is returned as the id, so ids carry no column identity.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ColumnEntity columnEntity = new ColumnEntity();
        columnEntity = this.columns.get(position);
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.column_multi_item, null);
        }
        // Only the title is bound; any other content of the layout stays as inflated or as the
        // recycled view left it.
        TextView columnTitle = (TextView) ViewFinder.find(view, R.id.classify_mult_title);

        columnTitle.setText(columnEntity.getResourceName());

        return view;
    }
}
