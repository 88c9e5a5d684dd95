/*
 * Gives a grid adapter stable item ids by mapping each item object to a number from a counter that
 * only grows. Subclasses must call assignId or assignIds whenever items enter their list, and
 * removeId or clearIds when they leave, because getItemId looks ids up through getItem.
 */
package com.eldero.android.product.view.dynamicgrid;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter implements Reorderable {

    /**
     * Never reset, not even by clearIds, so ids handed out after a replace never repeat earlier
     * ones.
     */
    private int nextId = 0;

    private HashMap<Object, Integer> itemIds = new HashMap<Object, Integer>();

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    protected void assignId(Object object) {
        // The map is keyed by the item's equals and hashCode, so assigning an item that is already
        // mapped overwrites its id with a fresh one.
        itemIds.put(object, nextId++);
    }

    protected void assignIds(List<?> cheeses) {
        for (Object cheese : cheeses) {
            assignId(cheese);
        }
    }

    @Override
    public final long getItemId(int position) {
        // The range check uses the map's size, so it only agrees with the list when both hold the
        // same number of items.
        if (position < 0 || position >= itemIds.size()) {
            return -1;
        }

        Object item = getItem(position);
        return itemIds.get(item);
    }

    protected void clearIds() {
        itemIds.clear();
    }

    protected void removeId(Object column) {
        itemIds.remove(column);
    }
}
