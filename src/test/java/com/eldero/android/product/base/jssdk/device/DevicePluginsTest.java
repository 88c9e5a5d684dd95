/*
 * Tests for the device plug-ins called through the bridge. Each test sets up the device state it
 * needs, such as permission and device id, network info or a GPS fix, and opens a page with
 * JsPage. It then calls exec and waits for the answer. They cover the device id, setting and
 * reading a cookie, the network type before and after the connection drops, and location and
 * distance, including the error answer for a malformed point.
 */
package com.eldero.android.product.base.jssdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.jssdk.JsPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 网页经 Cordova 桥调用设备类插件：设备号、Cookie、网络类型、定位与距离。 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    @Test
    public void getUUIDAnswersTheDeviceId() {
        // The permission is granted before the page opens so that the plug-in may read the device
        // id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860012345678901");
        JsPage page = JsPage.open("1");

        JsPage.Answer answer = page.answer(page.exec("UUID", "getUUID"));

        assertTrue(answer.ok);
        // The device id comes back unchanged as the answer text.
        assertEquals("860012345678901", answer.text);
    }

    @Test
    public void cookieIsSetAndReadBackAndAnEmptyValueIsRefused() {
        JsPage page = JsPage.open("1");

        // setCookie answers "true" and getCookie returns the stored pair for the same URL.
        assertEquals("true", page.answer(page.exec("Cookie", "setCookie", JsPage.PAGE, "token=abc")).text);
        assertEquals("token=abc", page.answer(page.exec("Cookie", "getCookie", JsPage.PAGE)).text);
        // An empty cookie value is refused with "false".
        assertEquals("false", page.answer(page.exec("Cookie", "setCookie", JsPage.PAGE, "")).text);
    }

    @Test
    public void networkTypeIsWifiThenNoneWhenTheConnectionDrops() {
        JsPage page = JsPage.open("1");
        ConnectivityManager cm = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network is reported as "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", page.answer(page.exec("NetworkType", "getNetworkType")).text);
        // With no active network the answer becomes "none", and a toast tells the user.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", page.answer(page.exec("NetworkType", "getNetworkType")).text);
        assertEquals("当前无网络连接！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationAndDistanceComeFromTheDevicePosition() throws Exception {
        // The GPS fix is set before the page opens so the plug-in reads it as the device position.
        AppTestSupport.gpsFix(31.2304, 121.4737);
        JsPage page = JsPage.open("1");

        JSONObject here = new JSONObject(page.answer(page.exec("GetLocation", "getLocation")).text);
        // 上海到北京约 1067 km
        String km = page.answer(page.exec("GetLocation", "getDistance", "39.9042,116.4074")).text;

        assertEquals(31.2304, here.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, here.getDouble("longitude"), 1e-9);
        // The answer must end in "km" and lie within 8 km of 1067. For example, "1064.5km" gives
        // 1064.5, a difference of 2.5, and passes.
        assertTrue(km, km.endsWith("km") && Math.abs(Double.parseDouble(km.replace("km", "")) - 1067) < 8);

        // a page that writes the point without the comma gets an error, and the app keeps running
        JsPage.Answer typo = page.answer(page.exec("GetLocation", "getDistance", "39.9042 116.4074"));
        // A point without the comma comes back as a failure answer with an error text rather than
        // a crash.
        assertFalse(typo.ok);
        assertEquals("坐标格式错误", typo.text);
    }
}
