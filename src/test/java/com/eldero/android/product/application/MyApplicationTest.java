/*
 * Checks what the application object does when the process starts. The push setting is absent
 * until the main looper runs, and afterwards both the push flag and issuccess read true. The three
 * storage folders must also exist under the app's external data path.
 */
package com.eldero.android.product.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.eldero.android.platform.util.PreferenceUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process start: MyApplication (the manifest's application) registers push and makes its folders. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startRegistersPushAndMakesTheStorageFolders() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        SharedPreferences config = app.getSharedPreferences("config_info", Context.MODE_PRIVATE);
        // Must come before the idle below. The test asserts that the key appears only after queued
        // main-looper work runs, so checking afterwards would not show that the push answer
        // arrives asynchronously.
        assertFalse(config.contains("issetting_pushopen"));
        shadowOf(Looper.getMainLooper()).idle(); // the push service answers
        assertTrue(config.getBoolean("issetting_pushopen", false));
        assertEquals(true, PreferenceUtils.get(app, "issuccess", false));

        // The expected root is the external storage directory plus Android/data/<package>. Only
        // downloadDir's exact path is compared; the other two folders are checked only for
        // existence.
        String data = Environment.getExternalStorageDirectory() + "/Android/data/" + app.getPackageName();
        assertEquals(data + "/offline/download/", MyApplication.downloadDir);
        for (String dir : new String[] {MyApplication.downloadDir, MyApplication.zipDir, MyApplication.readerLoadDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
    }
}
