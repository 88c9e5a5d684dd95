/*
 * Abstract FrameLayout base for adapter-driven waterfall views. Subclasses supply adapter access
 * and call performItemClick when a child is tapped, and that call forwards the tap to the single
 * registered OnItemClickListener.
 */
package com.eldero.android.platform.thirdgit.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 由 Adapter 提供子视图的瀑布流容器的基类：条目点击回调。
 */
public abstract class PLA_AdapterView<T extends Adapter> extends FrameLayout {

	/** 条目点击监听 */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 回调条目点击，有监听时返回 true */
	public boolean performItemClick(View view, int position, long id) {
		// Without a listener the click is not consumed and no click sound is played.
		if (onItemClickListener == null) {
			return false;
		}
		view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
