/*
 * Robolectric tests for the tab screen of channel "1" ("首页"). The first AppConfig.iconSize columns
 * become tabs of a ViewPager, and an edit panel opened from rl_choose_column lists the shown
 * columns in a DynamicGridView and the rest in a "more" list. The tests drive tab clicks, adding,
 * dragging and deleting columns in that panel, and reopening the channel. They check the result
 * both in the UI and in the rows stored through ColumnRepository. The last test calls
 * ColumnRepository.syncColumns directly and reads the result codes from a Handler.
 */
package com.eldero.android.product.base.column.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel "首页" (channeltype 1) opened from the home screen's channel list: column tabs and the edit panel. */
@RunWith(RobolectricTestRunner.class)
public class ColumnScrollFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test so every test starts from the state ColumnRoutes.prepare sets up.
        ColumnRoutes.prepare();
    }

    private WrapFragmentActivity openChannel() {
        return ColumnRoutes.openChannel("1", "首页", 1);
    }

    /**
     * Reads each tab's text with String.valueOf, so a tab without text yields "null" and not a
     * null element.
     */
    private static List<String> tabTexts(TabLayout tabs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return texts;
    }

    @Test
    public void firstIconSizeColumnsBecomeTabsAndTappingATabShowsItsPage() {
        WrapFragmentActivity activity = openChannel();
        final TabLayout tabs = activity.findViewById(R.id.ac_tab_layout);
        // The tabs fill in asynchronously after the screen opens, so the count is polled until it
        // is above zero.
        waitFor("column tabs", () -> tabs.getTabCount() > 0);
        // 9 columns on the server, the first AppConfig.iconSize (8) are shown
        assertEquals(AppConfig.iconSize, tabs.getTabCount());
        assertEquals("要闻", tabs.getTabAt(0).getText());
        assertFalse(tabTexts(tabs).contains("其他"));

        // The first child of a TabLayout is its strip of tab views, so strip child 2 is the third
        // tab.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        strip.getChildAt(2).performClick();
        ColumnRoutes.settle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        Fragment scroll = ColumnRoutes.shown(activity);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which lets
        // the test fetch the page at position 2 from the scroll fragment's child manager.
        Fragment page = scroll.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2");
        assertNotNull(page);
        // The third tab's page carries its column as the "resourceid" argument, here "18".
        assertEquals("18", page.getArguments().getString("resourceid"));

        // in the column panel, tapping a column closes the panel and switches to its page
        activity.findViewById(R.id.rl_choose_column).performClick();
        // The panel's grid is created only after the click, so findViewById is polled until it
        // stops returning null.
        waitFor("edit panel", () -> activity.findViewById(R.id.gridview_ydy) != null);
        final DynamicGridView grid = activity.findViewById(R.id.gridview_ydy);
        waitFor("panel columns", () -> grid.getChildCount() == 8);
        // The tabs are hidden while the panel is open; the check after the grid tap shows that
        // choosing a column shows them again.
        assertEquals(View.GONE, tabs.getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ColumnRoutes.settle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Grid cell 1 is the second column, so the pager moves to item 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void columnsAddedDraggedAndDeletedInTheEditPanelStaySoAfterReopening() throws Exception {
        WrapFragmentActivity activity = openChannel();
        final TabLayout tabs = activity.findViewById(R.id.ac_tab_layout);
        // Waits for exactly 8 tabs, AppConfig.iconSize, before touching the panel.
        waitFor("column tabs", () -> tabs.getTabCount() == 8);
        // the third column's page is seen once, so the pager keeps it
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        ColumnRoutes.settle();

        activity.findViewById(R.id.rl_choose_column).performClick();
        waitFor("edit panel", () -> activity.findViewById(R.id.gridview_ydy) != null);
        final DynamicGridView grid = activity.findViewById(R.id.gridview_ydy);
        final ListView more = activity.findViewById(R.id.listview_more);
        // Of the 9 stored columns, the 8 shown fill the grid and the one held back is the single
        // row of the "more" list.
        waitFor("panel columns", () -> grid.getCount() == 8 && more.getCount() == 1);
        ColumnRoutes.settle();

        // add "其他" from the "more" list: it joins the grid and the tabs
        more.performItemClick(more.getChildAt(0), 0, 0);
        ColumnRoutes.settle();
        assertEquals(9, grid.getCount());
        assertEquals("其他", tabs.getTabAt(8).getText());

        // edit mode: delete marks on movable columns only, then drag "其他" to the third cell
        activity.findViewById(R.id.toggle_edit).performClick();
        ColumnRoutes.settle();
        // Cell 0 gets no delete mark, while cell 2 does, so the first column cannot be removed.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_delete).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.img_delete).getVisibility());
        View from = grid.getChildAt(8);
        View to = grid.getChildAt(2);
        // All three touch events share one down time t, with event times 50 and 100 ms later. Each
        // point lies 5 px inside the top-left corner of its cell, so it lands on that cell.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
        // Pending work is run between the move and the up as well, so the grid handles the move
        // before the drop.
        ColumnRoutes.settle();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        ColumnRoutes.settle();
        // delete "图片" (now fourth), then leaving edit mode saves the order and rebuilds the tabs
        grid.getChildAt(3).findViewById(R.id.img_delete).performClick();
        ColumnRoutes.settle();
        assertEquals(8, grid.getCount());
        activity.findViewById(R.id.toggle_edit).performClick();
        ColumnRoutes.settle();
        // Leaving edit mode rebuilds the tabs from the grid: 8 tabs, "其他" third, and "图片" gone.
        assertEquals(8, tabs.getTabCount());
        assertEquals("其他", tabs.getTabAt(2).getText());
        assertFalse(tabTexts(tabs).contains("图片"));
        activity.findViewById(R.id.rl_choose_column).performClick();
        ColumnRoutes.settle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // the third tab now shows "其他"'s page (type 0: no arguments), not the page that sat there before
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        ColumnRoutes.settle();
        ViewPager pager = activity.findViewById(R.id.pager);
        Fragment page = ColumnRoutes.shown(activity).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":2");
        assertNull(page.getArguments());

        // the stored order survives the next channel sync (flag unchanged: rows not rewritten)
        final ColumnRepository repository = new ColumnRepository(activity);
        waitFor("order saved", () -> {
            List<ColumnEntity> rows = repository.findColumns("1", "0");
            return rows.size() == 9 && "其他".equals(rows.get(2).getResourceName()) && "0".equals(rows.get(8).getIsShow());
        });
        // Opens a new instance of the channel screen, so the tabs are rebuilt from the stored
        // order.
        activity.finish();
        WrapFragmentActivity again = openChannel();
        final TabLayout tabs2 = again.findViewById(R.id.ac_tab_layout);
        waitFor("reopened tabs", () -> tabs2.getTabCount() == 8);
        AppTestSupport.waitForQuiet(); // the channel sync answers meanwhile
        // Checked again after the sync has answered, so a sync that rewrote the rows would show up
        // here.
        assertEquals(8, tabs2.getTabCount());
        assertEquals("其他", tabs2.getTabAt(2).getText());
        assertFalse(tabTexts(tabs2).contains("图片"));
    }

    @Test
    public void syncWithUnchangedFlagReportsNothingChangedAndKeepsRows() {
        WrapFragmentActivity activity = openChannel();
        final TabLayout tabs = activity.findViewById(R.id.ac_tab_layout);
        waitFor("column tabs", () -> tabs.getTabCount() == 8);
        final List<Integer> codes = new ArrayList<>();
        // Collects every message code on the main looper, so the test can wait for the
        // repository's answer.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };
        // The repository built with this handler reports its sync result to it, unlike the
        // one-argument repository used above.
        ColumnRepository repository = new ColumnRepository(activity, handler);
        List<ColumnEntity> before = repository.findColumns("1", "0");
        repository.syncColumns("1");
        waitFor("sync answer", () -> !codes.isEmpty());
        // The first code reported is AppConfig.limit, which this test takes as the "nothing
        // changed" answer.
        assertEquals(AppConfig.limit, (int) codes.get(0));
        List<ColumnEntity> after = repository.findColumns("1", "0");
        assertEquals(before.size(), after.size());
        // Same size and same first row id before and after show that the rows were kept, not
        // deleted and inserted again.
        assertEquals(before.get(0).getId(), after.get(0).getId());
        assertTrue(after.size() == 9);
    }
}
