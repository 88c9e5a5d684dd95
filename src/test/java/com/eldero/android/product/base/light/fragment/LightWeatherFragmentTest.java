/*
 * Tests the service tab's weather header and its light-app grid on a freshly opened tab. A shadow
 * geocoder makes any location resolve to one Nanjing address, so a GPS fix leads to an offer to
 * switch to that city. The test accepts the offer and checks the new weather and the two saved
 * preferences. A second test taps named grid apps and reads the intent each starts, and a third
 * feeds the weather parser an error reply directly. Waits poll the UI because weather and grid
 * data arrive asynchronously.
 */
package com.eldero.android.product.base.light.fragment;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.classify.weather.WeatherParser;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "服务" home tab (inventtype 102): weather of the saved city, locating, and the light-app grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LightWeatherFragmentTest.NanjingGeocoder.class)
public class LightWeatherFragmentTest {

    /** The device's address lookup: every fix is in Nanjing. */
    @Implements(Geocoder.class)
    public static class NanjingGeocoder {
        /**
         * Reports a geocoder as available so a reverse lookup is attempted at all.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and the result limit: any fix yields the same single address,
         * whose locality is the city the offer names.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("南京市");
            address.setAddressLine(0, "南京市玄武区北京东路");
            return Collections.singletonList(address);
        }
    }

    private Activity activity;

    @Before
    public void openTab() {
        // Each test gets its own newly opened tab; its loads are not awaited here, so each test
        // waits for what it reads.
        activity = ColumnRoutes.openServiceTab();
    }

    private String text(int id) {
        // String.valueOf turns the CharSequence into a String for equals checks; a missing id
        // fails with a NullPointerException.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void showsWeatherOfSavedCityAndSwitchesToTheLocatedOne() {
        // The saved city starts as 大连, so its weather must show before locating; the condition
        // text is the sign that loading finished.
        waitFor("weather of 大连", () -> "晴".equals(text(R.id.weather_temp_txt)));
        assertEquals("大连", text(R.id.city_txt));
        assertEquals("18℃~26℃", text(R.id.temperature_txt));
        assertEquals("空气良好，适合外出", text(R.id.airquality_level));

        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted and a fix is placed before the tap, so the locating that
        // the city row starts succeeds at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppTestSupport.gpsFix(32.06, 118.79);

        activity.findViewById(R.id.weather_city_r1).performClick();
        // Another dialog may be the latest one at first, so the wait also checks that the latest
        // dialog has the city offer's title view.
        waitFor("switch offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.citydialog_title) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("定位到当前城市在南京,是否切换至南京?",
                String.valueOf(((TextView) offer.findViewById(R.id.citydialog_title)).getText()));
        // Accepting the offer reloads weather for the located city and stores its code and name,
        // checked below.
        offer.findViewById(R.id.locationcitydialogchange).performClick();

        waitFor("weather of 南京", () -> "小雨".equals(text(R.id.weather_temp_txt)));
        assertEquals("南京", text(R.id.city_txt));
        // The stored code is read back from preferences, with an empty default so a missing key
        // fails.
        assertEquals("101190101", PreferenceUtils.get(app, "currentcitycode", ""));
        assertEquals("南京", PreferenceUtils.get(app, "currentcityname", ""));
    }

    private GridView section(int index) {
        // Each child of add_grad_view is one section, and its grid of apps is looked up inside
        // that child; index 0 is the first section shown.
        return (GridView) ((ViewGroup) activity.findViewById(R.id.add_grad_view)).getChildAt(index)
                .findViewById(R.id.apply_grid_view);
    }

    private Intent tap(GridView grid, String name) throws InterruptedException {
        // Returns the intent the tap started, or null when the tap started nothing.
        ColumnRoutes.tapLightApp(grid, name);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void lightAppsOpenTheirTargets() throws Exception {
        ViewGroup sections = activity.findViewById(R.id.add_grad_view);
        // Sections are added once the grid data arrives, so their count is polled until it reaches
        // two.
        waitFor("two sections", () -> sections.getChildCount() == 2);
        assertEquals("办税服务", String.valueOf(
                ((TextView) sections.getChildAt(0).findViewById(R.id.class_title)).getText()));

        Intent policy = tap(section(0), "政策库");
        // The policy app opens its own query screen and passes the column entity, whose resource
        // id must be 84.
        assertTrue(policy.getComponent().getClassName().endsWith("GuoshuiChaxunActivity"));
        assertEquals("84", ((ColumnEntity) policy.getSerializableExtra("classifyEntity")).getResourceId());

        Intent call = tap(section(0), "12366");
        // The hotline app dials directly, with the app's name as the tel: number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12366", call.getDataString());

        Intent list = tap(section(0), "涉税公告");
        assertEquals(WrapFragmentActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("classify", list.getStringExtra("from"));

        Intent web = tap(section(1), "公积金查询");
        assertTrue(web.getComponent().getClassName().endsWith("TitleWebview"));
        assertTrue(web.getStringExtra("webviewurl").endsWith("/web/gongjijin.html"));

        // An app with no target starts nothing and only shows the under-construction toast.
        assertEquals(null, tap(section(1), "社保查询"));
        assertEquals("功能建设中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cityListErrorReplyIsReportedAsAFailure() {
        List<Integer> answers = new ArrayList<Integer>();
        // Feeds the parser a reply with an error modecode; its outcome is posted as a message to
        // this handler, whose callback records each what.
        new WeatherParser(activity).parseCities("{\"modecode\":\"500\",\"message\":\"城市列表错误\"}", "南京",
                new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what)));
        // Runs the posted messages so the list holds the parser's answer before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message is expected, with what equal to AppConfig.limit.
        assertEquals(Collections.singletonList(AppConfig.limit), answers);
    }
}
