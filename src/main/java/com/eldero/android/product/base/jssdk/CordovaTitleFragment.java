/*
 * Hosts a Cordova web view in a support Fragment with a back, refresh and close title bar, and
 * acts as the CordovaInterface that its plugins call back into. onCreateView reads the arguments
 * and loads a client certificate before building the view's clients, because the web view client
 * copies those certificate fields when it is constructed; only then is the start URL loaded. Every
 * navigation passes through shouldOverrideUrlLoading, which records it in loadHistoryUrls for the
 * back button's history mode. Plugin launches and file picks both return through onActivityResult,
 * which serves the pending plugin first and then the matching file-chooser callback.
 */
package com.eldero.android.product.base.jssdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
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

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.IceCreamCordovaWebViewClient;

public class CordovaTitleFragment extends Fragment implements CordovaInterface {
    private View root;
    private Context context;
    private CordovaWebView cordovaWebView;
    /**
     * Every URL that shouldOverrideUrlLoading sees is appended here, and the back button in mode
     * "2" pops entries from it; no other shown code removes entries.
     */
    private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
    private RelativeLayout back_r1,refresh_r1,close_r1;
    private TextView title_txt;
    private ProgressBar webview_progressbar;


    /**
     * Copied from the fragment arguments by prepareparams; isgoback selects the back-button
     * behaviour ("1", "2", "3" or anything else).
     */
    String webviewurl;
    String isgoback;
    String title;
    /**
     * Handed to plugins through getThreadPool; a cached pool creates threads on demand and reuses
     * idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Plugin that receives onActivityResult calls; it is set by setActivityResultCallback or by
     * the plugin-aware startActivityForResult.
     */
    protected CordovaPlugin activityResultCallback = null;
    protected boolean activityResultKeepRunning;

