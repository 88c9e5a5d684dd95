/*
 * Runs the voice plugin's record and play calls through the test page bridge and checks their
 * answers. A start answers a fixed text, and a stop answers JSON whose audioPath points into the
 * test server's upload folder. Playing an empty path answers ok with a null text.
 */
package com.eldero.android.product.base.jssdk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.jssdk.JsPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** 网页经 Cordova 桥录音：开始、停止后上传，回给页面服务器上的音频地址；播放空路径时回 null。 */
@RunWith(RobolectricTestRunner.class)
public class VoicePluginTest {

    @Test
    public void recordingIsUploadedAndItsServerPathAnswered() throws Exception {
        JsPage page = JsPage.open("1");

        // Set before startVoice so the recording sees external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        JsPage.Answer started = page.answer(page.exec("Voice", "startVoice", "jssdk1.3"));
        JsPage.Answer stopped = page.answer(page.exec("Voice", "stopVoice", "jssdk1.3"));

        assertEquals("开始录音", started.text);
        String audio = new JSONObject(stopped.text).getString("audioPath");
        // Only the upload prefix and the .mp3 ending are checked, since the test does not fix the
        // middle of the name.
        assertTrue(audio, audio.startsWith(AppTestSupport.server().filesUrl() + "/upload/") && audio.endsWith(".mp3"));
    }

    @Test
    public void playingAnEmptyPathAnswersNull() {
        JsPage page = JsPage.open("1");

        // The empty first argument is the path; the second is the same version string the other
        // calls pass.
        JsPage.Answer answer = page.answer(page.exec("Voice", "playVoice", "", "jssdk1.3"));

        assertTrue(answer.ok);
        assertNull(answer.text);
    }
}
