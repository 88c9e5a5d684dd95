/*
 * Drives the storage plugin through the test page bridge: one key is written, read back and
 * removed, and each read's callback id is turned into an answer so its ok flag and text can be
 * checked.
 */
package com.eldero.android.product.base.jssdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldero.android.product.base.jssdk.JsPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 网页经 Cordova 桥存取本地数据：setItem 后 getItem 取回，removeItem 后为空。 */
@RunWith(RobolectricTestRunner.class)
public class StoragePluginTest {

    @Test
    public void itemIsStoredReadBackAndRemoved() {
        JsPage page = JsPage.open("1");

        page.exec("Storage", "setItem", "token", "abc123");
        JsPage.Answer stored = page.answer(page.exec("Storage", "getItem", "token"));
        page.exec("Storage", "removeItem", "token");
        // The second read reuses the same key after removeItem, so any value still held would show
        // up here.
        JsPage.Answer removed = page.answer(page.exec("Storage", "getItem", "token"));

        assertTrue(stored.ok);
        assertEquals("abc123", stored.text);
        // A read of a removed key is expected to answer an empty text, not the earlier value.
        assertEquals("", removed.text);
    }
}
