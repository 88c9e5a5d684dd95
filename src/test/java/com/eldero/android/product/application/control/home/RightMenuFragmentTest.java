/*
 * Opens the home screen, taps the fourth child of the tab bar, and checks that the user-centre
 * fragment is shown with the login prompt first. It then taps each entry in turn and checks the
 * class of the activity it starts. ColumnRoutes.follow turns each recorded intent into a running
 * activity, so every entry's screen also goes through setup. Last, it checks that the share entry
 * shows a new dialog.
 */
package com.eldero.android.product.application.control.home;

import static com.eldero.android.product.application.AppStart.home;
import static com.eldero.android.product.application.AppStart.shownTab;
import static com.eldero.android.product.application.AppStart.tap;
import static com.eldero.android.product.application.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.application.control.activity.HomeSlideActivity;
import com.eldero.android.product.application.control.activity.Opinion;
import com.eldero.android.product.application.control.activity.SettingActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.favorite.activity.FavoriteListActivity;
import com.eldero.android.product.base.message.fragment.InfoListFragment;
import com.eldero.android.product.base.offlineDownLoad.activity.OfflineMyList;
import com.eldero.android.product.base.user.activity.UserGroupLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user centre ("我的" tab): each entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        HomeSlideActivity home = home();
        // The tab is chosen by position, so a change in the tab bar's child order breaks this line
        // before any check on the fragment.
        tap(((ViewGroup) home.findViewById(R.id.tabbar_lin)).getChildAt(3));
        View centre = shownTab(home).getView();
        assertTrue(shownTab(home) instanceof RightMenuFragment);
        // The full text string is passed as the failure message. The leading login prompt means no
        // user is logged in, which is why the avatar and subscribe entries below expect the login
        // screen.
        assertTrue(texts(centre), texts(centre).startsWith("登录/注册|"));

        // Each pair is a view id and the activity class a tap on it must start. Every tap takes
        // exactly one started intent through follow, so a tap that starts nothing fails the loop
        // there.
        Object[][] entries = {
                {R.id.user_avatar_linear, UserGroupLogin.class}, // splash.do's login type 4
                {R.id.home_right_subscribe, UserGroupLogin.class}, // not logged in
                {R.id.home_right_myfavor, FavoriteListActivity.class},
                {R.id.home_right_message, WrapFragmentActivity.class},
                {R.id.home_right_offlinedownload, OfflineMyList.class},
                {R.id.home_right_feedback, Opinion.class},
                {R.id.home_right_seeting, SettingActivity.class}};
        for (Object[] entry : entries) {
            tap(centre.findViewById((Integer) entry[0]));
            Activity screen = ColumnRoutes.follow(home);
            assertEquals(entry[1], screen.getClass());
            // The message entry opens the generic wrapper activity, so the fragment it hosts is
            // checked as well.
            if (screen instanceof WrapFragmentActivity) {
                assertTrue(ColumnRoutes.shown((WrapFragmentActivity) screen) instanceof InfoListFragment);
            }
        }
        // The dialog shown before the tap is kept so that assertNotSame proves the share tap made
        // a new dialog, not one left over from the entries above.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(centre.findViewById(R.id.home_right_share));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
