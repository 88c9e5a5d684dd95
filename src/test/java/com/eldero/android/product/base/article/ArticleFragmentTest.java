/*
 * Opens article rows the way a list does through Screens.open. It checks the loaded HTML, the
 * comment count, the font-size dialog, the share text, the original-link and attachment handling,
 * a single-article column and the no-data panel. Screens.page waits for the web view's last loaded
 * data, so each test calls it before touching views that the article reply fills. The chosen font
 * size is kept in preferences, so it also applies to the next article opened in the same test.
 */
package com.eldero.android.product.base.article;

import static com.eldero.android.product.base.article.Screens.open;
import static com.eldero.android.product.base.article.Screens.page;
import static com.eldero.android.product.base.article.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

/** A text article opened from a list row (WrapFragmentActivity type 5). */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    @Test
    public void articleShowsTitleTextAndCommentCountAndGoesBackRead() {
        // The row arguments are info id, resource id, title and info type; row also turns comments
        // on.
        WrapFragmentActivity a = open(row("1401", "14", "政务服务开放日活动报名开始", "1"));
        String html = page(a);
        assertTrue(html.contains("政务服务开放日活动报名开始"));
        assertTrue(html.contains("为增进市民对政务服务的了解"));
        // The divider image is referenced from the app's assets, so the page is built against
        // local asset paths.
        assertTrue(html.contains("file:///android_asset/images/line.png"));
        final TextView count = (TextView) a.findViewById(R.id.comment_num_txt);
        // The count view only becomes visible once the comment count has arrived, so its text is
        // read after the wait.
        AppTestSupport.waitFor("comment count", () -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());

        a.onBackPressed();
        // On back, the activity returns result code 33 and the row marked as read to the list that
        // opened it.
        assertEquals(33, shadowOf(a).getResultCode());
        InfoListEntity back = (InfoListEntity) shadowOf(a).getResultIntent().getSerializableExtra("listEntity");
        assertTrue(back.isRead());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fontSizeDialogZoomsThePageAndTheNextArticleOpensInThatSize() {
        WrapFragmentActivity a = open(row("1402", "14", "一季度税收收入稳步增长", "2"));
        // With no font choice stored yet, the page is built at 18px.
        assertTrue(page(a).contains("font-size: 18px"));
        a.findViewById(R.id.font_set).performClick();
        ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pw_md_list);
        assertEquals(3, sizes.getCount());
        // This picks the first of the three sizes, and the positive button applies it. In this
        // case it calls doZoom with 20px and stores font_pos 0; the default 1 passed to get would
        // show through if nothing had been stored.
        sizes.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_md_positive).performClick();
        WebView web = (WebView) a.findViewById(R.id.content_webview);
        assertEquals("javascript:doZoom('20px')", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, PreferenceUtils.get(a, "font_pos", 1));

        // A freshly opened article is built at 20px, so the stored choice is read when each page
        // is built.
        String next = page(open(row("1403", "14", "新办纳税人套餐服务上线", "3")));
        assertTrue(next.contains("id='zoom' style='font-size: 20px"));
    }

    @Test
    public void shareOriginalLinkAndAttachment() {
        // The returned server's filesUrl is the prefix of the shared link and the attachment link
        // checked below.
        ContentServer server = AppTestSupport.server();
        WrapFragmentActivity a = open(row("1401", "14", "政务服务开放日活动报名开始", "1"));
        page(a);
        a.findViewById(R.id.content_share).performClick();
        String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shared.contains("5月15日起"));
        assertTrue(shared.contains(server.filesUrl() + "/web/info1401.html"));

        // The original-text button starts TitleWebview with the article's web page url in the
        // "webviewurl" extra.
        a.findViewById(R.id.content_oritext).performClick();
        Intent original = shadowOf(a).getNextStartedActivity();
        assertEquals(TitleWebview.class.getName(), original.getComponent().getClassName());
        assertEquals(server.filesUrl() + "/web/info1401.html", original.getStringExtra("webviewurl"));

        WebView web = (WebView) a.findViewById(R.id.content_webview);
        String pdf = server.filesUrl() + "/att/guide1401.pdf";
        // The PDF link is handed to the page's WebViewClient as a tapped link would be. True means
        // the client took the load over and showed a confirm dialog; its positive button then
        // starts an ACTION_VIEW on that same url.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf));
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_md_positive).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(pdf, download.getDataString());
    }

    @Test
    public void singleArticleColumnFetchesItsArticleFirst() {
        // The same column intent is opened twice: first it is left at once, then it is opened
        // again and read.
        Intent intent = ListScreens.column("20", "简介", "3", 0);
        WrapFragmentActivity left = open(intent);
        // Backing out before the article reply has arrived still gives result code 33, and the
        // second open still shows the fetched article.
        left.findViewById(R.id.content_back).performClick(); // before infodetail.do has answered
        assertEquals(33, shadowOf(left).getResultCode());
        String html = page(open(intent));
        assertTrue(html.contains("机构简介"));
        assertTrue(html.contains("本局负责本地区各项税收"));
    }

    @Test
    public void rowWithoutCommentsHidesTheButtonAndALeftSwipeOpensNothing() {
        InfoListEntity closed = row("1402", "14", "一季度税收收入稳步增长", "2");
        // Setting iscomment to 0 overrides the 1 that row sets.
        closed.setIscomment(0);
        WrapFragmentActivity a = open(closed);
        page(a);
        assertEquals(View.GONE, a.findViewById(R.id.content_comment).getVisibility());
        ArticleFragment f = (ArticleFragment) ColumnRoutes.shown(a);
        // This is a fling from x 600 to x 100 in 90 ms at velocity -2000, which makes it a left
        // swipe. With comments off, nothing is started.
        f.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0),
                MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 100, 300, 0), -2000, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void articleTheServerDoesNotKnowShowsTheNoDataPanel() {
        // The server has no article for id 9999, so the no-data panel shows in place of the web
        // view, and back still gives result code 33.
        WrapFragmentActivity a = open(row("9999", "14", "已删除", "1"));
        final View noData = a.findViewById(R.id.content_nodata);
        AppTestSupport.waitFor("no data", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.content_webview).getVisibility());
        a.findViewById(R.id.content_back).performClick();
        assertEquals(33, shadowOf(a).getResultCode());
    }
}
