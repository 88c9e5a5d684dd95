/*
 * Tests for TitleWebview and NoTitleWebview. Most of them open a page with JsPage or build the
 * activity from a started intent, then drive it through the web view's client, the back button or
 * plug-in calls. They cover each back mode, the error page after a load failure, and the
 * confirmation dialog before an attachment opens. They also cover the ElderoJSSDK helpers that
 * start either screen, opening an untitled page and closing pages from the web side, and handing a
 * picked picture to an untitled page's file field.
 */
package com.eldero.android.product.base.jssdk.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.article.Screens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.jssdk.ElderoJSSDK;
import com.eldero.android.product.base.jssdk.JsPage;

import java.lang.reflect.Method;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 带标题/无标题网页：返回键的几种方式、加载出错页、附件下载，以及网页经 WebviewUrl 插件开新页和关页。 */
@RunWith(RobolectricTestRunner.class)
public class TitleWebviewTest {

    /**
     * Extra pages loaded through the client to build up a navigation history.
     */
    private static final String PAGE2 = "http://www.customer.example/jmportal/jssdk/step2.html";
    private static final String PAGE3 = "http://www.customer.example/jmportal/jssdk/step3.html";

    /**
     * Clicks the shared top bar's back area, which applies the screen's back mode.
     */
    private static void back(JsPage page) {
        page.activity.findViewById(com.eldero.platform.R.id.top_back_rl).performClick();
    }

    /**
     * The client Cordova set on the web view, used to play page events.
     */
    private static WebViewClient client(JsPage page) {
        return shadowOf(page.webView).getWebViewClient();
    }

