/*
 * Covers the map-linked list items opened through Screens.open: street view for poitype 3 and a
 * driving-route web page for poitype 1. place builds each item from Screens.row and adds the POI
 * type, a lat,lng location and an address. The last test first stores a position through the
 * service tab's weather area and then expects the route to start from it.
 */
package com.eldero.android.product.base.streetview;

import static com.eldero.android.product.base.article.Screens.open;
import static com.eldero.android.product.base.article.Screens.row;
import static com.eldero.android.product.base.article.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.light.fragment.LightWeatherFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Map items: street view (poitype 3, type 11) and the driving route to the place (type 10). */
@RunWith(RobolectricTestRunner.class)
public class StreetViewFragmentTest {

    private static InfoListEntity place(String id, String title, String poiType, String location, String address) {
        // The other row arguments are passed as they stand; only the three POI fields vary between
        // tests.
        InfoListEntity e = row(id, "15", title, "7");
        e.setPoitype(poiType);
        e.setPoiLocation(location);
        e.setAddress(address);
        return e;
    }

    @Test
    public void streetViewOfThePlaceIsShownAndBackReturnsRead() {
        WrapFragmentActivity a = open(place("1501", "街景：办税服务厅", "3", "38.91,121.61", "大连市中山区人民路1号"));
        shadowOf(Looper.getMainLooper()).idle();
        View street = a.findViewById(R.id.layout);
        // The location 38.91,121.61 is shown split into latitude and longitude, each with six
        // decimals.
        assertTrue(shows(street, "纬度 38.910000  经度 121.610000"));
        a.findViewById(R.id.top_back_rl).performClick();
        // Leaving returns result code 33 with the entity marked read.
        assertEquals(33, shadowOf(a).getResultCode());
        assertTrue(((InfoListEntity) shadowOf(a).getResultIntent().getSerializableExtra("listEntity")).isRead());
    }

    @Test
    public void routeMapAsksForTheDrivingRouteToTheAddress() {
        WrapFragmentActivity a = open(place("1502", "地图：政务服务中心", "1", "38.92,121.63", "大连市西岗区长春路2号"));
        WebView web = (WebView) a.findViewById(com.eldero.platform.R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("http://api.map.baidu.com/direction?"));
        // The destination is the item's location followed by its address, with the driving mode.
        assertTrue(url.contains("&destination=latlng:38.92,121.63|name:大连市西岗区长春路2号&mode=driving"));
        // no own position saved yet ("mapinfo")
        assertEquals("对不起，系统不能获取到您所在位置的经纬度。", ShadowToast.getTextOfLatestToast());
        // Back still returns result code 33 from the route screen.
        a.onBackPressed();
        assertEquals(33, shadowOf(a).getResultCode());
    }

    @Test
    @Config(shadows = LightWeatherFragmentTest.NanjingGeocoder.class)
    public void routeMapStartsFromTheFixTheServiceTabLocated() {
        // The GPS fix and the geocoder shadow let the service tab resolve a position; the wait
        // ends once mapinfo holds a latitude, which the route screen then picks up.
        AppTestSupport.gpsFix(32.06, 118.79);
        Activity service = ColumnRoutes.openServiceTab();
        service.findViewById(R.id.weather_city_r1).performClick();
        SharedPreferences mapInfo = service.getSharedPreferences("mapinfo", Context.MODE_PRIVATE);
        AppTestSupport.waitFor("fix kept", () -> mapInfo.contains("latitude"));

        WrapFragmentActivity a = open(place("1502", "地图：政务服务中心", "1", "38.92,121.63", "大连市西岗区长春路2号"));
        WebView web = (WebView) a.findViewById(com.eldero.platform.R.id.webview);
        // The origin is the saved fix 32.06,118.79, named with the place the geocoder returned.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
                "http://api.map.baidu.com/direction?origin=latlng:32.06,118.79|name:南京市玄武区北京东路&destination="));
    }
}
