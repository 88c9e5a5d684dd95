/*
 * Shows a choice sheet anchored to the bottom at full width, with up to three labelled options and
 * a cancel button, and hands the chosen index to a subclass. Subclasses pass their labels to the
 * constructor and implement onItem, which builds an Intent and calls start. start launches the
 * activity through CordovaInterface, so the result goes to the given plugin and not to the dialog.
 * takePicture decides the photo file before launching and returns it, because with EXTRA_OUTPUT
 * the camera writes to that file and the caller needs its path later.
 */
package com.eldero.android.platform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldero.android.platform.thirdgit.date.DateUtils;
import com.eldero.platform.R;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.io.File;

/**
 * 底部弹出的选择框（ChooseDialog 等共用）：选项的 Intent 经 CordovaInterface 启动，结果回到插件
 */
abstract class ChooseBaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Item slots in layout order; a slot's position in this array is the index passed to onItem.
     */
    private static final int[] ITEM_IDS = {R.id.pw_choose_item1, R.id.pw_choose_item2, R.id.pw_choose_item3};

    protected final Activity activity;
    protected final CordovaPlugin plugin;
    protected final CordovaInterface cordova;

    ChooseBaseDialog(Activity activity, CordovaPlugin plugin, CordovaInterface cordova, String... labels) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.activity = activity;
        this.plugin = plugin;
        this.cordova = cordova;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pw_choose_dialog);
        // Labels fill the slots in order: with two labels the third slot is hidden, and any labels
        // past the third are ignored.
        for (int i = 0; i < ITEM_IDS.length; i++) {
            TextView item = (TextView) findViewById(ITEM_IDS[i]);
            if (i < labels.length) {
                item.setText(labels[i]);
                item.setOnClickListener(this);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        findViewById(R.id.pw_choose_cancel).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first; the cancel view matches no slot, so tapping it only
        // dismisses.
        dismiss();
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (v.getId() == ITEM_IDS[i]) {
                onItem(i);
            }
        }
    }

    /** 第 index 个选项被点 */
    protected abstract void onItem(int index);

    /**
     * Routes through Cordova so the result reaches the plugin's onActivityResult under this
     * request code.
     */
    protected void start(Intent intent, int requestCode) {
        cordova.startActivityForResult(plugin, intent, requestCode);
    }

    /** 拍照：照片存入新建的文件（返回该文件），结果回到插件 */
    protected File takePicture(int requestCode) {
        // Only a name is chosen here; the camera app writes the file through EXTRA_OUTPUT, so it
        // exists only after a successful capture.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, DateUtils.getDateTime() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(intent, requestCode);
        return file;
    }
}
