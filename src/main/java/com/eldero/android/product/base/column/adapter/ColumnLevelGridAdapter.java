/*
 * Binds columns to a grid using the column_level_grid_item13 layout, where each cell gets the
 * column's name as text and an image fetched asynchronously from its category image URL. getView
 * reuses a recycled cell when given one and inflates a new view only otherwise, then rebinds both
 * text and image for the position.
 */
package com.eldero.android.product.base.column.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.platform.util.DrawableLoader;
import com.eldero.android.product.base.column.model.ColumnEntity;

import java.util.List;

import org.xutils.common.Callback;

public class ColumnLevelGridAdapter extends BaseAdapter{

    private  Activity activity;
    /**
     * Shared with the caller by reference; getCount and getView read it directly.
     */
    private List<ColumnEntity> columns ;

    public ColumnLevelGridAdapter(Activity activity, List<ColumnEntity> columns) {
        this.activity = activity;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return this.columns.size();
    }

    @Override
    public Object getItem(int i) {
        return columns.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they shift whenever the list order changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ColumnEntity columnEntity = columns.get(i);

        if (view == null) {
	        view = LayoutInflater.from(this.activity).inflate(R.layout.column_level_grid_item13, null);
        }

        TextView textView = (TextView) ViewFinder.find(view, R.id.item_name);
        final ImageView imageView = (ImageView)ViewFinder.find(view, R.id.item_img);

        textView.setText(columnEntity.getResourceName());

        // The callback writes to the image view captured for this bind; on success a non-null
        // drawable becomes a bitmap, and error, cancel and finish do nothing.
        DrawableLoader.loadDrawable(columnEntity.getCateimgUrl(), imageView, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                if(drawable != null){
                    imageView.setImageBitmap(DrawableLoader.drawableToBitmap(drawable));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

        return view;
    }
}
