/*
 * Inflates a fixed title-bar layout into itself and exposes three buttons that report clicks
 * through separate listener interfaces. The constructor looks up the views and sends all three
 * clicks to onClick, which matches the clicked view and calls the matching listener with a fixed
 * tag string. initTitleBar is called afterwards to pick the colours and decide which parts show.
 */
package com.eldero.android.product.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;

/**
 * 标题栏：返回、标题、搜索、消息按钮，样式由 initTitleBar 设置。
 */
public class ProductTitleBar extends RelativeLayout implements View.OnClickListener {

	/** 返回按钮点击 */
	public interface OnTopBackClickListener {
		void onTopBackClick(String tag);
	}

	/** 搜索按钮点击 */
	public interface OnTopSearchClickListener {
		void onTopSearchClick(String tag);
	}

	/** 消息按钮点击 */
	public interface OnTopMessageClickListener {
		void onTopMessageClick(String tag);
	}

	private final TextView backView;
	private final ImageView logoView;
	private final TextView titleView;
	private final TextView searchView;
	private final TextView messageView;
	private OnTopBackClickListener backListener;
	private OnTopSearchClickListener searchListener;
	private OnTopMessageClickListener messageListener;

	public ProductTitleBar(Context context) {
		// Passes null attributes so both constructors share one setup path.
		this(context, null);
	}

	public ProductTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 48 density-independent pixels converted to pixels: at a density of 2.0 the bar is at
		// least 96 px tall.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		// Attaching to this makes the layout's views children of the bar, so the lookups below
		// find them on this view.
		LayoutInflater.from(context).inflate(R.layout.pv_title_bar, this, true);
		backView = (TextView) findViewById(R.id.pv_top_back);
		logoView = (ImageView) findViewById(R.id.pv_top_logo);
		titleView = (TextView) findViewById(R.id.pv_top_title);
		searchView = (TextView) findViewById(R.id.pv_top_search);
		messageView = (TextView) findViewById(R.id.pv_top_message);
		// The logo and the title get no click listener; only the three buttons report clicks.
		backView.setOnClickListener(this);
		searchView.setOnClickListener(this);
		messageView.setOnClickListener(this);
	}

	/**
	 * 设置标题栏样式
	 *
	 * @param bgColorRes    背景颜色
	 * @param showBack      显示返回按钮
	 * @param showLogo      显示左侧图标
	 * @param showMessage   显示消息按钮
	 * @param showSearch    显示搜索按钮
	 * @param showTitle     显示标题
	 * @param title         标题
	 * @param titleColorRes 标题及按钮文字颜色
	 */
	public void initTitleBar(int bgColorRes, boolean showBack, boolean showLogo, boolean showMessage,
			boolean showSearch, boolean showTitle, String title, int titleColorRes) {
		setBackgroundResource(bgColorRes);
		// The colour is resolved once and applied to the title and to all three buttons.
		int color = getResources().getColor(titleColorRes);
		backView.setVisibility(showBack ? VISIBLE : GONE);
		// The logo shows only while the back button is hidden, so showLogo true with showBack true
		// still hides it.
		logoView.setVisibility(showLogo && !showBack ? VISIBLE : GONE);
		messageView.setVisibility(showMessage ? VISIBLE : GONE);
		searchView.setVisibility(showSearch ? VISIBLE : GONE);
		titleView.setVisibility(showTitle ? VISIBLE : GONE);
		// The title text is set even when the title is hidden, so showing it later displays this
		// text.
		titleView.setText(title);
		titleView.setTextColor(color);
		backView.setTextColor(color);
		searchView.setTextColor(color);
		messageView.setTextColor(color);
	}

	/**
	 * Setting a listener replaces the previous one; passing null stops that button's callbacks.
	 */
	public void setOnTopBackImgClickListener(OnTopBackClickListener listener) {
		backListener = listener;
	}

	public void setOnTopSearchImgClickListener(OnTopSearchClickListener listener) {
		searchListener = listener;
	}

	public void setOnTopMessageImgClickListener(OnTopMessageClickListener listener) {
		messageListener = listener;
	}

	@Override
	public void onClick(View v) {
		// A click on a button whose listener is unset is dropped without any effect.
		if (v == backView && backListener != null) {
			backListener.onTopBackClick("back");
		} else if (v == searchView && searchListener != null) {
			searchListener.onTopSearchClick("search");
		} else if (v == messageView && messageListener != null) {
			messageListener.onTopMessageClick("message");
		}
	}
}
