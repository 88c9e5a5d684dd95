/*
 * Feeds a grid with one cell per column, showing the column's name and an image loaded from its
 * category image URL. Views are inflated once per cell and reused, and each bind starts an
 * asynchronous image load whose callback draws the result into that cell's image view.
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

public class ColumnGridAdapter extends BaseAdapter{

    private  Activity activity;
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<ColumnEntity> columns ;

    public ColumnGridAdapter(Activity activity, List<ColumnEntity> columns) {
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
        // The position doubles as the id, so ids follow list order rather than identifying a
        // column.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ColumnEntity columnEntity = columns.get(i);
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.column_level_grid_item, null);
        }
        TextView textView = (TextView) ViewFinder.find(view, R.id.item_name);
        final ImageView imageView = (ImageView) ViewFinder.find(view, R.id.item_img);

        textView.setText(columnEntity.getResourceName());

        // Only onSuccess acts: a non-null drawable is converted to a bitmap and set, while null
        // results, errors and cancellation leave the image view as it is.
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
