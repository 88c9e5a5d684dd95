/*
 * Tests two picture lists. Column 18 (commonType 5) groups entities into rows of up to two. The
 * test checks the pairing, the photo browser opened from a picture-set half, that a read result
 * updates only the row it names, and an empty next page. Column 19 (commonType 4) is a waterfall.
 * That test checks that a pull shows a newly published item with the update prompt, and that
 * tapping an item and returning marks it read.
 */
package com.eldero.android.product.base.infoList.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.waterfall.WaterfallListView;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The two-pictures-a-row list (InfoListFragment3, commontype 5) and the waterfall (StaggeredInfoListFragment, commontype 4). */
@RunWith(RobolectricTestRunner.class)
public class PictureListsTest {

    @Test
    public void twoPicturesARowOpenEachHalfAndPage() {
        // commonType 5 with issearch 1.
        ActivityController<WrapFragmentActivity> screen = ListScreens.open(ListScreens.column("18", "图片", "5", 1));
        WrapFragmentActivity a = screen.get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // The wrapped adapter's items are Lists of entities, one list per drawn row.
        ListAdapter pairs = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor("rows of two", () -> pairs.getCount() == 2);
        // Three entities give one full pair followed by a single: sizes 2, then 1.
        assertEquals(2, ((List<?>) pairs.getItem(0)).size());
        assertEquals(1, ((List<?>) pairs.getItem(1)).size());
        View first = pairs.getView(0, null, list);
        assertEquals("春日大厅", ((TextView) first.findViewById(R.id.left_tv)).getText().toString());
        assertEquals("志愿服务", ((TextView) first.findViewById(R.id.right_tv)).getText().toString());
        // A row with one entity hides its right half.
        assertEquals(View.GONE, pairs.getView(1, null, list).findViewById(R.id.right_linear).getVisibility());

        // the right half is a picture set: it opens the photo browser
        ListScreens.tap(list, "志愿服务");
        // A picture set starts type 13 with its entity under "infoListEntity", not the
        // "listEntity" key used for articles.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(13, opened.getIntExtra("type", 0));
        assertEquals("志愿服务", ((InfoListEntity) opened.getBundleExtra("bundle").getSerializable("infoListEntity")).getInfotitle());

        // a read result replaces the row it names, not the first
        InfoListFragment3 grid = (InfoListFragment3) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InfoListFragment3).findFirst().get();
        // Reads the fragment's listData directly; index 1 is the second entity overall.
        String firstId = grid.listData.get(0).getInfoId();
        InfoListEntity read = grid.listData.get(1);
        read.setRead(true);
        // onActivityResult is called directly with request code 0 and result 33. The assertions
        // show the entity lands at index 1 while index 0 keeps its infoId.
        grid.onActivityResult(0, 33, new Intent().putExtra("result", "readok").putExtra("listEntity", read));
        assertEquals(firstId, grid.listData.get(0).getInfoId());
        assertTrue(grid.listData.get(1).isRead());

        ListScreens.pull(list);
        // The refresh must finish before loadMore, so the footer tap asks for the next page.
        waitFor("refreshed", () -> !ListScreens.refreshing(list));
        ListScreens.loadMore(list);
        waitFor("no more", () -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast()));
        // The empty next page leaves two rows of pairs.
        assertEquals(2, pairs.getCount());
    }

    @Test
    public void waterfallShowsNewItemsOnRefreshAndMarksTheOpenedOneRead() {
        // commonType 4 and issearch 0 open the waterfall.
        ActivityController<WrapFragmentActivity> screen = ListScreens.open(ListScreens.column("19", "瀑布", "4", 0));
        WrapFragmentActivity a = screen.get();
        WaterfallListView fall = (WaterfallListView) a.findViewById(R.id.list);
        // The waterfall's adapter is read directly, with no header wrapper to unwrap.
        waitFor("items", () -> fall.getAdapter().getCount() == 3);
        assertEquals("城市掠影", ((TextView) fall.getAdapter().getView(0, null, fall).findViewById(R.id.news_title)).getText().toString());

        AppTestSupport.server().publish("19", "瀑布新图", "<p>新图</p>");
        ListScreens.pull(fall);
        // After the pull the published item makes 4.
        waitFor("new item", () -> fall.getAdapter().getCount() == 4);
        assertEquals("有1条数据更新", ListScreens.prompt(a));

        // an item sits in a cell of one of the two columns; tapping it opens the article for a result
        ListScreens.tap(fall, ((InfoListEntity) fall.getAdapter().getItem(0)).getInfotitle());
        // tap finds the TextView with that title and climbs to the nearest ancestor with a click
        // listener, so the cell's own handler starts the article for a result with type extra 5.
        Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(5, opened.getIntExtra("type", 0));
        InfoListEntity tapped = (InfoListEntity) opened.getBundleExtra("bundle").getSerializable("listEntity");
        ListScreens.comeBackRead(screen, opened);
        assertTrue(((InfoListEntity) fall.getAdapter().getItem(0)).isRead());
        // Item 0 keeps the tapped infoId and is now read, so the result updated it in place.
        assertEquals(tapped.getInfoId(), ((InfoListEntity) fall.getAdapter().getItem(0)).getInfoId());
    }
}
