/*
 * Two-layer sliding menu built on FrameLayout: behind holds the menu and above holds the content.
 * Opening moves above sideways by openOffset, while behind moves a smaller parallax distance.
 * showMenu, showContent and toggle animate that translation. Touch handling lets a horizontal drag
 * move above directly and then snaps open or closed at the halfway point. Every position change
 * goes through applyOffset, which keeps behind's translation, its visibility and the edge shadow
 * in step with above. menuShowing records the target state, not the current position.
 */
package com.eldero.android.platform.thirdgit.slidingMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：behind（菜单）在下，above（内容）在上，打开菜单时内容视图向一侧滑开，只留出 behindOffset 宽度。
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * Animation length in milliseconds.
	 */
	private static final int DURATION = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int behindOffset;
	/**
	 * Share of the open distance by which the menu lags: 0 keeps it still, 1 moves it fully with
	 * the content.
	 */
	private float behindScrollScale = 0.33f;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private boolean menuShowing;

	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// Clickable so touches on the content are consumed there and do not fall through to the
		// menu underneath.
		above.setClickable(true);
		// Hidden until the content moves, so the menu never shows through at rest.
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** 内容视图 */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 菜单视图 */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		applyBehindMargins();
	}

	/** 菜单一侧按 mode 留出 behindOffset 宽的边距 */
	private void applyBehindMargins() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		// For LEFT the margin is on the right, so the menu spans from the left edge to the width
		// minus behindOffset; RIGHT mirrors this.
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
		behind.setLayoutParams(lp);
	}

	/** 右侧菜单的留白（右侧菜单未使用，不保存） */
	public void setSecondaryMenuOffsetRes(int resId) {
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		// Re-applies the current position so the new parallax shows at once.
		applyOffset(above.getTranslationX());
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Margins are rebuilt only once an offset has been set.
		if (behindOffset > 0) {
			applyBehindMargins();
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		// Set before animating so applyOffset keeps behind visible for the whole slide.
		menuShowing = true;
		animateTo(openOffset());
	}

	public void showContent() {
		// Cleared first; behind turns invisible only when the slide reaches 0.
		menuShowing = false;
		animateTo(0);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** 菜单完全打开时内容视图的位移 */
	private float openOffset() {
		// Before layout the width is 0, so the screen width is used instead.
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// Width 1080 and behindOffset 200 give 880: the content moves right by 880 for LEFT and
		// left by 880 for RIGHT.
		int distance = Math.max(0, w - behindOffset);
		return mode == RIGHT ? -distance : distance;
	}

	private void animateTo(float x) {
		// Cancels any running slide so two animations do not fight over translationX.
		above.animate().cancel();
		// Every frame and the end call applyOffset so the menu parallax, visibility and shadow
		// follow the content.
		above.animate().translationX(x).setDuration(DURATION)
				.setUpdateListener(a -> applyOffset(above.getTranslationX()))
				.withEndAction(() -> applyOffset(above.getTranslationX()))
				.start();
	}

	/** 按内容视图的位移移动菜单（视差）并重画阴影 */
	private void applyOffset(float x) {
		above.setTranslationX(x);
		float open = openOffset();
		// fraction is 0 when closed and 1 when fully open; the guard covers open being 0 when
		// behindOffset is at least the width.
		float fraction = open == 0 ? 0 : x / open;
		// With open 880 and scale 0.33, a closed menu sits at about -290 and a fully open one at
		// 0.
		behind.setTranslationX(-(1 - fraction) * open * behindScrollScale);
		behind.setVisibility(x == 0 && !menuShowing ? INVISIBLE : VISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-snaps to the new open distance, since openOffset depends on the width.
		applyOffset(menuShowing ? openOffset() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0) {
			// The content's visible edge after translation; the shadow is drawn just outside it,
			// on the menu side.
			int edge = (int) (above.getLeft() + above.getTranslationX());
			if (mode == RIGHT) {
				edge += above.getWidth();
				shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			} else {
				shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			}
			shadowDrawable.draw(canvas);
		}
	}

	/** 手指按下处可以拖动内容视图 */
	private boolean canStartDrag(float x) {
		if (!slidingEnabled) {
			return false;
		}
		if (menuShowing) {
			return true;
		}
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (touchModeAbove == TOUCHMODE_MARGIN) {
			// When closed, only a 48dp strip at the menu-side edge can start a drag.
			int margin = (int) (48 * getResources().getDisplayMetrics().density);
			return mode == RIGHT ? x > getWidth() - margin : x < margin;
		}
		return false;
	}

	/** 菜单打开时，点内容视图露出的部分关闭菜单 */
	private boolean onAbove(float x) {
		float left = above.getLeft() + above.getTranslationX();
		return x >= left && x <= left + above.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				// With the menu open, a press on the visible content is taken from children at
				// once so it can close the menu.
				return menuShowing && onAbove(ev.getX());
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// A drag is claimed only past the touch slop and when it is more horizontal than
				// vertical, so vertical scrolling in the content keeps working.
				if (canStartDrag(downX) && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					dragging = true;
					lastX = ev.getX();
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false leaves the rest of the gesture to other views.
				return menuShowing || canStartDrag(ev.getX());
			case MotionEvent.ACTION_MOVE:
				// Covers gestures that reach here without interception, which must still pass the
				// slop before the content moves.
				if (!dragging && canStartDrag(downX) && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					float open = openOffset();
					float x = above.getTranslationX() + ev.getX() - lastX;
					// Clamped between closed (0) and open in either direction: LEFT keeps 0 to
					// open, RIGHT keeps open to 0.
					x = open > 0 ? Math.max(0, Math.min(open, x)) : Math.min(0, Math.max(open, x));
					applyOffset(x);
				}
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					float open = openOffset();
					// Past halfway the menu opens, otherwise it closes; 500 of 880 is about 0.57,
					// so it opens.
					if (open != 0 && above.getTranslationX() / open > 0.5f) {
						showMenu();
					} else {
						showContent();
					}
				} else if (menuShowing && onAbove(ev.getX())) {
					showContent();
				}
				dragging = false;
				return true;
			default:
				// Other actions, such as extra pointers, are consumed without effect.
				return true;
		}
	}
}
