/*
 * Robolectric tests for the rules behind the info lists, run against the server replacement that
 * AppTestSupport.server starts before each test. The loaders and InfoListManager report to a
 * main-looper handler, which copies every Message it receives into the answers queue. next waits
 * until that queue holds something, removes the oldest entry and checks its what code. list takes
 * the rows from the message's obj or, when obj is null, from the "infolist" serializable in its
 * data bundle. The tests cover an error answer for an unknown column, paging with a top id and
 * order id cursor, read state kept by info id, and caching of the first message page.
 */
package com.eldero.android.product.base.infoList.model;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infolist.sync.InfoListManager;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

/** The rules under the lists: the server's error shape, the paging cursor and the read state. */
@RunWith(RobolectricTestRunner.class)
public class InfoListRulesTest {

    /**
     * Answers are kept in arrival order and next always takes from the front, so a test must read
     * them in the order they were posted.
     */
    private final List<Message> answers = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is stored because the looper recycles the original Message once handleMessage
            // returns, which would clear its fields.
            Message copy = new Message();
            copy.copyFrom(msg);
            answers.add(copy);
        }
    };

    @Before
    public void server() {
        AppTestSupport.server();
    }

    private Message next(int what) {
        // Blocks until at least one answer is queued; the label appears in the failure if none
        // arrives.
        waitFor("answer " + what, () -> !answers.isEmpty());
        Message m = answers.remove(0);
        // An answer with a different what code fails the test instead of being skipped.
        assertEquals(what, m.what);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<InfoListEntity> list(Message m) {
        // obj wins when it is set; otherwise the rows are read from the bundle key "infolist", so
        // both ways of posting a list are handled.
        return (List<InfoListEntity>) (m.obj != null ? m.obj : m.getData().getSerializable("infolist"));
    }

    @Test
    public void modecodeAnswerIsAnError() {
        // an unknown column: the list stops loading and shows its no-data view
        Activity a = ListScreens.open(ListScreens.column("9999", "无", "1", 0)).get();
        // The unknown column must end on the visible no-data layout rather than keep loading.
        waitFor("no data", () -> a.findViewById(R.id.list_nodata_layout).getVisibility() == View.VISIBLE);

        // the message list's parser shows the server's message
        new InfoListManager(a, handler).requestList(UrlBuilder.getInstance()
                .buildInfoListUrl("9999", "", "", "", "", 1, 10), InfoListManager.SERVER_REQUEST_CODE);
        // The parser's error answer arrives with what equal to AppConfig.limit.
        next(AppConfig.limit);
        assertEquals("栏目不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextPageStartsAfterTheLastRowAndLeavesTheCacheAlone() {
        InfoListLoader loader = new InfoListLoader(RuntimeEnvironment.getApplication(), handler);
        loader.requestList("14", "", "", "", 1, false);
        List<InfoListEntity> first = list(next(InfoListLoader.MODE_REFRESH));
        InfoListEntity last = first.get(first.size() - 1);
        // The second page passes the last row's top id and order id as the cursor. For example, a
        // last row with top id 1 and order id 5 asks for rows after (1, 5).
        loader.requestList("14", last.getTopId() + "", last.getOrderId() + "", "", 2, false);
        List<InfoListEntity> second = list(next(InfoListLoader.MODE_REFRESH));
        assertFalse(second.isEmpty());
        for (InfoListEntity e : second) {
            // Each second-page row must sort after the cursor. With the cursor (1, 5): a row (0,
            // 9) passes on the lower top id, (1, 6) passes on the higher order id, and (1, 5)
            // fails.
            assertTrue(e.getTopId() < last.getTopId() || e.getTopId() == last.getTopId() && e.getOrderId() > last.getOrderId());
        }
        // Cached rows arrive with what 123. The same size and the same last info id as the first
        // page show that fetching page 2 neither appended to nor replaced the cache.
        loader.loadCachedList("14");
        List<InfoListEntity> cached = list(next(123));
        assertEquals(first.size(), cached.size());
        assertEquals(first.get(first.size() - 1).getInfoId(), cached.get(cached.size() - 1).getInfoId());
    }

    @Test
    public void readStateIsKeptByInfoIdForCacheServerAndMessages() {
        InfoListLoader loader = new InfoListLoader(RuntimeEnvironment.getApplication(), handler);
        loader.requestList("14", "", "", "", 1, false);
        // Uses the second row, so the first page must hold at least two rows.
        String id = list(next(InfoListLoader.MODE_REFRESH)).get(1).getInfoId();

        // markRead goes through a separate loader built without a handler, so it posts no answer
        // that next would have to consume.
        new InfoListLoader(RuntimeEnvironment.getApplication()).markRead(id);
        loader.loadCachedList("14");
        for (InfoListEntity e : list(next(123))) {
            // The info id serves as the failure message. Only the marked row may be read, and
            // every other row must be unread.
            assertEquals(e.getInfoId(), id.equals(e.getInfoId()), e.isRead());
        }
        loader.requestList("14", "", "", "", 1, false);
        // A fresh server refresh still reports the marked row as read, so read state is not lost
        // when the list is refreshed.
        assertTrue(list(next(InfoListLoader.MODE_REFRESH)).get(1).isRead());

        InfoListManager messages = new InfoListManager(Robolectric.buildActivity(Activity.class).get(), handler);
        messages.loadFromServer("", 1);
        for (InfoListEntity e : list(next(InfoListManager.SERVER_REQUEST_CODE))) {
            // The message list's server answer applies the same read state by info id.
            assertEquals(id.equals(e.getInfoId()), e.isRead());
        }
    }

    @Test
    public void firstMessagePageFromSeveralResourcesIsCachedWhole() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // Opens the database with the name, version 4 and transactions that the parser is given.
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("jiangxigs.db").setDbVersion(4).setAllowTransaction(true));
        // Two resources share the flag "f1". The second has an empty title list, so the whole page
        // holds one title.
        new com.eldero.android.product.base.infolist.sync.InfoListParser(a, db).parseResponse("{\"resource\":["
                + "{\"flag\":\"f1\",\"resourcetitle\":[{\"titleid\":\"901\",\"sendtime\":\"2026-12-01 10:00\"}]},"
                + "{\"flag\":\"f1\",\"resourcetitle\":[]}]}", handler, 1);
        // The server answer carries the single title.
        assertEquals(1, list(next(InfoListManager.SERVER_REQUEST_CODE)).size());
        new InfoListManager(a, handler).loadFromDb();
        // The first page is read back from the database with what 123, holding the title id 901.
        assertEquals("901", list(next(123)).get(0).getInfoId());
    }
}
