/*
 * Opens a web link from the launch intent (extra "hudongurl", title in "title") in a WebView with
 * back, forward and refresh controls. onCreate reads the extras first, since initTitle and
 * initWebView use them. initWebView configures the settings, installs LinkViewClient and
 * ProgressChromeClient and starts the load. LinkViewClient keeps http, https and file links inside
 * the WebView, hands other schemes to outside apps, shows the no-data layout on errors and updates
 * the arrow icons after each page. ProgressChromeClient drives the progress bar and asks the user
 * before sharing location.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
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
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 普通的资讯打开连接,采用webview的方式实现，页面上全部是网页展示
 * 
 */
@ContentView(R.layout.offline_link_webview_content)
public class OfflineWebview extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.content_nodata)
	protected LinearLayout noDataLayout;
	@ViewInject(R.id.top_setting_btn)
	public Button settingButton;
	@ViewInject(R.id.back_btn)
	private RelativeLayout backLayout;
	@ViewInject(R.id.title_txt)
	private TextView titleView;
	@ViewInject(R.id.webview_goback_btn)
	private ImageView goBackView;
	@ViewInject(R.id.webview_forword_btn)
	private ImageView goForwardView;
	@ViewInject(R.id.webview_refresh_btn)
	private ImageView refreshView;
	@ViewInject(R.id.content_webview)
	private WebView webView;
	@ViewInject(R.id.webview_progress)
	private ProgressBar progressBar;

	private String title = "";
	private String url = "";
	protected boolean loadOnStart = true;
	protected boolean showProgress = true;
	/**
	 * Last progress value reported to ProgressChromeClient, 0 to 100.
	 */
	private int progress = 0;// 进度条



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initTitle();
		initWebView();
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pausing before destroying stops page activity before the WebView is released.
		webView.onPause();
		webView.destroy();
	}



	@Override
	public void initView() {
		try {
			// A missing extra gives null; initWebView then shows the no-link toast instead of
			// loading.
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("hudongurl");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void initTitle() {
		titleView.setText(title);
	}

	/**
	 * 用webview打开连接的处理
	 * 
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@SuppressWarnings("deprecation")
	@TargetApi(11)
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultFontSize(17);
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDisplayZoomControls(false);
		settings.setDatabaseEnabled(true);
		// The geolocation database is kept in this app-private "database" directory.
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();

		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);

		settings.setDomStorageEnabled(true);
		settings.setSavePassword(false);
		// 消除SearchBoxJavaBridge接口
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		// 消除3.0以上版本的接口
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.setLongClickable(true);
		// Any download the page starts is handed to an outside app through ACTION_VIEW on its URL
		// instead of being saved by the WebView.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webView.setWebViewClient(new LinkViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());

		// With no URL nothing is loaded, and the page stays empty apart from the toast.
		if (url != null && !"".equals(url)) {
			webView.clearView();
			webView.loadUrl(url);
		} else {
			ToastHelper.getInstance().showToast(getResources().getString(R.string.article_no_link), this);
		}
		backLayout.setOnClickListener(this);
		goBackView.setOnClickListener(this);
		goForwardView.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		settingButton.setOnClickListener(this);
	}

	/**
	 * 加载进度条
	 * 
	 */
	class ProgressChromeClient extends WebChromeClient {

		/**
		 * The user's choice is passed to callback. The last argument false means it is not
		 * remembered, so the prompt repeats on the next request. Cancelling the dialog counts as
		 * refusal.
		 */
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			new AlertDialog.Builder(OfflineWebview.this)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning false leaves the alert to the WebView's default handling.
			return false;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress = newProgress;
			// At 100 the bar hides; any lower value reshows it if hidden, so each new navigation
			// brings it back.
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(progress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_goback_btn:
			// Each navigation button first restores the WebView over the no-data layout that
			// onReceivedError may have shown.
			if (webView.canGoBack()) {
				webView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				webView.goBack();
			}
			break;
		case R.id.webview_forword_btn:
			if (webView.canGoForward()) {
				webView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				webView.goForward();
			}
			break;
		case R.id.webview_refresh_btn:
			// reload() reloads the page now showing, which may differ from the starting url; the
			// check only requires that a url was given.
			if (url != null && !"".equals(url)) {
				webView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				webView.reload();
			}
			break;
		case R.id.back_btn: // 返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true for every link, so routing is decided here instead of by the WebView.
	 */
	@SuppressLint("ResourceAsColor")
	class LinkViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For example, tel:123 opens an outside app, while https links and links with no
			// scheme load in place through loadUrl.
			String scheme = Uri.parse(url).getScheme();
			if (scheme != null && !"http".equalsIgnoreCase(scheme)
					&& !"https".equalsIgnoreCase(scheme)
					&& !"file".equalsIgnoreCase(scheme)) {
				try {
					// If no app handles the scheme, the error is only printed and the link is
					// still consumed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any error hides the page; only a host lookup failure also shows the bad-network
			// toast.
			webView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				Toast.makeText(OfflineWebview.this, getString(R.string.bad_net),
						Toast.LENGTH_SHORT).show();
			}
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageFinished(WebView view, String url) {
			// Each arrow gets its active or inactive drawable according to whether history exists
			// in that direction, so the first page shows both arrows inactive.
			if (webView.canGoBack()) {
				goBackView
						.setBackgroundResource(com.eldero.platform.R.drawable.article_link_goback);
			} else {
				goBackView
						.setBackgroundResource(com.eldero.platform.R.drawable.article_link_nogoback);
			}

			if (webView.canGoForward()) {
				goForwardView
						.setBackgroundResource(com.eldero.platform.R.drawable.article_link_goforword);
			} else {
				goForwardView
						.setBackgroundResource(com.eldero.platform.R.drawable.article_link_nogoforword);

			}
			super.onPageFinished(view, url);
		}
	}
}
