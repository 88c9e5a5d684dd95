/*
 * Builds BlogDetailActivity with a BlogEntity in the "microBlogEntity" extra. It checks the HTML
 * loaded into the web view, the "methods" JS bridge, the hidden comment and collect buttons, a
 * font-size change and the share text. The size change is checked in freshly loaded page data,
 * which now has 20px where the first load had 18px.
 */
package com.eldero.android.product.base.blog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.blog.model.BlogEntity;
import com.eldero.android.product.base.picture.PictureJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A micro-blog post (extra microBlogEntity): its page, font size and share. */
@RunWith(RobolectricTestRunner.class)
public class BlogDetailActivityTest {

    @Test
    public void blogPostShowsItsTextAndTakesTheChosenFontSize() {
        String files = AppTestSupport.server().filesUrl();
        BlogEntity blog = new BlogEntity();
        blog.setUsername("示例政务");
        blog.setWeibofrom("官方微博");
        blog.setWeibotime(1714525200000L);
        blog.setIstransform("false");
        blog.setWeibosubtext("开放日活动今天开始报名。详情 http://www.customer.example/kfr");
        // The big picture comes from the content server, and its url is expected in the page.
        blog.setWeibobigpic(files + "/img/weibo1_big.png");
        BlogDetailActivity b = Robolectric.buildActivity(BlogDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class)
                        .putExtra("microBlogEntity", blog)).setup().get();
        WebView web = (WebView) b.findViewById(R.id.content_webview);
        // The page is read without any wait, so its data is already loaded by the time setup
        // returns.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("示例政务") && html.contains("来自:官方微博") && html.contains("开放日活动今天开始报名。"));
        assertTrue(html.contains(files + "/img/weibo1_big.png") && html.contains("font-size: 18px"));
        assertTrue(shadowOf(web).getJavascriptInterface("methods") instanceof PictureJsBridge);
        assertEquals(View.GONE, b.findViewById(R.id.content_comment).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.content_collect).getVisibility());

        // As in the article test, picking the first list item and then the positive button gives
        // 20px.
        b.findViewById(R.id.font_set).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pw_md_list)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_md_positive).performClick();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("font-size: 20px"));

        b.findViewById(R.id.content_share).performClick();
        String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shared.contains("开放日活动今天开始报名。"));
    }
}
