/*
 * Opens settings from the left menu on the home screen and toggles push, data saving and font
 * size. Each change is checked in the config_info preferences and through PreferenceUtils.
 * Switching push shows a dialog that closes when the change is done, so the test waits for it; the
 * other switches are checked right after their tap.
 */
package com.eldero.android.product.application.control.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static com.eldero.android.product.application.AppStart.home;
import static com.eldero.android.product.application.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.product.base.column.ColumnRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings opened from the left menu: push on/off, data saving, font size. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void pushDataSavingAndFontSize() throws Exception {
        HomeSlideActivity home = home();
        tap(home.findViewById(R.id.top_left_rl));
        tap(home.findViewById(R.id.shezhi));
        SettingActivity settings = (SettingActivity) ColumnRoutes.follow(home);
        final SharedPreferences config = settings.getSharedPreferences("config_info", Context.MODE_PRIVATE);
        // registered when the app started
        assertTrue(config.getBoolean("issetting_pushopen", false));

        // Turns push off: the dialog shown by the tap is kept so that its closing marks the end of
        // the switch, after which both the config flag and issuccess must be false.
        tap(settings.findViewById(R.id.push_r1));
        final Dialog switching = ShadowDialog.getLatestDialog();
        waitFor("push off", () -> !switching.isShowing());
        assertFalse(config.getBoolean("issetting_pushopen", true));
        assertEquals(false, PreferenceUtils.get(settings, "issuccess", true));
        // The second tap turns push back on; here the wait is on the flag itself rather than on
        // the dialog.
        tap(settings.findViewById(R.id.push_r1));
        waitFor("push on", () -> config.getBoolean("issetting_pushopen", false));
        assertEquals(true, PreferenceUtils.get(settings, "issuccess", false));

        tap(settings.findViewById(R.id.saveflow_r1));
        assertTrue(config.getBoolean("issetting_saveflowopen", false));

        // Choosing 大 stores position 0 and colours its label white, and 小 stores 2. The default 1
        // in the reads makes an unwritten key fail both checks.
        tap(settings.findViewById(R.id.da));
        assertEquals(0, PreferenceUtils.get(settings, "font_pos", 1));
        assertEquals(Color.WHITE, ((TextView) settings.findViewById(R.id.da)).getCurrentTextColor());
        tap(settings.findViewById(R.id.xiao));
        assertEquals(2, PreferenceUtils.get(settings, "font_pos", 1));
    }
}
