/*
 * Receives a photo click from page JavaScript and opens a full-screen photo browser. getUrl takes
 * the semicolon-joined list of all photo URLs, the clicked URL, and a "text;title" pair. It drops
 * the divider image from the list and works out the clicked photo's index in what remains. It then
 * starts the target activity, by default WrapFragmentActivity, with type 13.
 */
package com.eldero.android.product.base.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.eldero.android.product.base.WrapFragmentActivity;

import java.util.ArrayList;

public class PictureJsBridge {

    private Activity activity;
    /**
     * Set once a divider image has been seen in the current list; it decides how the clicked index
     * is computed and is reset on each call.
     */
    private boolean hasDivider = false;

    private String currentUrl, pictureText, pictureTitle;
    /**
     * Fields keep their values between calls, so if the clicked URL is not found, or text or title
     * is absent, the previous call's values are sent again.
     */
    private int currentIndex;
    private Class<?> target = WrapFragmentActivity.class;

    public PictureJsBridge(Activity activity){
        this.activity = activity;
    }

    protected PictureJsBridge(Activity activity, Class<?> target){
        this.activity = activity;
        this.target = target;
    }

    @JavascriptInterface
    public void getUrl(String allPhoto, String clickPhoto, String textAndTitle){
        currentUrl = clickPhoto;
        hasDivider = false;
        // An empty textAndTitle splits to one empty string, so pictureText becomes "" and
        // pictureTitle is left as before.
        String[] split = textAndTitle.split(";");
        if(split.length>0){
            pictureText = split[0];
        }
        if(split.length>1){
            pictureTitle = split[1];
        }
        Intent intent = new Intent(activity, target);
        String[] photoSplit = allPhoto.split(";");
        ArrayList<String> uriList = new ArrayList<>();
        for(int i=0;i<photoSplit.length;i++){
            // 分隔线图片不加入列表，之后的位置前移一位
            if(!"file:///android_asset/images/line.png".equals(photoSplit[i])){
                uriList.add(photoSplit[i]);
            }else {
                hasDivider = true;
            }
            // Once a divider has been skipped, the index is the last position in the filtered list
            // rather than i. For "a;line;b" with b clicked, i is 2 but currentIndex is 1.
            if(currentUrl.equals(photoSplit[i])){
                if(hasDivider){
                    currentIndex = uriList.size()-1;
                }else {
                    currentIndex = i;
                }
            }
        }
        Bundle bundle=new Bundle();
        bundle.putStringArrayList("pic_imgs", uriList);
        bundle.putInt("curPos", currentIndex);
        bundle.putString("picture_text",pictureText);
        bundle.putString("picture_title",pictureTitle);
        intent.putExtra("bundle", bundle);
        intent.putExtra("type", 13);
        activity.startActivity(intent);
    }
}
