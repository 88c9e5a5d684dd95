/*
 * Checks the photo browser reached two ways. From a picture-set list row it pages through three
 * captioned pictures, then favours, shares, opens comments and saves one file. It then returns the
 * row's read and favoured state to the list. From an article, a tap sent through the page's JS
 * bridge opens the same browser with one picture and the article buttons hidden. The article
 * Screens helpers build row intents and open them in WrapFragmentActivity.
 */
package com.eldero.android.product.base.photo;

import static com.eldero.android.product.base.article.Screens.open;
import static com.eldero.android.product.base.article.Screens.page;
import static com.eldero.android.product.base.article.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.GalleryViewPager;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.comment.activity.CommentListActivity;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.picture.PictureJsBridge;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** A picture set opened from a list row (type 13, pic.do) and an article's images opened from its page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserFragmentTest {

    private static String text(WrapFragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pictureSetPagesWithCaptionsAndIsSavedFavouredAndShared() {
        ContentServer server = AppTestSupport.server();
        // The row's last argument differs from the article test's "1", and this row opens as a
        // picture set.
        final WrapFragmentActivity a = open(row("1404", "14", "图说：春季植树活动", "4"));
        // Captions and the counter appear once pic.do answers, so the counter is polled.
        AppTestSupport.waitFor("pictures", () -> "1/3".equals(text(a, R.id.picture_count)));
        assertEquals("图说：春季植树活动", text(a, R.id.picture_title));
        assertEquals("植树现场", text(a, R.id.picture_text));

        ((GalleryViewPager) a.findViewById(R.id.picture_viewPager)).setCurrentItem(1);
        // The pager's page-change callback runs on the main looper, so the looper is drained
        // before the new caption is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", text(a, R.id.picture_count));
        assertEquals("志愿者合影", text(a, R.id.picture_text));

        // The favourite action is found by its text anywhere in the window.
        ListScreens.tap(a.getWindow().getDecorView(), "收藏");
        assertEquals(a.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.picture_share).performClick();
        // Sharing shows a dialog whose message joins the current caption with the article's web
        // page URL.
        String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shared.contains("志愿者合影" + server.filesUrl() + "/web/info1404.html"));

        a.findViewById(R.id.picture_comment).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1404", comments.getStringExtra("titleid"));

        a.findViewById(R.id.picture_down).performClick();
        // Saving finishes asynchronously; the toast text marks its end.
        AppTestSupport.waitFor("saved", () -> "已保存到jmportal目录下".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/jmportal");
        // One tap saves exactly one file in the pictures folder.
        assertEquals(1, saved.list().length);

        a.onBackPressed();
        // Result code 44 and the listEntity extra carry the row's new state back to the list.
        assertEquals(44, shadowOf(a).getResultCode());
        InfoListEntity back = (InfoListEntity) shadowOf(a).getResultIntent().getSerializableExtra("listEntity");
        assertTrue(back.isRead() && back.isCollection());
    }

    @Test
    public void imageTappedInAnArticleOpensTheBrowserWithoutArticleButtons() {
        ContentServer server = AppTestSupport.server();
        WrapFragmentActivity article = open(row("1401", "14", "政务服务开放日活动报名开始", "1"));
        // The page must carry the click script that calls the bridge, or a real tap would open
        // nothing.
        assertTrue(page(article).contains("window.methods.getUrl(list,this.src,picBrowseNeed)"));
        WebView web = (WebView) article.findViewById(R.id.content_webview);
        String img = server.filesUrl() + "/img/a1401_big.png";
        // what the page script sends when the picture is tapped
        ((PictureJsBridge) shadowOf(web).getJavascriptInterface("methods"))
                .getUrl(img + ";", img, "5月15日起，市民可预约参观政务服务大厅。;政务服务开放日活动报名开始");
        // The bridge starts a type 13 screen, the same type the picture set opens with.
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(13, intent.getIntExtra("type", 0));

        // Opened like any other WrapFragmentActivity intent.
        WrapFragmentActivity photo = open(intent);
        assertEquals("1/1", text(photo, R.id.picture_count));
        assertEquals("政务服务开放日活动报名开始", text(photo, R.id.picture_title));
        // Opened from an article, the comment and favourite buttons are hidden.
        assertEquals(View.GONE, photo.findViewById(R.id.picture_comment).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.picture_collect).getVisibility());
        // Back finishes the screen; no result is checked on this path.
        photo.findViewById(R.id.picture_back).performClick();
        assertTrue(photo.isFinishing());
    }
}
