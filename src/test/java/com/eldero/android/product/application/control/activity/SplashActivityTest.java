/*
 * Launches the app as the launcher does and checks the splash screen. The first start fetches and
 * saves the splash picture, shows the update dialog and jumps to the home screen by itself. A
 * second launch shows the stored splash at once, and its buttons save the picture and open its
 * link. The second test relies on its own first launch having saved the splash, since it then
 * checks the text without waiting.
 */
package com.eldero.android.product.application.control.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static com.eldero.android.product.application.AppStart.SPLASH_TEXT;
import static com.eldero.android.product.application.AppStart.launch;
import static com.eldero.android.product.application.AppStart.splashText;
import static com.eldero.android.product.application.AppStart.tap;
import static com.eldero.android.product.application.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: splash.do picture and text, the version check, the jump to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartFetchesSplashOffersUpdateAndJumpsHomeAfterTheDelay() throws Exception {
        final SplashActivity splash = launch();
        waitFor("splash text", () -> SPLASH_TEXT.equals(splashText(splash)));
        // The picture is saved under the splash folder as 2/splash0.png; a non-empty file shows
        // the download finished.
        File saved = new File(AppConfig.splashPicDir + "2/splash0.png");
        assertTrue(saved.getPath(), saved.length() > 0);
        // version.do answers 1.0.2, newer than the app's 1.0.1
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("发现新版本 1.0.2"));
        // the jump runs on the splash's timer thread: the home screen is started, then the splash finishes
        waitFor("jump after 3 s", () -> splash.isFinishing());
        assertEquals(HomeSlideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cachedSplashShowsAtOnceItsPictureOpensTheLinkAndSaves() throws Exception {
        final SplashActivity first = launch();
        waitFor("splash text", () -> SPLASH_TEXT.equals(splashText(first)));
        // 跳过 starts the home screen and finishes the splash at once, without waiting for the
        // timer.
        first.findViewById(R.id.splash_jump_txt).performClick(); // 跳过
        assertEquals(HomeSlideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        SplashActivity again = launch();
        // No wait: the text must already be shown from what the first launch stored.
        assertEquals(SPLASH_TEXT, splashText(again));
        tap(again.findViewById(R.id.splash_downimg));
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // Counts the files, so anything other than exactly one saved picture in Pictures/jmportal
        // fails.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Pictures/jmportal").list().length);
        tap(again.findViewById(R.id.splash_bgimgimg));
        Intent link = shadowOf(again).getNextStartedActivity();
        assertEquals(TitleWebview.class.getName(), link.getComponent().getClassName());
        // The link opens in TitleWebview with the page URL and isgoback 3, and the splash finishes
        // as it opens.
        assertTrue(link.getStringExtra("webviewurl"), link.getStringExtra("webviewurl").endsWith("/web/info1401.html"));
        assertEquals("3", link.getStringExtra("isgoback"));
        assertTrue(again.isFinishing());
    }
}
