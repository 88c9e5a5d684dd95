package com.eldero.android.product.base.map.location;

import com.eldero.android.product.base.lbs.map.LbsMapActivity;

/**
 * 地图信息的路线页面：与 LbsMapActivity 相同（参数 latitude、longitude、address、listEntity、tragetName）。
 */
public class MapFragment extends LbsMapActivity {
}
