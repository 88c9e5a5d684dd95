/*
 * Checks the home screen's left menu: opening and closing it, showing and clearing the cache size,
 * the guide and about screens, and the version check when the app is current. Each menu item is
 * reached with AppStart.tap. Screens that an item starts are reached with ColumnRoutes.follow from
 * the home screen.
 */
package com.eldero.android.product.application.control.home;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static com.eldero.android.product.application.AppStart.home;
import static com.eldero.android.product.application.AppStart.tap;
import static com.eldero.android.product.application.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.application.control.activity.AboutUs;
import com.eldero.android.product.application.control.activity.HelpGuidActivity;
import com.eldero.android.product.application.control.activity.HomeSlideActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's left menu: open/close, cache size and clearing, guide, about, version check. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {

    @Test
    public void menuOpensShowsTheCacheAndClearsIt() throws Exception {
        HomeSlideActivity home = home();
        tap(home.findViewById(R.id.top_left_rl));
        assertTrue(home.getSlidingMenu().isMenuShowing());
        final TextView size = home.findViewById(R.id.cache_size);
        // the splash picture is in the cache
        waitFor("cache size", () -> size.getText().toString().endsWith("KB"));
        tap(home.findViewById(R.id.huancun));
        waitFor("cache cleared", () -> size.getText().length() == 0);
        // A second clear, with nothing left to clear, shows the 缓存已清空 toast.
        tap(home.findViewById(R.id.huancun));
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
        tap(home.findViewById(R.id.top_left_rl));
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void guideAboutAndAnUpToDateVersion() throws Exception {
        HomeSlideActivity home = home();
        tap(home.findViewById(R.id.top_left_rl));

        tap(home.findViewById(R.id.xinshouyindao));
        HelpGuidActivity guide = (HelpGuidActivity) ColumnRoutes.follow(home);
        ViewPager pages = guide.findViewById(R.id.guidePages);
        // Five guide pages. The test jumps to the last one without animation, then drags 200 px
        // left past it, which finishes the guide.
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(4, false);
        assertFalse(guide.isFinishing());
        pages.beginFakeDrag(); // dragging past the last page closes the guide
        pages.fakeDragBy(-200);
        pages.endFakeDrag();
        // The guide only counts as finishing after the main looper runs, so it is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());

        tap(home.findViewById(R.id.guanyuwomen));
        AboutUs about = (AboutUs) ColumnRoutes.follow(home);
        tap(about.findViewById(R.id.top_back_rl));
        assertTrue(about.isFinishing());

        // appVersion is a static field, so it is saved here and restored in finally even if an
        // assertion fails. Setting it to the server's 1.0.2 makes the check report the app as up
        // to date.
        String version = AppConfig.appVersion;
        AppConfig.appVersion = "1.0.2"; // the version.do answer
        try {
            tap(home.findViewById(R.id.banbengengxin));
            final Dialog wait = ShadowDialog.getLatestDialog();
            // The waiting dialog shows only the please_wait text, and its closing marks the
            // server's answer.
            assertEquals(home.getString(R.string.please_wait) + "|", texts(wait.getWindow().getDecorView()));
            waitFor("answer", () -> !wait.isShowing());
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.appVersion = version;
        }
    }
}
