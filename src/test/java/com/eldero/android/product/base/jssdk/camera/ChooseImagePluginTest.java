package com.eldero.android.product.base.jssdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldero.android.platform.widget.MultiImageSelectorActivity;
import com.eldero.android.product.AppTestSupport;
import com.eldero.android.product.base.jssdk.JsPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** 网页经 Cordova 桥选图：相册里选中的图片压缩后上传到服务器，回给页面的是服务器上的地址。 */
@RunWith(RobolectricTestRunner.class)
public class ChooseImagePluginTest {

    @Test
    public void albumPictureIsUploadedAndItsServerPathAnswered() throws Exception {
        JsPage page = JsPage.open("1");
        File picture = new File(page.activity.getCacheDir(), "IMG_0001.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        String callbackId = page.exec("ChooseImage", "chooseImage", 500, "jssdk1.3");
        ShadowDialog.getLatestDialog().findViewById(com.eldero.platform.R.id.pw_choose_item2).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), album.intent.getComponent().getClassName());
        shadowOf(page.activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));

        JsPage.Answer answer = page.answer(callbackId);
        JSONObject json = new JSONObject(answer.text);
        JSONArray pics = json.getJSONArray("picPath");
        assertTrue(answer.ok);
        assertEquals("true", json.getString("result"));
        assertEquals(1, pics.length());
        assertTrue(pics.getString(0), pics.getString(0).startsWith(AppTestSupport.server().filesUrl() + "/upload/"));
        assertTrue(pics.getString(0), pics.getString(0).endsWith(".jpg"));
    }
}
