/*
 * Robolectric test of the "我的收藏" list working with the article page. The test favours an article
 * on its page and finds it listed in FavoriteListActivity. It then opens it from there, unfavours
 * it, and hands the article page's result back to the list, which must then be empty.
 */
package com.eldero.android.product.base.favorite.activity;

import static com.eldero.android.product.base.article.Screens.open;
import static com.eldero.android.product.base.article.Screens.page;
import static com.eldero.android.product.base.article.Screens.row;
import static com.eldero.android.product.base.article.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** "我的收藏" (user centre): an article favoured on its page is listed, opened, and gone once unfavoured there. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {

    @Test
    public void favouredArticleIsListedOpenedAndRemoved() {
        // row builds the list entity for article 1402 in column 14; listType "3" is set on it
        // before the page is opened.
        InfoListEntity item = row("1402", "14", "一季度税收收入稳步增长", "2");
        item.setListType("3");
        WrapFragmentActivity article = open(item);
        page(article);
        // Finds the view labelled "收藏" anywhere in the page's window and taps it.
        ListScreens.tap(article.getWindow().getDecorView(), "收藏");
        assertEquals(article.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
        article.onBackPressed();

        FavoriteListActivity favourites = Robolectric.buildActivity(FavoriteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteListActivity.class)).setup().get();
        final ListView list = (ListView) favourites.findViewById(R.id.list);
        AppTestSupport.waitFor("favourite listed", () -> shows(list, "一季度税收收入稳步增长"));
        // The no-data layout is hidden once a favourite is listed.
        assertEquals(View.GONE, favourites.findViewById(R.id.collection_nodata_layout).getVisibility());

        shadowOf(list).performItemClick(1); // first row, below the list's pull-to-refresh header
        ShadowActivity.IntentForResult opened = shadowOf(favourites).getNextStartedActivityForResult();
        // A row opened from the favourites list starts the article with "type" 5.
        assertEquals(5, opened.intent.getIntExtra("type", 0));
        // The same intent that the list started opens the page again, as it would on a device.
        WrapFragmentActivity again = open(opened.intent);
        page(again);
        again.findViewById(R.id.content_collect).performClick();
        assertEquals(again.getString(R.string.favorite_cancle), ShadowToast.getTextOfLatestToast());
        again.onBackPressed();

        // The article's result is delivered back by hand, and the list updates from it at once,
        // with no wait needed before the checks.
        shadowOf(favourites).receiveResult(opened.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertFalse(shows(list, "一季度税收收入稳步增长"));
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.collection_nodata_layout).getVisibility());
    }
}
