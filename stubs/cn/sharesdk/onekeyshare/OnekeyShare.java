// Plain stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), written for this project; not the SDK.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 一键分享. 分享平台在这里不可用：show 只弹出一个对话框，显示要分享的标题、文字和链接，并说明分享不可用，
 * 不做别的事（不联网）.
 */
public class OnekeyShare {

    private String title;
    private String text;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignored in this stub, as are the image path, address, silent flag and SSO switch below;
     * OnekeyShare passes these on to the share it performs.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAddress(String address) {
    }

    public void setSilent(boolean silent) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        StringBuilder message = new StringBuilder();
        if (text != null && !"".equals(text)) {
            message.append(text).append("\n");
        }
        if (url != null && !"".equals(url) && (text == null || !text.contains(url))) {
            message.append(url).append("\n");
        }
        message.append("\n分享服务在此不可用");
        new AlertDialog.Builder(context)
                .setTitle(title == null || "".equals(title) ? "分享" : title)
                .setMessage(message.toString())
                .setNegativeButton("关闭", null)
                .show();
    }
}
