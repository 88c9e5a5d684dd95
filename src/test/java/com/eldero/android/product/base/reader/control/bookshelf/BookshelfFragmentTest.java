/*
 * Drives the reader bookshelf end to end under Robolectric against the test content server: the
 * light-app grid, category levels, the book detail screen, downloads, version updates and
 * deletion. openShelf builds the WrapFragmentActivity host and waits for the two root entries, and
 * every other helper acts on that host's GridView, so a test calls it first. openDetail and back
 * are paired through lastStarted: back hands the detail's result to the host using the request
 * openDetail recorded. A download is checked three ways: the grid cell's badge or progress ring,
 * the ShelfDbHelper row and the PDF file under AppConfig.readerDir.
 */
package com.eldero.android.product.base.reader.control.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.reader.control.activity.ReaderDetailActivity;
import com.eldero.android.product.base.reader.db.ShelfDbHelper;
import com.eldero.android.product.base.reader.model.entity.ShelfEntity;
import com.eldero.android.product.config.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {

    /**
     * Kept so a test can change what the server publishes, as newServerVersionOffersAnUpdate does
     * with republishBook.
     */
    private ContentServer server;
    /**
     * Replaced on each openShelf call, so after a second openShelf every helper acts on the new
     * host and its grid.
     */
    private WrapFragmentActivity host;
    private GridView grid;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
    }

    /** What the 期刊 light app starts (ClassifyViewBuilder, inventtype 88): WrapFragmentActivity by name. */
    private void openShelf() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrapFragmentActivity.class);
        // These are the extras the light-app tap sets; shelfShowsCategoriesAndWalksSubLevels
        // checks that a real tap yields the same type 88 and lightname.
        intent.putExtra("type", 88);
        intent.putExtra("lightname", "期刊");
        openShelf(intent);
    }

    private void openShelf(Intent intent) {
        // setup() takes the activity through create, start and resume, so the shelf fragment is
        // attached before the grid is looked up.
        host = Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
        grid = (GridView) host.findViewById(R.id.bookshelf);
        // The grid fills after the activity is built, so no step may run until both root
        // categories, 期刊 and 图书, are listed.
        AppTestSupport.waitFor("the shelf root", () -> names().size() == 2);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // The adapter is checked on each pass, so an unset adapter yields an empty list instead of
        // an exception; the order is the grid's display order.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((ShelfEntity) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private String title() {
        return ((TextView) host.findViewById(R.id.top_title_txt)).getText().toString();
    }

    /** The cell of a grid item, after the layout pass the next frame would make. */
    private View itemView(String name) {
        // The grid is measured and laid out by hand at its current size, so its child views
        // reflect the adapter's latest data before a cell is read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // Children exist only for visible rows, so the adapter position is shifted by the first
        // visible one; a name not listed gives a negative index, for which getChildAt returns
        // null, and download's wait treats null as not ready.
        return grid.getChildAt(names().indexOf(name) - grid.getFirstVisiblePosition());
    }

    /** A tap on a grid cell; the shelf ignores taps closer than 500 ms together. */
    private void tap(String name) throws InterruptedException {
        // Waits 550 ms, 50 ms past the shelf's 500 ms tap guard, so consecutive taps in one test
        // are not dropped.
        Thread.sleep(550);
        int position = names().indexOf(name);
        // Fails with the current listing in the message when the name is absent, instead of
        // clicking position -1.
        assertTrue(name + " in " + names(), position >= 0);
        // The position is also passed as the row id; idling the main looper afterwards lets the
        // work the click posted run before the test reads the grid or the started activities.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(String name) {
        int position = names().indexOf(name);
        // The listener is called directly with a null view rather than through a touch, and unlike
        // tap there is no wait before it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReaderDetailActivity openDetail(String book) throws InterruptedException {
        tap(book);
        // A tap on a book not yet downloaded starts the detail for a result; the assertion below
        // fails if some other activity was started instead.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ReaderDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        // The detail is built from the very intent the shelf sent, so it receives whatever extras
        // the shelf put there.
        ReaderDetailActivity detail = Robolectric.buildActivity(ReaderDetailActivity.class, started.intent).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.reader_detail_name);
        // The detail fills its fields after it is built; for 2024年第5期 the name field must read
        // 名称：2024年第5期 before the helper returns.
        AppTestSupport.waitFor("the book detail", () -> ("名称：" + book).equals(name.getText().toString()));
        // Recorded for back, which must deliver the result against this same request.
        lastStarted = started;
        return detail;
    }

    /**
     * Written by openDetail and read by back; it stays null until a detail has been opened, so
     * back is only called after openDetail.
     */
    private ShadowActivity.IntentForResult lastStarted;

    /** Back from the detail screen: result 44 goes to the shelf, which then lists the book's level again. */
    private void back(ReaderDetailActivity detail) {
        detail.findViewById(R.id.top_back_btn).performClick();
        assertTrue(detail.isFinishing());
        // The detail and the host are built separately, so the detail's result code and intent are
        // handed to the host by hand, matched to the recorded request.
        shadowOf(host).receiveResult(lastStarted.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    private File bookFile(String id) {
        // The book id, not its name, picks the file: in these tests 2024年第5期 is id 102, 2024年第4期
        // is 103 and 纳税指南 is 105, so id 102 gives readerDir followed by book_source102.pdf.
        return new File(AppConfig.readerDir + "book_source" + id + ".pdf");
    }

    private ShelfEntity stored(String parId, String name) {
        // Reads the rows under one parent id straight from the database and returns the first with
        // the name, or null; the two issues are stored under 101 and 纳税指南 under 104.
        for (ShelfEntity e : new ShelfDbHelper(host).getShelfList(parId)) {
            if (name.equals(e.getName())) {
                return e;
            }
        }
        return null;
    }

    /** Download from the detail screen, go back at once and let the shelf follow the download to its end. */
    private void download(final String book, String id) throws InterruptedException {
        ReaderDetailActivity detail = openDetail(book);
        detail.findViewById(R.id.reader_detail_download).performClick();
        // Going back right after starting means the rest of the download runs while the shelf, not
        // the detail, is showing.
        back(detail);
        // The cell is looked up again on each check because layout can give it a different view;
        // the wait ends only when the downloaded badge is visible.
        AppTestSupport.waitFor("the downloaded book", () -> itemView(book) != null
                && itemView(book).findViewById(R.id.rd_shelf_badge).getVisibility() == View.VISIBLE);
        assertTrue(bookFile(id).exists());
    }

    /** Runs the main looper a task at a time until done holds (15 s at most); whether seen held after some task. */
    private static boolean stepUntil(Callable<Boolean> done, Callable<Boolean> seen) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean saw = false;
        // A wall-clock deadline of 15 000 ms; the loop also exits as soon as done holds, and the
        // method then reports only whether seen was ever true.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // When the looper has nothing queued, other work is still pending, so the thread
            // sleeps 5 ms instead of spinning; otherwise exactly one task runs, so short-lived
            // states can be observed before later tasks replace them.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
            // seen is sampled after every pass, idle ones included; done is checked first, so if
            // it already holds on entry the method returns false.
            saw |= seen.call();
        }
        return saw;
    }

    /** The 服务 home tab (as HomeFragment opens it) and its 便民服务 light-app grid, where 期刊 sits. */
    private Intent tapLightApp(String name) throws InterruptedException {
        Activity home = ColumnRoutes.openServiceTab();
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.add_grad_view);
        // The service tab must show two sections; the light apps are in the second, at index 1.
        AppTestSupport.waitFor("the light-app sections", () -> sections.getChildCount() == 2);
        GridView apps = (GridView) sections.getChildAt(1).findViewById(R.id.apply_grid_view);
        ColumnRoutes.tapLightApp(apps, name);
        // Returns the intent the home activity asked to start, without starting it; the caller
        // passes it on to openShelf.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void shelfShowsCategoriesAndWalksSubLevels() throws Exception {
        Intent intent = tapLightApp("期刊");
        // The light-app tap must produce the same extras openShelf() builds by hand.
        assertEquals(88, intent.getIntExtra("type", 0));
        assertEquals("期刊", intent.getStringExtra("lightname"));
        openShelf(intent);
        assertEquals("期刊", title());
        // At the root there are two categories and no back arrow.
        assertEquals("[期刊, 图书]", names().toString());
        View back = host.findViewById(R.id.top_back_arr);
        assertEquals(View.GONE, back.getVisibility());

        // Entering a level lists its entries and shows the back arrow; the title follows the
        // category tapped, 期刊 and then 税务月刊.
        tap("期刊");
        assertEquals("[税务月刊]", names().toString());
        assertEquals("期刊", title());
        assertEquals(View.VISIBLE, back.getVisibility());
        tap("税务月刊");
        assertEquals("[2024年第5期, 2024年第4期]", names().toString());
        assertEquals("税务月刊", title());

        // Back climbs one level at a time; at the root the title becomes 阅读 rather than the
        // lightname 期刊 shown on first open, and one more back finishes the host.
        back.performClick();
        assertEquals("[税务月刊]", names().toString());
        back.performClick();
        assertEquals("[期刊, 图书]", names().toString());
        assertEquals("阅读", title());
        back.performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void categoryWithoutBooksSaysSo() throws Exception {
        openShelf();
        tap("图书");
        assertEquals("[纳税指南, 待上架]", names().toString());
        // 待上架 has no books, so the shelf only toasts, stays on the current level and starts
        // nothing.
        tap("待上架");
        assertEquals("当前分类无书籍！", ShadowToast.getTextOfLatestToast());
        assertEquals("[纳税指南, 待上架]", names().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void detailShowsTheServersDescriptionThenDownloadShowsProgressAndTheBookOpens() throws Exception {
        openShelf();
        tap("期刊");
        tap("税务月刊");
        ReaderDetailActivity detail = openDetail("2024年第5期");
        assertEquals("2024年第5期", ((TextView) detail.findViewById(R.id.top_title_txt)).getText().toString());
        assertEquals("作者：编辑部", ((TextView) detail.findViewById(R.id.reader_detail_author)).getText().toString());
        assertEquals("本期聚焦政务服务开放日。", ((TextView) detail.findViewById(R.id.reader_detail_profile)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.reader_detail_time)).getText().toString().startsWith("时间：2024"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reader_detail_download).getVisibility());
        assertEquals("下  载", ((TextView) detail.findViewById(R.id.reader_detail_downpro)).getText().toString());
        // The label reads 下  载 before the click; during the download it is expected to show a
        // percentage and at the end 阅读.
        TextView percent = (TextView) detail.findViewById(R.id.reader_detail_downpro);
        detail.findViewById(R.id.reader_detail_download).performClick();
        // Clicking download hides the download control at once.
        assertEquals(View.GONE, detail.findViewById(R.id.reader_detail_download).getVisibility());

        // step through the main looper: the detail shows a percentage, the shelf the progress ring
        assertTrue(stepUntil(() -> "阅读".equals(percent.getText().toString()),
                () -> percent.getText().toString().matches("\\d+%")));
        // The steps above ran one task at a time so a label such as 37% could be caught before it
        // turned to 阅读; a single idle() would run straight to the end and miss it.
        assertEquals("阅读", percent.getText().toString());
        // Download state 1 marks the stored row as downloaded; the file must begin with the PDF
        // signature, read as ISO-8859-1 so each byte maps to one char.
        assertEquals("1", stored("101", "2024年第5期").getDownloadState());
        assertTrue(new String(Files.readAllBytes(bookFile("102").toPath()), "ISO-8859-1").startsWith("%PDF"));

        // 阅读 on the detail screen opens the file
        detail.findViewById(R.id.reader_detail_download).performClick();
        // The same control, now reading 阅读, sends an ACTION_VIEW intent for the local file with
        // the application/pdf type.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(bookFile("102").getPath(), view.getData().getPath());

        // back on the shelf the book is marked and a tap opens it too
        back(detail);
        // Back on the shelf the cell shows the badge, and a tap opens the PDF directly rather than
        // the detail.
        assertEquals(View.VISIBLE, itemView("2024年第5期").findViewById(R.id.rd_shelf_badge).getVisibility());
        tap("2024年第5期");
        view = shadowOf(host).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals(bookFile("102").getPath(), view.getData().getPath());
    }

    @Test
    public void shelfFollowsADownloadThatGoesOnAfterLeavingTheDetail() throws Exception {
        openShelf();
        tap("期刊");
        tap("税务月刊");
        ReaderDetailActivity detail = openDetail("2024年第4期");
        detail.findViewById(R.id.reader_detail_download).performClick();
        back(detail);
        // The stored download state is the end condition; during the steps the cell's progress
        // ring must have been seen at least once.
        assertTrue(stepUntil(() -> "1".equals(stored("101", "2024年第4期").getDownloadState()),
                () -> itemView("2024年第4期").findViewById(R.id.rd_shelf_progress).getVisibility() == View.VISIBLE));
        // Drains the remaining tasks so the grid is redrawn before the final check: ring hidden,
        // badge shown.
        shadowOf(Looper.getMainLooper()).idle();
        View item = itemView("2024年第4期");
        assertEquals(View.GONE, item.findViewById(R.id.rd_shelf_progress).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.rd_shelf_badge).getVisibility());
    }

    @Test
    public void newServerVersionOffersAnUpdate() throws Exception {
        openShelf();
        tap("图书");
        // 纳税指南 is book 105 under parent 104; before any update, a tap opens the file with no
        // dialog.
        download("纳税指南", "105");
        tap("纳税指南");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(bookFile("105").getPath(), shadowOf(host).getNextStartedActivity().getData().getPath());

        // After the server republishes, a freshly opened shelf must store server version 3 while
        // the local copy stays at version 2.
        server.republishBook("105");
        openShelf();
        AppTestSupport.waitFor("the new version", () -> "3".equals(stored("104", "纳税指南").getVersion()));
        assertEquals("2", stored("104", "纳税指南").getLocalVersion());
        tap("图书");

        // 取消 opens the copy on the phone
        tap("纳税指南");
        // The version mismatch now makes the tap ask first; cancelling still opens the local copy.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否更新“纳税指南”本地数据？",
                ((TextView) dialog.findViewById(R.id.dialog_context)).getText().toString());
        dialog.findViewById(R.id.dialog_cancle).performClick();
        assertEquals(bookFile("105").getPath(), shadowOf(host).getNextStartedActivity().getData().getPath());

        // 更新 drops the old copy and opens the detail to download again
        tap("纳税指南");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新", ((TextView) dialog.findViewById(R.id.dialog_sure)).getText().toString());
        // Confirming deletes the file, starts the detail for a result, resets the stored download
        // state to 0 and raises the local version to 3.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertFalse(bookFile("105").exists());
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ReaderDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        ShelfEntity entity = stored("104", "纳税指南");
        assertEquals("0", entity.getDownloadState());
        assertEquals("3", entity.getLocalVersion());
    }

    @Test
    public void longPressDeletesADownloadedBookOnly() throws Exception {
        openShelf();
        tap("期刊");
        tap("税务月刊");
        // A book that is not downloaded gets no dialog on long press.
        longPress("2024年第4期");
        assertNull(ShadowDialog.getLatestDialog());

        download("2024年第4期", "103");
        longPress("2024年第4期");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("是否删除“2024年第4期”本地数据？",
                ((TextView) dialog.findViewById(R.id.dialog_context)).getText().toString());
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.dialog_sure)).getText().toString());
        // Confirming deletes the file and resets the state to 0; the idle that follows lets the
        // grid redraw so the badge is hidden.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(bookFile("103").exists());
        assertEquals("0", stored("101", "2024年第4期").getDownloadState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, itemView("2024年第4期").findViewById(R.id.rd_shelf_badge).getVisibility());

        // not downloaded any more: a tap opens the detail again
        tap("2024年第4期");
        // With the file gone, the tap goes to the detail again instead of opening a PDF.
        assertEquals(ReaderDetailActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
