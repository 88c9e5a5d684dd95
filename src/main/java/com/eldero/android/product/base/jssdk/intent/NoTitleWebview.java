/*
 * A full-screen Cordova activity that loads the address from the "webviewurl" intent extra and
 * handles what the page asks of its host. onCreate runs prepareparams, findviewbyId and initview
 * in that order. The first normalises the URL and loads a client certificate and key from a raw
 * PKCS12 resource into fields. The second finds and configures the web view, and the third
 * installs the chrome and view clients and starts loading. File picks are parked in two callback
 * fields and finished in onActivityResult, and BasicWebViewClientEx decides for each URL which app
 * or action handles it.
 */
package com.eldero.android.product.base.jssdk.intent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.widget.ToastHelper;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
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
 * 无标题栏的webview页面，根据intent传递的webviewurl参数加载网页
 */
public class NoTitleWebview extends CordovaActivity {

    /**
     * Request code for the single-Uri choosers opened by the openFileChooser overloads.
     * REQUEST_SELECT_FILE (100) serves the Uri[] chooser, and onActivityResult tells the two apart
     * by these codes.
     */
    private static final int FILECHOOSER_RESULTCODE = 200;
    /**
     * Handed to Cordova plugins through getThreadPool; a cached pool creates threads on demand and
     * reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();


    public CordovaWebView cordovaWebView;
    /**
     * The pending single-Uri callback, held from chooser start until onActivityResult delivers a
     * value and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * The pending Uri[] callback from onShowFileChooser. It must receive exactly one value before
     * WebView will open another chooser.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    private ProgressBar webview_progressbar;

    String webviewurl;
    /**
     * Filled by initPrivateKeyAndX509Certificate; BasicWebViewClientEx copies both when it is
     * constructed.
     */
    private X509Certificate[] mX509Certificates;
    private PrivateKey mPrivateKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mycordova_notitle_webview);

        // This order matters. prepareparams must finish before initview, because the view client
        // copies the key fields in its constructor and loadUrlIntoView uses webviewurl.
        // findviewbyId must also come first, because it assigns cordovaWebView.
        prepareparams();
        findviewbyId();
        initview();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate failed before findviewbyId ran.
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseResult turns the activity result into a Uri array, or null when the pick was
        // cancelled. The callback is cleared so it is answered only once.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage != null) {
                // Null is delivered when the chooser was cancelled or returned no intent, so the
                // page still gets its answer.
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else {
            // Any other request code belongs to Cordova or its plugins.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 参数初始化，为没有协议头的地址补上http://
     */
    public void prepareparams() {

        try {
            webviewurl = getIntent().getStringExtra("webviewurl");

            if (StringUtils.isEmpty(webviewurl)) {

            } else if (!webviewurl.startsWith("http://") && !webviewurl.startsWith("https://")
                    && !webviewurl.startsWith("file://")) {
                webviewurl = "http://" + webviewurl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when reading the extra failed, so the certificate is always attempted.
        initPrivateKeyAndX509Certificate();
    }

    /**
     * 控件初始化
     */
    public void findviewbyId() {
        cordovaWebView = (CordovaWebView) findViewById(R.id.cordovawebview);
        webview_progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
        // Shown from the start and hidden in onPageFinished.
        webview_progressbar.setVisibility(View.VISIBLE);

        WebSettings webSettings = cordovaWebView.getSettings();
        String ua = webSettings.getUserAgentString(); //获取默认userAgent
        // The marker is appended with no separator, so a default string ending in "Safari/537.36"
        // becomes "Safari/537.36demo_Android_app/1.0.0".
        webSettings.setUserAgentString(ua + "demo_Android_app/1.0.0");//设置userAgent设置

        webSettings.setJavaScriptEnabled(true);// true：支持js
        webSettings.setSavePassword(false);// true:记住密码
        webSettings.setSupportZoom(true);// true:支持缩放
        webSettings.setBuiltInZoomControls(true);// true:显示缩放按钮
        // Pinch zoom stays enabled through the built-in controls, but the on-screen zoom buttons
        // are hidden.
        webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

    }

    /**
     * 视图初始化，给cordovaWebview设置下载、5.0以下版本的文件选择、5.0以上版本的文件选择等监听
     */
    public void initview() {
        // These named JavaScript interfaces are removed before any page is loaded, so page scripts
        // cannot reach them.
        cordovaWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        cordovaWebView.removeJavascriptInterface("accessibility");
        cordovaWebView.removeJavascriptInterface("accessibilityTraversal");
        cordovaWebView.setDownloadListener(new MyWebViewDownLoadListener());

        CordovaChromeClient chromeClient = new CordovaChromeClient(this, cordovaWebView) {

            // 配置权限（同样在WebChromeClient中实现）
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {

                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants geolocation to every origin that asks. The final false means the grant is
                // not remembered, so the prompt path runs again on later requests.
                callback.invoke(origin, true, false);
            }


            // 旧版本WebView的文件选择入口
            public void openFileChooser(ValueCallback callback,
                                           String captureType) {
                // These openFileChooser overloads are not part of the public WebChromeClient API;
                // older WebViews look them up by signature. Each one limits the pick to images and
                // answers through mUploadMessage under FILECHOOSER_RESULTCODE.
                mUploadMessage = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), NoTitleWebview.FILECHOOSER_RESULTCODE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A still-pending earlier callback is answered with null first; otherwise WebView
                // would not accept the new chooser.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                //filePathCallback用来处理Web的回调结果
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                boolean success = false;
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                    success = true;
                } catch (Exception e) {
                    // When no activity can handle the chooser intent, the callback is dropped.
                    // Returning false then tells WebView this callback will not be invoked.
                    uploadMessage = null;
                    ToastHelper.getInstance().showToast("打开文件失败", NoTitleWebview.this.getActivity());

                }
                return success;
            }

            // 旧版本WebView的文件选择入口
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), NoTitleWebview.FILECHOOSER_RESULTCODE);
            }

            // 旧版本WebView的文件选择入口
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), NoTitleWebview.FILECHOOSER_RESULTCODE);
            }


        };
        // Cordova 的客户端（桥接、插件）须在加载前经 init 交给 webview
        cordovaWebView.init(this, new BasicWebViewClientEx(this), chromeClient, Config.getPluginEntries(),
                Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
        // Loading must follow init, which is what attaches the Cordova clients, bridge and plugins
        // to the view.
        cordovaWebView.loadUrlIntoView(webviewurl);
        // 保留原有的校验器，避免在自身中递归调用
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The default is replaced for the whole process, so every HttpsURLConnection uses it, not
        // only this activity. Each check returns exactly what the previous default returns.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });

    }

    /**
     * 加载证书
     */
    private void initPrivateKeyAndX509Certificate() {
        try {
            // The keystore is read as PKCS12 through the "BC" provider. A missing provider, a
            // wrong password or an unreadable resource is caught below and leaves both fields
            // null. Client-certificate requests are then cancelled.
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            int raw = com.eldero.platform.R.raw.jssdk1_3;

            InputStream inputStream = getResources().openRawResource(raw);

            try {
                keyStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                // Closed in finally, so the stream is released even when load throws.
                inputStream.close();
            }
            Enumeration<String> aliasenum = keyStore.aliases();
            // mPrivateKey takes the key of each alias in turn, so after the loop it holds the last
            // alias's value. The chain array is rebuilt only for aliases whose key is non-null.
            while (aliasenum.hasMoreElements()) {
                String keyAlias = aliasenum.nextElement();
                mPrivateKey = (PrivateKey) keyStore.getKey(keyAlias, "KEYSTORE_PASSWORD".toCharArray());
                if (mPrivateKey != null) {

                    Certificate[] chain = keyStore.getCertificateChain(keyAlias);
                    mX509Certificates = new X509Certificate[chain.length];

                    // Each entry is cast to X509Certificate; a non-X.509 entry throws
                    // ClassCastException and ends in the catch below.
                    for (int i = 0; i < mX509Certificates.length; i++) {
                        mX509Certificates[i] = (X509Certificate) chain[i];
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Activity getActivity() {
        // Cordova asks the host for its Activity; this activity is its own host.
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // No Cordova messages are handled here; every id gets null.
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * 文件下载监听
     *
     */
    public class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not fetched in-app. The URL goes to an external viewer as a browsable
            // intent.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves Android to pick the handler from the URI
            // alone.
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                NoTitleWebview.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastHelper.getInstance().showToast("打开文件失败", NoTitleWebview.this.getActivity());
            }

        }

    }

    /**
     * 处理客户端证书、支付宝跳转、附件下载、返回及加载错误等
     */
    public class BasicWebViewClientEx extends IceCreamCordovaWebViewClient {

        /**
         * These are captured once in the constructor, so later changes to the activity's fields do
         * not reach this client.
         */
        private Activity mActivity;
        private X509Certificate[] certificatesChain;
        private PrivateKey clientCertPrivateKey;

        public BasicWebViewClientEx(Activity myactivity) {
            super(NoTitleWebview.this, cordovaWebView);
            mActivity = myactivity;
            certificatesChain = mX509Certificates;
            clientCertPrivateKey = mPrivateKey;
        }

        public void onReceivedClientCertRequest(WebView view,
                                                ClientCertRequest request) {
            // With no key or an empty chain the request is cancelled; otherwise the page gets the
            // loaded key and chain.
            if (clientCertPrivateKey == null || certificatesChain == null || certificatesChain.length == 0) {
                request.cancel();
            } else {
                request.proceed(clientCertPrivateKey, certificatesChain);
            }
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            //证书错误时取消加载
            handler.cancel();
        }

        /**
         * Returning true means WebView does not load the URL itself; the branches below change
         * that where noted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            boolean isReurn = true;
            // Matches "alipays:" anywhere in the URL. The URL is given as data to the launch
            // intent of a fixed installed package. If that package is absent, the launch intent is
            // null and nothing opens, yet the load is still blocked.
            if (url.contains("alipays:")) {
                try {
                    Uri intentUrl = Uri.parse(url);
                    String intent_uri = intentUrl.getQueryParameter("package");
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    if (intent != null) {
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.endsWith(".xls") || url.endsWith(".doc")
                    || url.endsWith(".ppt") || url.endsWith(".pdf")
                    || url.endsWith(".xlsx") || url.endsWith(".docx")
                    || url.endsWith(".pptx") || url.endsWith(".rar")
                    || url.endsWith(".zip")) {

                // The match is case-sensitive and must be at the very end, so "a.pdf" matches but
                // "a.PDF" and "a.pdf?x=1" do not. The confirm dialog is skipped when
                // isFastDoubleClick reports true.
                if (!ClickUtils.isFastDoubleClick()) {
                    new MaterialDialog.Builder(NoTitleWebview.this.getActivity()).theme(Theme.LIGHT).cancelable(false).title("是否下载此附件？").positiveText("确定").negativeText("取消").positiveColor(Color.parseColor("#444344")).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ToastHelper.getInstance().showToast("打开文件失败", NoTitleWebview.this.getActivity());
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                // False lets WebView go on with the URL as well, whether or not the dialog was
                // shown.
                isReurn = false;

            } else if (url.endsWith("jpg") || url.endsWith("png")) {

            } else if (url.endsWith("/back")) {
                // A URL ending in "/back" closes this activity instead of navigating.
                getActivity().finish();
            } else {
                // Anything else goes to Cordova's own handling, which decides whether the web view
                // loads it.
                isReurn = super.shouldOverrideUrlLoading(view, url);
            }

            return isReurn;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress bar for every finished page, including the error page.
            webview_progressbar.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed host lookup adds a network toast. Every error, whatever its code, then
            // replaces the page with the bundled error page.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                Toast.makeText(NoTitleWebview.this.getActivity(), "网络连接异常！", Toast.LENGTH_SHORT).show();
            }
            // 加载错误页面
            cordovaWebView.loadUrl("file:///android_asset/errorhtml.html");
        }
    }
}
