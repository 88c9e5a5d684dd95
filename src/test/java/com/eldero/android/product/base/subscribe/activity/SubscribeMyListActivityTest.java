/*
 * Checks subscriptions end to end: subscribing in SubscribeListActivity, the resulting list in
 * SubscribeMyListActivity with pin and cancel, refusal without a login, clearing on logout, and
 * how SubscribeResponseParser handles a reply it cannot read. Tests that need a user call loggedIn
 * before building any screen. catalogue waits until the two classes and the 要闻 resource are
 * loaded, and toggle and longPress act on rows that find locates by resource name.
 */
package com.eldero.android.product.base.subscribe.activity;

import static com.eldero.android.product.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.application.AppStart;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.subscribe.model.SubscribeEntity;
import com.eldero.android.product.base.subscribe.model.SubscribeManager;
import com.eldero.android.product.base.subscribe.model.SubscribeResponseParser;
import com.eldero.android.product.base.user.model.UserInfoEntity;
import com.eldero.android.product.base.user.model.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

/** "我的订阅" from the right menu, and the catalogue it opens. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeMyListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** Stores the user as a login does (the login type comes from the splash answer). */
    private void loggedIn(String loginType, String userType, String userId) {
        // commit() writes synchronously, so the login type is stored before the user is saved and
        // before any screen is built.
        app.getSharedPreferences("config_info", Context.MODE_PRIVATE).edit().putString("login_type", loginType).commit();
        UserInfoEntity user = new UserInfoEntity();
        user.setType(userType);
        user.setUserId(userId);
        new UserRepository(app, null).saveUserInfo(user);
    }

    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only SubscribeEntity items are matched, by resource name; the method returns -1 when
            // no entry has the name.
            if (item instanceof SubscribeEntity && name.equals(((SubscribeEntity) item).getResourceName())) {
                return i;
            }
        }
        return -1;
    }

    private SubscribeListActivity catalogue(Intent intent) {
        SubscribeListActivity shop = Robolectric.buildActivity(SubscribeListActivity.class, intent).setup().get();
        ListView classes = shop.findViewById(R.id.subscribe_classify_listview);
        ListView resources = shop.findViewById(R.id.subscribe_info_listview);
        // The catalogue loads both lists after it is built; it is ready once there are two classes
        // and 要闻 is among the resources.
        waitFor("classes and resources", () -> classes.getAdapter().getCount() == 2 && find(resources, "要闻") >= 0);
        return shop;
    }

    private void toggle(SubscribeListActivity shop, String name, String toast) {
        ListView resources = shop.findViewById(R.id.subscribe_info_listview);
        // The row view comes straight from the adapter's getView instead of the laid-out list, so
        // no layout pass is needed before the click.
        resources.getAdapter().getView(find(resources, name), null, resources).findViewById(R.id.subscribe_rl).performClick();
        // Success, cancel and refusal show up as toasts, so the wait is on the expected toast
        // text.
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void subscribeInTheCatalogueAndSeeItInMySubscriptions() throws Exception {
        // With a login but no subscriptions, the list loads empty and the no-data layout is shown.
        loggedIn("1", "1", "13800138000");
        ActivityController<SubscribeMyListActivity> controller = Robolectric.buildActivity(SubscribeMyListActivity.class).setup();
        SubscribeMyListActivity mine = controller.get();
        waitFor("my list loaded", () -> mine.findViewById(R.id.my_subscribe_progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nodata_layout).getVisibility());

        Thread.sleep(550); // taps closer than 0.5 s are ignored; meanwhile the catalogue answers arrive
        shadowOf(Looper.getMainLooper()).idle();
        mine.findViewById(R.id.top_subscribe_btn).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals("13800138000", open.getStringExtra("loginid"));
        // The my-list screen is paused while the catalogue is in front and resumed afterwards, as
        // when the user returns to it; the new subscription must then be listed.
        controller.pause();
        SubscribeListActivity shop = catalogue(open);
        toggle(shop, "要闻", shop.getString(R.string.subscribe_success));
        controller.resume();

        ListView list = mine.findViewById(R.id.my_subscribe_info_list);
        // 要闻 is expected at index 1 of the list, not at index 0.
        waitFor("subscribed column listed", () -> find(list, "要闻") == 1);
        assertEquals(View.GONE, mine.findViewById(R.id.nodata_layout).getVisibility());
        list.performItemClick(null, 1, 1);
        Intent column = shadowOf(mine).getNextStartedActivity();
        assertEquals(WrapFragmentActivity.class.getName(), column.getComponent().getClassName());
        // Tapping it opens the column in WrapFragmentActivity with resource id 14.
        assertEquals("14", ((ColumnEntity) column.getSerializableExtra("classifyEntity")).getResourceId());
    }

    private void longPress(ListView list, String name, int button) {
        int position = find(list, name);
        // The long-click listener is called with a null view; the helper then presses the given
        // button in the dialog it opened, so that dialog must exist.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void pinToTopAndCancelFromMySubscriptions() {
        loggedIn("2", "0", "demo@example.com");
        Intent intent = new Intent(app, SubscribeListActivity.class).putExtra("loginid", "demo@example.com");
        SubscribeListActivity shop = catalogue(intent);
        toggle(shop, "要闻", shop.getString(R.string.subscribe_success));
        toggle(shop, "通知公告", shop.getString(R.string.subscribe_success));

        SubscribeMyListActivity mine = Robolectric.buildActivity(SubscribeMyListActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.my_subscribe_info_list);
        waitFor("two subscriptions", () -> find(list, "要闻") > 0 && find(list, "通知公告") > 0);
        int later = find(list, "通知公告");
        // The later subscription starts without the top mark.
        assertEquals(View.GONE, list.getAdapter().getView(later, null, list).findViewById(R.id.my_subscribe_top).getVisibility());

        // Pinning moves 通知公告 to index 1 and shows its mark; the row is rebuilt through getView, so
        // the check sees the adapter's current data.
        longPress(list, "通知公告", R.id.dialog_stick);
        assertEquals(1, find(list, "通知公告"));
        TextView mark = list.getAdapter().getView(1, null, list).findViewById(R.id.my_subscribe_top);
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Cancelling 要闻 removes it once the answer arrives, toasts subscribe_cancle and leaves the
        // pinned entry at index 1.
        longPress(list, "要闻", R.id.dialog_cancle);
        waitFor("cancelled", () -> find(list, "要闻") < 0);
        assertEquals(mine.getString(R.string.subscribe_cancle), ShadowToast.getTextOfLatestToast());
        assertEquals(1, find(list, "通知公告"));
    }

    @Test
    public void subscribingWithoutLoginIsRefused() {
        SubscribeListActivity shop = catalogue(new Intent(app, SubscribeListActivity.class));
        // With no loginid and no saved user, the click only toasts 请先登录 and the entry stays
        // unsubscribed.
        toggle(shop, "要闻", "请先登录");
        ListView resources = shop.findViewById(R.id.subscribe_info_listview);
        assertEquals(false, ((SubscribeEntity) resources.getAdapter().getItem(find(resources, "要闻"))).isSubscribed());
    }

    @Test
    public void logoutOnTheMeTabClearsMySubscriptions() throws Exception {
        loggedIn("2", "0", "demo@example.com");
        SubscribeListActivity shop = catalogue(new Intent(app, SubscribeListActivity.class).putExtra("loginid", "demo@example.com"));
        toggle(shop, "通知公告", shop.getString(R.string.subscribe_success));
        // A separate SubscribeManager with no handler reads the stored subscriptions, before and
        // after the logout.
        SubscribeManager subscriptions = new SubscribeManager(app, null);
        assertEquals(1, subscriptions.getMySubscribes().size());

        WrapFragmentActivity home = ColumnRoutes.openMeTab();
        // Logout must be confirmed in the dialog; afterwards the logout entry is hidden and no
        // subscriptions remain stored.
        AppStart.tap(home.findViewById(R.id.home_right_logout));
        ShadowDialog.getLatestDialog().findViewById(com.eldero.platform.R.id.pw_md_positive).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.home_right_logout).getVisibility());
        assertEquals(0, subscriptions.getMySubscribes().size());
    }

    @Test
    public void catalogueReplyThatCannotBeReadIsTakenWhenItsFlagComesAgain() {
        // The parser is given the xUtils database opened as jiangxigs.db at version 4, and the
        // manager built on the same app reads back what it stores.
        Handler handler = new Handler(Looper.getMainLooper());
        SubscribeManager manager = new SubscribeManager(app, handler);
        SubscribeResponseParser parser = new SubscribeResponseParser(app,
                x.getDb(new DbManager.DaoConfig().setDbName("jiangxigs.db").setDbVersion(4).setAllowTransaction(true)));
        // A classes reply with flag c9 but no class list must not block the next reply with the
        // same flag: that reply's class 77 is stored.
        parser.parseClassifies("{\"flag\":\"c9\"}", handler);
        parser.parseClassifies("{\"flag\":\"c9\",\"classes\":[{\"classid\":\"77\",\"classname\":\"新分类\"}]}", handler);
        assertEquals("新分类", manager.getClassifyList().get(0).getClassname());
        // Resources follow the same rule: a reply whose entry is the number 1 instead of an object
        // cannot be read, and the next r9 reply must still store resource 7701 under class 77.
        parser.parseResources("{\"flag\":\"r9\",\"resource\":[1]}", handler);
        parser.parseResources("{\"flag\":\"r9\",\"resource\":[{\"resourceid\":\"7701\",\"classid\":\"77\"}]}", handler);
        assertEquals("7701", manager.getResourcesByClassId("77").get(0).getResourceId());
    }
}
