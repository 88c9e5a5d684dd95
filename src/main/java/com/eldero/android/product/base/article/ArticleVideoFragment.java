/*
 * Shows one article with a video header. After reading its arguments and saved preferences, the
 * fragment sets up a WebView and the toolbar buttons. An ArticleLoader then fetches the article
 * and reports back through a shared Handler, whose messages lead to showContent, the comment-count
 * badge or the no-data layout. Toolbar clicks, bound with xUtils @Event, open comments, share with
 * a cached first image, toggle favorites, change font size through the page's doZoom script, or
 * open the original URL. goBack saves the scroll position and article id, and a later visit to the
 * same article restores that position once the page finishes loading.
 */
package com.eldero.android.product.base.article;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.BitmapUtils;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.picture.PictureJsBridge;
import com.eldero.android.product.base.article2.ArticleContent;
import com.eldero.android.product.base.article2.ArticleLoader;
import com.eldero.android.product.base.favorite.data.FavoriteManager;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.praise.PraiseInfo;
import com.eldero.android.product.base.praise.PraiseManager;
import com.eldero.android.product.base.comment.activity.CommentListActivity;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 资讯内容页面
 */
@ContentView(R.layout.article_singlevideo_webview)
public class ArticleVideoFragment extends BaseFragment implements
        GestureDetector.OnGestureListener, View.OnTouchListener,
        WrapFragmentActivity.BackPressListener {

    /**
     * Replaced by the loader result in the handler; the share and original-text actions read it,
     * so until loading finishes they see this empty instance.
     */
    protected ArticleContent contentEntity = new ArticleContent();
    protected InfoListLoader listModel;
    /**
     * Replaced by the "listEntity" argument whenever arguments exist; its id keys favorites,
     * comments, read marking and the saved scroll position.
     */
    protected InfoListEntity infoEntity = new InfoListEntity();
    /**
     * Class name of a screen in this package to launch on back; when null or empty, goBack returns
     * a result to the caller instead.
     */
    protected String targetName;
    @ViewInject(R.id.content_comment)
    private Button commentButton;
    @ViewInject(R.id.content_share)
    private Button shareButton;
    @ViewInject(R.id.font_set)
    private Button fontSetButton;
    @ViewInject(R.id.content_oritext)
    private Button oriTextButton;
    @ViewInject(R.id.content_collect)
    private Button collectButton;
    @ViewInject(R.id.content_progressbarloading)
    private ProgressBar loadingProgressBar;
    @ViewInject(R.id.content_webview)
    private WebView webView;
    @ViewInject(R.id.comment_num_txt)
    private TextView commentNumText;
    @ViewInject(R.id.content_nodata)
    private LinearLayout noDataLayout;


    // 视频的播放器
    @ViewInject(R.id.infolist_item_video)
    private JCVideoPlayerStandard videoPlayer;

    private GestureDetector gestureDetector;
    /**
     * flingDistanceX is the minimum leftward travel in pixels for a fling to open comments;
     * flingThreshold is both the maximum vertical drift for either fling and the minimum rightward
     * travel for going back.
     */
    private int flingDistanceX;
    private int flingThreshold;
    private Handler handler;
    private ArticleLoader contentLoader;
    private FavoriteManager favoriteManager;
    private PraiseManager commentCountLoader;
    /**
     * Index into the article_fontsize array, where 0 is extra large, 1 large and 2 medium;
     * fontSize holds the matching AppConfig value.
     */
    private int fontPos = 0;
    private String fontSize = "";
    private String content = "";
    private boolean collected = false;
    /**
     * scrollX, scrollY and webViewInfoId come from the preferences goBack writes, so they describe
     * the last article left, not necessarily this one.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    private String webViewInfoId = "";
    /**
     * Set by downloadImages; the share action builds its image path from both.
     */
    private String imageDir;
    private String[] imageUrls;
    private Boolean isSaveFlowOpen;
    private SharedPreferences preferences;
    private String videoUrl;
    private String videoImageUrl;
    private int isComment = 1;
    /**
     * Pending WebView file-chooser callback, completed in onActivityResult for request code 100;
     * uploadCallback serves request code 200.
     */
    public ValueCallback<Uri[]> filePathCallback;

    private ValueCallback<Uri> uploadCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: readArguments fills infoEntity and videoUrl, which setupViews and
        // initData read, and initHandler must run before initData because every loader is built
        // with the handler.
        super.onActivityCreated(savedInstanceState);
        readArguments();
        setupViews();
        initHandler();
        initData();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the JC video players so playback does not outlive the fragment.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 初始化手指滑动距离参数
     */
    private void initFlingDistances() {
        // Both distances are converted from density-independent values, so the gesture rules scale
        // with screen density.
        flingDistanceX = DisplayUtils.dip2px(getActivity(),
                40.0F);
        flingThreshold = DisplayUtils.dip2px(getActivity(),
                75.0F);
    }

    /**
     * Must run after readArguments, because it reads infoEntity.
     */
    private void setupViews() {
        // The comment button shows only when AppConfig.enablePush is on and the entity's iscomment
        // flag is 1; any other value hides it.
        if ( AppConfig.enablePush) {//判断评论的开关以及评论的版本开关
            if (infoEntity.getIscomment() == 1) {//  判断是否具有评论功能
                commentButton.setVisibility(View.VISIBLE);
            } else {
                commentButton.setVisibility(View.GONE);
            }
        } else {
            commentButton.setVisibility(View.GONE);
        }
        // The share button's visibility follows AppConfig.enableOffline.
        if (AppConfig.enableOffline) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        initFlingDistances();
        initWebView();
    }

    /**
     * 初始化webview
     */
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {
        //解决js安全问题
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setBackgroundColor(0); // 设置背景色
        webView.setVerticalScrollBarEnabled(false);
        webView.setLongClickable(true);
        // Page scripts can reach PictureJsBridge under the name "methods".
        webView.addJavascriptInterface(new PictureJsBridge(getActivity()), "methods");
        // Every touch on the page goes through onTouch to gestureDetector, which is created at the
        // end of this method.
        webView.setOnTouchListener(this);
        WebSettings ws = webView.getSettings();
        ws.setBlockNetworkImage(true);//不加载图片，大大提高页面加载速度
        ws.setDomStorageEnabled(true);// 启用或禁用dom缓存

        // 启用或禁用页面加载和缩放
        ws.setUseWideViewPort(true); // 设置此属性，可任意比例缩放大视图
        ws.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题

        ws.setLoadsImagesAutomatically(true); // 设置是否自动加载图片

        // The later setting wins, so network images load along with the page.
        ws.setBlockNetworkImage(false); // 解决图片不显示

        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        // 不保存密码
        ws.setSavePassword(false);
        webView.setWebChromeClient(new WebChromeClient() {

            // For Android 5.0

            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any earlier pending callback is first answered with null, so each chooser
                // request is completed once before a new one is stored.
                boolean ret = true;
                if (null != ArticleVideoFragment.this.filePathCallback) {
                    ArticleVideoFragment.this.filePathCallback.onReceiveValue(null);
                    ArticleVideoFragment.this.filePathCallback = null;
                }
                ArticleVideoFragment.this.filePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Request code 100 is matched in onActivityResult. If the launch throws, the
                    // stored callback is cleared, a toast is shown and false is returned, telling
                    // WebView the chooser did not open.
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    ArticleVideoFragment.this.filePathCallback = null;
                    ToastHelper.getInstance().showToast("打开文件失败", getActivity());
                    ret = false;
                }
                return ret;

            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning true on every path means the WebView itself never navigates. Document
                // and archive links ask for confirmation and then open externally; links ending in
                // jpg or png are ignored; anything else opens externally at once. The checks are
                // case-sensitive, so "a.PDF" skips the dialog and opens directly.
                if (url.endsWith(".xls") || url.endsWith(".doc")
                        || url.endsWith(".ppt") || url.endsWith(".pdf")
                        || url.endsWith(".xlsx") || url.endsWith(".docx")
                        || url.endsWith(".pptx") || url.endsWith(".rar")
                        || url.endsWith(".zip")) {
                    // The dialog is skipped when ClickUtils reports a fast repeated click.
                    if (!ClickUtils.isFastDoubleClick()) {
                        new MaterialDialog.Builder(getActivity())
                                .theme(Theme.LIGHT)
                                .cancelable(false)
                                .content(R.string.article_is_download)
                                .positiveText(R.string.sure)
                                .negativeText(R.string.cancle)
                                .positiveColor(Color.parseColor("#444344"))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        Uri uri = Uri.parse(url);
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                        // When no installed app handles the URL, the exception is
                                        // swallowed and nothing happens.
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else if (url.endsWith("jpg") || url.endsWith("png")) {
                    // 图片链接不跳转
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);
                // Only used as a Runnable. postDelayed runs it on the UI thread after 300 ms, so
                // the scroll is applied after layout. If the saved id equals this article's id,
                // the saved offset is restored; otherwise the page goes to the top.
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (webViewInfoId.equals(infoEntity.getInfoId())) {
                            webView.scrollTo(scrollX, scrollY);
                        } else {
                            webView.scrollTo(0, 0);
                        }
                    }
                };
                webView.postDelayed(task, 300);
            }

        });
        // Of the listener callbacks below, only onFling acts; the rest are empty.
        gestureDetector = new GestureDetector(getActivity(), this);
        gestureDetector.setIsLongpressEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On API 21 and later only request 100 is handled, and parseResult turns the result code
        // and intent into a Uri array, or null when cancelled. Below 21, request 200 passes a
        // single Uri, or null when data is missing or the result is not RESULT_OK. Each callback
        // is cleared after delivery so it is answered only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100 && null != filePathCallback) {
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;

            }

        } else {
            if (requestCode == 200 && null != uploadCallback) {
                Uri result = data == null || resultCode != getActivity().RESULT_OK ? null : data.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;

            }

        }

    }

    @SuppressLint("HandlerLeak")
    public void initHandler() {
        // Created in onActivityCreated, so loader results are handled on the main thread. Every
        // message hides the progress bar before it is dispatched by what.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadingProgressBar.setVisibility(View.GONE);
                if (msg.what == ArticleLoader.TYPE_CONTENT) {
                    // The loader's Bundle carries the deserialized ArticleContent under
                    // "contentEntity" and the page HTML under "content".
                    Bundle bundle = (Bundle) msg.obj;
                    contentEntity = (ArticleContent) bundle
                            .getSerializable("contentEntity");
                    content = bundle.getString("content");
                    showContent(content);
                } else if (msg.what == PraiseManager.COUNT_REQUEST) {
                    String commentsum = ((PraiseInfo) msg.obj).getCommentNum();
                    // The badge appears only for a non-empty count other than "0": "12" shows 12,
                    // while "0" leaves it hidden.
                    if (commentsum != null && !"".equals(commentsum)
                            && !"0".equals(commentsum)) {
                        commentNumText.setVisibility(View.VISIBLE);
                        commentNumText.setText(commentsum);
                    }
                } else if (msg.what == AppConfig.limit) {
                    webView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Favorite state is read before loading so the collect button starts in the right state: the
     * pressed drawable when collected, the normal one otherwise.
     */
    private void initData() {
        contentLoader = new ArticleLoader(getActivity(), handler);
        favoriteManager = new FavoriteManager(getActivity(), handler);
        commentCountLoader = new PraiseManager(getActivity(), handler);
        listModel = new InfoListLoader(getActivity());
        collected = favoriteManager.isFavorite(infoEntity.getInfoId());
        infoEntity.setCollection(collected);
        if (collected) {
            collectButton.setBackgroundResource(R.drawable.article_collectbtn_press);
        } else {
            collectButton.setClickable(true);
            collectButton.setBackgroundResource(R.drawable.article_collectbtn);
        }
        // Starts the asynchronous fetch; the result arrives later as a TYPE_CONTENT message.
        loadContent();

        // The player is set up with the "videourl" argument and an empty title.
        videoPlayer.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        // Moves the start button to a 60dp square in the bottom-left corner with 20px margins, and
        // shows the "videoimgurl" thumbnail center-cropped through Universal Image Loader.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(60), DensityUtil.dip2px(60));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(20, 0, 0, 20);
        videoPlayer.startButton.setLayoutParams(layoutParams);
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(videoImageUrl, videoPlayer.thumbImageView);
    }

    /**
     * Persists the id through listModel only when the entity is flagged read, which showContent
     * does after a successful load.
     */
    public void markRead(InfoListEntity listEntity) {
        if (listEntity.isRead()) {
            listModel.markRead(listEntity.getInfoId());
        }
    }

    /**
     * Also triggered by a left fling through performClick. It passes the article id, resource id
     * and content type "1" to the comment list.
     */
    @Event(R.id.content_comment)
    private void content_commentClick(View view) {
        Intent intent = new Intent(getActivity(), CommentListActivity.class);
        intent.putExtra("titleid", infoEntity.getInfoId());
        intent.putExtra("resourceid", infoEntity.getResourceId());
        intent.putExtra("ctype", "1");
        startActivity(intent);
    }

    @Event(R.id.content_share)
    private void content_shareClick(View view) {
        // 下载分享图片
        downloadImages();

        // downloadImages runs first so that imageDir and imageUrls are set. The subtitle, or an
        // empty string, is trimmed by buildShareText with the share URL appended.
        String shareurl = contentEntity.getDownUrl();
        String shareTitle = contentEntity.getTitleText();
        String newsShareContent = contentEntity.getTitleSubText();
        if (shareurl == null || "".equals(shareurl)) {
            shareurl = "";
        }

        if (newsShareContent == null || "".equals(newsShareContent)) {
            if (shareTitle == null || "".equals(shareTitle)) {
                newsShareContent = "";
            } else {
                newsShareContent = "";
            }
        }
        newsShareContent = buildShareText(newsShareContent, shareurl);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(contentEntity.getTitleText());
        oks.setTitleUrl(shareurl); // 标题的超链接
        oks.setText(newsShareContent);

        // An image is attached only after downloadImages found an image URL; the path is the first
        // image's file name with ".png" added, inside imageDir.
        if (!"".equals(imageDir) && imageDir != null) {
            oks.setImagePath(imageDir + "/"
                    + FileUtils.getFileName(imageUrls[0]) + ".png");
        }
        oks.setUrl(shareurl);// 微信
        oks.setSilent(false);
        oks.show(getActivity());
    }

    /**
     * Toggles between the two states, keeping the collected flag, the entity's collection flag,
     * FavoriteManager, the button drawable and a toast in step.
     */
    @Event(R.id.content_collect)
    private void content_collectClick(View view) {
        if (collected) {
            collected = false;
            infoEntity.setCollection(false);
            favoriteManager.removeFavorite(infoEntity.getInfoId());
            collectButton.setBackgroundResource(R.drawable.article_collectbtn);
            ToastHelper.getInstance().showToast(
                    getActivity().getString(R.string.favorite_cancle),
                    getActivity());
        } else {
            favoriteManager.addFavorite(infoEntity);
            collected = true;
            infoEntity.setCollection(true);
            collectButton
                    .setBackgroundResource(R.drawable.article_collectbtn_press);
            ToastHelper.getInstance().showToast(
                    getActivity().getString(R.string.favorite_success),
                    getActivity());
        }
    }

    @Event(R.id.content_back)
    private void content_backClick(View view) {
        goBack();
    }

    @Event(R.id.font_set)
    private void font_setClick(View view) {

        // Preselects the saved index, defaulting to 1. A selection stores the index and asks the
        // page's doZoom script to apply the new size; any index outside 0 to 2 leaves fontSize
        // unchanged.
        fontPos = (Integer) PreferenceUtils.get(getActivity(),
                "font_pos", 1);
        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .cancelable(false)
                .title("正文字号")
                .titleColorRes(com.eldero.platform.R.color.top_bg_color)
                .items(R.array.article_fontsize)
                .itemsCallbackSingleChoice(fontPos, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view,
                                     int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                fontPos = which;
                                fontSize = AppConfig.fontSizeXLarge;
                                break;
                            case 1:
                                fontPos = which;
                                fontSize = AppConfig.fontSizeLarge;
                                break;
                            case 2:
                                fontPos = which;
                                fontSize = AppConfig.fontSizeMedium;
                                break;
                        }
                        PreferenceUtils.put(getActivity(), "font_pos",
                                fontPos);
                        webView.loadUrl("javascript:doZoom('" + fontSize + "')");
                        return true;
                    }
                }).positiveText(R.string.sure).negativeText(R.string.cancle)
                .positiveColor(Color.parseColor("#444344"))
                .show();
    }

    // 加载文章内容----------------------------------------------------//
    private void loadContent() {
        // The progress bar stays visible until the handler receives any message.
        loadingProgressBar.setVisibility(View.VISIBLE);
        contentLoader.load(infoEntity);
    }

    // 读取参数------------------------------------------------------//
    private void readArguments() {
        // Without arguments the default infoEntity is kept and the video URLs stay null. The
        // target screen is read under the key "tragetName".
        Bundle bundle = getArguments();
        if (bundle != null) {
            infoEntity = (InfoListEntity) bundle.getSerializable("listEntity");
            targetName = bundle.getString("tragetName");
            videoUrl = bundle.getString("videourl");
            videoImageUrl = bundle.getString("videoimgurl");
            isComment = bundle.getInt("iscomment", 1);
        }

        // Saved values default to font index 1, scroll 0,0 and an empty article id.
        fontPos = (Integer) PreferenceUtils.get(getActivity(),
                "font_pos", 1);

        scrollX = (Integer) PreferenceUtils.get(getActivity(),
                "webviewx", 0);
        scrollY = (Integer) PreferenceUtils.get(getActivity(),
                "webviewy", 0);
        webViewInfoId = (String) PreferenceUtils.get(getActivity(),
                "webviewinfoid", "");

        // Maps the saved index to a size string, the same mapping the font dialog uses.
        switch (fontPos) {
            case 0:
                fontSize = AppConfig.fontSizeXLarge;
                break;
            case 1:
                fontSize = AppConfig.fontSizeLarge;
                break;
            case 2:
                fontSize = AppConfig.fontSizeMedium;
                break;
        }
        // Reads the issetting_saveflowopen flag from the private "config_info" preferences,
        // defaulting to false.
        preferences = getActivity().getSharedPreferences("config_info",
                Context.MODE_PRIVATE);
        isSaveFlowOpen = preferences.getBoolean("issetting_saveflowopen",
                false);
    }

    // 展示内容------------------------------------------------------//
    private void showContent(String content) {
        // The literal "outime", null or an empty string counts as no data.
        if ("outime".equals(content) || (content == null || "".equals(content))) {
            webView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // The toolbar buttons are enabled and the entity is marked read only after real
            // content arrives.
            fontSetButton.setEnabled(true);
            oriTextButton.setEnabled(true);
            collectButton.setEnabled(true);
            shareButton.setEnabled(true);
            commentButton.setEnabled(true);
            infoEntity.setRead(true);
            // 正文字号
            content = content.replaceAll("size: "
                    + AppConfig.fontSizeLarge, "size: " + fontSize);
            // Loading with articleDir as the base URL lets relative resources in the HTML resolve
            // against that directory.
            webView.loadDataWithBaseURL(
                    com.eldero.android.platform.config.AppConfig.articleDir,
                    content, "text/html", "utf-8", "");
        }
    }

    @Override
    public void onBack() {
        goBack();
    }

    public void goBack() {
        // Saves this article's id and scroll offset so the onPageFinished task can restore them on
        // the next visit to the same article.
        PreferenceUtils.put(getActivity(), "webviewinfoid",
                infoEntity.getInfoId());
        PreferenceUtils.put(getActivity(), "webviewx",
                webView.getScrollX());
        PreferenceUtils.put(getActivity(), "webviewy",
                webView.getScrollY());
        markRead(infoEntity);
        // Without a target, the caller's own intent is returned with result code 33, "result" set
        // to "readok" and the updated entity. With a target, the class named by targetName is
        // started in this package before finishing.
        if (targetName == null || "".equals(targetName)) {
            Intent intent = getActivity().getIntent();
            intent.putExtra("result", "readok");
            intent.putExtra("listEntity", infoEntity);
            getActivity().setResult(33, intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getActivity()
                    .getPackageName(), targetName));
            startActivity(intent);
            getActivity().finish();

        }
    }

    @Event(R.id.content_oritext)
    private void content_oritextClick(View view) {
        // Opens the original in TitleWebview with the title and isgoback set to 1; a null or empty
        // URL shows a toast instead.
        String orinurl = contentEntity.getUrl();
        if (orinurl != null && orinurl.length() > 0 && !"".equals(orinurl)) {
            Intent intent = new Intent(getActivity(), TitleWebview.class);
            intent.putExtra("webviewurl", orinurl);
            intent.putExtra("cordovawebviewtitle", contentEntity.getTitleText());
            intent.putExtra("isgoback", 1);
            startActivity(intent);
        } else {
            ToastHelper
                    .getInstance()
                    .showToast(getResources().getString(
                            R.string.article_no_original),
                            getActivity());
        }
    }

    /**
     * Fits the text and suffix into 140 characters. If the suffix is 40 characters and the text
     * 150, the budget is 100. The text is cut to 100 characters and, since it does not end in "。",
     * "." or "!", the last 3 become "...", giving 100 plus 40, so 140. A suffix of 140 or more
     * leaves a budget of 0, so only the suffix is returned.
     */
    private String buildShareText(String showtext, String suffix) {
        int footerLength = Math.max(0, 140 - suffix.length());
        // 判断字符长度选取字符长度
        if (showtext.length() > footerLength) {
            showtext = showtext.substring(0, footerLength);
            // 判断文字是否以。.!结尾
            if (showtext.length() >= 3 && !showtext.endsWith("。") && !showtext.endsWith(".")
                    && !showtext.endsWith("!")) {
                showtext = showtext.substring(0, showtext.length() - 3) + "...";
            }
        }
        return showtext + suffix;
    }

    /**
     * 下载分享图片
     */
    private void downloadImages() {
        // imageurl is comma-separated and only the first entry is used.
        if (infoEntity.getImageurl() != null
                && !"".equals(infoEntity.getImageurl())) {
            imageUrls = infoEntity.getImageurl().split(",");
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // A bitmap already in ImageLoader's memory cache is saved at once on this thread;
            // otherwise a background thread downloads the image to the same directory and file
            // name.
            bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(
                    imageUrls[0], ImageLoader.getInstance()
                            .getMemoryCache());
            // 目录名=根目录/res+ResourceId/info+infoId
            imageDir = com.eldero.android.platform.config.AppConfig.infoPicDir + "res" + infoEntity.getResourceId()
                    + "/info" + infoEntity.getInfoId() + "/";
            if (bitmaps.size() > 0) {
                BitmapUtils.saveBitmap(bitmaps.get(0), imageDir,
                        FileUtils.getFileName(imageUrls[0]));
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        BitmapUtils.downloadBitmap(
                                imageUrls[0], imageDir,
                                FileUtils.getFileName(imageUrls[0]));
                    }
                }.start();
            }
        }
    }

    /**
     * The no-op callbacks return false so the detector does not claim those events, and the
     * WebView still scrolls and handles taps.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A left fling needs more than flingDistanceX of travel and a horizontal speed above 5.
        // Taking flingDistanceX as 80 and flingThreshold as 150, a 100px left swipe with 50px
        // vertical drift opens comments if the button is visible. A right fling needs more than
        // flingThreshold of travel with the same drift limit, so a 160px right swipe goes back.
        if (e1.getX() - e2.getX() > flingDistanceX && Math.abs(velocityX) > 5) {
            if (Math.abs(e1.getY() - e2.getY()) < flingThreshold && commentButton.getVisibility() == View.VISIBLE) {
                commentButton.performClick();
            }
        } else if (e2.getX() - e1.getX() > flingThreshold
                && Math.abs(e1.getY() - e2.getY()) < flingThreshold) {
            goBack();
        }
        // Returning false lets the WebView still process the fling.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result, so the WebView handles every event that no callback
        // claims.
        return gestureDetector.onTouchEvent(event);
    }

}
