package com.eldero.android.product.base.jssdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.eldero.android.platform.thirdgit.googleQRCode.QRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.ExecutorService;

/** JS 调用 getQRCode：扫码界面从相机预览中解出二维码，文字经插件回调给页面。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodePluginTest {

    @Test
    public void scannedTextReachesTheJsCallback() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodePlugin plugin = new QRCodePlugin();
        plugin.privateInitialize(new CordovaInterface() {
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                host.startActivityForResult(intent, requestCode);
            }
            public void setActivityResultCallback(CordovaPlugin p) { }
            public Activity getActivity() { return host; }
            public Object onMessage(String id, Object data) { return null; }
            public ExecutorService getThreadPool() { return null; }
        }, null, null);
        final PluginResult[] sent = new PluginResult[1];
        plugin.execute("getQRCode", new JSONArray(), new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                sent[0] = result;
            }
        });

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<QRCodeActivity> scanner = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup();
        ViewGroup content = scanner.get().findViewById(android.R.id.content);
        SurfaceView preview = (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }

        // 相机送来的预览帧：先是一帧空白画面，扫码界面继续等待；再是亮度平面上画着二维码的一帧
        Camera camera = openedCamera(scanner.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scanner.get().isFinishing());
        shadowOf(camera).invokePreviewCallback(frameWithQrCode("https://example.org/qr?id=42", size.width, size.height));

        assertTrue(scanner.get().isFinishing());
        ShadowActivity shadowScanner = shadowOf(scanner.get());
        assertEquals(Activity.RESULT_OK, shadowScanner.getResultCode());
        plugin.onActivityResult(started.requestCode, shadowScanner.getResultCode(), shadowScanner.getResultIntent());
        assertEquals(PluginResult.Status.OK.ordinal(), sent[0].getStatus());
        assertEquals("https://example.org/qr?id=42", sent[0].getStrMessage());
    }

    private static Camera openedCamera(QRCodeActivity activity) throws Exception {
        java.lang.reflect.Field f = QRCodeActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(activity);
    }

    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 200);
        int side = Math.min(width, height) * 2 / 3;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                nv21[(top + y) * width + left + x] = (byte) (matrix.get(x, y) ? 10 : 240);
            }
        }
        return nv21;
    }
}
