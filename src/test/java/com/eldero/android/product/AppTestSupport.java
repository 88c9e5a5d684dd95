package com.eldero.android.product;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/** Shared by the tests: the content-server replacement and waiting for answers that arrive on the main looper. */
public final class AppTestSupport {

    private static ContentServer server;

    private AppTestSupport() {
    }

    /** Starts the server replacement once per test sandbox and points the JVM's HTTP proxy setting at it (again on
     * every call: a test that ran its own server may have cleared the setting). */
    public static synchronized ContentServer server() {
        if (server == null) {
            // The native graphics runtime fills its JNI class table on first use; a first use on a picture-loading
            // worker thread can abort the process ("JniConstants: Class not found"), so it is used once here first.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
            try {
                server = ContentServer.start(0).useAsProxy();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return server.useAsProxy();
    }

    /** Runs the main looper until the condition holds (background work posts there); fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until no other thread has run the app's or xUtils' code for 300 ms (screens start several
     * loads at once, and a late answer replaces what an earlier one showed). */
    public static void waitForQuiet() {
        final long[] quietSince = {System.currentTimeMillis()};
        waitFor("background work to end", () -> {
            if (workerBusy()) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] >= 300;
        });
    }

    private static boolean workerBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.eldero.") || frame.getClassName().startsWith("org.xutils.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The GPS provider on, with a last known fix at the given place. */
    public static void gpsFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
