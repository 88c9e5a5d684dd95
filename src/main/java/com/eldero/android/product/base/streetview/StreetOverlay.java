package com.eldero.android.product.base.streetview;

import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

/**
 * 街景上的标注层，由 StreetViewFragment.getOverlay() 交给街景SDK；没有标注时为空。
 */
public class StreetOverlay extends ItemizedOverlay {
}
