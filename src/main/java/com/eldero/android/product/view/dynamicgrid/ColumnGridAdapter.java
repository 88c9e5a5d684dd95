/*
 * Holds ColumnEntity items for the reorderable grid in its own ArrayList. It keeps the base
 * class's id map in step on every insert, replace and removal, and calls notifyDataSetChanged
 * after each change. Moves go through GridUtils.moveListItem and leave each column's id unchanged,
 * so views stay matched to their columns while being dragged. Concrete subclasses still supply
 * getView.
 */
package com.eldero.android.product.view.dynamicgrid;

import android.content.Context;

import com.eldero.android.product.base.column.model.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目表格适配器
 */

public abstract class ColumnGridAdapter extends BaseDynamicGridAdapter {

    private ArrayList<ColumnEntity> columns = new ArrayList<ColumnEntity>();
    private int columnCount;
    private Context context;

    public ColumnGridAdapter(Context context, List<ColumnEntity> columns, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        initColumns(columns);
    }

    private void initColumns(List<ColumnEntity> columns) {
        // Ids are assigned before the elements are copied in, and only the elements are kept, not
        // the caller's list.
        assignIds(columns);
        this.columns.addAll(columns);
    }

    public void insertColumn(int position, ColumnEntity column) {
        // position must lie from 0 to getCount() inclusive, as ArrayList.add requires.
        assignId(column);
        columns.add(position, column);
        notifyDataSetChanged();
    }

    public void replaceColumns(List<ColumnEntity> newColumns) {
        // We replace the values of the columns array, so we must reset the id mapping
        clearIds();
        columns.clear();
        assignIds(newColumns);
        columns.addAll(newColumns);
        notifyDataSetChanged();
    }

    public void removeColumn(int position) {
        // columns.get throws for a bad position before either the map or the list changes.
        removeId(columns.get(position));
        columns.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    public ColumnEntity getColumn(int position) {
        return columns.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getColumn(position);
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // A target at or past the end leaves the list unchanged and sends no notification.
        if (newPosition < getCount()) {
            GridUtils.moveListItem(columns, oldPosition, newPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    public List<ColumnEntity> getColumns() {
        // Returns the live list, not a copy, so edits made through it skip id assignment and
        // change notification.
        return columns;
    }

    protected Context getContext() {
        return context;
    }
}
