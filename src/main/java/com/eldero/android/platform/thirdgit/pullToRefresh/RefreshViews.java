/*
 * Holds the pull-to-refresh header and the load-more footer with their state, so a list only
 * forwards drag distances and scroll events. The header is hidden by a negative top padding equal
 * to its height. pull slides it into view and picks PULL or RELEASE, release decides whether to
 * refresh, and setHeadState redraws text, spinner and padding for each state. The footer tracks
 * loading and loadFailed, and startLoading refuses while loading, while refreshing, or when
 * load-more is disabled.
 */
package com.eldero.android.platform.thirdgit.pullToRefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.platform.R;

/**
 * 下拉刷新的头部和加载更多的底部及其状态（SingleLayoutListView 与 WaterfallListView 共用）。
 */
public class RefreshViews {

	/**
	 * Header states; DONE means the header is hidden.
	 */
	public static final int DONE = 0;
	public static final int PULL = 1;
	public static final int RELEASE = 2;
	public static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final float RATIO = 2f;

	public final View header;
	public final View footer;
	private final View footContent;
	private final TextView headText;
	private final ProgressBar headProgress;
	private final TextView footText;
	private final ProgressBar footProgress;
	/**
	 * The distance the header slides, at least 56dp even if the layout measures smaller.
	 */
	private final int headHeight;

	public int headState = DONE;
	public boolean loading;
	public boolean loadFailed;
	/**
	 * Starts false, so no load starts until setCanLoadMore(true).
	 */
	private boolean canLoadMore;

	public RefreshViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pv_refresh_header, null);
		headText = (TextView) header.findViewById(R.id.pv_head_text);
		headProgress = (ProgressBar) header.findViewById(R.id.pv_head_progress);
		// Measured unconstrained while still detached, since getMeasuredHeight stays 0 until a
		// measure pass.
		header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// For example, a header measuring 40px on a density-3 screen gets 168px.
		headHeight = Math.max(header.getMeasuredHeight(),
				(int) (56 * context.getResources().getDisplayMetrics().density));
		header.setPadding(0, -headHeight, 0, 0);
		footer = inflater.inflate(R.layout.pv_load_footer, null);
		footContent = footer.findViewById(R.id.pv_foot_content);
		footText = (TextView) footer.findViewById(R.id.pv_foot_text);
		footProgress = (ProgressBar) footer.findViewById(R.id.pv_foot_progress);
	}

	/** 下拉了 distance 像素：返回是否处于下拉状态 */
	public boolean pull(float distance) {
		// With headHeight 150, a 200px drag shows 100px (PULL); a drag of 300px or more shows the
		// full header and switches to RELEASE.
		int shown = (int) (distance / RATIO);
		// Dragging back up to the start point or above resets to DONE and lets the list scroll
		// normally.
		if (shown <= 0) {
			if (headState != DONE) {
				setHeadState(DONE);
			}
			return false;
		}
		setHeadState(shown >= headHeight ? RELEASE : PULL);
		// Padding runs from -headHeight (hidden) to 0 (fully shown), and past that it turns
		// positive and pushes the header content further down.
		header.setPadding(0, shown - headHeight, 0, 0);
		return true;
	}

	public void setHeadState(int state) {
		headState = state;
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
			case PULL:
				headText.setText(R.string.pv_pull_to_refresh);
				break;
			case RELEASE:
				headText.setText(R.string.pv_release_to_refresh);
				break;
			case REFRESHING:
				headText.setText(R.string.pv_refreshing);
				// REFRESHING pins the header fully open.
				header.setPadding(0, 0, 0, 0);
				break;
			// DONE and any unknown value hide the header again.
			default:
				headText.setText(R.string.pv_pull_to_refresh);
				header.setPadding(0, -headHeight, 0, 0);
				break;
		}
	}

	/** 是否可以加载更多：不可以时隐藏底部 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setOnFooterClickListener(View.OnClickListener listener) {
		footContent.setOnClickListener(listener);
	}

	/** 上次加载是否失败：失败时底部显示“点击重试” */
	public void setLoadFailed(boolean failed) {
		loadFailed = failed;
		// While a load is running the text is left alone; the later setLoading(false) picks up the
		// failed flag.
		if (!loading) {
			setLoading(false);
		}
	}

	/** 刷新结束：收起头部 */
	public void refreshDone() {
		if (headState != DONE) {
			setHeadState(DONE);
		}
	}

	/** 抬手：头部已拉够时返回 true（应开始刷新），只拉了一部分时收起头部 */
	public boolean release() {
		// A partial pull snaps closed; RELEASE stays so the caller can start a refresh.
		if (headState == PULL) {
			setHeadState(DONE);
		}
		return headState == RELEASE;
	}

	/** 开始加载更多：允许加载且没有在加载或刷新时显示加载中并返回 true */
	public boolean startLoading() {
		// Any of these conditions blocks a load, so repeated scroll or click triggers start only
		// one.
		if (!canLoadMore || loading || headState == REFRESHING) {
			return false;
		}
		setLoading(true);
		return true;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		footProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// Text priority is loading first, then failed, then the normal prompt.
		footText.setText(loading ? R.string.pv_loading
				: loadFailed ? R.string.pv_load_failed : R.string.pv_load_more);
	}
}
