/*
 * Sends the push SDK's clicked-notification broadcast with article id 1401 as its custom content.
 * It then builds the activity the app started in response and looks for the article's text in the
 * page that activity loads. The wait for the stored push flag comes first, so the broadcast only
 * goes out once the app has finished its push setup.
 */
package com.eldero.android.product.application.control.receiver;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.eldero.android.product.base.article.Screens;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on a push notification (the push SDK's broadcast) opens the pushed article. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Test
    public void notificationClickOpensTheDetail() throws Exception {
        ColumnRoutes.prepare();
        final Application app = RuntimeEnvironment.getApplication();
        // Polls the private "config_info" preferences. The default false keeps the wait going
        // while the key is still missing.
        waitFor("push registered", () -> app.getSharedPreferences("config_info", Context.MODE_PRIVATE)
                .getBoolean("issetting_pushopen", false));
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICKED)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"id\":\"1401\"}"));
        // peek leaves the intent queued, so getNextStartedActivity on the next line still takes
        // it.
        waitFor("detail started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        // Robolectric only records a started intent, so the class named in its component is built
        // with that intent and set up here by hand.
        Activity page = Robolectric.buildActivity(Class.forName(detail.getComponent().getClassName())
                .asSubclass(Activity.class), detail).setup().get();
        assertTrue(Screens.page(page).contains("为增进市民对政务服务的了解"));
    }
}
