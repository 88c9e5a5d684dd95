/*
 * Tests the plain list on three entries: column 14 with search, the topic column 15 leading into a
 * topic list, and the law-query list opened with from "laws". The first test runs as one ordered
 * sequence that reuses state left by earlier steps: first page, tapping a row, the read result,
 * publishing plus pull-to-refresh, paging, then reopening with the server unreachable. titles
 * turns rows into their titles in adapter order, used for lookups by title.
 */
package com.eldero.android.product.base.infoList.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The plain list (InfoListFragment2): a column's list, a topic list and the law-query list. */
@RunWith(RobolectricTestRunner.class)
public class InfoListFragment2Test {

    @Test
    public void columnListShowsRowsRefreshesPagesAndMarksTheOpenedRowRead() throws Exception {
        // issearch 1 is what makes list_search visible, as checked below.
        ActivityController<WrapFragmentActivity> screen = ListScreens.open(ListScreens.column("14", "要闻", "1", 1));
        WrapFragmentActivity a = screen.get();
        SingleLayoutListView list = (SingleLayoutListView) a.findViewById(R.id.list);
        waitFor("first page", () -> ListScreens.rows(list).size() == 10);
        assertEquals("要闻", ((TextView) a.findViewById(R.id.pv_top_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_search).getVisibility());

        // tap the first row: the article opens for a result; coming back shows the row read
        InfoListEntity first = ListScreens.rows(list).get(0);
        // Position 0 is taken by the list's header, so position 1 and child 1 are the first row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The detail is started for a result with type extra 5.
        assertEquals(5, started.intent.getIntExtra("type", 0));
        // Pauses the screen, delivers result 33 with "readok" and the entity marked read, then
        // resumes; the list must update its row from that result.
        ListScreens.comeBackRead(screen, started.intent);
        waitFor("row read", () -> ListScreens.rows(list).get(0).isRead());
        TextView title = (TextView) ListScreens.row(list, 0).findViewById(R.id.infolist_item_title);
        assertEquals(a.getResources().getColor(R.color.list_title_isread), title.getCurrentTextColor());
        // The same infoId stays at index 0, so the read result updated the row in place and did
        // not reorder it.
        assertEquals(first.getInfoId(), ListScreens.rows(list).get(0).getInfoId());

        // a new article on the server: pulling down shows it and the "有1条数据更新" prompt
        int onServer = ListScreens.serverCount("14");
        // onServer was read before this publish, so column 14 now holds onServer + 1 rows.
        AppTestSupport.server().publish("14", "列表测试新稿", "<p>新稿</p>");
        ListScreens.pull(list);
        // Waits for both the spinner to hide and the new title to appear, so the prompt is not
        // read in the middle of a refresh.
        waitFor("new row", () -> !ListScreens.refreshing(list) && titles(ListScreens.rows(list)).contains("列表测试新稿"));
        assertEquals("有1条数据更新", ListScreens.prompt(a));

        // the next page continues after the last row, without repeating one
        ListScreens.loadMore(list);
        waitFor("second page", () -> ListScreens.rows(list).size() > 10);
        List<InfoListEntity> all = ListScreens.rows(list);
        HashSet<String> ids = new HashSet<String>();
        for (InfoListEntity e : all) {
            ids.add(e.getInfoId());
        }
        // A set of infoIds as large as the list shows that no row repeats across the page
        // boundary.
        assertEquals(all.size(), ids.size());
        // Every server row is now loaded: for example, 14 rows before plus the one published gives
        // 15.
        assertEquals(onServer + 1, all.size());

        // with the server unreachable the list still opens with the cached first page
        ListScreens.withoutServer(() -> {
            // Runs inside withoutServer, which points the proxy at a closed port and restores the
            // server as proxy in a finally block.
            WrapFragmentActivity again = ListScreens.open(ListScreens.column("14", "要闻", "1", 1)).get();
            ListView cached = (ListView) again.findViewById(R.id.list);
            waitFor("cached rows", () -> ListScreens.rows(cached).size() == 10);
            // The read flag comes back from the cache. Either of the first two rows is accepted,
            // since the refresh added a row that can lead the cached page.
            assertTrue(ListScreens.rows(cached).get(0).isRead() || ListScreens.rows(cached).get(1).isRead());
        });
    }

    @Test
    public void topicRowOpensItsListAndTheLawQueryListHasSearch() throws Exception {
        ActivityController<WrapFragmentActivity> screen = ListScreens.open(ListScreens.column("15", "专题", "1", 0));
        ListView list = (ListView) screen.get().findViewById(R.id.list);
        // Topic column 15 holds four rows.
        waitFor("topic rows", () -> ListScreens.rows(list).size() == 4);
        int topic = titles(ListScreens.rows(list)).indexOf("专题：政务服务开放日");
        Thread.sleep(550); // taps closer than 0.5 s to the last one (e.g. another test's) are ignored (ClickUtils)
        // Adding 1 skips the header at position 0. A null view is passed, so only the position
        // reaches the click handler.
        list.performItemClick(null, topic + 1, topic + 1);
        Intent intent = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // A topic row starts its list for a result with type extra 4.
        assertEquals(4, intent.getIntExtra("type", 0));

        // The captured intent is opened as its own screen to check the topic list it leads to.
        WrapFragmentActivity topicList = ListScreens.open(intent).get();
        ListView rows = (ListView) topicList.findViewById(R.id.list);
        waitFor("topic list", () -> ListScreens.rows(rows).size() == 2);
        assertEquals("政务服务开放日", ((TextView) topicList.findViewById(R.id.pv_top_title)).getText().toString());

        // Only from "laws" is set, with no column entity, and this opens the law-query list with
        // its title and search.
        WrapFragmentActivity laws = ListScreens.open(new Intent(topicList, WrapFragmentActivity.class).putExtra("from", "laws")).get();
        ListView lawRows = (ListView) laws.findViewById(R.id.list);
        waitFor("law list", () -> ListScreens.rows(lawRows).size() == 2);
        assertEquals("法规查询", ((TextView) laws.findViewById(R.id.pv_top_title)).getText().toString());
        assertEquals(View.VISIBLE, laws.findViewById(R.id.list_search).getVisibility());
    }

    /**
     * Keeps adapter order, so indexOf on the result is an adapter row index.
     */
    static List<String> titles(List<InfoListEntity> rows) {
        List<String> out = new java.util.ArrayList<String>();
        for (InfoListEntity e : rows) {
            out.add(e.getInfotitle());
        }
        return out;
    }
}
