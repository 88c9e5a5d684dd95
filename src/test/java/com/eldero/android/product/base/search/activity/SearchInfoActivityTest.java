/*
 * Checks keyword search on SearchInfoActivity against the test server: hot words, results and
 * paging, the empty-keyword toast and the saved search history. Each test builds the activity with
 * the extras the home search button uses. History is checked by building a second instance, so it
 * must outlast the first one.
 */
package com.eldero.android.product.base.search.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.search.model.HotSearchEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Keyword search as the home screen's search button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchInfoActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** The intent HomeFragment's search button builds. */
    private SearchInfoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInfoActivity.class);
        // type 8 and a bundle holding backType 2 are the values the home screen sends; no test
        // varies them.
        intent.putExtra("type", 8);
        Bundle bundle = new Bundle();
        bundle.putInt("backType", 2);
        intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(SearchInfoActivity.class, intent).setup().get();
    }

    private void search(SearchInfoActivity a, String keyword) {
        ((EditText) a.findViewById(R.id.write_txt)).setText(keyword);
        a.findViewById(R.id.tv_search).performClick();
    }

    private static int rows(ListView list) {
        // The list's adapter count includes header and footer views, so they are subtracted to
        // count result rows only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void typeKeywordSearchSeeResultsOpenOneAndFindItInHistory() {
        SearchInfoActivity a = open();
        AbsListView hot = a.findViewById(R.id.history_gridview);
        waitFor("hot words", () -> hot.getAdapter().getCount() > 0);
        search(a, "纳税");
        SingleLayoutListView list = a.findViewById(R.id.list);
        waitFor("results", () -> rows(list) > 0);
        assertEquals(View.GONE, a.findViewById(R.id.history_lin).getVisibility());
        // Position 1 is taken as the first result; the keyword may appear in the title or in its
        // subtext.
        InfoListEntity first = (InfoListEntity) list.getItemAtPosition(1);
        assertTrue(first.getInfotitle(), (first.getInfotitle() + first.getTitleSubtext()).contains("纳税"));

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertNotNull("a result opens its detail", detail);

        // A new instance must list the keyword just searched as the single history entry, with the
        // clear button shown.
        SearchInfoActivity again = open();
        ListView history = again.findViewById(R.id.history_list);
        waitFor("saved history", () -> history.getAdapter().getCount() == 1);
        assertEquals("纳税", ((HotSearchEntity) history.getAdapter().getItem(0)).getName());
        assertEquals(View.VISIBLE, again.findViewById(R.id.clearhistory).getVisibility());
    }

    @Test
    public void emptyKeywordOnlyToastsAndBackCloses() {
        SearchInfoActivity a = open();
        // A keyword of only spaces counts as empty: it gives the toast, leaves the history panel
        // up and shows no progress.
        search(a, "   ");
        assertEquals(a.getString(R.string.search_toast_one), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_lin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.proRelLayout).getVisibility());
        a.findViewById(R.id.top_left_real_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void historyKeepsNewestFiveAndClears() throws Exception {
        SearchInfoActivity a = open();
        // Seven searches with 一 repeated: history keeps one entry per keyword, newest first, at
        // most five, so 二 drops out and the order is 六五一四三, with 一 placed by its second search.
        for (String k : new String[] {"一", "二", "三", "四", "一", "五", "六"}) {
            search(a, k);
            Thread.sleep(3);
        }
        SearchInfoActivity again = open();
        ListView history = again.findViewById(R.id.history_list);
        waitFor("history", () -> history.getAdapter().getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            names.append(((HotSearchEntity) history.getAdapter().getItem(i)).getName());
        }
        assertEquals("六五一四三", names.toString());

        again.findViewById(R.id.clearhistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, again.findViewById(R.id.clearhistory).getVisibility());
        // One more new instance, built after the app has gone quiet, must also show no history, so
        // the clear has to reach storage and not only the shown list.
        ListView afterClear = open().findViewById(R.id.history_list);
        AppTestSupport.waitForQuiet();
        assertEquals(0, afterClear.getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        SearchInfoActivity a = open();
        search(a, "税");
        SingleLayoutListView list = a.findViewById(R.id.list);
        waitFor("first page", () -> rows(list) == 10);
        // Selecting near the end and then reporting an idle scroll state by hand replaces a real
        // scroll gesture; the list then loads page two, and each page holds 10 rows.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", () -> rows(list) == 20);
    }
}
