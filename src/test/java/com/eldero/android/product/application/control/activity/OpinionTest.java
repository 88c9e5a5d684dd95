/*
 * Reaches the feedback screen from the fourth tab's feedback entry and checks its list, the
 * refusal of an empty submission, and a successful submission that appears above the existing
 * entry. The list is read through listed, which renders each row of the wrapped adapter. Each
 * submit is a tap on the top button followed by waiting on the main looper.
 */
package com.eldero.android.product.application.control.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static com.eldero.android.product.application.AppStart.home;
import static com.eldero.android.product.application.AppStart.shownTab;
import static com.eldero.android.product.application.AppStart.tap;
import static com.eldero.android.product.application.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.column.ColumnRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback, from the user centre's 反馈 entry: list, empty text refused, submit and see it listed. */
@RunWith(RobolectricTestRunner.class)
public class OpinionTest {

    /**
     * The list's adapter is a HeaderViewListAdapter, so rows come from the wrapped adapter. Each
     * row is rendered fresh and its visible texts are joined with "|".
     */
    private static String listed(ListView list) {
        ListAdapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            all.append(texts(items.getView(i, null, list)));
        }
        return all.toString();
    }

    @Test
    public void listSubmitAndEmptyText() throws Exception {
        HomeSlideActivity home = home();
        // Tab index 3 is 我的, the user centre whose view holds the feedback entry.
        tap(((ViewGroup) home.findViewById(R.id.tabbar_lin)).getChildAt(3));
        tap(shownTab(home).getView().findViewById(R.id.home_right_feedback));
        final Opinion opinion = (Opinion) ColumnRoutes.follow(home);
        final ListView list = opinion.findViewById(R.id.infolist);
        waitFor("feedback list", () -> listed(list).contains("希望增加夜间模式。"));

        // Submitting before any text is typed only shows the 您还没有输入内容 toast.
        tap(opinion.findViewById(R.id.top_btn_rl));
        assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());

        EditText text = opinion.findViewById(R.id.et_opinion);
        text.setText("建议增加字号设置");
        ((EditText) opinion.findViewById(R.id.et_contact)).setText("13900000000");
        tap(opinion.findViewById(R.id.top_btn_rl));
        waitFor("new feedback listed", () -> listed(list).contains("建议增加字号设置"));
        // The new entry must come before the older one in the rendered text; on failure the
        // message prints the whole list. The opinion field is then expected to be empty.
        assertTrue(listed(list), listed(list).indexOf("建议增加字号设置") < listed(list).indexOf("希望增加夜间模式。"));
        assertEquals("", text.getText().toString());
    }
}
