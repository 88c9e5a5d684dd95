/*
 * Lays out every adapter item into two vertical columns inside a ScrollView, with a
 * pull-to-refresh header above and a load-more footer below, both taken from RefreshViews. Each
 * item is appended to the shorter column. The adapter's DataSetObserver rebuilds the whole layout
 * through layoutItems on every change. dispatchTouchEvent intercepts touches to drive the header
 * pull, while the scroll callback and the footer click both go through loadMore. Callers report
 * finished work with onRefreshComplete and onLoadMoreComplete.
 */
package com.eldero.android.platform.thirdgit.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.eldero.android.platform.thirdgit.pullToRefresh.RefreshViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列瀑布流：条目依次放进较矮的一列；自带下拉刷新头部（点击位置比数据下标大 1）和加载更多底部。
 */
public class WaterfallListView extends PLA_AdapterView<ListAdapter> {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadListener {
		void onLoadMore();
	}

	private final RefreshViews views;
	private final ScrollView scrollView;
	private final LinearLayout content;
	private final LinearLayout[] columns = new LinearLayout[2];
	/**
	 * Item views from the last layout pass, indexed by adapter position. On the next pass they are
	 * offered back to the adapter as convertView.
	 */
	private final List<View> itemViews = new ArrayList<View>();
	private ListAdapter adapter;
	private Drawable selector;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private boolean canRefresh = true;
	private boolean autoLoadMore = true;
	private boolean moveToFirstItemAfterRefresh;
	private boolean doRefreshOnUIChanged;
	private float startY;
	private boolean pulling;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public WaterfallListView(Context context) {
		this(context, null);
	}

	public WaterfallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		views = new RefreshViews(context);
		scrollView = new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// 滚动到底部时自动加载更多
				if (autoLoadMore && !views.loadFailed && !itemViews.isEmpty()
						&& t > oldt && t + getHeight() >= content.getHeight()) {
					// Fires only while scrolling down and once the viewport bottom reaches the
					// content bottom. With content 2000px and a viewport of 800px, t = 1200 gives
					// 1200 + 800 >= 2000. Nothing fires while load failed is set or while there
					// are no items yet.
					loadMore();
				}
			}
		};
		// Stretches the content to at least the viewport height when there are few items.
		scrollView.setFillViewport(true);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(views.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 splits the row evenly between the two columns.
			row.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		content.addView(views.footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Gives a manual way to load more, which the scroll trigger skips while load failed is
		// set.
		views.setOnFooterClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Clearing here keeps the old adapter's views from being offered as convertView to the new
		// adapter.
		itemViews.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		layoutItems();
	}

	/** 按下条目时显示的背景 */
	public void setSelector(int resID) {
		selector = getResources().getDrawable(resID);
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

	public void setLoadFailed(boolean failed) {
		views.setLoadFailed(failed);
	}

	public void onRefreshComplete() {
		views.refreshDone();
		if (moveToFirstItemAfterRefresh) {
			scrollView.scrollTo(0, 0);
		}
	}

	public void onLoadMoreComplete() {
		views.setLoading(false);
	}

	private void refresh() {
		views.setHeadState(RefreshViews.REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void loadMore() {
		// startLoading decides whether a load may begin, and the listener is called only when it
		// returns true.
		if (views.startLoading() && loadListener != null) {
			loadListener.onLoadMore();
		}
	}

	/** 重新取出全部条目，依次放进当前较矮的一列 */
	private void layoutItems() {
		// Each cell is emptied before the columns are cleared so that reused item views lose their
		// old parent. Adding a view that still has a parent throws IllegalStateException.
		for (LinearLayout column : columns) {
			for (int i = 0; i < column.getChildCount(); i++) {
				((ViewGroup) column.getChildAt(i)).removeAllViews();
			}
			column.removeAllViews();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		// getWidth is 0 before the first layout, so the screen width is used for measuring
		// instead.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int columnWidth = width / columns.length;
		int[] heights = new int[columns.length];
		List<View> newViews = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			// Column 1 is chosen only when it is strictly shorter, so ties go to column 0. Heights
			// [300, 200] send the item to column 1, and [200, 200] send it to column 0.
			int target = heights[1] < heights[0] ? 1 : 0;
			View convert = i < itemViews.size() ? itemViews.get(i) : null;
			final View item = adapter.getView(i, convert, columns[target]);
			newViews.add(item);
			FrameLayout cell = new FrameLayout(getContext());
			if (selector != null) {
				// Each cell gets its own drawable from the shared constant state, so pressed
				// states do not leak between cells.
				cell.setBackground(selector.getConstantState().newDrawable());
			}
			cell.addView(item);
			// Positions start at 1 because the refresh header counts as position 0. The item id
			// still comes from adapter index i.
			final int position = i + 1;
			final long id = adapter.getItemId(i);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, id);
				}
			});
			columns[target].addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The cell is measured at the exact column width with unbounded height, so its height
			// is known now, before the real layout pass.
			cell.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[target] += cell.getMeasuredHeight();
		}
		itemViews.clear();
		itemViews.addAll(newViews);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pull handling is skipped entirely while refreshing or when refresh is disabled, and
		// events then go straight to the children.
		if (canRefresh && views.headState != RefreshViews.REFRESHING) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startY = ev.getY();
					pulling = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// A pull is only tracked while the list is scrolled to the very top. pull
					// receives the total finger travel since ACTION_DOWN, and while it returns
					// true the move is consumed and not passed to the scroll view.
					if (scrollView.getScrollY() == 0 && views.pull(ev.getY() - startY)) {
						if (!pulling) {
							// 下拉开始：取消子视图的按下状态
							pulling = true;
							// A copied event turned into ACTION_CANCEL is sent down once, so the
							// pressed cell loses its pressed state.
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.dispatchTouchEvent(cancel);
							cancel.recycle();
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					boolean wasPulling = pulling;
					pulling = false;
					// release decides whether the pull went far enough, and a true result starts a
					// refresh.
					if (views.release()) {
						refresh();
					}
					// A gesture that became a pull is consumed so that its release does not click
					// a cell.
					if (wasPulling) {
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh > 0 skips the first sizing after attach, so only later size changes trigger a
		// refresh.
		if (doRefreshOnUIChanged && canRefresh && oldh > 0 && views.headState != RefreshViews.REFRESHING) {
			refresh();
		}
	}
}
