package com.eldero.android.product.base.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;

import org.apache.cordova.CordovaWebView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 互动栏目网页（WrapFragmentActivity type 9 的参数）：页面经片段的 Cordova 桥扫码，返回键（isgoback 3）回首页。 */
@RunWith(RobolectricTestRunner.class)
public class CordovaTitleFragmentTest {

    @BeforeClass
    public static void server() {
        // Starts the server replacement once for the whole class, before any test runs.
        AppTestSupport.server();
    }

    @Test
    public void fragmentPageReachesPluginsAndBackGoesHome() {
        Bundle bundle = new Bundle();
        bundle.putString("webviewurl", "www.customer.example/jmportal/hudong.html");
        bundle.putString("cordovawebviewtitle", "互动");
        bundle.putString("isgoback", "3");
        CordovaTitleFragment fragment = new CordovaTitleFragment();
        fragment.setArguments(bundle);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view and web view exist when
        // findViewById runs next.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        JsPage page = new JsPage(host, (CordovaWebView) fragment.getView().findViewById(R.id.cordovawebview));
        assertEquals("http://www.customer.example/jmportal/hudong.html", shadowOf(page.webView).getLastLoadedUrl());
        String callbackId = page.exec("QRCode", "getQRCode");
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        // Feeds the scanner's answer back through the host, as the result of the very intent that
        // was started.
        shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "QR-7"));
        assertEquals("QR-7", page.answer(callbackId).text);

        // With back mode "3" the back button finishes the host and opens the home screen.
        fragment.getView().findViewById(com.eldero.platform.R.id.top_back_rl).performClick();
        assertTrue(host.isFinishing());
        assertEquals("com.eldero.android.product.application.control.activity.HomeSlideActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
