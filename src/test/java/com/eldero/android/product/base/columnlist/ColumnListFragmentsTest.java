/*
 * Robolectric tests for two screens reached from the "政务" level grid. "专栏" shows a
 * ColumnListFragment with a banner and lists grouped under column headers. "期刊" shows a
 * ColumnWithInfoListFragment with a menu grid above such a list. Each test waits for the
 * asynchronous loads, then refreshes or clicks and checks the activity that is started.
 */
package com.eldero.android.product.base.columnlist;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "专栏" (column list with banner) and "期刊" (info list with menu grid), opened from the "政务" grid. */
@RunWith(RobolectricTestRunner.class)
public class ColumnListFragmentsTest {

    @Before
    public void setUp() {
        ColumnRoutes.prepare();
    }

    /**
     * Adapter positions include the list's header views, so data index 1 with one header reads
     * adapter item 2.
     */
    private static String row(ListView list, int dataIndex) {
        return ((InfoListEntity) list.getAdapter().getItem(dataIndex + list.getHeaderViewsCount())).getInfotitle();
    }

    @Test
    public void columnListShowsBannerAndGroupedListsAndRefreshes() {
        WrapFragmentActivity activity = ColumnRoutes.openFromLevelGrid("专栏");
        assertTrue(ColumnRoutes.shown(activity) instanceof ColumnListFragment);
        final ListView list = activity.findViewById(R.id.columnindex_list);
        final TextView banner = activity.findViewById(R.id.infolist_banner_text);
        // 工作动态 header + 2 infos, 基层风采 header + 2 infos
        waitFor("grouped lists", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6);
        waitFor("banner", () -> "开放日活动报名开始".equals(banner.getText().toString()));
        assertEquals("召开年度工作会议", row(list, 1));
        // a late answer of the first load would replace the refreshed lists
        AppTestSupport.waitForQuiet();

        // Publishing one item to column 45 adds a row, so the refreshed count becomes 7.
        AppTestSupport.server().publish("45", "基层新风貌", "<p>内容</p>");
        ListScreens.pull(list);
        waitFor("refreshed lists", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 7);

        ColumnRoutes.settle();
        list.setSelection(0);
        ColumnRoutes.settle();
        // With h header views, position h + 1 is data index 1, the first info row below the first
        // group header. Subtracting the first visible position turns it into a child index.
        int first = list.getHeaderViewsCount() + 1;
        View rowView = list.getChildAt(first - list.getFirstVisiblePosition());
        list.performItemClick(rowView, first, first);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoListWithMenuGridOpensGridColumn() {
        WrapFragmentActivity activity = ColumnRoutes.openFromLevelGrid("期刊");
        assertTrue(ColumnRoutes.shown(activity) instanceof ColumnWithInfoListFragment);
        final GridView grid = activity.findViewById(R.id.classify_level_grid);
        final ListView list = activity.findViewById(R.id.columnindex_list);
        // menu grid from column 37 (视频, 音频); list: 视频新闻 header + 2, 期刊导读 header + 1
        waitFor("menu grid and list", () -> grid.getCount() == 2
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
        ColumnRoutes.settle();
        // The menu grid shows only after the data is in, so its visibility is checked after
        // settling.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("视频：开放日预告", row(list, 1));

        // Position 2 is clicked as both child index and adapter position, since the list is still
        // at its top.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        // The first menu cell is column 38, a child of column 37, and it is passed as
        // "classifyEntity".
        assertEquals("38", ((ColumnEntity) started.getSerializableExtra("classifyEntity")).getResourceId());
        assertNotNull(ColumnRoutes.shown((WrapFragmentActivity) ColumnRoutes.follow(activity)));
    }
}
