/*
 * One test follows a getQRCode call from the page to QRCodeActivity and back. It builds the
 * scanner from the started intent and triggers its preview surface callbacks. It then feeds the
 * activity's camera two NV21 preview frames, a blank one and one with a QR code drawn in the luma
 * plane. Finally it passes the scanner's result to the host, so the decoded text reaches the
 * page's callback. openedCamera reads the scanner's camera field by reflection, and
 * frameWithQrCode draws the code.
 */
package com.eldero.android.product.base.jssdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.eldero.android.platform.thirdgit.googleQRCode.QRCodeActivity;
import com.eldero.android.product.base.jssdk.JsPage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** 网页经 Cordova 桥调用 getQRCode：扫码界面从相机预览中解出二维码，文字经网页界面的结果回到插件、再回给页面。 */
@RunWith(RobolectricTestRunner.class)
public class QRCodePluginTest {

    @Test
    public void scannedTextReachesTheJsCallback() throws Exception {
        JsPage page = JsPage.open("1");
        Activity host = page.activity;
        String callbackId = page.exec("QRCode", "getQRCode");

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is built from the exact intent the plug-in started, so it gets the same
        // extras.
        ActivityController<QRCodeActivity> scanner = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup();
        ViewGroup content = scanner.get().findViewById(android.R.id.content);
        // Assumes the preview SurfaceView is the first child of the first child of the content
        // view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Reports the surface as created to every registered callback, as a real surface would.
        // The camera field read next is expected to be set by then.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }

        // 相机送来的预览帧：先是一帧空白画面，扫码界面继续等待；再是亮度平面上画着二维码的一帧
        Camera camera = openedCamera(scanner.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width * height * 3 / 2 bytes; a 640 x 480 preview, for example,
        // gives 460800. An all-zero frame holds no code.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The blank frame must not end the scan.
        assertFalse(scanner.get().isFinishing());
        shadowOf(camera).invokePreviewCallback(frameWithQrCode("https://example.org/qr?id=42", size.width, size.height));

        assertTrue(scanner.get().isFinishing());
        ShadowActivity shadowScanner = shadowOf(scanner.get());
        assertEquals(Activity.RESULT_OK, shadowScanner.getResultCode());
        // Hands the scanner's result code and intent to the host as the answer to the started
        // intent.
        shadowOf(host).receiveResult(started.intent, shadowScanner.getResultCode(), shadowScanner.getResultIntent());
        JsPage.Answer answer = page.answer(callbackId);
        assertTrue(answer.ok);
        assertEquals("https://example.org/qr?id=42", answer.text);
    }

    private static Camera openedCamera(QRCodeActivity activity) throws Exception {
        // QRCodeActivity keeps its camera in a private field named "camera", so reflection is used
        // to reach it.
        java.lang.reflect.Field f = QRCodeActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(activity);
    }

    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        // Luma bytes come first, one per pixel, followed by the chroma bytes; everything starts at
        // a mid-light value of 200.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 200);
        // The code takes two thirds of the shorter edge and is centred. For 640 x 480: side 320,
        // left 160, top 80.
        int side = Math.min(width, height) * 2 / 3;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written: 10 for dark modules and 240 for light ones,
                // which gives the decoder strong contrast.
                nv21[(top + y) * width + left + x] = (byte) (matrix.get(x, y) ? 10 : 240);
            }
        }
        return nv21;
    }
}
