/*
 * Opens list screens through ListScreens against the test server, waits for the rows to load, then
 * draws single rows through the wrapped adapter's getView and checks which views, texts and
 * colours each listtype produces. newsList builds the shared fixture: column 14 is opened, its
 * first page of 10 is awaited, then loadMore fetches the rest. index maps a listtype to its
 * adapter position and text reads a TextView by id. Each test opens its own activity. The audio
 * test registers media info with ShadowMediaPlayer before drawing its row, so the duration is
 * known when the row is built.
 */
package com.eldero.android.product.base.infoList.adapter;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.fragment.ListScreens;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Every item style of the lists' adapter (InfoListAdapter2) by listtype, as the plain list draws them. */
@RunWith(RobolectricTestRunner.class)
public class InfoListAdapter2Test {

    /** The news column holds one row of each listtype 1–14 over two pages. */
    private ListView newsList() {
        // Column 14 with commonType "1" and issearch 0, started through ListScreens.open so the
        // server routes are prepared before the activity is built.
        WrapFragmentActivity a = ListScreens.open(ListScreens.column("14", "要闻", "1", 0)).get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // The first page holds exactly 10 rows. Waiting for that count before loadMore makes the
        // footer tap ask for the next page instead of racing the first load.
        waitFor("first page", () -> ListScreens.rows(list).size() == 10);
        ListScreens.loadMore(list);
        // Only checks that the count grew past 10, so the fixture does not depend on how many rows
        // the second page holds.
        waitFor("second page", () -> ListScreens.rows(list).size() > 10);
        return list;
    }