    /**
     * Saved into activityResultKeepRunning and cleared when a non-null plugin starts an activity
     * for a result.
     */
    protected boolean keepRunning = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=inflater.getContext();
        // Inflating through a clone bound to CordovaContext gives the layout's views, including
        // the CordovaWebView, a context that also implements CordovaInterface and forwards to this
        // fragment.
        LayoutInflater myinflater = inflater.cloneInContext(new CordovaContext(getActivity(), this));
        root=myinflater.inflate(R.layout.mycordova_title_webview,container,false);
        // Config is loaded from the activity before findviewbyId reads its plugin entries,
        // whitelists and preferences.
        Config.init(getActivity());
        // prepareparams must run before findviewbyId because it fills the certificate fields that
        // BasicWebViewClientEx copies in its constructor.
        prepareparams();        findviewbyId();
        initview();
        return  root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void prepareparams()
    {
        // getArguments() must be non-null and hold a webviewurl, or the startsWith check below
        // throws a NullPointerException.
        Bundle mbundle=this.getArguments();
        webviewurl=mbundle.getString("webviewurl");
        title=mbundle.getString("cordovawebviewtitle");
        isgoback=mbundle.getString("isgoback");
        if (!webviewurl.startsWith("http://") && !webviewurl.startsWith("file://")&& !webviewurl.startsWith("https://")) {
            webviewurl = "http://" + webviewurl;
        }
        // Loaded here, ahead of the web view client, so the key and chain are ready when
        // BasicWebViewClientEx is constructed.
        initPrivateKeyAndX509Certificate();
    }
    /**
     * Request code for the single-Uri openFileChooser overloads; REQUEST_SELECT_FILE serves
     * onShowFileChooser.
     */
    private final static int FILECHOOSER_RESULTCODE = 200;
    /**
     * Pending multi-file callback from onShowFileChooser; it is set to null once answered.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * Pending single-Uri callback from the openFileChooser overloads, answered under
     * FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    public void findviewbyId()
    {
        cordovaWebView= (CordovaWebView) root.findViewById(R.id.cordovawebview);

        webview_progressbar=(ProgressBar)root.findViewById(R.id.webview_progressbar);
        webview_progressbar.setVisibility(View.VISIBLE);
        // These named JavaScript interfaces are removed from the view before any page is loaded.
        cordovaWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        cordovaWebView.removeJavascriptInterface("accessibility");
        cordovaWebView.removeJavascriptInterface("accessibilityTraversal");
        final WebSettings webSettings = cordovaWebView.getSettings();
        // The marker is appended directly to the default agent string, with no separator.
        String sUserAgent = webSettings.getUserAgentString()+ "example_Android_app/1.0.0";
        webSettings.setUserAgentString(sUserAgent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        back_r1=(RelativeLayout)root.findViewById(com.eldero.platform.R.id.top_back_rl);
        refresh_r1=(RelativeLayout)root.findViewById(R.id.top_refresh_r1);
        close_r1=(RelativeLayout)root.findViewById(R.id.top_close_r1);
        title_txt=(TextView)root.findViewById(R.id.webview_title);
        // Close finishes the host activity regardless of the page history.
        close_r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        refresh_r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cordovaWebView.reload();
            }
        });
        // Back behaviour depends on isgoback: "1" finishes, "2" walks loadHistoryUrls, "3" opens
        // AppConfig.homeActivityClass and then finishes, and any other value, including null, uses
        // the web view's own history.
        back_r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(isgoback)) {
                    getActivity().finish();
                } else if ("2".equals(isgoback)) {
                    if (loadHistoryUrls.size() == 0) {
                        getActivity().finish();
                    } else if(loadHistoryUrls.size() == 1){
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        getActivity().finish();
                    }  else if(loadHistoryUrls.size() == 2){
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        getActivity().finish();
                    }else {
                        // With three or more entries, say [a, b, c], c is dropped and b is loaded,
                        // leaving [a, b]. remove(Object) drops the first entry equal to the last
                        // one, so [a, b, a] becomes [b, a] and a is loaded.
                        loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                        cordovaWebView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
                    }
                } else if ("3".equals(isgoback)) {
                    Intent intent = new Intent();
                    // The home activity is resolved by class name inside this app's own package.
                    ComponentName componentName = new ComponentName(getActivity().getPackageName(), AppConfig.homeActivityClass);
                    intent.setComponent(componentName);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    if (cordovaWebView.canGoBack()) {
                        cordovaWebView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
        // Chrome client that grants geolocation and sends file choosers through this fragment's
        // startActivityForResult.
        CordovaChromeClient chromeClient = new CordovaChromeClient(this, cordovaWebView) {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Every origin is granted location access, with retain set to false so the grant
                // is not remembered.
                callback.invoke(origin, true, false);
            }
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
                // The accept type and capture hint are ignored and only images are offered; the
                // pick comes back under FILECHOOSER_RESULTCODE.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), CordovaTitleFragment.FILECHOOSER_RESULTCODE);
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback that is still pending is answered with null before it is replaced, so
                // the earlier request is not left waiting.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // The intent is built from the page's own chooser parameters, so its accept types
                // apply here, unlike in the image-only overloads.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (Exception e) {
                    // If the intent cannot be started, the callback is dropped and false is
                    // returned, which tells WebView this callback will not be invoked.
                    uploadMessage = null;
                    ToastHelper.getInstance().showToast("打开文件失败",getActivity());
                    return false;
                }
                return true;
            }
            // One-argument variant of the same image-only pick.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), CordovaTitleFragment.FILECHOOSER_RESULTCODE);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        CordovaTitleFragment.FILECHOOSER_RESULTCODE);
            }
        };
        // Downloads are passed to another app rather than fetched by this view.
        cordovaWebView.setDownloadListener(new MyWebViewDownLoadListener());
        // Cordova 的客户端（桥接、插件）须在加载前经 init 交给 webview
        cordovaWebView.init(this, new BasicWebViewClientEx(getActivity()), chromeClient, Config.getPluginEntries(),
                Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
    }
    public void initview()
    {
        // The cache is cleared each time the view is created, so the start page does not come from
        // an earlier cache.
        cordovaWebView.clearCache(true);

        cordovaWebView.loadUrlIntoView(webviewurl);
    }

    private PrivateKey mPrivateKey;
    private X509Certificate[] mX509Certificates;
    private void initPrivateKeyAndX509Certificate() {
        try {
            // 初始化p12证书
            KeyStore keystore = KeyStore.getInstance("PKCS12", "BC");
            // The PKCS12 store is read from a raw resource through the "BC" (BouncyCastle)
            // provider; the stream is closed in finally even if loading fails.
            java.io.InputStream keystoreStream = getActivity().getResources().openRawResource(com.eldero.platform.R.raw.jssdk1_3);
            try {
                keystore.load(keystoreStream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                keystoreStream.close();
            }
            // 枚举keystore中所有证书
            Enumeration<String> aliasenum = keystore.aliases();
            // 依次查找证书
            while (aliasenum.hasMoreElements()) {
                String alias = aliasenum.nextElement();
                // Each alias overwrites mPrivateKey, and an alias that has a key also replaces
                // mX509Certificates, so the last alias visited decides the result. On any
                // exception the trace is printed and the fields keep whatever was set, possibly
                // null.
                mPrivateKey= (PrivateKey) keystore.getKey(alias, "KEYSTORE_PASSWORD".toCharArray());

                if (mPrivateKey == null) {
                    continue;
                } else {
                    java.security.cert.Certificate[] certificatechain = keystore
                            .getCertificateChain(alias);
                    // The chain is copied into an X509Certificate array because
                    // ClientCertRequest.proceed takes that type; a certificate of another type
                    // throws ClassCastException, which is caught below.
                    mX509Certificates = new X509Certificate[certificatechain.length];
                    for (int i = 0; i < mX509Certificates.length; i++) {
                        mX509Certificates[i] = (X509Certificate) certificatechain[i];
                    }
                }
            }

        } catch (Exception e1){
              e1.printStackTrace();
        }

    }
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Plugins are told of destruction only when the view has a pluginManager.
        if (cordovaWebView.pluginManager != null) {
            cordovaWebView.pluginManager.onDestroy();
        }
    }
    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;

        if (command != null) {
            this.keepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The registered plugin sees every result first, including file-chooser results, and the
        // reference is not cleared here, so it also receives later results.
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = this.activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
        // On Lollipop and later only REQUEST_SELECT_FILE is handled and other codes pass silently;
        // below Lollipop FILECHOOSER_RESULTCODE is handled, and any other code, including a
        // plugin's, shows an upload-failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult gives null for a cancelled pick, which tells the page that no file
                // was chosen.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A missing intent or any non-OK result yields null; for example, RESULT_CANCELED
            // sends no file to the page.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            ToastHelper.getInstance().showToast("Failed to Upload Image",getActivity());
        }
    }


    /**
     * Context wrapper around the activity that forwards each CordovaInterface call to the wrapped
     * interface, which here is the fragment itself.
     */
    private class CordovaContext extends ContextWrapper implements CordovaInterface {
        CordovaInterface cordova;

