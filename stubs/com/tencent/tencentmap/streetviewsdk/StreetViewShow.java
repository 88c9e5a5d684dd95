// Plain stand-in for the Tencent street view SDK (com.tencent.tencentmap.streetviewsdk), written for this project; not the SDK.
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

import java.util.Locale;

/**
 * 街景展示. 街景服务在这里没有：showStreetView 在主线程把一个写着"街景在此不可用"和坐标的 TextView 经
 * onViewReturn 交给监听者，随后回调 onLoaded（与 SDK 的顺序相同）. destory 撤销尚未送出的回调.
 */
public class StreetViewShow {

    private static StreetViewShow instance;

    private Handler handler;

    public static synchronized StreetViewShow getInstance() {
        if (instance == null) {
            instance = new StreetViewShow();
        }
        return instance;
    }

    /**
     * This stub ignores radius, yaw and pitch, and it never calls getOverlay or the error
     * callbacks; the SDK uses these arguments to find a panorama near the point and to set the
     * initial view direction.
     */
    public void showStreetView(Context context, GeoPoint point, int radius, final StreetViewListener listener,
                               int yaw, int pitch) {
        final TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setText(String.format(Locale.US, "街景在此不可用\n纬度 %.6f  经度 %.6f",
                point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6));
        view.setVisibility(View.INVISIBLE);
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onViewReturn(view);
                listener.onLoaded();
            }
        });
    }

    public void destory() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
