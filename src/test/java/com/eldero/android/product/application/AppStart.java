package com.eldero.android.product.application;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.application.control.activity.HomeSlideActivity;
import com.eldero.android.product.application.control.activity.SplashActivity;
import com.eldero.android.product.base.column.ColumnRoutes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** How the tests of the start/home area start the app: the launcher's activity, then what the user taps. */
public final class AppStart {

    public static final String SPLASH_TEXT = "政务服务开放日 欢迎参与";

    private AppStart() {
    }

    /** As the phone's launcher starts the app (server replacement up, manifest services bindable). */
    public static SplashActivity launch() throws Exception {
        ColumnRoutes.prepare();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app.getPackageName(), info.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(SplashActivity.class), launch)
                .setup().get();
    }

    public static String splashText(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.splash_title_txt)).getText().toString();
    }

    /** Launcher → splash (its picture and the version dialog in) → "跳过" → home screen with its tab bar filled. */
    public static HomeSlideActivity home() throws Exception {
        final SplashActivity splash = launch();
        waitFor("splash text", () -> SPLASH_TEXT.equals(splashText(splash)));
        waitFor("version dialog", () -> ShadowDialog.getLatestDialog() != null);
        splash.findViewById(R.id.splash_jump_txt).performClick();
        final HomeSlideActivity home = (HomeSlideActivity) ColumnRoutes.follow(splash);
        waitFor("tabs", () -> ((ViewGroup) home.findViewById(R.id.tabbar_lin)).getChildCount() == 5);
        return home;
    }

    /** The tab fragment the home screen shows. */
    public static Fragment shownTab(HomeSlideActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content_frame && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** A user's tap (taps closer than 0.5 s are dropped by the app), then the posted work runs. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(550);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts on screen under a view, each followed by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
