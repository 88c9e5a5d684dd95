/*
 * Opens a video row whose media and image links point at the content server. It checks the page
 * title, the player's url, the share text and the back result. Screens.open builds the intent from
 * the row, so the url set on the row is the one that reaches the player.
 */
package com.eldero.android.product.base.article;

import static com.eldero.android.product.base.article.Screens.open;
import static com.eldero.android.product.base.article.Screens.page;
import static com.eldero.android.product.base.article.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ContentServer;

/** A video article opened from a list row (WrapFragmentActivity type 14). */
@RunWith(RobolectricTestRunner.class)
public class ArticleVideoFragmentTest {

    @Test
    public void videoArticleSetsUpThePlayerAndShowsItsPage() {
        ContentServer server = AppTestSupport.server();
        InfoListEntity video = row("5001", "50", "视频：开放日预告", "6");
        // The url and image url must be set before open, because open builds the intent from the
        // row at that call.
        video.setUrl(server.filesUrl() + "/video/v5001.mp4");
        video.setImageurl(server.filesUrl() + "/img/v5001_source.png");
        WrapFragmentActivity a = open(video);
        assertTrue(page(a).contains("视频：开放日预告"));
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) a.findViewById(R.id.infolist_item_video);
        // The player's url field is read directly to see which link was handed to the video player
        // library.
        assertEquals(server.filesUrl() + "/video/v5001.mp4", player.url);

        a.findViewById(R.id.content_share).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(server.filesUrl() + "/web/info5001.html"));

        a.onBackPressed();
        // Back gives result code 33 here too, as it does for text articles.
        assertEquals(33, shadowOf(a).getResultCode());
    }
}
