/*
 * Shows one blog entry as HTML in a WebView. The entry arrives as a serialized BlogEntity extra,
 * and the screen lets the user change the body font size and share the entry. onCreate reads the
 * entity, sets up the buttons and the WebView, then has BlogModel build the page once. That
 * original HTML is kept in weibotext, and every reload passes it through loadContent, which swaps
 * the body font size for the one held in font. The size choice is stored under the preference key
 * font_pos, so it carries over to later visits. Sharing first copies the entry's picture into the
 * res folder so the share dialog can attach it as a local file.
 */
package com.eldero.android.product.base.blog.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.config.PlatformConfig;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.util.DownloadUtil;
import com.eldero.android.platform.util.FileNameUtil;
import com.eldero.android.platform.util.SharedPrefsUtil;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.blog.model.BlogEntity;
import com.eldero.android.product.base.blog.model.BlogModel;
import com.eldero.android.product.base.picture.PictureJsBridge;
import com.eldero.android.product.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 微博博文详情
 *
 */
@ContentView(R.layout.article_single_webview)
public class BlogDetailActivity extends BaseActivity {

    @ViewInject(R.id.content_share)
    public Button shareBtn; // 分享
    @ViewInject(R.id.font_set)
    protected Button fontSetBtn; // 字体设置
    @ViewInject(R.id.content_oritext)
    protected Button oriTextBtn; // 原文按钮
    @ViewInject(R.id.content_collect)
    public Button collectBtn; // 收藏按钮
    @ViewInject(R.id.content_comment)
    protected Button commentBtn; // 评论按钮
    @ViewInject(R.id.content_webview)
    protected WebView webView;

    private BlogModel blogModel;
    /**
     * Registered with the page under the name methods; the generated page calls
     * window.methods.getUrl when an image is tapped.
     */
    private PictureJsBridge jsInterface;
    private BlogEntity blogEntity = new BlogEntity();
    /**
     * Unmodified HTML from BlogModel.buildHtml; every font change starts again from this text, so
     * the size rewrites in loadContent never build on each other.
     */
    private String weibotext = "";
    /**
     * CSS size value to apply to the text paragraphs; pos below is its index 0 to 2 in the size
     * list, where 0 is the largest.
     */
    private String font = "";
    private int pos;

