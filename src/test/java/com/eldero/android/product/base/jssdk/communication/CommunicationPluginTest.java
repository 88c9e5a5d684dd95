/*
 * One test sends dial, SMS and mail calls to the Communication plug-in through JsPage. It checks
 * the intents that are started: ACTION_DIAL with a trimmed tel: URI, smsto: for the message and
 * ACTION_SENDTO with mailto: for the mail.
 */
package com.eldero.android.product.base.jssdk.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldero.android.product.base.jssdk.JsPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 网页经 Cordova 桥打电话、发短信、发邮件：交给系统的拨号、短信、邮件界面。 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationPluginTest {

    @Test
    public void callSmsAndMailGoToTheSystemApps() {
        JsPage page = JsPage.open("1");

        // The spaces around the number are dropped; the dial URI is expected to be "tel:12345".
        page.exec("Communication", "callPhone", " 12345 ");
        page.exec("Communication", "sendMessage", "12345");
        page.exec("Communication", "sendEmail", "help@customer.example");

        // The shadow hands back started intents most recent first, so the mail intent comes out
        // before the SMS and dial intents.
        Intent mail = shadowOf(page.activity).getNextStartedActivity();
        Intent sms = shadowOf(page.activity).getNextStartedActivity();
        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());
        assertEquals("smsto:12345", sms.getDataString());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@customer.example", mail.getDataString());
    }
}
