/*
 * Tests FavoriteManager on its own, with a plain Application and xUtils set up. Stored favourites
 * are read back through loadFavorites, which answers on a Handler. load clears the received
 * messages, asks for the list, and waits for the answer with code 123 whose obj is the list. The
 * checks cover an empty start, two additions listed newest first, isFavorite, and removal.
 */
package com.eldero.android.product.base.favorite.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteManagerTest {

    /**
     * Copies of the handled messages, since the looper recycles each Message once its handler
     * returns.
     */
    private final List<Message> received = new ArrayList<Message>();

    @Test
    public void favoritesAreStoredListedNewestFirstAndRemoved() throws Exception {
        // xUtils is initialised with the application before the manager is built.
        x.Ext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback returns the result of add, which is true, so every message counts as
        // handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)));
        FavoriteManager manager = new FavoriteManager(activity, handler);

        assertEquals(0, load(manager).size());
        assertFalse(manager.isFavorite("101"));

        manager.addFavorite(item("101", "第一条"));
        Thread.sleep(2); // collected a moment later (the time is the system clock's, in ms)
        manager.addFavorite(item("102", "第二条"));
        assertTrue(manager.isFavorite("101"));

        List<?> favorites = load(manager);
        assertEquals(2, favorites.size());
        // "第二条" was added later, so it is listed first.
        assertEquals("第二条", ((InfoListEntity) favorites.get(0)).getInfotitle());
        // item sets only the id and title, so the "f" read back as mack comes from the store.
        assertEquals("f", ((InfoListEntity) favorites.get(1)).getMack());

        manager.removeFavorite("101");
        assertFalse(manager.isFavorite("101"));
        assertEquals(1, load(manager).size());
    }

    private static InfoListEntity item(String infoId, String title) {
        InfoListEntity entity = new InfoListEntity();
        entity.setInfoId(infoId);
        entity.setInfotitle(title);
        return entity;
    }

    /**
     * Each call starts from an empty received list, so the first message after loadFavorites is
     * the answer to this request.
     */
    private List<?> load(FavoriteManager manager) throws InterruptedException {
        received.clear();
        manager.loadFavorites();
        AppTestSupport.waitFor("favorites", () -> !received.isEmpty());
        assertEquals(123, received.get(0).what);
        return (List<?>) received.get(0).obj;
    }
}
