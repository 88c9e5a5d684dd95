/*
 * Displays feedback entries as list rows, each showing the submitter's name, a formatted time and
 * the indented content. setOpinions replaces the whole list and refreshes the view at once. The
 * list passed to the constructor or to setOpinions is used directly, not copied.
 */
package com.eldero.android.product.application.control.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.application.opinion.OpinionEntity;

import java.util.ArrayList;

public class OpinionListAdapter extends BaseAdapter {

	private ArrayList<OpinionEntity> opinions = new ArrayList<OpinionEntity>();
	private Activity activity;

	public OpinionListAdapter(Activity activity,
			ArrayList<OpinionEntity> opinions2) {
		this.activity = activity;
		this.opinions = opinions2;
	}

	/**
	 * Because notifyDataSetChanged is called here, callers do not need to refresh the list
	 * themselves.
	 */
	public void setOpinions(ArrayList<OpinionEntity> opinions) {
		this.opinions = opinions;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return opinions.size();
	}

	@Override
	public Object getItem(int position) {
		return opinions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old text, so all three fields are set again below on every
		// call.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.product_opinion_list_item, null);
		}
		TextView usernameTv = ViewFinder.find(convertView, R.id.opinionlist_item_title);
		TextView timeTv = ViewFinder.find(convertView, R.id.opinionlist_item_time);
		TextView contentTv = ViewFinder.find(convertView, R.id.opinionlist_item_content);
		OpinionEntity opinionEntity = opinions.get(position);
		//获取用户登录名
		String username = opinionEntity.getUserLoginName();
		// A null or empty login name is shown as "游客" (guest).
		if (username == null || "".equals(username)) {
			username = "游客";
		}
		//获取用户意见反馈时间
		String feedbackTime = opinionEntity.getFeedbackTime();
		// The time arrives as a number in text form, which is parsed to a long and formatted by
		// DateUtils.formatTime; a null or empty value shows as blank.
		if (feedbackTime == null || "".equals(feedbackTime)) {
			feedbackTime = "";
		}else{
			long time = Long.parseLong(feedbackTime);
			feedbackTime = DateUtils.formatTime(time);
		}
		usernameTv.setText(username);
		timeTv.setText(feedbackTime);
		// Two full-width spaces (U+3000) are put in front to indent the first line of the content.
		contentTv.setText("　　"+opinionEntity.getFeedback());
		return convertView;
	}
}
