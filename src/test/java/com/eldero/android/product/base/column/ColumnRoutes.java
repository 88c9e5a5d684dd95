package com.eldero.android.product.base.column;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.indexFrame.model.IndexFrameEntity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

/** The ways the app opens the column screens, for the tests of this area. */
public final class ColumnRoutes {

    private ColumnRoutes() {
    }

    /** Server replacement up; NetworkStateService bindable (Robolectric hands out the binder given here). */
    public static void prepare() {
        AppTestSupport.server();
        bindNetworkService();
    }

    /** NetworkStateService bindable: Robolectric hands out the binder given here (the lists bind it). */
    public static void bindNetworkService() {
        Application app = RuntimeEnvironment.getApplication();
        // the binder is handed out before the service's creation runs the main looper, so no queued bind sees none
        ServiceController<NetworkStateService> service = Robolectric.buildService(NetworkStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkStateService.class), service.get().binder);
        service.create();
    }

    /** A channel of the home screen's channel list, opened as HomeFragment does ("from" = "home"). */
    public static WrapFragmentActivity openChannel(String id, String name, int channelType) {
        return channelScreen(id, name, channelType).setup().get();
    }

    /** That channel's screen, not yet created, so that a test leads it through its lifecycle. */
    public static ActivityController<WrapFragmentActivity> channelScreen(String id, String name, int channelType) {
        IndexFrameEntity channel = entry(id, name, "0");
        channel.setChanneltype(channelType);
        return Robolectric.buildActivity(WrapFragmentActivity.class, homeIntent(channel, new Intent(), new Bundle()));
    }

    /** The 服务 home tab (light-app sections), opened as HomeFragment opens a channel from its "more" grid. */
    public static WrapFragmentActivity openServiceTab() {
        AppTestSupport.server();
        IndexFrameEntity tab = entry("16", "服务", "1");
        tab.setColtype("1");
        tab.setInventtype("102");
        Bundle bundle = new Bundle();
        bundle.putString("resourceid", "16");
        return fromHome(tab, new Intent().putExtra("showtopbar", "333"), bundle);
    }

    /** The 我的 home tab (RightMenuFragment), as the home screen opens it. */
    public static WrapFragmentActivity openMeTab() {
        return fromHome(entry("99", "我的", "2"), new Intent(), new Bundle());
    }

    private static IndexFrameEntity entry(String id, String name, String type) {
        IndexFrameEntity entry = new IndexFrameEntity();
        entry.setId(id);
        entry.setName(name);
        entry.setType(type);
        return entry;
    }

    private static WrapFragmentActivity fromHome(IndexFrameEntity entry, Intent intent, Bundle bundle) {
        return Robolectric.buildActivity(WrapFragmentActivity.class, homeIntent(entry, intent, bundle)).setup().get();
    }

    private static Intent homeIntent(IndexFrameEntity entry, Intent intent, Bundle bundle) {
        bundle.putSerializable("baseFrameEntity", entry);
        return intent.setClass(RuntimeEnvironment.getApplication(), WrapFragmentActivity.class)
                .putExtra("from", "home").putExtra("bundle", bundle);
    }

    /** Taps the light app of that name in a light-app grid (after the app's 0.5 s guard against double taps). */
    public static void tapLightApp(GridView grid, String name) throws InterruptedException {
        Thread.sleep(550);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((ColumnEntity) grid.getAdapter().getItem(i)).getResourceName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no light app " + name);
    }

    /** Starts the activity the given one asked for last (as the system would). */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Channel "政务" with its level grid of five columns shown. */
    public static WrapFragmentActivity openLevelGrid() {
        WrapFragmentActivity channel = openChannel("2", "政务", 2);
        final GridView grid = channel.findViewById(R.id.classify_level_grid);
        AppTestSupport.waitFor("column grid", () -> grid.getCount() == 5 && grid.getChildCount() == 5);
        return channel;
    }

    /** Channel "政务" (its level grid), then the grid item with the given name tapped and its screen opened. */
    public static WrapFragmentActivity openFromLevelGrid(String name) {
        WrapFragmentActivity channel = openLevelGrid();
        GridView grid = channel.findViewById(R.id.classify_level_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.item_name);
            if (name.equals(text.getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return (WrapFragmentActivity) follow(channel);
            }
        }
        throw new AssertionError("no grid item " + name);
    }

    public static Fragment shown(WrapFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fram);
    }

    /** Lets posted work and the next frames run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
