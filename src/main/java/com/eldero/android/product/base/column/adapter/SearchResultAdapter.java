/*
 * Lists search results as rows of column names, each inflated from sd_item_zxitem_search, with its
 * name text and add icon looked up once and kept in a ViewHolder on the view's tag.
 */
package com.eldero.android.product.base.column.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.column.model.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    private List<ColumnEntity> items = new ArrayList<ColumnEntity>();
    private Context context;

    public SearchResultAdapter(Context context,List<ColumnEntity> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so they change whenever the result list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sd_item_zxitem_search, null);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addImage = (ImageView) convertView.findViewById(R.id.img_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name is bound per position; the add icon is cached but left as the layout
        // defines it.
        holder.nameText.setText(items.get(position).getResourceName());

        return convertView;
    }

    /**
     * Cached child views of one row, reused whenever a recycled row is passed back to getView.
     */
    class ViewHolder{
        private TextView nameText;
        private ImageView addImage;
    }
}
