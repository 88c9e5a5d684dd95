/*
 * Opens the message list the way the title-bar button does and follows one session through it:
 * load and order, open an item, come back with it read, refresh, then reopen with the server off.
 * ListScreens helpers do the list plumbing. Both openings use the same intent builder, so the
 * cached run differs only in the missing server.
 */
package com.eldero.android.product.base.message.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The message list (pushed articles), opened by the title bars' message button. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    private static Intent messageButton() {
        Bundle b = new Bundle();
        b.putInt("backType", 2);
        // The extras copy those of the message button: a bundle with backType 2, showtopbar "333"
        // and type 7, which opens the screen titled 消息.
        return new Intent(RuntimeEnvironment.getApplication(), WrapFragmentActivity.class)
                .putExtra("bundle", b).putExtra("showtopbar", "333").putExtra("type", 7);
    }

    @Test
    public void messagesNewestFirstOpenAndComeBackReadAndStayCached() throws Exception {
        ActivityController<WrapFragmentActivity> screen = ListScreens.open(messageButton());
        WrapFragmentActivity a = screen.get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // Rows load asynchronously, so the wait polls until all three messages are bound.
        waitFor("messages", () -> ListScreens.rows(list).size() == 3);
        assertEquals("消息", ((TextView) a.findViewById(R.id.pv_top_title)).getText().toString());
        List<InfoListEntity> rows = ListScreens.rows(list);
        assertEquals("1401", rows.get(0).getInfoId());
        // Each sendtime compares greater than the next as a string, so the rows run newest first.
        assertTrue(rows.get(0).getSendtime().compareTo(rows.get(1).getSendtime()) > 0);
        assertTrue(rows.get(1).getSendtime().compareTo(rows.get(2).getSendtime()) > 0);
        // fewer than a page: nothing more to load
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.GONE, footer.findViewById(R.id.pv_foot_content).getVisibility());

        // Position 1 opens the row the test later reads as row 0, so the list has one leading view
        // before the messages.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(5, opened.getIntExtra("type", 0));
        // The detail screen is opened for result with type 5 and iscomment 0; the -1 default makes
        // a missing key fail.
        assertEquals(0, opened.getBundleExtra("bundle").getInt("iscomment", -1));
        // Hands the opened screen's read result back, which must recolour the first row's title to
        // the read colour.
        ListScreens.comeBackRead(screen, opened);
        TextView title = (TextView) ListScreens.row(list, 0).findViewById(R.id.infolist_item_title);
        assertEquals(a.getResources().getColor(R.color.list_title_isread), title.getCurrentTextColor());

        // A pull refresh reloads from the server; the read flag must survive it.
        ListScreens.pull(list);
        waitFor("refreshed", () -> !ListScreens.refreshing(list));
        assertTrue(ListScreens.rows(list).get(0).isRead());

        // opened again without the server: the stored messages show, with their read state
        ListScreens.withoutServer(() -> {
            // Built from the same intent, so the stored messages and their read state are all that
            // can fill the list.
            WrapFragmentActivity again = ListScreens.open(messageButton()).get();
            ListView cached = (ListView) again.findViewById(R.id.list);
            waitFor("cached messages", () -> ListScreens.rows(cached).size() == 3);
            assertTrue(ListScreens.rows(cached).get(0).isRead());
        });
    }
}
