/*
 * Opens an xUtils database and checks what FlagDao.saveFlag returns for each key pair. It returns
 * true only when that same flag is already stored for the pair, and false for a first save or a
 * changed flag, which is still stored. getFlag returns an empty string for a pair with nothing
 * saved.
 */
package com.eldero.android.product.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.DbManager;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlagDaoTest {

    @Test
    public void savedFlagIsUnchangedOnlyWhenTheSameFlagComesAgain() {
        // x.Ext.init runs before x.getDb so that the library has an application context for the
        // database.
        x.Ext.init(RuntimeEnvironment.getApplication());
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("jiangxigs.db").setDbVersion(4)
                .setAllowTransaction(true));
        FlagDao dao = new FlagDao(RuntimeEnvironment.getApplication(), db);

        assertEquals("", dao.getFlag("12", "1"));
        // The first save of pair 12/1 returns false, and saving the same flag again returns true.
        assertFalse(dao.saveFlag("12", "1", "a1"));
        assertFalse(dao.saveFlag("13", "1", "b1"));
        assertTrue(dao.saveFlag("12", "1", "a1"));
        // A different flag returns false but replaces the stored one, so getFlag now gives "a2",
        // while pair 13/1 keeps "b1".
        assertFalse(dao.saveFlag("12", "1", "a2"));
        assertEquals("a2", dao.getFlag("12", "1"));
        assertEquals("b1", dao.getFlag("13", "1"));
        assertEquals("", dao.getFlag("12", "2"));
    }
}
