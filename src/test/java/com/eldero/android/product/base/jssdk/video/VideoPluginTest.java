/*
 * Feeds files of chosen sizes to the video plugin's chooser and checks what reaches the page. A
 * helper walks the whole pick flow: the bridge call, the chooser dialog's second item, the system
 * picker intent and a faked OK result. It returns the callback id, so the test can check whether
 * the page was answered. Files are made at the wanted length with no content, since only their
 * size and name are checked.
 */
package com.eldero.android.product.base.jssdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.jssdk.JsPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** 网页经 Cordova 桥选视频：超过 15 MB 的只提示不上传；小的上传后回给页面服务器上的地址。 */
@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {

    private static String pickLocalVideo(JsPage page, File video) {
        String callbackId = page.exec("Video", "chooseVideo", "jssdk1.3");
        // The chooser dialog must already be shown by the exec call; its second item is the one
        // that starts the picker asserted below.
        ShadowDialog.getLatestDialog().findViewById(com.eldero.platform.R.id.pw_choose_item2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the file's URI back as the picker's OK result, which is what leads to the size
        // check and the upload.
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return callbackId;
    }

    private static File video(JsPage page, String name, long bytes) throws Exception {
        File file = new File(page.activity.getCacheDir(), name);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // setLength extends the empty file to the given size without writing data, so even the 16
        // MB file is cheap to make.
        raf.setLength(bytes);
        raf.close();
        return file;
    }

    @Test
    public void videoOver15MbIsRefusedAndASmallOneIsUploaded() throws Exception {
        JsPage page = JsPage.open("1");

        // 16 × 1024 × 1024 = 16 777 216 bytes, just over the 15 MB limit that the toast names.
        String big = pickLocalVideo(page, video(page, "big.mp4", 16L * 1024 * 1024));
        // The refusal toast is posted to the main looper, so the looper is run before the latest
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("文件大小大于15M,不能进行上传", ShadowToast.getTextOfLatestToast());
        // A refused file leaves its callback unanswered rather than answering with an error.
        assertFalse(page.answered(big));

        JsPage.Answer answer = page.answer(pickLocalVideo(page, video(page, "clip.mp4", 2048)));
        JSONObject json = new JSONObject(answer.text);
        assertTrue(answer.ok);
        assertEquals("true", json.getString("result"));
        // The path must be the server's files URL, then /upload/, a run of digits, a dash and the
        // original name. Quoting the base URL keeps its dots and slashes literal, and the path
        // itself is the failure message.
        assertTrue(json.getString("videoPath"), json.getString("videoPath").matches(
                java.util.regex.Pattern.quote(AppTestSupport.server().filesUrl()) + "/upload/\\d+-clip\\.mp4"));
    }
}
