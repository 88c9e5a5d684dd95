package com.eldero.android.product.base.infoList.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.column.ColumnRoutes;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.indexFrame.model.IndexFrameEntity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.io.InputStream;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Reaching and driving the list screens as a user does. */
public final class ListScreens {

    private ListScreens() {
    }

    /** WrapFragmentActivity from="classify" with a column, as the column lists' "更多" opens it. */
    public static Intent column(String id, String name, String commonType, int issearch) {
        ColumnEntity c = new ColumnEntity();
        c.setResourceId(id);
        c.setResourceName(name);
        c.setResourceType("2");
        c.setCommonType(commonType);
        c.setIssearch(issearch);
        c.setIscomment(1);
        return new Intent(RuntimeEnvironment.getApplication(), WrapFragmentActivity.class)
                .putExtra("from", "classify").putExtra("classifyEntity", c);
    }

    /** WrapFragmentActivity from="home" with a home channel entry (type 1), as the home screen opens it. */
    public static Intent channel(String id, String coltype, String commontype, String inventtype, String bannerid) {
        IndexFrameEntity c = new IndexFrameEntity();
        c.setId(id);
        c.setName(id);
        c.setType("1");
        c.setColtype(coltype);
        c.setCommontype(commontype);
        c.setInventtype(inventtype);
        c.setBannerid(bannerid);
        Bundle b = new Bundle();
        b.putSerializable("baseFrameEntity", c);
        return new Intent(RuntimeEnvironment.getApplication(), WrapFragmentActivity.class).putExtra("from", "home").putExtra("bundle", b);
    }

    /** Starts the intent with the server replacement running and the network-state service bound. */
    public static ActivityController<WrapFragmentActivity> open(Intent intent) {
        ColumnRoutes.prepare();
        return Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup();
    }

    /** The rows the list's adapter holds. */
    public static List<InfoListEntity> rows(ListView list) {
        List<InfoListEntity> out = new ArrayList<InfoListEntity>();
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
            out.add((InfoListEntity) a.getWrappedAdapter().getItem(i));
        }
        return out;
    }

    /** The adapter's view of row i, as the list would draw it. */
    public static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** A finger pulling the list down from its top and letting go. */
    public static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /** Taps the "load more" footer at the end of the list. */
    public static void loadMore(ListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.pv_foot_content).performClick();
    }

    /** The text of the top prompt bar ("有N条数据更新"), "" while it is hidden. */
    public static String prompt(Activity a) {
        View bar = a.findViewById(R.id.list_topmessage);
        return bar.getVisibility() == View.VISIBLE ? ((TextView) bar.findViewById(R.id.pw_prompt_text)).getText().toString() : "";
    }

    /** Back from the detail screen a tap started: result 33, "readok" and the entity marked read. */
    public static Intent comeBackRead(ActivityController<? extends Activity> screen, Intent started) {
        InfoListEntity e = (InfoListEntity) started.getBundleExtra("bundle").getSerializable("listEntity");
        e.setRead(true);
        screen.pause();
        shadowOf(screen.get()).receiveResult(started, 33, new Intent().putExtra("result", "readok").putExtra("listEntity", e));
        screen.resume();
        return started;
    }

    /** How many rows the server holds for a list now (its infonum): other tests may have published into it. */
    public static int serverCount(String resourceId) throws Exception {
        URL url = new URL(new URL(AppTestSupport.server().filesUrl()), "/infolist.do?resourceid=" + resourceId + "&page=1");
        try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return Integer.parseInt(answer.getJSONArray("resource").getJSONObject(0).getString("infonum"));
        }
    }

    /** Runs the steps with the server unreachable (the proxy setting pointed at a closed port). */
    public static void withoutServer(Runnable steps) throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            steps.run();
        } finally {
            AppTestSupport.server().useAsProxy();
        }
    }

    /** Whether the pull-down refresh is still running (its header shows the spinner). */
    public static boolean refreshing(View list) {
        View header = list instanceof ListView ? ((ListView) list).getAdapter().getView(0, null, (ListView) list) : list;
        return header.findViewById(R.id.pv_head_progress).getVisibility() == View.VISIBLE;
    }

    /** Taps the on-screen item showing this text (the nearest ancestor that takes clicks). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
