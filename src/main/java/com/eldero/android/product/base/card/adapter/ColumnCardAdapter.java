/*
 * Adapts a list of ColumnEntity objects into one card per column, each card showing the column's
 * name, its time and a nested MyListView of the information entries that belong to that column.
 * The column list and the full, unfiltered InfoListEntity list are held by reference, and
 * updateData swaps both and redraws. For every card, getView picks out the entries whose resource
 * id equals the column's and hands them to a new InfoListAdapter. Tapping one of those entries
 * asks InfoListNavigator for an Intent and starts it for a result.
 */
package com.eldero.android.product.base.card.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.view.MyListView;

import java.util.ArrayList;

public class ColumnCardAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<ColumnEntity> columns = new ArrayList<ColumnEntity>();
	private ArrayList<InfoListEntity> infoLists = new ArrayList<InfoListEntity>();

	public ColumnCardAdapter(Activity activity, ArrayList<ColumnEntity> columns, ArrayList<InfoListEntity> infoLists) {
		this.activity = activity;
		// The caller's lists themselves are stored, not copies, so changes the caller makes to
		// them in place show up on the next redraw.
		this.columns = columns;
		this.infoLists = infoLists;
	}

	public void updateData(ArrayList<ColumnEntity> columns, ArrayList<InfoListEntity> infoLists) {
		this.columns = columns;
		this.infoLists = infoLists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position uses the single card layout, so any recycled convertView can be reused as
		// it is.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ColumnEntity columnEntity = columns.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.card_infolist_addview, null);
		}

		TextView cardTitle = (TextView) convertView.findViewById(R.id.card_title);
		TextView cardTime = (TextView) convertView.findViewById(R.id.card_time);

		final String resourceId = columnEntity.getResourceId();
		cardTitle.setText(columnEntity.getResourceName());
		String pubTimeStr = "";
		String pubTime = columnEntity.getTime();
		// A non-empty time must parse as a long, or parseLong throws NumberFormatException; an
		// empty one falls back to the fixed date string below.
		if (!StringUtils.isEmpty(pubTime)) {
			pubTime = DateUtils.formatTimestamp(Long.parseLong(pubTime));
			pubTimeStr = pubTime;
		} else {
			pubTimeStr = "2016-4-16";
		}
		cardTime.setText(pubTimeStr);

		// 只保留属于当前栏目的资讯
		final ArrayList<InfoListEntity> filteredInfoLists = new ArrayList<InfoListEntity>();
		// Each bind scans the whole entry list: with 3 columns and 30 entries, each card checks
		// all 30 entries and keeps only those whose resource id is equal to its own.
		for (int i = 0; i < infoLists.size(); i++) {
			if (infoLists.get(i).getResourceId().equals(resourceId)) {
				filteredInfoLists.add(infoLists.get(i));
			}
		}

		MyListView lv = (MyListView) convertView.findViewById(R.id.apply_mylist_view);
		// A new InfoListAdapter is built on every bind, so a recycled card never keeps the
		// previous column's entries.
		InfoListAdapter adapter = new InfoListAdapter(filteredInfoLists, activity);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Here position is the row inside the nested list and indexes this card's
				// filteredInfoLists; a null Intent is skipped, and otherwise the activity is
				// started with request code 3.
				Intent intent = InfoListNavigator.createIntent(activity, filteredInfoLists.get(position), "", "", 0);
				if (intent != null) {
					activity.startActivityForResult(intent, 3);
				}
			}
		});

		return convertView;
	}

}
