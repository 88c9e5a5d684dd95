/*
 * Renders each column as a title-only grid cell for a DynamicGridView whose edit mode decides
 * whether delete icons show. The first AppConfig.columnCount cells are fixed, with no delete icon
 * and a disabled title, while the rest show the icon only while the grid is in edit mode. Taps on
 * an icon are passed on by position to the listener given to setOnDeleteListener.
 */
package com.eldero.android.product.base.column.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.dynamicgrid.ColumnGridAdapter;
import com.eldero.android.product.view.dynamicgrid.DynamicGridView;

import java.util.List;

/**
 * 栏目适配器，配合动态栏目（DynamicGridView）展现使用
 */
public class ColumnDynamicGridAdapter extends ColumnGridAdapter {


    /**
     * Queried on every getView for edit mode; when it is null, getView does not set the icon's
     * visibility for removable cells.
     */
    private DynamicGridView gridView;

    public ColumnDynamicGridAdapter(Context context, List<ColumnEntity> columns,int columnNum,DynamicGridView view) {
        super(context, columns,columnNum);
        this.gridView = view;
    }


    /**
     * Must be set before any delete icon is tapped, because the click handler calls it directly.
     */
    private OnDeleteListener deleteListener;
    public void setOnDeleteListener(OnDeleteListener lis){
        this.deleteListener = lis;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =  LayoutInflater.from(getContext()).inflate(R.layout.sd_moreservice_grid_onlytitle_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.img_delete);
            // The holder rides on the view's tag, so recycled views skip the child lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(getColumn(position).getResourceName());

        // 前columnCount个栏目固定，不可删除
        if(position < AppConfig.columnCount){
            holder.deleteImage.setVisibility(View.GONE);
            holder.nameText.setEnabled(false);
        }else{
            if(gridView != null){
                if(gridView.isEditMode()){
                    holder.deleteImage.setVisibility(View.VISIBLE);
                }else{
                    holder.deleteImage.setVisibility(View.GONE);
                }
            }
            holder.nameText.setEnabled(true);
        }

        // A fresh listener per bind captures the current position, so a recycled cell reports the
        // column it shows now.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position);
            }
        });

        return convertView;
    }


    public interface OnDeleteListener{
        void onDeleteClick(int position);
    }

    class ViewHolder{
        private TextView nameText;
        private ImageView deleteImage;
    }
}
