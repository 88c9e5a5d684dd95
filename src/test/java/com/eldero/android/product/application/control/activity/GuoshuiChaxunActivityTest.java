/*
 * Drives the condition-search form directly, started with the extras the classify view passes, and
 * checks where its query button sends the user: a results screen for a filled form, a wrapped list
 * screen for an empty one. Each test fills fields through query and pickDate and reads the started
 * intent from the shadow activity. Where results apply, the test builds ChaxuntiaojianInfoActivity
 * from that intent and waits on the main looper for the answer from the server replacement started
 * in openForm.
 */
package com.eldero.android.product.application.control.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.pullToRefresh.SingleLayoutListView;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.application.AppStart;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.search.activity.ChaxuntiaojianInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The condition-search form, opened from the "政策库" light app. */
@RunWith(RobolectricTestRunner.class)
public class GuoshuiChaxunActivityTest {

    private GuoshuiChaxunActivity form;

    @Before
    public void openForm() {
        // Starts the server replacement and sets it as the JVM's HTTP proxy before the activity is
        // built, so the results screens built later query it.
        AppTestSupport.server();
        // ResourceId 84 is what the query later carries as the bundle's resourceid, as the first
        // test asserts.
        ColumnEntity policy = new ColumnEntity();
        policy.setResourceId("84");
        policy.setResourceName("政策库");
        policy.setResourceType("1");
        policy.setParid("60");
        // as ClassifyViewBuilder opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuoshuiChaxunActivity.class);
        intent.putExtra("from", "classify");
        intent.putExtra("classifyEntity", policy);
        form = Robolectric.buildActivity(GuoshuiChaxunActivity.class, intent).setup().get();
    }

    /**
     * Field 0 means tap without touching any field; otherwise value is first written into that
     * TextView. Returns the next intent the form started, or null if the tap started nothing.
     */
    private Intent query(int field, String value) throws InterruptedException {
        if (field != 0) {
            ((TextView) form.findViewById(field)).setText(value);
        }
        AppStart.tap(form.findViewById(R.id.chaxun_txt)); // the query button ignores taps closer than 0.5 s
        return shadowOf(form).getNextStartedActivity();
    }

    /**
     * Month is zero-based as DatePicker takes it: 2024, 0, 31 shows as 2024-1-31 in the field once
     * the picker's sure button is clicked.
     */
    private void pickDate(int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month, day);
        picker.findViewById(R.id.sure).performClick();
    }

    /**
     * Fails unless the intent targets the results activity, then builds that activity through
     * setup and returns its list view.
     */
    private SingleLayoutListView results(Intent intent) {
        assertEquals(ChaxuntiaojianInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChaxuntiaojianInfoActivity.class, intent).setup().get().findViewById(R.id.list);
    }

    @Test
    public void filledFormListsTheMatchingPolicies() throws Exception {
        Intent intent = query(R.id.biaoti_edit, "纳税");
        assertEquals("84", intent.getBundleExtra("bundle").getString("resourceid"));
        SingleLayoutListView list = results(intent);
        // Waits for more than two rows; the next line then pins the count at exactly three, and
        // the title at position 1 is compared.
        waitFor("results", () -> list.getAdapter().getCount() > 2);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("关于进一步优化纳税服务的通知", ((InfoListEntity) list.getItemAtPosition(1)).getInfotitle());
    }

    @Test
    public void documentNumberAndDatesNarrowTheQuery() throws Exception {
        // Both dates are set before the query so that their values go along with the
        // document-number search.
        pickDate(R.id.kaishishijian_edit, 2024, 0, 1);
        pickDate(R.id.jiezhishijian_edit, 2024, 0, 31);
        assertEquals("2024-1-31", ((TextView) form.findViewById(R.id.jiezhishijian_edit)).getText().toString());
        SingleLayoutListView list = results(query(R.id.fawenzihao_edit, "财税"));
        waitFor("results", () -> list.getAdapter().getCount() > 2);
        assertEquals("关于小型微利企业所得税优惠的公告", ((InfoListEntity) list.getItemAtPosition(1)).getInfotitle());
    }

    @Test
    public void nothingFoundShowsTheEmptyView() throws Exception {
        Intent intent = query(R.id.zhengwen_edit, "不存在的内容");
        // Built directly rather than through results, since only the empty state is checked:
        // nodata_layout becomes visible and the progress layout is gone.
        ChaxuntiaojianInfoActivity page = Robolectric.buildActivity(ChaxuntiaojianInfoActivity.class, intent).setup().get();
        waitFor("empty view", () -> page.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.proRelLayout).getVisibility());
    }

    @Test
    public void emptyFormBrowsesThePolicyListAndResetClears() throws Exception {
        ((TextView) form.findViewById(R.id.biaoti_edit)).setText("纳税");
        // Reset empties the title field, so the query below runs with an empty form and goes to
        // WrapFragmentActivity with from=guoshuichaxun instead of the results screen.
        form.findViewById(R.id.chongzhi_txt).performClick();
        assertEquals("", ((TextView) form.findViewById(R.id.biaoti_edit)).getText().toString());
        Intent intent = query(0, null);
        assertEquals(WrapFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("guoshuichaxun", intent.getStringExtra("from"));
    }
}
