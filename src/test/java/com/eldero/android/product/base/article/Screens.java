package com.eldero.android.product.base.article;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** What the detail tests of area D share: a list row as the server lists it, opened the way a list opens it. */
public final class Screens {
    private Screens() {
    }

    /** A row of the info list (infolist.do fields). */
    public static InfoListEntity row(String titleId, String resourceId, String title, String infoType) {
        InfoListEntity e = new InfoListEntity();
        e.setInfoId(titleId);
        e.setResourceId(resourceId);
        e.setInfotitle(title);
        e.setInfoType(infoType);
        e.setIscomment(1);
        return e;
    }

    /** Taps the row: InfoListNavigator builds the intent, WrapFragmentActivity shows the detail. */
    public static WrapFragmentActivity open(InfoListEntity row) {
        return open(InfoListNavigator.createIntent(RuntimeEnvironment.getApplication(), row, "", "", 1));
    }

    public static WrapFragmentActivity open(Intent intent) {
        AppTestSupport.server();
        return Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
    }

    /** The HTML page the article screen loaded (waits for infocontent.do). */
    public static String page(android.app.Activity a) {
        final WebView web = (WebView) a.findViewById(R.id.content_webview);
        AppTestSupport.waitFor("article page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL last = shadowOf(web).getLastLoadDataWithBaseURL();
        return last.data;
    }

    /** Whether a TextView under root shows text (list rows are laid out first). */
    public static boolean shows(View root, String text) {
        if (root instanceof ListView) {
            shadowOf((ListView) root).populateItems();
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)
                && root.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
