package com.eldero.android.product.base.jssdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper playing a loaded page's cordova.js on a real Cordova web-view screen: it talks to the web view's
 * bridge through CordovaChromeClient's prompt protocol (gap_init, gap: = PluginManager.exec, gap_poll: = the
 * message queue) and decodes the plug-in results the queue sends back.
 */
public class JsPage {

    /** A plug-in result from the queue: ok (success status) and the payload (string text, JSON text, or null). */
    public static class Answer {
        public boolean ok;
        public String text;
    }

    public static final String PAGE = "http://www.customer.example/jmportal/jssdk/demo.html";

    public final Activity activity;
    public final CordovaWebView webView;
    private final int secret;
    private final Map<String, Answer> answers = new HashMap<String, Answer>();
    private int calls;

    /** Opens TitleWebview the way the app's callers do (URL, title, back mode), with the server replacement up, and lets
     * its page load. */
    public static JsPage open(String isgoback) {
        AppTestSupport.server();
        Intent intent = new Intent().putExtra("webviewurl", PAGE).putExtra("cordovawebviewtitle", "办事大厅")
                .putExtra("isgoback", isgoback);
        TitleWebview activity = Robolectric.buildActivity(TitleWebview.class, intent).setup().get();
        return new JsPage(activity, (CordovaWebView) activity.findViewById(R.id.cordovawebview));
    }

    /** The page shown in webView (of a screen hosted by activity) has loaded. */
    public JsPage(Activity activity, CordovaWebView webView) {
        this.activity = activity;
        this.webView = webView;
        AppTestSupport.waitFor("page load", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // the web view reports the page to its client (Cordova's): the bridge is reset for this page
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    private String prompt(String message, String defaultValue) {
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page.getScheme() + "://" + page.getAuthority(),
                message, defaultValue, result);
        return result.getStringResult();
    }

    /** cordova.exec(service, action, args): returns the callback id. */
    public String exec(String service, String action, Object... args) {
        String callbackId = service + (++calls);
        String json = new JSONArray(java.util.Arrays.asList(secret, service, action, callbackId)).toString();
        read(prompt(new JSONArray(java.util.Arrays.asList(args)).toString(), "gap:" + json));
        return callbackId;
    }

    /** Polls the queue once; true when callbackId has been answered. */
    public boolean answered(String callbackId) {
        read(prompt("", "gap_poll:" + secret));
        return answers.containsKey(callbackId);
    }

    /** Waits (running the main looper, background work included) for the answer to callbackId. */
    public Answer answer(final String callbackId) {
        AppTestSupport.waitFor("answer to " + callbackId, () -> answered(callbackId));
        return answers.get(callbackId);
    }

    /** Decodes "LEN MSG" packets; MSG = S|F, keepCallback, status, ' ', callbackId, ' ', payload. */
    private void read(String packed) {
        int i = 0;
        while (packed != null && i < packed.length() && packed.charAt(i) != '*') {
            int space = packed.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(packed.substring(i, space));
            String msg = packed.substring(space + 1, end);
            i = end;
            if (msg.charAt(0) != 'S' && msg.charAt(0) != 'F') {
                continue;
            }
            int a = msg.indexOf(' ');
            int b = msg.indexOf(' ', a + 1);
            Answer answer = new Answer();
            answer.ok = msg.charAt(0) == 'S';
            String payload = msg.substring(b + 1);
            answer.text = payload.startsWith("N") ? null : payload.startsWith("s") ? payload.substring(1) : payload;
            answers.put(msg.substring(a + 1, b), answer);
        }
    }
}
