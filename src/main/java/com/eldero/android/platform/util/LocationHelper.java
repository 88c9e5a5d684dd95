/*
 * Gets a single position fix for each start() and reports it asynchronously. start() registers the
 * client as a listener for each enabled provider, GPS and network, on the main looper. It then
 * immediately replays the newest last-known fix, if one exists. The first onLocationChanged that
 * sees started=true calls stop(), so any later callbacks are ignored until start() is called
 * again. The geocoding, the SharedPreferences write and the Handler message then run on a new
 * background thread.
 */
package com.eldero.android.platform.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * 定位：Android LocationManager 取得位置，Geocoder 转成地址。
 * 每次 start() 后第一次定位成功时给 handler 发送 what=456 的消息，
 * Bundle 里有 latitude、longitude（double）与 addrStr、city、district（String）；
 * 每次定位结果也存入 SharedPreferences "mapinfo"（latitude、longitude、locationName，均为字符串）。
 * 超时由调用方自己计时。
 */
public class LocationHelper {

    /** 定位成功的消息 */
    public static final int MSG_LOCATED = 456;

    /**
     * Public, so callers call start() and stop() on this field directly.
     */
    public LocationClient locationClient;

    public LocationHelper(Context context, Handler handler) {
        locationClient = new LocationClient(context, handler);
    }

    /** 定位客户端：start() 开始定位，stop() 停止 */
    public static class LocationClient implements LocationListener {

        private final Context context;
        private final Handler handler;
        private final LocationManager manager;
        /**
         * Guarded by the instance lock; it decides whether a callback is still wanted.
         */
        private boolean started;

        LocationClient(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
            this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public synchronized boolean isStarted() {
            return started;
        }

        public synchronized void start() {
            // A second start() does nothing. Without a location service, nothing is registered and
            // started stays false.
            if (started || manager == null) {
                return;
            }
            // The flag is set before registering so that the replay of a cached fix at the end
            // passes the started check.
            started = true;
            Location best = null;
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                try {
                    if (!manager.isProviderEnabled(provider)) {
                        continue;
                    }
                    // Updates come at most every 1000 ms with no distance threshold. They are
                    // delivered on the main looper whatever thread calls start().
                    manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                    Location last = manager.getLastKnownLocation(provider);
                    // The newer fix by getTime wins: a GPS fix from 10 minutes ago loses to a
                    // network fix from 1 minute ago.
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (Exception e) {
                    // 没有定位权限或没有该定位源
                    e.printStackTrace();
                }
            }
            if (best != null) {
                // When any provider has a last-known fix, that cached fix is the one reported, and
                // the registrations just made are removed at once. The nested stop() works because
                // Java monitors are re-entrant.
                onLocationChanged(best);
            }
        }

        /**
         * Can be called when not started; removeUpdates errors are only printed.
         */
        public synchronized void stop() {
            started = false;
            if (manager != null) {
                try {
                    manager.removeUpdates(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLocationChanged(final Location location) {
            // Checking and stopping under one lock lets only the first of several racing callbacks
            // go on to report.
            synchronized (this) {
                if (!started) {
                    return;
                }
                stop();
            }
            // 地址解析可能要联网，放到工作线程
            new Thread() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", location.getLatitude());
                    bundle.putDouble("longitude", location.getLongitude());
                    String addrStr = "";
                    String city = "";
                    String district = "";
                    try {
                        if (Geocoder.isPresent()) {
                            // Locale.CHINA sets the language of the returned address text.
                            List<Address> list = new Geocoder(context, Locale.CHINA)
                                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (list != null && !list.isEmpty()) {
                                Address address = list.get(0);
                                // city falls back from locality to admin area to "". The Bundle
                                // strings are never null, only possibly empty.
                                city = address.getLocality() != null ? address.getLocality()
                                        : (address.getAdminArea() != null ? address.getAdminArea() : "");
                                district = address.getSubLocality() != null ? address.getSubLocality() : "";
                                // getMaxAddressLineIndex is -1 when the address has no lines.
                                addrStr = address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null
                                        ? address.getAddressLine(0) : "";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 路线图（LbsMapActivity）从 "mapinfo" 读取最近一次的位置作为起点
                    context.getSharedPreferences("mapinfo", Context.MODE_PRIVATE).edit()
                            .putString("latitude", String.valueOf(location.getLatitude()))
                            .putString("longitude", String.valueOf(location.getLongitude()))
                            .putString("locationName", addrStr).apply();
                    bundle.putString("addrStr", addrStr);
                    bundle.putString("city", city);
                    bundle.putString("district", district);
                    // The message is handled on the handler's own thread, not on this worker
                    // thread.
                    Message msg = handler.obtainMessage(MSG_LOCATED);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }.start();
        }

        /**
         * These empty callbacks only satisfy the LocationListener interface; provider changes do
         * not affect the client.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
