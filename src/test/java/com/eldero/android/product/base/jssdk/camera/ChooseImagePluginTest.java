/*
 * Tests for the ChooseImage plug-in called through the bridge. Each test opens a page with JsPage
 * and calls chooseImage, then picks a choice in the dialog that appears. It answers the started
 * activity with real 64 x 48 JPEG files, either written to ChooseImageDialog.cameraFile or saved
 * in the cache directory. assertUploaded then reads the page's answer as JSON and downloads every
 * returned path from the server replacement, checking that each decodes to a 64 x 48 picture.
 */
package com.eldero.android.product.base.jssdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.eldero.android.platform.widget.ChooseImageDialog;
import com.eldero.android.platform.widget.MultiImageSelectorActivity;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.jssdk.JsPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** 网页经 Cordova 桥选图：拍的照片或相册里选中的图片压缩后上传到服务器，回给页面的是服务器上的地址。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseImagePluginTest {

    @Test
    public void cameraPictureIsUploadedAndItsServerPathAnswered() throws Exception {
        // Back mode "1" is used; the back button plays no part here.
        JsPage page = JsPage.open("1");
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registers the stub media provider under the MediaStore authority before the camera
        // choice, so the scan that runs before capture has a provider to call.
        Robolectric.buildContentProvider(MediaProvider.class).create(media);
        // The arguments 500 and "jssdk1.3" are passed to the plug-in as given.
        String callbackId = page.exec("ChooseImage", "chooseImage", 500, "jssdk1.3");
        // The first dialog item is the camera choice and is expected to start
        // ACTION_IMAGE_CAPTURE.
        ShadowDialog.getLatestDialog().findViewById(com.eldero.platform.R.id.pw_choose_item1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the picture to the file the dialog gave the camera, before the result is
        // delivered, because the result intent carries no data.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", ChooseImageDialog.cameraFile);
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // One capture gives exactly one server path.
        assertUploaded(page.answer(callbackId), 1);
    }

    @Test
    public void albumPicturesAreUploadedAndTheirServerPathsAnswered() throws Exception {
        JsPage page = JsPage.open("1");
        ArrayList<String> chosen = new ArrayList<String>();
        for (String name : new String[] {"IMG_0001.jpg", "IMG_0002.jpg"}) {
            File picture = new File(page.activity.getCacheDir(), name);
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            // The plug-in receives plain file paths, so the files must exist on disk before the
            // result is sent.
            chosen.add(picture.getPath());
        }

        String callbackId = page.exec("ChooseImage", "chooseImage", 500, "jssdk1.3");
        // The second dialog item opens the album selector.
        ShadowDialog.getLatestDialog().findViewById(com.eldero.platform.R.id.pw_choose_item2).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), album.intent.getComponent().getClassName());
        // The selector's answer uses the "select_result" extra with the chosen paths.
        shadowOf(page.activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", chosen));

        // Both chosen pictures must be uploaded, giving two server paths.
        assertUploaded(page.answer(callbackId), 2);
    }

    /** The system's media provider: before a camera starts, Android scans the file it is to write
     * (MediaStore.scanFile); no content URI is handed back, so the camera writes to the file itself. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // An empty Bundle lets the scan call return without handing back a content URI.
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations store nothing: queries and inserts return null, and deletes
            // and updates return 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The page got count server paths, and the server holds each picture (64 x 48) under its path. */
    private static void assertUploaded(JsPage.Answer answer, int count) throws Exception {
        // The answer text must be JSON that holds "result" and a "picPath" array, or parsing
        // throws.
        JSONObject json = new JSONObject(answer.text);
        JSONArray pics = json.getJSONArray("picPath");
        assertTrue(answer.ok);
        // The success flag is the string "true", not a boolean.
        assertEquals("true", json.getString("result"));
        assertEquals(count, pics.length());
        for (int i = 0; i < count; i++) {
            String path = pics.getString(i);
            // Every path must lie under the server's files URL in "/upload/".
            assertTrue(path, path.startsWith(AppTestSupport.server().filesUrl() + "/upload/"));
            assertTrue(path, path.endsWith(".jpg"));
            byte[] bytes;
            // Downloads the uploaded bytes back from the server replacement over its URL.
            try (InputStream in = new URL(path).openStream()) {
                bytes = in.readAllBytes();
            }
            assertTrue(path, bytes.length > 0);
            BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(bytes));
            // Compression must keep the 64 x 48 size for pictures this small.
            assertEquals(64, uploaded.getWidth());
            assertEquals(48, uploaded.getHeight());
        }
    }
}
