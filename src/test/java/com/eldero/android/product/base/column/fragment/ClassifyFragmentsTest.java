/*
 * Robolectric tests for three screens: the level grid of channel "政务", its "服务大厅" list, and the
 * notice channel "公告". Each test opens a screen through ColumnRoutes, waits with
 * AppTestSupport.waitFor until the loaded data shows, then clicks rows or cells and checks the
 * intent that is started. The notice test also publishes new notices to the test server, pulls to
 * refresh, and loads a second page. ColumnRoutes.prepare runs before every test.
 */
package com.eldero.android.product.base.column.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.application.control.activity.GuoshuiChaxunActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.card.fragment.SearchFragment;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.infoList.fragment.ListScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel "政务" (level grid), its "服务大厅" list, and the notice channel "公告" (grid + info list). */
@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the state that ColumnRoutes.prepare
        // sets up.
        ColumnRoutes.prepare();
    }

    /**
     * getChildAt counts only the cells on screen, so the adapter position is shifted by the first
     * visible position. For example, position 3 with first visible 0 clicks child 3.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    /**
     * Reads the label of the cell by child index, without the scroll shift used by tap, so it
     * assumes the grid is at its top.
     */
    private static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * Opens the level grid and fails at once if a fragment other than ClassifyLevelFragment is
     * shown.
     */
    private WrapFragmentActivity levelGrid() {
        WrapFragmentActivity activity = ColumnRoutes.openLevelGrid();
        assertTrue(ColumnRoutes.shown(activity) instanceof ClassifyLevelFragment);
        return activity;
    }

    @Test
    public void levelGridItemOpensItsColumnScreen() {
        WrapFragmentActivity activity = levelGrid();
        GridView grid = activity.findViewById(R.id.classify_level_grid);
        assertEquals("服务大厅", name(grid, 0));
        assertEquals("卡片", name(grid, 3));
        tap(grid, 3);
        // peek leaves the intent queued, unlike getNextStartedActivity, so the follow call below
        // can still reach it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertEquals("classify", started.getStringExtra("from"));
        assertEquals("46", ((ColumnEntity) started.getSerializableExtra("classifyEntity")).getResourceId());
        // The column with resourceId 46 opens a WrapFragmentActivity whose shown fragment is a
        // SearchFragment.
        WrapFragmentActivity cards = (WrapFragmentActivity) ColumnRoutes.follow(activity);
        assertTrue(ColumnRoutes.shown(cards) instanceof SearchFragment);
    }

    @Test
    public void multiListShowsSubColumnsAndOpensTheTaxQuery() {
        WrapFragmentActivity activity = levelGrid();
        tap((GridView) activity.findViewById(R.id.classify_level_grid), 0);
        WrapFragmentActivity hall = (WrapFragmentActivity) ColumnRoutes.follow(activity);
        assertTrue(ColumnRoutes.shown(hall) instanceof ClassifyMultiFragment);
        final ListView list = hall.findViewById(R.id.classify_mult_list);
        // The sub-columns load asynchronously, so the adapter may still be null or partly filled;
        // the wait passes only at exactly 3 entries.
        waitFor("sub-columns", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ColumnRoutes.settle();
        assertEquals("办事动态", ((ColumnEntity) list.getAdapter().getItem(0)).getResourceName());
        // Row 1 is the second sub-column. It starts GuoshuiChaxunActivity rather than a column
        // screen, and carries column 116 as "classifyEntity".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(hall).getNextStartedActivity();
        assertEquals(GuoshuiChaxunActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("116", ((ColumnEntity) started.getSerializableExtra("classifyEntity")).getResourceId());
    }

    @Test
    public void noticeChannelShowsGridAndListThatRefreshesAndLoadsMore() {
        // Opens channel "3" with the last argument 2, which here leads to a ClassifyInfoFragment.
        WrapFragmentActivity activity = ColumnRoutes.openChannel("3", "公告", 2);
        assertTrue(ColumnRoutes.shown(activity) instanceof ClassifyInfoFragment);
        final GridView grid = activity.findViewById(R.id.classify_level_grid);
        // The list adapter holds two entries besides the notices, so every count check below
        // subtracts 2.
        final ListView list = activity.findViewById(R.id.apply_mylist_view);
        // the last column (通知公告) feeds the list, the others fill the grid
        waitFor("grid and list", () -> grid.getCount() == 2 && list.getAdapter().getCount() - 2 == 3);
        // the columns come twice (database, then server), each time with a first-page request: a late answer
        // would replace the refreshed page
        AppTestSupport.waitForQuiet();
        assertEquals("办事指南", name(grid, 0));

        // Publishes 8 notices to column 31. With the 3 already shown that makes 11, and the
        // refreshed first page is expected to hold 10 of them.
        for (int i = 1; i <= 8; i++) {
            AppTestSupport.server().publish("31", "新通知" + i, "<p>通知内容" + i + "</p>");
        }
        ListScreens.pull(list);
        // 10 notices is the first page, although 11 exist; the eleventh arrives only through
        // loadMore below.
        waitFor("refreshed page", () -> list.getAdapter().getCount() - 2 == 10);
        // Lets pending work finish before the next gesture, so loadMore does not overlap the
        // refresh.
        ColumnRoutes.settle();
        ListScreens.loadMore(list);
        waitFor("next page", () -> list.getAdapter().getCount() - 2 == 11);

        ColumnRoutes.settle();
        // Scrolls back to the top, so child 1 is the row at adapter position 1 when it is clicked.
        list.setSelection(0);
        ColumnRoutes.settle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity opened = activity;
        assertNotNull(shadowOf(opened).getNextStartedActivity());
    }

    @Test
    public void noticeChannelLeftBeforeItsColumnsLoadIsQuiet() {
        // the columns come from the database half a second after the screen opens
        ColumnRoutes.channelScreen("3", "公告", 2).setup().pause().stop().destroy();
        // Waits until nothing is pending, so the half-second database load runs against a
        // destroyed screen inside this test, where any failure it causes would show.
        AppTestSupport.waitForQuiet();
    }
}
