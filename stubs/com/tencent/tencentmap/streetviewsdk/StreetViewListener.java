// Plain stand-in for the Tencent street view SDK (com.tencent.tencentmap.streetviewsdk), written for this project; not the SDK.
package com.tencent.tencentmap.streetviewsdk;

import android.view.View;

import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

public interface StreetViewListener {

    void onNetError();

    void onDataError();

    ItemizedOverlay getOverlay();

    void onLoaded();

    void onAuthFail();

    void onViewReturn(View view);
}
