/*
 * Exercises the home screen reached through AppStart.home: the tab bar built from the channel
 * list, switching tabs, the more-channels dialog and the double-back exit, plus leaving the screen
 * before the channels arrive. The class runs with Robolectric's native graphics so the fetched tab
 * icons decode into drawables. Taps go through AppStart.tap, which sleeps past the app's 0.5 s tap
 * guard and idles the main looper. As a result, each assertion after a tap sees the fragment or
 * dialog that tap produced.
 */
package com.eldero.android.product.application.control.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static com.eldero.android.product.AppTestSupport.waitForQuiet;
import static com.eldero.android.product.application.AppStart.SPLASH_TEXT;
import static com.eldero.android.product.application.AppStart.home;
import static com.eldero.android.product.application.AppStart.launch;
import static com.eldero.android.product.application.AppStart.shownTab;
import static com.eldero.android.product.application.AppStart.splashText;
import static com.eldero.android.product.application.AppStart.tap;
import static com.eldero.android.product.application.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.column.fragment.ClassifyLevelFragment;
import com.eldero.android.product.base.column.fragment.ColumnScrollFragment;
import com.eldero.android.product.base.infoList.fragment.InfoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen reached from the launcher: channel tabs from first.do, the "更多" grid, back to exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSlideActivityTest {

    @Test
    public void channelsBecomeTabsAndTheRestGoToMore() throws Exception {
        HomeSlideActivity home = home();
        ViewGroup bar = home.findViewById(R.id.tabbar_lin);
        // eight channels: four tabs and "更多"
        assertEquals("首页|政务|服务|我的|更多|", texts(bar));
        // each tab's icon (its channel's firstpic) is fetched and decoded in the background
        final ImageView icon = (ImageView) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        waitFor("tab icon", () -> icon.getDrawable() != null);
        assertTrue(shownTab(home) instanceof ColumnScrollFragment);
        // Tab index 1 shows a classify-level fragment in place of tab 0's scroll fragment.
        tap(bar.getChildAt(1));
        assertTrue(shownTab(home) instanceof ClassifyLevelFragment);

        // Index 4 is the 更多 entry; instead of a fragment it opens an alert dialog with the
        // remaining channels in a grid.
        tap(bar.getChildAt(4));
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(more.isShowing());
        GridView grid = more.findViewById(R.id.morechannel_gridview);
        StringBuilder names = new StringBuilder();
        // Renders each grid cell from the adapter with no recycled view and joins their texts, so
        // the order matches the adapter's.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertEquals("公告|头条|互动|待开通|", names.toString());
        // Position 1 is 头条, whose route ends in a WrapFragmentActivity showing an info list
        // fragment.
        grid.performItemClick(null, 1, 1); // 头条: an info list column
        WrapFragmentActivity channel = (WrapFragmentActivity) ColumnRoutes.follow(home);
        assertTrue(ColumnRoutes.shown(channel) instanceof InfoListFragment);
    }

    @Test
    public void leavingBeforeTheChannelsArriveIsQuiet() throws Exception {
        // Skips AppStart.home so the home screen is built from the splash's started intent without
        // waiting for the channel tabs.
        final SplashActivity splash = launch();
        waitFor("splash text", () -> SPLASH_TEXT.equals(splashText(splash)));
        splash.findViewById(R.id.splash_jump_txt).performClick();
        // the home screen is left at once, before first.do has answered
        Robolectric.buildActivity(HomeSlideActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // The test ends once no other thread has been in app or xUtils code for 300 ms; it fails
        // if that quiet does not come within 15 s.
        waitForQuiet();
    }

    @Test
    public void backTwiceExits() throws Exception {
        HomeSlideActivity home = home();
        // The first back only shows the apply_exit toast and leaves the screen open; the second
        // back, right after, finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.apply_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
