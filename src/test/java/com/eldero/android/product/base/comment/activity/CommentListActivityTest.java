/*
 * Robolectric tests for CommentListActivity, run against the test content server. The first test
 * reaches the comment list from an article's comment button, then posts a comment, checks the
 * empty-text toast, likes the comment once, and is refused a second like. The second test posts 12
 * comments straight to the server over HTTP and checks that the list shows 10 and loads the rest
 * from its footer.
 */
package com.eldero.android.product.base.comment.activity;

import static com.eldero.android.product.base.article.Screens.open;
import static com.eldero.android.product.base.article.Screens.page;
import static com.eldero.android.product.base.article.Screens.row;
import static com.eldero.android.product.base.article.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.comment.request.CommentItem;
import com.eldero.android.product.base.infoList.fragment.ListScreens;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.ContentServer;

/** Comments of an article (commentlist.do, commentadd.do, goodadd.do), opened by the article's comment button. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    private static CommentListActivity start(Intent intent) {
        // setup takes the activity through create, start and resume, so its first load has already
        // been requested when it returns.
        return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
    }

    @Test
    public void commentIsPostedListedAndLiked() {
        ContentServer server = AppTestSupport.server();
        // publish returns the new article's id, which the comment intent must carry as "titleid".
        String id = server.publish("14", "评论测试文章", "<p>正文</p>");
        WrapFragmentActivity article = open(row(id, "14", "评论测试文章", "1"));
        page(article);
        article.findViewById(R.id.content_comment).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("titleid"));

        final CommentListActivity c = start(intent);
        // A new article has no comments, so the no-data view becomes visible once the first load
        // returns.
        AppTestSupport.waitFor("empty list", () -> c.findViewById(R.id.ar_comment_nodata).getVisibility() == View.VISIBLE);
        // Sending with an empty edit field only shows a toast, and no comment is posted.
        c.findViewById(R.id.ar_comment_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        EditText edit = (EditText) c.findViewById(R.id.ar_comment_edit);
        edit.setText("活动办得很好");
        c.findViewById(R.id.ar_comment_send).performClick();
        final ListView list = (ListView) c.findViewById(R.id.ar_comment_listview);
        AppTestSupport.waitFor("posted comment listed", () -> shows(list, "活动办得很好"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A successful post clears the input, then lists the comment with author "游客" and 0 likes.
        assertEquals("", edit.getText().toString());
        assertTrue(shows(list, "游客") && shows(list, "赞 0"));

        list.findViewById(R.id.ar_comment_good).performClick();
        AppTestSupport.waitFor("liked", () -> shows(list, "赞 1"));
        // The "+1" effect is added straight to the window manager, so it is searched for among all
        // views held by Robolectric's shadow window manager, not in the activity's own views.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        boolean plusOne = false;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            plusOne |= shows(v, "+1");
        }
        assertTrue(plusOne);

        list.findViewById(R.id.ar_comment_good).performClick();
        // A second like shows a toast only, and the count stays at 1.
        AppTestSupport.waitFor("second like refused", () -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(list, "赞 1"));
    }

    @Test
    public void aSecondPageOfCommentsLoadsFromTheListFooter() throws Exception {
        ContentServer server = AppTestSupport.server();
        String id = server.publish("14", "热议文章", "<p>正文</p>");
        for (int i = 1; i <= 12; i++) {
            // %02d makes labels from 第01条 to 第12条, posted in that order.
            post(id, String.format("第%02d条", i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("titleid", id).putExtra("resourceid", "14").putExtra("ctype", "1");
        CommentListActivity c = start(intent);
        final ListView list = (ListView) c.findViewById(R.id.ar_comment_listview);
        // The newest comments come first: the first page holds 第12条 down to 第03条, so 第02条 is
        // missing.
        AppTestSupport.waitFor("first page", () -> shows(list, "第12条"));
        // The adapter holds two entries besides the 10 comments.
        assertEquals(10 + 2, list.getAdapter().getCount());
        assertFalse(shows(list, "第02条"));

        ListScreens.loadMore(list); // "加载更多"
        AppTestSupport.waitFor("second page", () -> list.getAdapter().getCount() == 12 + 2);
        // One extra entry comes before the comments: index 10 is the tenth comment, 第03条, and
        // after the second page index 12 is 第01条.
        assertEquals("第03条", ((CommentItem) list.getAdapter().getItem(10)).getContent());
        assertEquals("第01条", ((CommentItem) list.getAdapter().getItem(12)).getContent());
    }

    /**
     * Posts a form-encoded comment straight to commentadd.do, with the text URL-encoded as UTF-8.
     * Opening and closing the response stream makes the request complete before the call returns.
     */
    private static void post(String titleId, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.customer.example/jmportal/interfaces/commentadd.do")
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("titleid=" + titleId + "&resourceid=14&ctype=1&context=" + URLEncoder.encode(text, "UTF-8"))
                    .getBytes("UTF-8"));
        }
        c.getInputStream().close();
    }
}