    /**
     * Scans the adapter's rows in order and returns the first position whose listtype matches, so
     * with duplicates the earliest wins. An absent type fails the test with an AssertionError
     * instead of returning -1.
     */
    private static int index(ListView list, String listType) {
        List<InfoListEntity> rows = ListScreens.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Calling equals on the known argument means a row whose getListType is null simply
            // doesn't match.
            if (listType.equals(rows.get(i).getListType())) {
                return i;
            }
        }
        throw new AssertionError("no row of listtype " + listType);
    }

    /**
     * If the row has no view with this id, the cast chain throws a NullPointerException and the
     * test fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void textAndPictureRowsUseTheirLayouts() {
        ListView list = newsList();
        // types and marks are parallel arrays: the row of types[k] must contain a view with id
        // marks[k]. For example, types[5] "6" must contain imageView3. Listtypes 11 and 14 are not
        // in this list.
        String[] types = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "12", "13"};
        int[] marks = {R.id.infolist_item_title, R.id.infolist_item_source, R.id.infolist_item_content, R.id.infolist_item_image,
            R.id.infolist_item_image, R.id.imageView3, R.id.infolist_item_first_img, R.id.small2, R.id.small2,
            R.id.infolist_item_image, R.id.infolist_item_image, R.id.item_state};
        for (int k = 0; k < types.length; k++) {
            // Passing the listtype as the message names the type whose layout lacks its marker
            // view.
            assertNotNull(types[k], ListScreens.row(list, index(list, types[k])).findViewById(marks[k]));
        }
        int pic = index(list, "4");
        // The listtype 4 row shows its entity's infotitle in the title view.
        assertEquals(ListScreens.rows(list).get(pic).getInfotitle(), text(ListScreens.row(list, pic), R.id.infolist_item_title));
        // The listtype 1 layout has no time view at all, so findViewById returns null instead of a
        // hidden view.
        assertNull(ListScreens.row(list, index(list, "1")).findViewById(R.id.infolist_item_time));
        // The listtype 10 row puts "12评" into its source view.
        assertEquals("12评", text(ListScreens.row(list, index(list, "10")), R.id.infolist_item_source));
        View tagged = ListScreens.row(list, index(list, "13"));
        assertEquals("提醒", text(tagged, R.id.item_state));
        // Color.parseColor turns "#E53935" into the same ARGB int that getCurrentTextColor
        // returns, so the two compare directly.
        assertEquals(Color.parseColor("#E53935"), ((TextView) tagged.findViewById(R.id.item_state)).getCurrentTextColor());
        // a video info (infotype 6) shows the video icon instead of its time
        View video = ListScreens.row(list, index(list, "12"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.infotype_icon).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.infolist_item_time).getVisibility());
        // For listtype 2 only checks that the time text is non-empty, not a particular format.
        assertTrue(text(ListScreens.row(list, index(list, "2")), R.id.infolist_item_time).length() > 0);
    }

    @Test
    public void disclosureAndTaxpayerRows() {
        // Column 21 holds exactly two rows on the server; its rows use the time, riqi and title
        // views instead of the infolist_item ones.
        WrapFragmentActivity a = ListScreens.open(ListScreens.column("21", "政务公开", "1", 0)).get();
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor("disclosure rows", () -> ListScreens.rows(list).size() == 2);
        View row = ListScreens.row(list, 0);
        // The date is split across two views: "time" gets "2024-04" and "riqi" gets "15".
        assertEquals("2024-04", text(row, R.id.time));
        assertEquals("15", text(row, R.id.riqi));
        assertEquals("2023年度部门决算公开", text(row, R.id.title));

        WrapFragmentActivity b = ListScreens.open(ListScreens.column("22", "纳税人", "1", 0)).get();
        ListView taxpayers = (ListView) b.findViewById(R.id.list);
        waitFor("taxpayer rows", () -> ListScreens.rows(taxpayers).size() == 2);
        View first = ListScreens.row(taxpayers, 0);
        // The expected identifier text comes from the entity's getSource, so the check holds
        // whatever the server sends.
        assertEquals(ListScreens.rows(taxpayers).get(0).getSource(), text(first, R.id.infolist_item_shibiehao));
        assertEquals("示例科技有限公司", text(first, R.id.infolist_item_title));
    }

    @Test
    public void inlineVideoRowIsSetUpWithItsAddressAndCover() {
        // the video column's only row is drawn first on a fresh start
        WrapFragmentActivity a = ListScreens.open(ListScreens.column("38", "视频", "1", 0)).get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // Waits for the player view to exist in the activity's view tree, because it is looked up
        // there and not through the adapter.
        waitFor("video row", () -> a.findViewById(R.id.infolist_item_video) != null);
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) a.findViewById(R.id.infolist_item_video);
        // The player's url field must be the first row's getUrl.
        assertEquals(ListScreens.rows(list).get(0).getUrl(), player.url);
        assertEquals(ImageView.ScaleType.CENTER_CROP, player.thumbImageView.getScaleType());
        RelativeLayout.LayoutParams button = (RelativeLayout.LayoutParams) player.startButton.getLayoutParams();
        // 60 dp is converted with the list's context, so the expected width follows the test
        // display's density.
        assertEquals(DisplayUtils.dip2px(list.getContext(), 60), button.width);
    }

    @Test
    public void inlineAudioRowPlaysShowsProgressAndPauses() {
        ListView list = newsList();
        // Listtype 14 lies on the second page, which newsList has already loaded.
        int i = index(list, "14");
        InfoListEntity audio = ListScreens.rows(list).get(i);
        // The MediaInfo must be registered for the same data source the row will use before the
        // row is drawn. 205000 ms is 205 s, i.e. 3 min 25 s, which the row formats as "03:25".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.getContext(), Uri.parse(audio.getAudiourl())),
                new ShadowMediaPlayer.MediaInfo(205000, 0));
        View row = ListScreens.row(list, i);
        assertEquals("03:25", text(row, R.id.audio_longtime));
        ImageView icon = (ImageView) row.findViewById(R.id.iv_audio);

        // The first click starts playback; while playing, the time text ends with "/03:25" after
        // the elapsed part.
        row.findViewById(R.id.rl_iv_audio).performClick();
        waitFor("playing", () -> text(row, R.id.audio_longtime).endsWith("/03:25"));
        // While playing, the icon's drawable is created from audio_state_stop.
        assertEquals(R.drawable.audio_state_stop, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second click on the same row pauses playback and the icon returns to
        // audio_state_initial.
        row.findViewById(R.id.rl_iv_audio).performClick();
        assertEquals(R.drawable.audio_state_initial, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
