package com.eldero.android.product.base.jssdk;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Test harness: hands a plug-in a Cordova interface on a Robolectric activity and records what it sends back to JS. */
public class PluginHarness implements CordovaInterface {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<PluginResult> results = new ArrayList<PluginResult>();

    public <T extends CordovaPlugin> T attach(T plugin) {
        plugin.cordova = this;
        return plugin;
    }

    public CallbackContext callback() {
        return new CallbackContext("cb1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return Executors.newSingleThreadExecutor();
    }
}
