/*
 * Casts the findViewById result to the caller's target type without checking it; a wrong type
 * fails at the call site, and an unknown id gives null.
 */
package com.eldero.android.platform.util;

import android.view.View;

/**
 * 在布局中查找控件，返回类型由接收变量决定
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static <T extends View> T findView(View root, int id) {
        return find(root, id);
    }
}
