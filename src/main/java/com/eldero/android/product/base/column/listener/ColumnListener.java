/*
 * Callback contract notified with the affected fragment when an item is added, moved or removed.
 */
package com.eldero.android.product.base.column.listener;

import com.eldero.android.product.base.column.fragment.BackHandledFragment;

public interface ColumnListener {
    public void onItemAdded(BackHandledFragment content);
    public void onItemMoved(BackHandledFragment content);
    public void onItemRemoved(BackHandledFragment content);
}
