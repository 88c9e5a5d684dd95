/*
 * A ListView that wires in a RefreshViews header and footer. onTouchEvent turns downward drags at
 * the top of the list into header pulls and starts a refresh on release; stopping at the bottom or
 * tapping the footer starts load-more. The owner is called through OnRefreshListener and
 * OnLoadListener and must report back with onRefreshComplete and onLoadMoreComplete. Until then, a
 * running refresh blocks new pulls and loads, and a running load blocks further loads.
 */
package com.eldero.android.platform.thirdgit.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的 ListView。自带一个头部（下拉刷新），点击位置因此比数据下标大 1。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadListener {
		void onLoadMore();
	}

	private final RefreshViews views;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private boolean canRefresh = true;
	private boolean autoLoadMore = true;
	private boolean moveToFirstItemAfterRefresh;
	private boolean doRefreshOnUIChanged;
	private float startY = -1;
	private boolean pulling;

	public SingleLayoutListView(Context context) {
		this(context, null);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		views = new RefreshViews(context);
		// Added as unselectable rows before any adapter is set, which is why adapter positions in
		// click listeners are shifted by one.
		addHeaderView(views.header, null, false);
		addFooterView(views.footer, null, false);
		views.setOnFooterClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// The list listens to its own scroll state; a caller's later setOnScrollListener would
		// replace this and stop automatic loading.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		views.setCanLoadMore(canLoadMore);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirst) {
		moveToFirstItemAfterRefresh = moveToFirst;
	}

	/** 界面尺寸变化时是否自动刷新 */
	public void setDoRefreshOnUIChanged(boolean doRefresh) {
		doRefreshOnUIChanged = doRefresh;
	}

	/** 上次加载是否失败：失败时底部显示“点击重试”，滚动到底部不再自动加载 */
	public void setLoadFailed(boolean failed) {
		views.setLoadFailed(failed);
	}

	/** 显示正在刷新的头部（不回调监听） */
	public void showRefreshing() {
		views.setHeadState(RefreshViews.REFRESHING);
		// Scrolls to the top so the open header is visible.
		setSelection(0);
	}

	public void onRefreshComplete() {
		views.refreshDone();
		if (moveToFirstItemAfterRefresh) {
			setSelection(0);
		}
	}

	public void onLoadMoreComplete() {
		views.setLoading(false);
	}

	private void refresh() {
		// The header switches to REFRESHING before the callback, so a listener that calls
		// onRefreshComplete at once still ends in DONE.
		views.setHeadState(RefreshViews.REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void loadMore() {
		// startLoading runs first and switches the footer to loading even when no listener is set.
		if (views.startLoading() && loadListener != null) {
			loadListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is skipped while refreshing, so no second refresh can start before
		// onRefreshComplete.
		if (canRefresh && views.headState != RefreshViews.REFRESHING) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Tracking starts only when the first row (the header) is on screen; -1 means
					// not tracking.
					startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					pulling = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag that scrolls the list back to the top starts tracking from that
					// point.
					if (startY < 0 && getFirstVisiblePosition() == 0) {
						startY = ev.getY();
					}
					// With startY 100 and the finger at 400, pull receives 300.
					if (startY >= 0 && views.pull(ev.getY() - startY)) {
						if (!pulling) {
							// 下拉开始：取消列表自己的按下状态，抬手时不会当作点击
							pulling = true;
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(cancel);
							cancel.recycle();
						}
						// Keeps the list pinned at the top while the header grows; returning true
						// stops the list from scrolling.
						setSelection(0);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startY = -1;
					boolean wasPulling = pulling;
					pulling = false;
					// release is true only in RELEASE state; a short pull just closes the header.
					if (views.release()) {
						refresh();
					}
					// The UP that ends a pull is consumed so the list does not act on it; any
					// other gesture reaches the list as usual.
					if (wasPulling) {
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时底部已露出，自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && !views.loadFailed
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh > 0 skips the first layout, so only later size changes trigger a refresh.
		if (doRefreshOnUIChanged && canRefresh && oldh > 0 && views.headState != RefreshViews.REFRESHING) {
			refresh();
		}
	}
}
