/*
 * Hosts a Cordova web view in an activity whose title bar has back, refresh and close buttons, all
 * driven by launch intent extras. onCreate runs prepareparams, which reads the URL, title and back
 * mode and loads a PKCS12 client key. It then runs findviewbyId, which configures the view, wires
 * the buttons and installs the chrome and web view clients. Last it runs initview, which loads the
 * URL. The web view client records each intercepted URL in loadHistoryUrls for the mode-"2" back
 * button, answers client-certificate requests with the loaded key and asks before opening document
 * links. File chooser results come back through onActivityResult to whichever callback the chrome
 * client stored.
 */
package com.eldero.android.product.base.jssdk.intent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.IceCreamCordovaWebViewClient;

/**
 * cordovawebview加载链接的时候可以选择是否显示title的
 */
public class TitleWebview extends CordovaActivity {

    private CordovaWebView cordovaWebView;
    private RelativeLayout back_r1;
    private RelativeLayout close_r1;
    private TextView title_txt;
    private RelativeLayout refresh_r1;
    private ProgressBar webview_progressbar;
    /**
     * Single-URI callback used by the legacy openFileChooser variants; it is completed and cleared
     * in onActivityResult when the request code is FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 200;

    String webviewurl;
    String title;
    /**
     * Back-button mode: "1" closes, "2" walks loadHistoryUrls, "3" opens the home activity and
     * closes, and any other value follows the web view history; an empty extra becomes "1".
     */
    String isgoback;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Filled by initPrivateKeyAndX509Certificate and copied once by the BasicWebViewClientEx
     * constructor, so these must be set before findviewbyId runs.
     */
    private PrivateKey mPrivateKey;
    private X509Certificate[] mX509Certificates;
    /**
     * Multi-URI callback from onShowFileChooser; only one is pending at a time, and a replaced one
     * is answered with null.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Gets the start URL in initview and every URL passed to shouldOverrideUrlLoading; only the
     * mode-"2" back button removes entries.
     */
    private ArrayList<String> loadHistoryUrls = new ArrayList<String>();//在webview中加载url的历史记录


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mycordova_title_webview);

        // Must come before findviewbyId, because it loads the client key that the web view client
        // copies in its constructor.
        prepareparams();

        findviewbyId();

        initview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cordovaWebView != null) {
            // Lets Cordova tear down the view and its plugins; the null check covers a view that
            // was never assigned.
            cordovaWebView.handleDestroy();
        }
    }

    public void prepareparams() {
        try {
            Intent intent = getIntent();
            webviewurl = intent.getStringExtra("webviewurl");
            title = intent.getStringExtra("cordovawebviewtitle");
            isgoback = intent.getStringExtra("isgoback");

            if (StringUtils.isEmpty(title)) {
                title = "示例应用";
            }
            if (StringUtils.isEmpty(isgoback)) {
                isgoback = "1";
            }

            if (!StringUtils.isEmpty(webviewurl) && !webviewurl.startsWith("http://") && !webviewurl.startsWith("file://") && !webviewurl.startsWith("https://"))
                webviewurl = "http://" + webviewurl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the key still loads even if reading the extras throws.
        initPrivateKeyAndX509Certificate();
    }


    public void findviewbyId() {
        cordovaWebView = (CordovaWebView) this.findViewById(R.id.cordovawebview);
        WebSettings webSet = cordovaWebView.getSettings();
        String oldUserAgent = webSet.getUserAgentString();
        // Appends a client marker to the stock user agent with no separator, so pages can detect
        // this container.
        webSet.setUserAgentString(oldUserAgent + "example_Android_client/1.0.0");
        webSet.setJavaScriptEnabled(true);
        webSet.setSupportZoom(true);
        webSet.setGeolocationEnabled(true);
        webSet.setBuiltInZoomControls(true);
        webSet.setDisplayZoomControls(false);        //设置使用内置缩放机制时，是否显示内置放大以及缩小控件
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);

        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //设置网页布局类型
        webSet.setSavePassword(false);//设置不保存密码


        back_r1 = (RelativeLayout) this.findViewById(com.eldero.platform.R.id.top_back_rl);
        webview_progressbar = (ProgressBar) this.findViewById(R.id.webview_progressbar);
        // Stays visible until onPageFinished hides it.
        webview_progressbar.setVisibility(View.VISIBLE);
        refresh_r1 = (RelativeLayout) this.findViewById(R.id.top_refresh_r1);
        close_r1 = (RelativeLayout) this.findViewById(R.id.top_close_r1);
        title_txt = (TextView) this.findViewById(R.id.webview_title);

        close_r1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refresh_r1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cordovaWebView.reload();
            }
        });

        back_r1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(isgoback)) {
                    finish();
                } else if ("2".equals(isgoback)) {//除了首页，其他页面统统销毁

                    // Mode-2 example: history [A, B, C] drops C and loads B, leaving [A, B]; the
                    // next press sees two entries, clears both and closes, so the start page is
                    // never reloaded from this list.
                    if (loadHistoryUrls.size() == 0) {
                        finish();
                    } else if (loadHistoryUrls.size() == 1) {
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        finish();
                    } else if (loadHistoryUrls.size() == 2) {
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        finish();
                    } else {
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        cordovaWebView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                    }

                } else if ("3".equals(isgoback)) {//从启动页进入：返回到首页
                    Intent intent = new Intent();
                    // Starts the home activity named in AppConfig within this package, then closes
                    // this one.
                    intent.setComponent(new ComponentName(getPackageName(), AppConfig.homeActivityClass));
                    startActivity(intent);
                    finish();
                } else {

                    // Any other mode steps back through the web view's own history and closes when
                    // none is left.
                    if (cordovaWebView.canGoBack()) {
                        cordovaWebView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });

        // Removes JavaScript interfaces that older WebView builds register by default, so pages
        // cannot call them.
        cordovaWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        cordovaWebView.removeJavascriptInterface("accessibility");
        cordovaWebView.removeJavascriptInterface("accessibilityTraversal");
        // Sends each download to an external app instead of fetching it in place.
        cordovaWebView.setDownloadListener(new MyWebViewDownLoadListener());//webview中需要下载的东西快去下载吧。。。
        CordovaChromeClient chromeClient = new CordovaChromeClient(this, cordovaWebView) {
            //地理位置的授权
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location to every origin without prompting, and the false retain flag
                // means the grant is not remembered.
                callback.invoke(origin, true, false);
            }

            // Legacy chooser hook with no @Override, called by older WebView builds; like the two
            // overloads below, it stores the single-URI callback and opens an image picker under
            // FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), TitleWebview.FILECHOOSER_RESULTCODE);
            }

            //For Lollipop 5.0
            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Callback 赋值
                if (uploadMessage != null) {
                    // Answers the earlier request with null so its page callback is not left
                    // pending forever.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;

                // Builds the picker intent from the page's accept types and capture setting.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (Exception e) {
                    // Clears the callback and returns false, which tells WebView no chooser was
                    // shown.
                    uploadMessage = null;
                    ToastHelper.getInstance().showToast("打开文件失败", getActivity());
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), TitleWebview.FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), TitleWebview.FILECHOOSER_RESULTCODE);
            }
        };
        //Cordova 的客户端（桥接、插件）须经 init 交给 webview；BasicWebViewClientEx 可以处理双向认证
        cordovaWebView.init(this, new BasicWebViewClientEx(this), chromeClient, Config.getPluginEntries(),
                Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());

        // 先取出原有的校验器，避免新校验器委托给自己
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // Replaces the process-wide HttpsURLConnection verifier with one that forwards each check
        // to the previous default, so host checks still give the same results.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });

    }

    //处理网页文件选择的返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // From API 21, only REQUEST_SELECT_FILE results are handled; parseResult gives null for a
        // cancel or no data, which still releases the page's callback.
        if (Build.VERSION.SDK_INT >= 21) {
            if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null) {
                return;
            }
            uploadMessage.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        } else {
            // Below API 21, a cancelled pick or a missing intent sends a null Uri; any other
            // request code only shows a failure toast.
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
                        : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                ToastHelper.getInstance().showToast("Failed to Upload Image", this.getActivity());
            }
        }
    }


    /**
     * Opens a download URL through ACTION_VIEW; clearing the component and selector makes Android
     * resolve it only by action, category and data.
     */
    public class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastHelper.getInstance().showToast("打开文件失败", getActivity());
            }
        }

    }

    public void initview() {
        cordovaWebView.loadUrlIntoView(webviewurl);
        if (cordovaWebView.getCertificate() != null) {
        }
        // The start URL is the first history entry, so mode "2" removes it only on the final
        // press.
        loadHistoryUrls.add(webviewurl);
        title_txt.setText(title);
    }

    @Override
    public Activity getActivity() {
        // Gives the nested listeners and clients this activity as their context.
        return this;
    }

    /**
     * Web view client that supplies the bundled client certificate, cancels on any TLS error,
     * shows a local error page when a load fails and intercepts special URLs.
     */
    public class BasicWebViewClientEx extends IceCreamCordovaWebViewClient {
        private Activity mActivity;
        private PrivateKey clientCertPrivateKey;
        private X509Certificate[] certificatesChain;

        public BasicWebViewClientEx(Activity activity) {
            super(TitleWebview.this, cordovaWebView);
            mActivity = activity;
            // Copies the key fields when constructed, so later changes to mPrivateKey or
            // mX509Certificates are not seen.
            certificatesChain = mX509Certificates;
            clientCertPrivateKey = mPrivateKey;
        }

        @Override
        public void onReceivedClientCertRequest(WebView view,
                                                ClientCertRequest request) {
            // Proceeds only when there is a key and a non-empty chain; otherwise the certificate
            // request is cancelled.
            if (clientCertPrivateKey != null && certificatesChain != null && certificatesChain.length != 0) {
                request.proceed(clientCertPrivateKey, certificatesChain);
            } else {
                request.cancel();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Every certificate error cancels the load; nothing proceeds past it.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows a bundled asset page in place of the failed page.
            cordovaWebView.loadUrl("file:///android_asset/errorhtml.html");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Follows the WebView contract: true means this client handled the URL and the view
            // won't load it, while false lets the view load it.
            boolean flag = false;
            // Records every URL, even those handled below, so they also count in mode-2 back
            // history.
            loadHistoryUrls.add(url);
            // Matches the scheme anywhere in the URL and starts one fixed app's launch intent with
            // the URL as data; if that app isn't installed, the URL is consumed with nothing
            // opened.
            if (url.contains("alipays:")) {// 该部分用于支付宝的结合问题
                String callurl = "";
                try {
                    Uri uri = Uri.parse(url);
                    callurl = uri.getQueryParameter("package");
                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent it = packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");

                    if (it != null) {
                        it.setData(Uri.parse(url));
                        startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = true;
            } else if (url.endsWith(".xls") || url.endsWith(".doc")
                    || url.endsWith(".ppt") || url.endsWith(".pdf")
                    || url.endsWith(".xlsx") || url.endsWith(".docx")
                    || url.endsWith(".pptx")
                    || url.endsWith(".rar") || url.endsWith(".zip")) { // 下载
                // A rapid repeat tap returns at once without showing the dialog.
                if (ClickUtils.isFastDoubleClick()) {// 防止重复点击
                    return flag;
                }

                // The dialog cannot be dismissed by back or outside taps; only the two buttons
                // close it.
                new MaterialDialog.Builder(getActivity())
                        .theme(Theme.LIGHT)
                        .cancelable(false)
                        .title("是否下载此附件？")
                        .positiveText("确定").negativeText("取消")
                        .positiveColor(Color.parseColor("#444344"))
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // url is final, so this callback can open it in an external
                                // viewer.
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastHelper.getInstance().showToast("打开文件失败", getActivity());
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else if (url.endsWith("jpg") || url.endsWith("png")) {

                // The suffix check has no dot, so any URL ending in jpg or png, such as "/img.jpg"
                // or "/photojpg", is consumed and not loaded.
                flag = true;
            }

            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The close button appears only once there is web view history to go back through.
            if (cordovaWebView.canGoBack()) {
                close_r1.setVisibility(View.VISIBLE);
            } else {
                close_r1.setVisibility(View.GONE);

            }
            webview_progressbar.setVisibility(View.GONE);
            // Re-applies the intent title after every page load.
            title_txt.setText(title);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Returns null for every message id, so this activity handles no Cordova messages.
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        // Cordova plugins run background work on this cached pool, which lasts for the life of the
        // activity.
        return threadPool;
    }

    /**
     * Opens the bundled PKCS12 store with the BouncyCastle provider and a fixed password. Each
     * alias that yields a key stores that key and its chain, and mPrivateKey ends up as the last
     * alias's result, which may be null. Any failure is only logged, leaving the fields null so
     * client-certificate requests get cancelled.
     */
    private void initPrivateKeyAndX509Certificate() {

        try {
            KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
            ks.load(this.getResources().openRawResource(com.eldero.platform.R.raw.jssdk1_3), "KEYSTORE_PASSWORD".toCharArray());
            Enumeration<String> enumas = ks.aliases();
            while (enumas.hasMoreElements()) {
                String keyAlias = enumas.nextElement();
                mPrivateKey = (PrivateKey) ks.getKey(keyAlias, "KEYSTORE_PASSWORD".toCharArray());
                if (mPrivateKey != null) {
                    Certificate[] certchain = ks.getCertificateChain(keyAlias);
                    // Each entry is cast to X509Certificate, so a certificate of another type
                    // throws and is caught below.
                    mX509Certificates = new X509Certificate[certchain.length];
                    for (int i = 0; i < mX509Certificates.length; i++) {
                        mX509Certificates[i] = (X509Certificate) certchain[i];
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
