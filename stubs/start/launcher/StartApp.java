// Start runner for this project: plays the phone's launcher under Robolectric (the Android host here); not app code.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import server.ContentServer;

/**
 * {@code mvn -q test-compile exec:exec}: starts the content-server replacement on a free loopback port, points the
 * JVM's HTTP proxy setting at it, resolves the manifest's MAIN/LAUNCHER activity and runs it, starting each activity
 * the app asks for, until the home screen shows (or {@code -Dstart.seconds} pass); prints each activity reached and
 * the texts on screen, and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    public static void main(String[] args) throws Exception {
        ContentServer server = ContentServer.start(0).useAsProxy();
        System.out.println("server replacement on 127.0.0.1:" + server.port());
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app.getPackageName(), info.activityInfo.name);
        bindManifestServices(app);
        // The native graphics runtime fills its JNI class table on first use; a first use on a picture-loading worker
        // thread can abort the process ("JniConstants: Class not found"), so it is used once here on the main thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 12);
        Activity current = show(launch);
        int shot = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                report(current, shot++);
                current = show(next);
            }
            Thread.sleep(50);
        }
        report(current, shot);
    }

    /** The system's part: services the manifest declares are created when bound, as on a phone. */
    private static void bindManifestServices(Application app) throws Exception {
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (pkg.services == null) {
            return;
        }
        for (ServiceInfo s : pkg.services) {
            Service service = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class)).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, s.name),
                    service.onBind(new Intent()));
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        ActivityController<?> controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        System.out.println("activity started: " + cls.getName());
        return (Activity) controller.get();
    }

    private static void report(Activity activity, int shot) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(decor, texts);
        System.out.println("screen of " + activity.getClass().getName() + ": " + texts);
        int w = decor.getWidth() > 0 ? decor.getWidth() : 320;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, shot + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