        public CordovaContext(Context base, CordovaInterface cordova) {
            super(base);
            this.cordova = cordova;
        }

        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            this.cordova.startActivityForResult(command, intent, requestCode);
        }
        public void setActivityResultCallback(CordovaPlugin plugin) {
            this.cordova.setActivityResultCallback(plugin);
        }
        public Activity getActivity() {
            return this.cordova.getActivity();
        }
        @Override
        public Object onMessage(String id, Object data) {
            return this.cordova.onMessage(id, data);
        }
        @Override
        public ExecutorService getThreadPool() {
            return this.cordova.getThreadPool();
        }
    }
    /**
     * Opens the download URL in whichever app handles ACTION_VIEW for it.
     */
    public class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With component and selector cleared, the system resolves the target from the URI
            // alone.
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app matches, the download is skipped after the trace is logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Web view client that answers client-certificate requests with the certificate loaded at
     * startup, cancels on SSL errors, shows a local error page on load failures and filters
     * navigations.
     */
    public class BasicWebViewClientEx extends IceCreamCordovaWebViewClient {
        private Activity mActivity;
        private X509Certificate[] certificatesChain;
        private PrivateKey clientCertPrivateKey;

        public BasicWebViewClientEx(Activity act) {
            super(CordovaTitleFragment.this, cordovaWebView);
            mActivity = act;
            // The key and chain are copied at construction, so later changes to the fragment's
            // fields are not seen here.
            certificatesChain = mX509Certificates;
            clientCertPrivateKey = mPrivateKey;
        }

        @Override
        // 取得证书
        public void onReceivedClientCertRequest(WebView view,
                                                ClientCertRequest request) {
            // Without a key and a non-empty chain, the request is cancelled instead of proceeding.
            if (clientCertPrivateKey == null || certificatesChain == null
                    || certificatesChain.length == 0) {
                request.cancel();
            } else {
                request.proceed(clientCertPrivateKey, certificatesChain);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any SSL error cancels the load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // After any load error the view is sent to the bundled error page, which replaces the
            // failed content.
            cordovaWebView.loadUrl("file:///android_asset/errorhtml.html");
        }

        /**
         * Returning true stops the WebView from loading the URL itself, and false lets it load.
         * Each URL is recorded first, whichever branch follows.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            boolean isOpen=true;
            loadHistoryUrls.add(url);
            // URLs containing this scheme string are opened through the launch intent of the
            // package named below, with the URL as data; if that package is not installed nothing
            // opens, and the view still does not load the URL.
            if(url.contains("alipays:")){
                try {
                    Uri uri = Uri.parse(url);
                    String packageName = uri.getQueryParameter("package");
                    PackageManager pm = getActivity().getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    if (intent != null) {
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isOpen=true;
            }else if (url.endsWith(".xls")||url.endsWith(".doc")||
                    url.endsWith(".ppt")||url.endsWith(".pdf")||url.endsWith(".xlsx")
                    ||url.endsWith(".docx")||url.endsWith(".pptx")||url.endsWith(".rar")||url.endsWith(".zip")){
                // When ClickUtils.isFastDoubleClick reports true, no dialog is shown.
                if (!ClickUtils.isFastDoubleClick()) {
                    // The dialog cannot be cancelled by tapping outside it; confirming opens the
                    // URL in an external viewer and shows a toast if none exists.
                    new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                            .cancelable(false).title("是否下载此附件？").positiveText("确定").negativeText("取消")
                            .positiveColor(Color.parseColor("#444344"))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    materialDialog.dismiss();
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        ToastHelper.getInstance().showToast("打开文件失败", getActivity());
                                    }
                                }
                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                    materialDialog.dismiss();
                                }
                            }).show();
                }
                // false lets the WebView also load the attachment URL itself while the dialog is
                // showing.
                isOpen=false;
            }else if(url.endsWith("jpg") || url.endsWith("png")){
                isOpen=true;
            }

            else {
                // All other URLs are loaded in the view normally.
                isOpen=false;
            }
            return isOpen;
        }


        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Close is shown only while the view has history to go back through.
            if(cordovaWebView.canGoBack()){
                close_r1.setVisibility(View.VISIBLE);
            }else {
                close_r1.setVisibility(View.GONE);
            }
            // The title is reset to the argument title after each finished page, rather than taken
            // from the page.
            webview_progressbar.setVisibility(View.GONE);
            title_txt.setText(title);

        }
    }

}