    @Test
    public void pageShowsItsTitleAndBackClosesOrGoesHome() {
        JsPage closes = JsPage.open("1");
        assertEquals(JsPage.PAGE, shadowOf(closes.webView).getLastLoadedUrl());
        assertEquals("办事大厅", ((android.widget.TextView) closes.activity.findViewById(R.id.webview_title)).getText().toString());
        // With back mode "1" the back button finishes the screen.
        back(closes);
        assertTrue(closes.activity.isFinishing());

        // 启动页广告链接（isgoback 3）：返回时打开首页
        JsPage fromSplash = JsPage.open("3");
        back(fromSplash);
        assertTrue(fromSplash.activity.isFinishing());
        assertEquals("com.eldero.android.product.application.control.activity.HomeSlideActivity",
                shadowOf(fromSplash.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backStepsThroughLoadedPagesOrTheWebHistory() {
        // Back mode "2" steps back through the pages loaded through the client.
        JsPage byHistory = JsPage.open("2");
        client(byHistory).shouldOverrideUrlLoading(byHistory.webView, PAGE2);
        // After these calls PAGE2 and PAGE3 have been loaded after the first page.
        client(byHistory).shouldOverrideUrlLoading(byHistory.webView, PAGE3);
        back(byHistory);
        // The first back reloads PAGE2 and leaves the screen open.
        AppTestSupport.waitFor("step back", () -> PAGE2.equals(shadowOf(byHistory.webView).getLastLoadedUrl()));
        assertFalse(byHistory.activity.isFinishing());
        back(byHistory);
        // The second back finishes the screen instead of reloading the first page.
        assertTrue(byHistory.activity.isFinishing());

        // 列表里的链接行（InfoListNavigator，modeltype 5）：按网页历史回退
        InfoListEntity link = Screens.row("1407", "14", "链接：国家税务总局网站", "5");
        link.setUrl(JsPage.PAGE);
        TitleWebview linkPage = Robolectric.buildActivity(TitleWebview.class,
                InfoListNavigator.createIntent(RuntimeEnvironment.getApplication(), link, "", "", 1)).setup().get();
        JsPage byWeb = new JsPage(linkPage, (CordovaWebView) linkPage.findViewById(R.id.cordovawebview));
        // With canGoBack set, back calls the web view's goBack exactly once and the screen stays
        // open.
        shadowOf(byWeb.webView).setCanGoBack(true);
        back(byWeb);
        assertEquals(1, shadowOf(byWeb.webView).getGoBackInvocations());
        assertFalse(byWeb.activity.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorPageAndAttachmentsOpenAfterAsking() {
        JsPage page = JsPage.open("1");

        // A host lookup error makes the screen load the bundled error page asset.
        client(page).onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", JsPage.PAGE);
        AppTestSupport.waitFor("error page", () ->
                "file:///android_asset/errorhtml.html".equals(shadowOf(page.webView).getLastLoadedUrl()));

        String doc = "http://www.customer.example/jmportal/files/guide.pdf";
        // A PDF link is not loaded in place; a dialog appears first, and its positive button
        // starts ACTION_VIEW with the same URL.
        client(page).shouldOverrideUrlLoading(page.webView, doc);
        ShadowDialog.getLatestDialog().findViewById(com.eldero.platform.R.id.pw_md_positive).performClick();
        Intent viewer = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(doc, viewer.getDataString());
    }

    @Test
    public void sdkChoosersOpenTheGivenPage() {
        // TitleWebview is built directly here, so the server replacement is started by hand
        // instead of through JsPage.open.
        AppTestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper only starts an intent; the test builds the TitleWebview from that intent to
        // check its URL and title.
        ElderoJSSDK.chooseJSSDKTitleWebview(host, JsPage.PAGE, "办事大厅", "1");
        TitleWebview titled = Robolectric.buildActivity(TitleWebview.class, shadowOf(host).getNextStartedActivity()).setup().get();
        JsPage page = new JsPage(titled, (CordovaWebView) titled.findViewById(R.id.cordovawebview));
        assertEquals(JsPage.PAGE, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("办事大厅", ((android.widget.TextView) titled.findViewById(R.id.webview_title)).getText().toString());

        ElderoJSSDK.chooseJSSDKNoTitleWebview(host, PAGE2);
        NoTitleWebview noTitle = Robolectric.buildActivity(NoTitleWebview.class, shadowOf(host).getNextStartedActivity()).setup().get();
        CordovaWebView web = (CordovaWebView) noTitle.findViewById(R.id.cordovawebview);
        // Without a JsPage the test waits for the untitled page's URL itself.
        AppTestSupport.waitFor("untitled page", () -> PAGE2.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void pageOpensAnUntitledPageAndPagesCloseThemselves() {
        JsPage page = JsPage.open("1");
        // The four arguments are passed to showOrHiddenNav as given, and the call starts
        // NoTitleWebview for the form page.
        page.exec("WebviewUrl", "showOrHiddenNav", "1", "https://www.customer.example/jmportal/form.html", "", "1");
        Intent untitled = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(NoTitleWebview.class.getName(), untitled.getComponent().getClassName());

        NoTitleWebview noTitle = Robolectric.buildActivity(NoTitleWebview.class, untitled).setup().get();
        CordovaWebView web = (CordovaWebView) noTitle.findViewById(R.id.cordovawebview);
        AppTestSupport.waitFor("untitled page", () ->
                "https://www.customer.example/jmportal/form.html".equals(shadowOf(web).getLastLoadedUrl()));
        // 无标题页里的 ".../back" 链接关闭该页
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.customer.example/jmportal/back");
        assertTrue(noTitle.isFinishing());

        // closeWebView finishes the titled screen that made the call.
        page.exec("WebviewUrl", "closeWebView");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void untitledPageHandsThePickedPictureToItsForm() throws Exception {
        JsPage page = JsPage.open("1");
        page.exec("WebviewUrl", "showOrHiddenNav", "1", "https://www.customer.example/jmportal/form.html", "", "1");
        NoTitleWebview noTitle = Robolectric.buildActivity(NoTitleWebview.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        WebChromeClient chrome = shadowOf((CordovaWebView) noTitle.findViewById(R.id.cordovawebview)).getWebChromeClient();
        // A one-element array lets the callback lambda store the picked URI.
        final Uri[] picked = {null};
        // the form's file field, as a WebView before 5.0 asks for a file (parseResult of the later entry
        // needs a WebView provider, which Robolectric lacks)
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(chrome, (ValueCallback<Uri>) value -> picked[0] = value, "image/*", "");
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picker's answer carries the picture as intent data, and the chooser must pass that
        // URI on to the callback.
        shadowOf(noTitle).receiveResult(shadowOf(noTitle).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0]);
    }
}
