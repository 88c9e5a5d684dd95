/*
 * Opens home channel 43 and checks the column-grouped list: each column adds a header row followed
 * by its own rows. Expected positions are computed from the server's current row counts, so rows
 * published by other tests don't break the check. Clicking a header's more view must start the
 * column screen with that column.
 */
package com.eldero.android.product.base.infoList.adapter;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The column-grouped adapter (InfoListAdapter) as a channel's column list draws it: a header per column, then its rows. */
@RunWith(RobolectricTestRunner.class)
public class InfoListAdapterTest {

    @Test
    public void columnHeadersLeadTheirRowsAndMoreOpensTheColumn() throws Exception {
        // channel args: id 43, coltype "1", empty commontype, inventtype "2", no bannerid.
        WrapFragmentActivity a = ListScreens.open(ListScreens.channel("43", "1", "", "2", "")).get();
        ListView list = (ListView) a.findViewById(R.id.columnindex_list);
        // two headers, then each column's rows as the server holds them (other tests publish into 45)
        int rows44 = ListScreens.serverCount("44");
        // Two headers plus both columns' counts. For example, 3 rows in 44 and 5 in 45 give 10
        // adapter entries.
        int rowCount = 2 + rows44 + ListScreens.serverCount("45");
        waitFor("columns with rows", () -> ListScreens.rows(list).size() == rowCount);
        List<InfoListEntity> rows = ListScreens.rows(list);
        View header = ListScreens.row(list, 0);
        assertEquals("工作动态", ((TextView) header.findViewById(R.id.class_title)).getText().toString());
        // Position 1 is column 44's first row, right after its header.
        assertEquals("44", rows.get(1).getResourceId());
        // The second header sits at 1 + rows44: one header, then all of column 44's rows.
        assertEquals("基层风采", ((TextView) ListScreens.row(list, 1 + rows44).findViewById(R.id.class_title)).getText().toString());
        View summary = ListScreens.row(list, 1);
        assertEquals(rows.get(1).getInfotitle(), ((TextView) summary.findViewById(R.id.infolist_item_title)).getText().toString());

        // The more view of the first header starts an activity with from "classify" and a
        // ColumnEntity for 44, the same shape ListScreens.column builds.
        header.findViewById(R.id.class_more).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals("classify", more.getStringExtra("from"));
        assertEquals("44", ((ColumnEntity) more.getSerializableExtra("classifyEntity")).getResourceId());
    }
}