    /**
     * Folder where share pictures are cached, each named by FileNameUtil.fromUrl of its URL plus
     * .png.
     */
    String res = PlatformConfig.rootPath + "weibo/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the entity must be read before loadBlog builds HTML from it, and the
        // WebView must have its script bridge before the page loads.
        prepareParams();
        initButtons();
        initWebView();
        loadBlog();
    }

    public void prepareParams() {
        // If the extra is not a BlogEntity, the cast throws, the exception is printed, and the
        // empty entity created at the field stays in place.
        try {
            blogEntity = (BlogEntity) getIntent()
                    .getSerializableExtra("microBlogEntity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initButtons() {

        // Collect, original-text and comment buttons are hidden for this screen; only font
        // settings and share remain, with share shown only when AppConfig.showShare is set.
        collectBtn.setVisibility(View.GONE);
        oriTextBtn.setVisibility(View.GONE);
        commentBtn.setVisibility(View.GONE);

        if (AppConfig.showShare) {
            shareBtn.setVisibility(View.VISIBLE);
        } else {
            shareBtn.setVisibility(View.GONE);
        }
        fontSetBtn.setEnabled(true);
        shareBtn.setEnabled(true);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        jsInterface = new PictureJsBridge(this);
        // Removes script interfaces that some older WebView versions add by themselves, so the
        // page script cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLongClickable(true);
        webView.addJavascriptInterface(jsInterface, "methods");

        WebSettings webSettings = webView.getSettings();
        // Remote images and JavaScript are both needed: the page shows network pictures, and its
        // script wires image taps to the bridge.
        webSettings.setBlockNetworkImage(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

    }


    private void loadBlog() {
        blogModel = new BlogModel(this, null);

        weibotext = blogModel.buildHtml(blogEntity);
        // Default 1 maps to fontSizeLarge, the size buildHtml already writes, so on a first visit
        // the rewrite in loadContent leaves the page as built.
        pos = (int) SharedPrefsUtil.get(this, "font_pos", 1);

        switch (pos) {
            case 0:
                font = AppConfig.fontSizeXLarge;
                break;
            case 1:
                font = AppConfig.fontSizeLarge;
                break;
            case 2:
                font = AppConfig.fontSizeMedium;
                break;
        }

        loadContent(weibotext);

    }

    /**
     * 字体设置
     */
    @Event(R.id.font_set)
    private void font_setClick(View view) {

        // Read again so the dialog opens with the stored size preselected.
        pos = (int) SharedPrefsUtil.get(this, "font_pos", 1);

        new MaterialDialog.Builder(BlogDetailActivity.this).cancelable(false)
                .theme(Theme.LIGHT).title("正文字号").titleColorRes(com.eldero.platform.R.color.top_bg_color)
                .items(R.array.article_fontsize)
                .itemsCallbackSingleChoice(pos, new MaterialDialog.ListCallbackSingleChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which,
                                     CharSequence text) {
                        // An index outside 0 to 2 leaves pos and font as they were, yet the value
                        // is still saved and the page reloaded.
                        switch (which) {
                            case 0:
                                pos = which;
                                font = AppConfig.fontSizeXLarge;
                                break;
                            case 1:
                                pos = which;
                                font = AppConfig.fontSizeLarge;
                                break;
                            case 2:
                                pos = which;
                                font = AppConfig.fontSizeMedium;
                                break;
                            default:
                                break;
                        }
                        SharedPrefsUtil.put(BlogDetailActivity.this, "font_pos", pos);
                        // Rebuilds from the original HTML in weibotext rather than from what is on
                        // screen, so each new choice still finds the fontSizeLarge text to
                        // replace.
                        loadContent(weibotext);
                        return true;
                    }
                })
                .positiveText(R.string.sure)
                .negativeText(R.string.cancle)
                .positiveColor(Color.parseColor("#444344"))
                .show();
    }

    /**
     * 替换字体大小
     *
     * @param content
     */
    private void loadContent(String content) {
        webView.clearView();
        // Every occurrence of "size: " followed by fontSizeLarge, the value buildHtml gives the
        // text paragraphs, becomes the chosen size; replaceAll reads the first argument as a
        // regular expression.
        String newStr = "size: " + font;
        String oriStr = "size: " + AppConfig.fontSizeLarge;
        content = content.replaceAll(oriStr, newStr);
        webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
    }

    /**
     * 退出
     */
    @Event(R.id.content_back)
    private void content_backClick(View view) {
        this.finish();
    }

    /**
     * 分享
     */
    @Event(R.id.content_share)
    private void content_shareClick(View view) {

        // The picture is copied into the share folder before the dialog opens, so that
        // setImagePath below can point at the local file.
        String weibopic = blogEntity.getWeibopic();
        saveSharePic(weibopic);
        String text = blogEntity.getWeibosubtext();
        String url = getUrlFromText(text);
        if (url == null || "".equals(url)) {
            url = "";
        }
        if (text == null || "".equals(text)) {
            text = blogEntity.getWeibosubtext();
        }

        OnekeyShare onekeyShare = new OnekeyShare();
        // 关闭sso授权
        onekeyShare.disableSSOWhenAuthorize();
        onekeyShare.setTitleUrl(url);
        onekeyShare.setText(text);

        if (!("".equals(res)) && res != null) {
            onekeyShare.setImagePath(res + "/" + FileNameUtil.fromUrl(weibopic) + ".png");
        }

        onekeyShare.setUrl(url);
        onekeyShare.setSilent(false);
        onekeyShare.show(this);
    }

    private String getUrlFromText(String textForUrl) {
        String regex = "http://[^ ]*";
        String url = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(textForUrl);
        while (matcher.find()) {
            url = matcher.group();
        }
        return url;
    }

    /**
     * Writes the picture into res once. An existing file is reused, and a copy found in the image
     * loader's memory cache is saved as PNG. Otherwise the URL is downloaded on a new thread.
     */
    private void saveSharePic(String weiboPic) {
        if (weiboPic == null || "".equals(weiboPic)) {
            return;
        }

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Several cached bitmaps, in different sizes, can match one URL; only the first in the
        // list is saved.
        bitmaps = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(weiboPic, imageLoader.getMemoryCache());

        FileOutputStream fos = null;
        try {
            File dir = new File(res);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 分享的图片
            File photo = new File(res, FileNameUtil.fromUrl(weiboPic) + ".png");
            if (!photo.exists()) {
                if (bitmaps.size() > 0) {
                    fos = new FileOutputStream(photo);
                    Bitmap bitmap = bitmaps.get(0);
                    // 为PNG
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } else {
                    // The download runs on its own thread, so this method returns before the file
                    // is written.
                    new Thread() {
                        @Override
                        public void run() {
                            DownloadUtil.downloadFile(weiboPic, res, FileNameUtil
                                    .fromUrl(weiboPic));
                        }
                    }.start();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
