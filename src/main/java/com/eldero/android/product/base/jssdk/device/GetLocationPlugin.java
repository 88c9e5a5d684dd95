/*
 * Answers JavaScript requests for the device position, or for the distance from it to a given
 * point. It starts a location client and a 5-second timer that race each other. Both report to one
 * Handler: the timer posts message 123, and the location result is read from message 456 with a
 * Bundle. Whichever comes first stops the client, cancels the timer and replies. The answered flag
 * is shared by the Handler and execute, and onDestroy stops whatever is still running.
 */
package com.eldero.android.product.base.jssdk.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldero.android.platform.util.DistanceUtils;
import com.eldero.android.platform.util.LocationHelper;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前位置信息插件
 */
public class GetLocationPlugin extends CordovaPlugin {

    private Handler handler;
    private LocationHelper getLocationUtil;
    /**
     * Set true by whichever of the timeout or the result is handled first. The later of the two
     * sees true, resets it to false and is dropped. execute also clears it right after starting
     * each request.
     */
    public boolean answered = false;
    double lat2 = 0;
    double lng2 = 0;
    /**
     * Rounds to two decimals with at least one integer digit, e.g. 3.14159 becomes "3.14" and 0.5
     * becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    private Timer mTimer;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        if ("getLocation".equals(action)) {
            // Type "0" asks for the position object. Type "1" (next branch) asks for the distance
            // to the point in args[0], given as "lat,lng".
            getLocation(callbackContext, "", "0");
            answered = false;
        } else if ("getDistance".equals(action)) {
            getLocation(callbackContext, args.getString(0), "1");
            answered = false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location client only if it was started, and cancels a pending timeout so it
        // cannot post to the handler after teardown.
        if (getLocationUtil != null && getLocationUtil.locationClient != null
                && getLocationUtil.locationClient.isStarted()) {
            getLocationUtil.locationClient.stop();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 获取当前位置信息，并转换为JSONObject数据交付给JavaScript
     */
    private void getLocation(final CallbackContext callbackContext, final String jingweidujson, final String type) {
        // Rebuilt on each call so that it captures this call's callback, target point and type.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 123:
                        //超时与定位结果只处理先到的一个
                        if (answered) {
                            answered = false;
                            break;
                        } else {
                            answered = true;
                            if (getLocationUtil.locationClient != null && getLocationUtil.locationClient.isStarted()) {
                                getLocationUtil.locationClient.stop();
                            }
                            // Cancelling the timer here keeps message 123 from arriving after the
                            // reply; any late one would hit the answered branch above.
                            mTimer.cancel();
                            callbackContext.error("定位超时");
                            Toast.makeText(cordova.getActivity(), "定位超时！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 456:
                        //超时与定位结果只处理先到的一个
                        if (answered) {
                            answered = false;
                            break;
                        } else {
                            answered = true;
                            if (getLocationUtil.locationClient != null && getLocationUtil.locationClient.isStarted()) {
                                getLocationUtil.locationClient.stop();
                            }
                            mTimer.cancel();

                            // Missing keys fall back to 0.0 and "", so a Bundle without a city
                            // still produces a reply, only with a toast added.
                            Bundle bundle = msg.getData();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("latitude", bundle.getDouble("latitude", 0.0));
                                jsonObject.put("longitude", bundle.getDouble("longitude", 0.0));
                                jsonObject.put("detailAddress", bundle.getString("addrStr", ""));
                                jsonObject.put("cityName", bundle.getString("city", ""));
                                if ("".equals(bundle.getString("city", ""))) {
                                    Toast.makeText(cordova.getActivity(), "定位失败，请检查网络连接！",
                                            Toast.LENGTH_SHORT).show();
                                }

                                jsonObject.put("region", bundle.getString("district", ""));
                                PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);

                                if ("0".equals(type)) {
                                    callbackContext.sendPluginResult(result);
                                } else {
                                    lat2 = bundle.getDouble("latitude", 0.0);
                                    lng2 = bundle.getDouble("longitude", 0.0);
                                    // For example, "39.90,116.40" splits into latitude 39.90 and
                                    // longitude 116.40. "39.90" alone fails on index 1, and
                                    // "abc,1" fails in parseDouble. Both are caught below as
                                    // RuntimeException and answered with the coordinate-format
                                    // error.
                                    String[] jingweidu = jingweidujson.split(",");

                                    double d = DistanceUtils.getDistance(Double.parseDouble(jingweidu[0]),
                                            Double.parseDouble(jingweidu[1]), lat2, lng2);

                                    // The rounded number gets the text "km" appended, e.g. 12.3456
                                    // is sent as "12.35km".
                                    callbackContext.success(df.format(d) + "km");

                                }
                            } catch (JSONException e) {
                                // A JSON failure is only logged, so that request gets no reply.
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                callbackContext.error("坐标格式错误");
                            }
                            break;
                        }
                }

            }
        };

        getLocationUtil = new LocationHelper(cordova.getActivity(), handler);
        getLocationUtil.locationClient.start();

        mTimer = new Timer();
        setTimerTask();
    }

    /**
     * 获取当前位置信息时间控制
     */
    private void setTimerTask() {
        // A one-shot task that fires once after 5000 ms. It posts message 123 through the handler,
        // so the timeout is handled on the handler's thread alongside the location result.
        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 123;
                                handler.sendMessage(message);
                            }
                        },
                5000);
    }

}
