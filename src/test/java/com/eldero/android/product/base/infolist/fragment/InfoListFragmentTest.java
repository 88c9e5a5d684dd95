/*
 * Opens home channel 12 (commontype 2, banner 13) and walks the banner + list screen in one
 * ordered sequence. It checks the banner text and child count, tapping a banner page, tapping a
 * row and delivering its read result, the refresh header's height before and during a pull,
 * reloading after the pull, an empty next page, and the title bar's message icon. Later steps rely
 * on the read row and loaded banner left by earlier ones.
 */
package com.eldero.android.product.base.infoList.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.application.AppStart;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The banner + list screen (InfoListFragment), opened from a home channel of commontype 2. */
@RunWith(RobolectricTestRunner.class)
public class InfoListFragmentTest {

    @Test
    public void channelShowsBannerAndRowsPagesAndMarksTheOpenedRowRead() throws Exception {
        // channel args: id 12, coltype "2", commontype "2", empty inventtype, bannerid "13".
        ActivityController<WrapFragmentActivity> screen = ListScreens.open(ListScreens.channel("12", "2", "2", "", "13"));
        WrapFragmentActivity a = screen.get();
        ListView list = (ListView) a.findViewById(R.id.list);
        ViewPager banner = (ViewPager) a.findViewById(R.id.infolist_banner_viewpager);
        // Rows and banner load separately, so both are awaited together.
        waitFor("rows and banner", () -> ListScreens.rows(list).size() == 3 && banner.getAdapter() != null);
        assertEquals("开放日活动报名开始", ((TextView) a.findViewById(R.id.infolist_banner_text)).getText().toString());
        // The dian container holds two children.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.dian)).getChildCount());

        // a banner picture opens its article
        waitFor("banner page", () -> banner.getChildCount() > 0);
        AppStart.tap(banner.getChildAt(0));
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(5, article.getIntExtra("type", 0));
        // The bundled entity carries resource id 13, the bannerid given to channel.
        assertEquals("13", ((InfoListEntity) article.getBundleExtra("bundle").getSerializable("listEntity")).getResourceId());

        // the first row sits below the refresh header and the banner; it comes back read
        list.performItemClick(null, 2, 2);
        // The bundled entity must be row 0's, which confirms that position 2 maps to the first
        // row.
        Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ListScreens.rows(list).get(0).getInfoId(),
                ((InfoListEntity) opened.getBundleExtra("bundle").getSerializable("listEntity")).getInfoId());
        ListScreens.comeBackRead(screen, opened);
        // Checked right after comeBackRead resumes the screen, with no wait.
        assertTrue(ListScreens.rows(list).get(0).isRead());

        // the refresh header takes no room until the list is pulled down, then shows while refreshing
        ColumnRoutes.settle();
        // Position 0 of the list's own header-wrapping adapter is the refresh header.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(0, header.getHeight());
        // pulling down reloads banner and rows; the next page is empty here
        Object oldBanner = banner.getAdapter();
        ListScreens.pull(list);
        // The header is measured explicitly at the list's width with unbounded height, so its
        // measured height is current without waiting for a layout pass.
        header.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(ListScreens.refreshing(list) && header.getMeasuredHeight() > 0);
        // The reload is done when the banner has a different adapter instance (compared by
        // identity) and the spinner is gone.
        waitFor("refreshed", () -> banner.getAdapter() != oldBanner && !ListScreens.refreshing(list));
        // The read mark on row 0 survives the reload.
        assertTrue(ListScreens.rows(list).get(0).isRead());
        ListScreens.loadMore(list);
        waitFor("no more", () -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast()));
        // The empty next page leaves the count at 3.
        assertEquals(3, ListScreens.rows(list).size());

        // the title bar's message icon opens the message list
        a.findViewById(R.id.pv_top_message).performClick();
        Intent messages = shadowOf(a).getNextStartedActivity();
        // The message list starts with type extra 7 and showtopbar "333".
        assertEquals(7, messages.getIntExtra("type", 0));
        assertEquals("333", messages.getStringExtra("showtopbar"));
    }
}
