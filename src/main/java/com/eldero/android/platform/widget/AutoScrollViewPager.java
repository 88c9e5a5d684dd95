/*
 * A main-looper Handler reposts scrollTask every interval while autoScroll is set, and each run
 * moves one page. A touch-down pauses the scrolling, and up or cancel resumes it. In cycle mode, a
 * release after a swipe past either end jumps to the other end. Detaching removes the pending
 * task; attaching restarts it if the flag is still set.
 */
package com.eldero.android.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 定时自动翻页的 ViewPager；手指按住时暂停，抬起后继续。
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** 在首页右滑、末页左滑时跳到另一端 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	/**
	 * The interval is in milliseconds and is read at each repost, so a change applies from the
	 * next step.
	 */
	private long interval = 1500;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean autoScroll;
	private boolean stoppedByTouch;
	private float downX;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The task reposts itself, so a single chain keeps running. startAutoScroll removes any
	 * pending post first so that two chains cannot run at once.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int mode) {
		slideBorderMode = mode;
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	/** 翻到下一页，末页之后回到第一页 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// From the last page it jumps to page 0 without animation: with 3 pages, page 2 goes to 0.
		if (next >= count) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			if (autoScroll) {
				// Only a running pager is marked, so a touch never starts one that was stopped on
				// purpose.
				stoppedByTouch = true;
				stopAutoScroll();
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
			stoppedByTouch = false;
			startAutoScroll();
		}
		// The page is read before super handles the event, so it is the page the finger was on,
		// not the one the pager settles to.
		int current = getCurrentItem();
		boolean handled = super.dispatchTouchEvent(ev);
		if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && action == MotionEvent.ACTION_UP && getAdapter() != null) {
			int count = getAdapter().getCount();
			float dx = ev.getX() - downX;
			// The threshold is 24 dp: at density 2.0 it is 48 px.
			int slop = (int) (24 * getResources().getDisplayMetrics().density);
			// With 4 pages on page 0, a 60 px move to the right jumps to page 3.
			if (count > 1 && current == 0 && dx > slop) {
				setCurrentItem(count - 1, false);
			} else if (count > 1 && current == count - 1 && dx < -slop) {
				setCurrentItem(0, false);
			}
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pending task is removed so the pager does not keep scrolling while off-screen;
		// autoScroll stays set so it can restart on attach.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}
}
