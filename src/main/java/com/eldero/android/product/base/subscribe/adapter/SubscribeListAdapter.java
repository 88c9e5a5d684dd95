/*
 * An adapter for resources the user can subscribe to. Each row shows the name, an icon loaded with
 * DrawableLoader, and a button whose background follows entity.isSubscribed(). Tapping a row hides
 * the button, shows the progress bar and calls SubscribeManager.toggleSubscribe with 2 for a
 * subscribed entity and 1 otherwise, along with the row position and both views. The
 * SubscribeManager is built with this adapter's handler. On MSG_SUBSCRIBE_CHANGED the handler sets
 * the flag of the entity at arg2 from arg1, using the same 1 and 2 values. The handler does not
 * call notifyDataSetChanged.
 */
package com.eldero.android.product.base.subscribe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DrawableLoader;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.subscribe.model.SubscribeEntity;
import com.eldero.android.product.base.subscribe.model.SubscribeManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CommonCallback;

@SuppressLint("HandlerLeak")
public class SubscribeListAdapter extends BaseAdapter {

	private Context context;
	private List<SubscribeEntity> entityList = new ArrayList<SubscribeEntity>();
	private SubscribeManager subscribeManager;
	private String userId;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * adapter, so the adapter must be built on a thread that has one, such as the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SubscribeManager.MSG_SUBSCRIBE_CHANGED) {
				// 若订阅改变，更改entity的Subscribed
				int state = msg.arg1;
				// The position is looked up in whatever list is current when the message arrives,
				// not in the list at click time.
				int position = msg.arg2;
				// State 1 marks the entity subscribed and state 2 marks it unsubscribed; any other
				// value is ignored.
				if (state == 1) {
					entityList.get(position).setSubscribed(true);
				} else if (state == 2) {
					entityList.get(position).setSubscribed(false);
				}
			} 
		}
	};

	public SubscribeListAdapter(Context context,
			List<SubscribeEntity> entityList, String userId) {
		this.context = context;
		this.entityList = entityList;
		this.userId = userId;
		// Created once per adapter with the handler above, so every toggle result comes back to
		// this adapter.
		this.subscribeManager = new SubscribeManager(context, handler);
	}

	public void setEntityList(List<SubscribeEntity> entityList) {
		this.entityList = entityList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entityList.size();
	}

	@Override
	public Object getItem(int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SubscribeEntity entity = entityList.get(position);

		// 获取ItemView接口
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.subscribe_infolist_item, null);
		}
		TextView tv_subscribe_title = ViewFinder.findView(convertView,
				R.id.subscribe_title);
		final ImageView iv_subscribe_add = ViewFinder.findView(convertView,
				R.id.subscribe_add);
		final ImageView iv_subscribe_icon = ViewFinder.findView(convertView,
				R.id.subscribe_icon);
		final ProgressBar subscribe_pb = ViewFinder.findView(convertView,
				R.id.subscribe_progressbar);
		RelativeLayout rl_subscribe_info = ViewFinder.findView(convertView,
				R.id.subscribe_rl);
		tv_subscribe_title.setText(entity.getResourceName());

		DrawableLoader.loadDrawable(entity.getCateimgUrl(), iv_subscribe_icon,
				new CommonCallback<Drawable>() {

					@Override
					public void onCancelled(CancelledException cex) {}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {}

					@Override
					public void onFinished() {}

					@Override
					public void onSuccess(Drawable result) {
						// On error or cancellation the icon is left unchanged.
						if (result != null) {
							iv_subscribe_icon.setImageDrawable(result);
						}
					}
				});

		// Both branches set the background, so a recycled row never shows the previous entity's
		// state.
		if (entity.isSubscribed()) {
			iv_subscribe_add.setBackgroundResource(R.drawable.subscribe_cancel);
		} else {
			iv_subscribe_add.setBackgroundResource(R.drawable.subscribe_addbtn_selector);
		}

		// A new listener is set on every getView call, so a recycled row acts on its current
		// entity and position.
		rl_subscribe_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing in this adapter restores these two views; both are passed to
				// toggleSubscribe.
				iv_subscribe_add.setVisibility(View.GONE);
				subscribe_pb.setVisibility(View.VISIBLE);
				// The choice uses the flag at click time, which the handler keeps current. For
				// example, a subscribed entity sends 2, and the reply with state 2 sets the flag
				// to false, so the next tap sends 1.
				if (entity.isSubscribed()) {
					subscribeManager.toggleSubscribe(entity.getResourceId(),
							userId, 2, position,iv_subscribe_add,subscribe_pb);
				} else {
					subscribeManager.toggleSubscribe(entity.getResourceId(),
							userId, 1, position,iv_subscribe_add,subscribe_pb);
				}
			}
		});

		return convertView;
	}
}
