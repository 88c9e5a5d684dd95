package com.eldero.android.product.base.jssdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.eldero.android.product.base.jssdk.PluginHarness;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetLocationPluginTest {

    private PluginHarness locatedAt(double lat, double lng) {
        PluginHarness harness = new PluginHarness();
        LocationManager lm = (LocationManager) harness.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return harness;
    }

    /** The fix is posted from a worker thread (address lookup); run the main looper until it arrives. */
    private PluginResult awaitResult(PluginHarness harness) throws InterruptedException {
        for (int i = 0; i < 300 && harness.results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, harness.results.size());
        return harness.results.get(0);
    }

    @Test
    public void getLocationReturnsTheDevicePosition() throws Exception {
        PluginHarness harness = locatedAt(31.2304, 121.4737);
        GetLocationPlugin plugin = harness.attach(new GetLocationPlugin());

        plugin.execute("getLocation", new JSONArray(), harness.callback());

        PluginResult result = awaitResult(harness);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject json = new JSONObject(result.getMessage());
        assertEquals(31.2304, json.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, json.getDouble("longitude"), 1e-9);
        plugin.onDestroy();
    }

    @Test
    public void getDistanceReturnsKilometresToTheGivenPoint() throws Exception {
        // Shanghai to Beijing: about 1067 km great-circle distance.
        PluginHarness harness = locatedAt(31.2304, 121.4737);
        GetLocationPlugin plugin = harness.attach(new GetLocationPlugin());

        plugin.execute("getDistance", new JSONArray("[\"39.9042,116.4074\"]"), harness.callback());

        String text = awaitResult(harness).getStrMessage();
        assertTrue(text, text.endsWith("km"));
        double km = Double.parseDouble(text.substring(0, text.length() - 2));
        assertTrue(text, km > 1060 && km < 1075);
        plugin.onDestroy();
    }
}
