/*
 * Walks the offline-download feature end to end against the test content server. The helpers
 * chain: openMyList enters from the me tab and waits until both catalogue categories are in the
 * local database. chooseBoth ticks both in the settings screen, hands its result back and answers
 * the mobile-data question, and chooseBothAndDownload waits until both rows read as downloaded.
 * Tests go on from there to read, update, clear, or survive a failed package, checking both the
 * screens and the files under AppConfig's folders, which setUp empties first.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.GalleryViewPager;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.offlineDownLoad.db.OfflineDbHelper2;
import com.eldero.android.product.base.offlineDownLoad.model.OfflineJsInterface;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;
import com.eldero.android.product.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.ContentServer;

/** "离线下载" from the user centre: choose categories, download, read offline, update, clear. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
    /**
     * Shared test server; tests publish new articles through it or make a category's package fail
     * to download.
     */
    private ContentServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // a phone without earlier offline files (AppConfig's folders outlive a test)
        for (String dir : new String[]{AppConfig.filesDir, AppConfig.dataDir}) {
            // Only the children are removed, so both folders stay in place for the app to write
            // into.
            deleteChildren(new File(dir));
        }
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder or a plain file, which ends the loop and makes
        // the call do nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            // Children go first, because a folder is deleted only when it is empty.
            deleteChildren(files[i]);
            files[i].delete();
        }
    }

    /** "离线下载" on the home screen's "我的" tab (RightMenuFragment); waits for the catalogue (offlinelist.do). */
    private OfflineMyList openMyList() {
        WrapFragmentActivity home = ColumnRoutes.openMeTab();
        SystemClock.sleep(550); // taps closer than 0.5 s are ignored
        home.findViewById(R.id.home_right_offlinedownload).performClick();
        // The tap only records the start intent, so the list screen is built from it here.
        OfflineMyList my = Robolectric.buildActivity(OfflineMyList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits on the local database rather than the screen; two categories are expected from the
        // server.
        AppTestSupport.waitFor("catalogue", () -> new OfflineDbHelper2(my).getAllCategories().size() == 2);
        return my;
    }

    private static ArrayList<View> rows(ListView list) {
        // Robolectric lays out no rows by itself; populateItems makes the adapter's views real
        // children so they can be read and clicked.
        shadowOf(list).populateItems();
        ArrayList<View> rows = new ArrayList<>();
        // Only rows present after populating are returned, so an index past them throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String status(OfflineMyList my, int row) {
        View v = rows((ListView) my.findViewById(R.id.my_offline_info_list)).get(row);
        return ((TextView) v.findViewById(R.id.off_status)).getText().toString();
    }

    private static boolean queueEnded(OfflineMyList my) {
        // The download progress area hides when the queue has nothing left, which is the end
        // signal the waits use.
        return my.findViewById(R.id.startdownload_state).getVisibility() == View.GONE;
    }

    /** Settings: tick both categories, go back; on mobile data answer "继续下载"; wait for the queue to end. */
    private OfflineMyList chooseBothAndDownload() {
        OfflineMyList my = chooseBoth();
        // Both rows must read 已下载 and the queue must be idle, so a row still in progress keeps the
        // wait going.
        AppTestSupport.waitFor("both downloaded", () -> queueEnded(my)
                && status(my, 0).startsWith("已下载") && status(my, 1).startsWith("已下载"));
        return my;
    }

    private OfflineMyList chooseBoth() {
        OfflineMyList my = openMyList();
        my.findViewById(R.id.my_offline_add).performClick();
        // Settings is opened for result; its intent is taken from the shadow to build the screen
        // here.
        ShadowActivity.IntentForResult forResult = shadowOf(my).getNextStartedActivityForResult();
        OfflineSetting setting = Robolectric.buildActivity(OfflineSetting.class, forResult.intent).setup().get();
        ListView list = setting.findViewById(R.id.list);
        // The loop ticks the first two rows, which are the two catalogue categories.
        for (int i = 0; i < 2; i++) {
            rows(list).get(i).findViewById(R.id.off_switch).performClick();
        }
        // Going back finishes settings and sets its result, which is then handed to the list by
        // hand.
        setting.findViewById(R.id.top_back_btn).performClick();
        assertTrue(setting.isFinishing());
        shadowOf(my).receiveResult(forResult.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // BUTTON_NEGATIVE carries the continue answer in this dialog.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return my;
    }

    /** Taps a category row and returns its article list screen, once its first page is shown. */
    private static OfflineInfolist openCategory(OfflineMyList my, int row) {
        // A category row tap starts the article list directly, not for result.
        shadowOf((ListView) my.findViewById(R.id.my_offline_info_list)).performItemClick(row);
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(OfflineInfolist.class.getName(), next.getComponent().getClassName());
        OfflineInfolist infolist = Robolectric.buildActivity(OfflineInfolist.class, next).setup().get();
        // Waits for at least one article, not for a full page.
        AppTestSupport.waitFor("articles", () -> articles(infolist).size() > 0);
        return infolist;
    }

    private static ArrayList<String> titles(OfflineInfolist infolist) {
        ArrayList<String> out = new ArrayList<>();
        for (OfflineInfo info : articles(infolist)) {
            out.add(info.getTitle());
        }
        return out;
    }

    private static ArrayList<OfflineInfo> articles(OfflineInfolist infolist) {
        ListView list = infolist.findViewById(R.id.offline_list);
        ArrayList<OfflineInfo> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter may hold items that are not articles, so only OfflineInfo entries are
            // kept.
            if (list.getAdapter().getItem(i) instanceof OfflineInfo) {
                out.add((OfflineInfo) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    @Test
    public void chooseTwoCategoriesAndDownloadThem() {
        OfflineMyList my = chooseBothAndDownload();
        assertEquals("要闻", ((TextView) rows((ListView) my.findViewById(R.id.my_offline_info_list)).get(0)
                .findViewById(R.id.off_name)).getText().toString());
        // Each category's package unpacks to res<id>/<id>/json.txt under filesDir; 14 and 31 are
        // the two categories' ids.
        assertTrue(new File(AppConfig.filesDir + "res14/14/json.txt").isFile());
        assertTrue(new File(AppConfig.filesDir + "res31/31/json.txt").isFile());
        // Right after a full download nothing is out of date, so the update-all button stays
        // hidden.
        assertEquals(View.GONE, my.findViewById(R.id.updatedownload).getVisibility());
    }

    @Test
    public void openCategoryReadArticleOfflineAndOpenItsPictures() throws Exception {
        OfflineInfolist infolist = openCategory(chooseBothAndDownload(), 0);
        assertEquals("要闻", ((TextView) infolist.findViewById(R.id.top_title_txt)).getText().toString());
        OfflineInfo first = articles(infolist).get(0);
        assertEquals("政务服务开放日活动报名开始", first.getTitle());

        // Position 1 opens the article read back as index 0, so the list has one leading view.
        shadowOf((ListView) infolist.findViewById(R.id.offline_list)).performItemClick(1);
        ShadowActivity.IntentForResult forResult = shadowOf(infolist).getNextStartedActivityForResult();
        OfflineSingleContent content = Robolectric.buildActivity(OfflineSingleContent.class, forResult.intent).setup().get();
        WebView webView = content.findViewById(R.id.content_webview);
        ShadowWebView shadowWeb = shadowOf(webView);
        // The article is shown with loadDataWithBaseURL; its base URL points at the unpacked
        // files, so relative images and attachments resolve locally.
        AppTestSupport.waitFor("article html", () -> shadowWeb.getLastLoadDataWithBaseURL() != null);
        String base = shadowWeb.getLastLoadDataWithBaseURL().baseUrl;
        String html = shadowWeb.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("定于5月15日举办政务服务开放日活动"));
        assertTrue(html.contains("font-size: 18px"));
        // The picture's path is built from that base URL, which shows the image was unpacked with
        // the package.
        File picture = new File(Uri.parse(base + "a1401_big.png").getPath());
        assertTrue(picture.isFile());

        // an attachment link opens through the system's viewer
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView, base + "guide1401.pdf");
        Intent viewer = shadowOf(content).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        // The viewer is given the local file, not a server URL.
        assertTrue(new File(viewer.getData().getPath()).isFile());

        // the page's image click script calls window.methods.getUrl(all, clicked, "subtitle;title")
        String src = Uri.fromFile(picture).toString();
        ((OfflineJsInterface) shadowWeb.getJavascriptInterface("methods")).getUrl(src + ";", src, "副标题;政务服务开放日");
        // The bridge call starts the offline photo screen, which is then built from its intent.
        Intent photoIntent = shadowOf(content).getNextStartedActivity();
        OfflinePhoto photo = Robolectric.buildActivity(OfflinePhoto.class, photoIntent).setup().get();
        // One URL with a trailing ';' gives one picture, so the counter reads 1/1 and the pager
        // holds one page.
        assertEquals("1/1", ((TextView) photo.findViewById(R.id.picture_count)).getText().toString());
        assertEquals(1, ((GalleryViewPager) photo.findViewById(R.id.picture_viewPager)).getAdapter().getCount());

        // back from the article marks it read in the list
        content.findViewById(R.id.content_back).performClick();
        // Passes the article screen's result to the list, which marks that row read.
        shadowOf(infolist).receiveResult(forResult.intent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        assertTrue(articles(infolist).get(0).isRead());
    }

    @Test
    public void updateAllFetchesChangedCategory() {
        chooseBothAndDownload();
        // Publishing a new article into category 14 changes it on the server, so the next
        // catalogue check offers an update.
        server.publish("14", "离线更新后的新文章", "<p>更新的正文</p>");
        OfflineMyList my = openMyList();
        // A fresh list screen is opened so the update check runs again.
        AppTestSupport.waitFor("update offered", () -> my.findViewById(R.id.updatedownload).getVisibility() == View.VISIBLE);
        my.findViewById(R.id.updatedownload).performClick();
        AppTestSupport.waitFor("update done", () -> queueEnded(my)
                && my.findViewById(R.id.updatedownload).getVisibility() == View.GONE && !status(my, 0).contains("有更新"));
        // The updated package must hold the newly published title.
        assertTrue(titles(openCategory(my, 0)).contains("离线更新后的新文章"));
    }

    @Test
    public void clearRemovesCategoriesAndFiles() {
        OfflineMyList my = chooseBothAndDownload();
        my.findViewById(R.id.top_offline_set).performClick();
        // Clear sits in the panel that top_offline_set opens.
        my.findViewById(R.id.download_clear).performClick();
        AppTestSupport.waitFor("cleared", () -> my.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) my.findViewById(R.id.my_offline_info_list)).getAdapter().getCount());
        // Clearing must empty both folders, not only the database and the list.
        assertEquals(0, new File(AppConfig.filesDir).list().length);
        assertEquals(0, new File(AppConfig.dataDir).list().length);
    }

    /** The update answer is matched to the rows by the ids sent: only the second row is offered, and its row button stores its new version. */
    @Test
    public void updateAnswerMatchesIdsSent() {
        chooseBothAndDownload();
        server.publish("31", "新的通知", "<p>通知正文</p>");
        OfflineMyList my = openMyList();
        AppTestSupport.waitFor("update offered", () -> status(my, 1).contains("有更新"));
        // Category 14 is unchanged and must stay without the update mark.
        assertFalse(status(my, 0).contains("有更新"));
        // The per-row download button shows only on the row that has an update.
        View button = rows((ListView) my.findViewById(R.id.my_offline_info_list)).get(1).findViewById(R.id.off_download);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppTestSupport.waitFor("row updated", () -> queueEnded(my) && !status(my, 1).contains("有更新")
                && my.findViewById(R.id.updatedownload).getVisibility() == View.GONE);
        assertTrue(titles(openCategory(my, 1)).contains("新的通知"));
    }

    /** A category whose package can't be fetched does not stop the queue: the next one still downloads and opens. */
    @Test
    public void failedDownloadDoesNotStallQueue() {
        // Fetching category 14's package fails from here on; the finally block restores it so
        // later tests download normally.
        server.failOfflineDownload("14", true);
        try {
            OfflineMyList my = chooseBoth();
            AppTestSupport.waitFor("queue end", () -> queueEnded(my) && status(my, 1).startsWith("已下载"));
            // The failed row stays not downloaded and leaves no json.txt behind.
            assertFalse(status(my, 0).startsWith("已下载"));
            assertFalse(new File(AppConfig.filesDir + "res14/14/json.txt").exists());
            // The row after the failed one still downloads and opens its article list.
            assertNotNull(openCategory(my, 1));
        } finally {
            server.failOfflineDownload("14", false);
        }
    }

    /** OfflineWebview (nothing in the app starts it): shows the link it is given, or says there is none. */
    @Test
    public void offlineWebviewLoadsItsLink() {
        // A page on the test server; only the load call is checked, not what renders.
        String url = server.filesUrl() + "/web/info1401.html";
        OfflineWebview page = Robolectric.buildActivity(OfflineWebview.class, new Intent()
                .putExtra("title", "开放日").putExtra("hudongurl", url)).setup().get();
        assertEquals("开放日", ((TextView) page.findViewById(R.id.title_txt)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.content_webview)).getLastLoadedUrl());

        OfflineWebview empty = Robolectric.buildActivity(OfflineWebview.class, new Intent()).setup().get();
        // With no hudongurl extra nothing is loaded, and a toast reports the missing link.
        assertNull(shadowOf((WebView) empty.findViewById(R.id.content_webview)).getLastLoadedUrl());
        assertEquals(empty.getString(R.string.article_no_link), ShadowToast.getTextOfLatestToast());
    }
}
