/*
 * Opens the "卡片" item from the level grid of channel "政务", waits for the card list and for the
 * first card's inner info list, taps an info, and loads more until a third card appears. A second
 * test swaps the active network for a disconnected one and back, sending a connectivity broadcast
 * each time, and checks that the offline prompt shows and hides. ColumnRoutes.prepare runs before
 * each test so the server and the network service binding are ready before the lists open.
 */
package com.eldero.android.product.base.card.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.infoList.fragment.ListScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** "卡片": one card per column with its infos, more cards on "load more", offline prompt. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Before
    public void setUp() {
        ColumnRoutes.prepare();
    }

    /**
     * Counts only card rows: with one header and one footer, a count of 4 means 2 cards.
     */
    private static int cards(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String cardTitle(ListView list, int card) {
        // getChildAt works on on-screen positions, so the adapter position is shifted by the first
        // visible position. A card scrolled off screen has no child here.
        View row = list.getChildAt(list.getHeaderViewsCount() + card - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.card_title)).getText().toString();
    }

    @Test
    public void cardsShowTheirInfosAndLoadMoreAddsCards() {
        WrapFragmentActivity activity = ColumnRoutes.openFromLevelGrid("卡片");
        assertTrue(ColumnRoutes.shown(activity) instanceof SearchFragment);
        final ListView list = activity.findViewById(R.id.card_list);
        // The first page of the answer gives two cards, and the second card's inner list must hold
        // two infos.
        waitFor("first cards", () -> cards(list) == 2);
        final View firstCard = list.getChildAt(list.getHeaderViewsCount());
        final ListView infos = firstCard.findViewById(R.id.apply_mylist_view);
        waitFor("card infos", () -> infos.getAdapter() != null && infos.getAdapter().getCount() == 2);
        // settle lets posted layout run, so the card's title view is filled before it is read.
        ColumnRoutes.settle();
        assertEquals("税收宣传", cardTitle(list, 0));

        infos.performItemClick(infos.getChildAt(0), 0, 0);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        ListScreens.loadMore(list);
        waitFor("next card", () -> cards(list) == 3);
        ColumnRoutes.settle();
        // Scrolls the third card into view so that cardTitle finds its child.
        list.setSelection(list.getHeaderViewsCount() + 2);
        ColumnRoutes.settle();
        assertEquals("政策解读", cardTitle(list, 2));
    }

    @Test
    public void losingTheNetworkShowsTheOfflinePrompt() {
        WrapFragmentActivity activity = ColumnRoutes.openFromLevelGrid("卡片");
        final View prompt = activity.findViewById(R.id.list_topmessage);
        ColumnRoutes.settle();
        assertEquals(View.GONE, prompt.getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real active network is kept so it can be restored after the offline check.
        NetworkInfo active = cm.getActiveNetworkInfo();
        // The active network is replaced before the broadcast, and settle then runs the posted
        // work before the prompt is checked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ColumnRoutes.settle();
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // Restoring the kept network and broadcasting again must hide the prompt once more.
        shadowOf(cm).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ColumnRoutes.settle();
        assertEquals(View.GONE, prompt.getVisibility());
    }
}
