package com.eldero.android.product.base.jssdk.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eldero.android.product.base.jssdk.PluginHarness;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTypePluginTest {

    @Test
    public void reportsWifiThenNoneWhenTheConnectionDrops() throws Exception {
        PluginHarness harness = new PluginHarness();
        NetworkTypePlugin plugin = harness.attach(new NetworkTypePlugin());
        ConnectivityManager cm = (ConnectivityManager) harness.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        plugin.execute("getNetworkType", new JSONArray(), harness.callback());
        shadowOf(cm).setActiveNetworkInfo(null);
        plugin.execute("getNetworkType", new JSONArray(), harness.callback());

        assertEquals("wifi", harness.results.get(0).getStrMessage());
        assertEquals("none", harness.results.get(1).getStrMessage());
    }
}
