package com.eldero.android.product.base.jssdk.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.eldero.android.product.base.jssdk.PluginHarness;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoragePluginTest {

    @Test
    public void itemIsStoredReadBackAndRemoved() throws Exception {
        PluginHarness harness = new PluginHarness();
        StoragePlugin plugin = harness.attach(new StoragePlugin());

        plugin.execute("setItem", new JSONArray("[\"token\",\"abc123\"]"), harness.callback());
        plugin.execute("getItem", new JSONArray("[\"token\"]"), harness.callback());
        plugin.execute("removeItem", new JSONArray("[\"token\"]"), harness.callback());
        plugin.execute("getItem", new JSONArray("[\"token\"]"), harness.callback());

        assertEquals(2, harness.results.size());
        assertEquals("abc123", harness.results.get(0).getStrMessage());
        assertEquals("", harness.results.get(1).getStrMessage());
    }
}
