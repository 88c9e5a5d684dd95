/*
 * Writes a shelf entity back through a new ShelfDbHelper, which updates the row by id or appends
 * it when no row exists.
 */
package com.eldero.android.product.base.reader.dao;

import android.content.Context;

import com.eldero.android.product.base.reader.db.ShelfDbHelper;
import com.eldero.android.product.base.reader.model.entity.ShelfEntity;

/**
 * 书架条目的写回（与 ShelfDbHelper.updateShelf 同一张表）
 */
public class ReaderDao {
    private Context context;

    public ReaderDao(Context context) {
        this.context = context;
    }

    public void updateEntity(ShelfEntity entity) {
        new ShelfDbHelper(context).updateShelf(entity);
    }
}
