/*
 * Shows one downloaded article offline. It reads the list item and category from the launch
 * intent, parses the article's saved JSON from its folder under the app files directory, then asks
 * a loader for the content HTML. The HTML comes back through a Handler and is rendered in a
 * WebView with the saved font size applied. onCreate runs initView, initViews, initHandler and
 * setupViews in that order, because the loader built in setupViews posts to the handler created
 * just before it. Links tapped in the page open the matching local file in an outside viewer app.
 * Leaving by the back button or back key returns result 33 with the list item.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.offlineDownLoad.model.FileIntentUtils;
import com.eldero.android.product.base.offlineDownLoad.model.OfflineJsInterface;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineContentEntity;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;
import com.eldero.android.product.base.offlineDownLoad.model.service.OfflineService;
import com.eldero.android.product.config.AppConfig;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 文章详情页面
 * 
 */
@ContentView(R.layout.offline_single_content)
public class OfflineSingleContent extends BaseActivity{

	@ViewInject(R.id.content_back)
	private Button back_Btn;
	@ViewInject(R.id.content_share)
	private Button shareBtn;
	@ViewInject(R.id.font_set)
	private Button fontBtn;
	@ViewInject(R.id.content_oritext)
	private Button oritextbtn;
	@ViewInject(R.id.content_collect)
	private Button collectBtn;
	@ViewInject(R.id.content_progressbarloading)
	private ProgressBar progressbar;
	@ViewInject(R.id.content_webview)
	private WebView webView;
	@ViewInject(R.id.content_nodata)
	private LinearLayout reloadlayout;

	/**
	 * Scaled image size in pixels, set from the screen size in initSize.
	 */
	private int imageWidth;
	private int imageHeight;
	private OfflineJsInterface jsbridge;
	private OfflineWebview.LinkViewClient viewclient;
	private Handler handler5;
	private OfflineService articleLoader;

	/**
	 * Font-size value from AppConfig; it replaces the template's default size and is passed to the
	 * page's doZoom call.
	 */
	private String fontUrl = "";

	private String contentHtml = "";
	private boolean collected = false;
	/**
	 * Index of the chosen font size (0 extra large, 1 large, 2 medium), persisted under the
	 * "font_pos" preference.
	 */
	private int fontPos = 0;

	private OfflineService mLoader;
	/**
	 * Parsed article JSON; it stays the blank entity when the JSON file is missing or empty, and
	 * is passed with listEntity to the content request.
	 */
	private OfflineContentEntity mEntity;
	/**
	 * List item from the launch intent; its info id picks the article folder, and it is returned
	 * to the caller with its read flag.
	 */
	protected OfflineInfo listEntity = new OfflineInfo();
	private String cateId;
	private boolean load = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initViews();
		initHandler();
		setupViews();
	}

	private void initSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// Widths scale against a 720-wide and heights against a 1280-high reference screen with
		// integer division; a 1080x1920 display gives 1080*80/720 = 120 and 1920*150/1280 = 225.
		imageWidth = (width * 80) / 720;
		imageHeight = (height * 150) / 1280;
	}

	/**
	 * 初始化各个组件
	 */
	private void initViews() {
		initSize();
		initWebView();
	}

	/**
	 * 字号设置的按钮
	 *
	 * @param view
	 */
	@Event(R.id.font_set)
	private void font_setClick(View view) {
		// The saved index, default 1, preselects the current choice in the dialog.
		fontPos = (int) PreferenceUtils.getParam(this, "font_pos", 1);
		new MaterialDialog.Builder(this).theme(Theme.LIGHT).cancelable(false).title("正文字号")
				.titleColorRes(com.eldero.platform.R.color.top_bg_color).items(R.array.article_fontsize).itemsCallbackSingleChoice(fontPos, new MaterialDialog.ListCallbackSingleChoice() {
			@Override
			public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				// Only indices 0 to 2 change the size; any other index leaves fontPos and fontUrl
				// as they were, though the preference is still written.
				switch (which) {
					case 0:
						fontPos = which;
						OfflineSingleContent.this.fontUrl = AppConfig.fontSizeXLarge;
						break;
					case 1:
						fontPos = which;
						OfflineSingleContent.this.fontUrl = AppConfig.fontSizeLarge;
						break;
					case 2:
						fontPos = which;
						OfflineSingleContent.this.fontUrl = AppConfig.fontSizeMedium;
						break;
				}
				PreferenceUtils.setParam(OfflineSingleContent.this, "font_pos", fontPos);
				// Applies the new size to the page already shown by calling its doZoom function,
				// without reloading the content.
				webView.loadUrl("javascript:doZoom('" + OfflineSingleContent.this.fontUrl + "')");
				return true;
			}
		}).positiveText(R.string.sure).negativeText(R.string.cancle).positiveColor(Color.parseColor("#444344")).show();
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void initWebView() {
		// The bridge is exposed to page script under the name "methods".
		jsbridge = new OfflineJsInterface(this);
		// 消除SearchBoxJavaBridge接口
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		// 消除3.0以上版本的接口
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		// 设置背景色为透明
		webView.setBackgroundColor(0x00000000);
		webView.setWebViewClient(viewclient);
		webView.setVerticalScrollBarEnabled(false);// 取消系统自带的上下滚动条
		webView.setLongClickable(true);
		webView.addJavascriptInterface(jsbridge, "methods");
		WebSettings settings = webView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onPageFinished lifts the block, so the page text
		// renders first.
		settings.setBlockNetworkImage(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSavePassword(false);
		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				//防止快速点击多次，多次打开文件
				if(!ClickUtils.isFastDoubleClick()){
					Intent intent = new Intent();
					url = url.replace("file:///","/");
					File document = new File(url);

					if(url.endsWith(".xls") || url.endsWith(".xlsx")){
						try {
							intent = FileIntentUtils.getExcelFileIntent(document);
							startActivity(intent);
						} catch (Exception e) {
							ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!",OfflineSingleContent.this);
						}
					}else if(url.endsWith(".doc") || url.endsWith(".docx")){
						try {
							intent = FileIntentUtils.getWordFileIntent(document);
							startActivity(intent);
						} catch (Exception e) {
							ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!",OfflineSingleContent.this);
						}
					}else if(url.endsWith(".ppt") || url.endsWith(".pptx")){
						try {
							intent = FileIntentUtils.getPptFileIntent(document);
							startActivity(intent);
						} catch (Exception e) {
							ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!",OfflineSingleContent.this);
						}
					}else if(url.endsWith(".pdf")){
						try {
							intent = FileIntentUtils.getPdfFileIntent(document);
							startActivity(intent);
						} catch (Exception e) {
							ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!",OfflineSingleContent.this);
						}
					}else if(url.endsWith(".mp4")){
						try {
							intent = FileIntentUtils.getVideoFileIntent(document);
							startActivity(intent);
						} catch (Exception e) {
							ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!",OfflineSingleContent.this);
						}
					}else {
						ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!",OfflineSingleContent.this);
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.getSettings().setBlockNetworkImage(false);

			}

		});

	}

	/**
	 * 初始化HANDLER
	 */
	@SuppressLint("HandlerLeak")
	public void initHandler() {
		handler5 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress bar is hidden for every message, whatever its code.
				progressbar.setVisibility(View.GONE);
				// Code 101 carries the HTML string in msg.obj; the AppConfig.limit code swaps the
				// WebView for the reload layout.
				if (msg.what == 101) {// 详情数据加载成功
					contentHtml = (String) msg.obj;
					showContent(contentHtml);
				} else if (msg.what == AppConfig.limit) {// 加载失败
					webView.setVisibility(View.GONE);
					reloadlayout.setVisibility(View.VISIBLE);
				} 

			}
		};
	}

	/**
	 * 组件初始化
	 */
	private void setupViews() {
		// Built here with handler5, so initHandler must have run before this call.
		articleLoader = new OfflineService(this, handler5);// 文章
		// Reloads fontUrl from the saved preference before content arrives, so showContent sizes
		// the first render.
		updateFontSize();
		if (collected) {
			collectBtn.setBackgroundResource(R.drawable.article_collectbtn_checked);
		} else {
			collectBtn.setClickable(true);
			collectBtn.setBackgroundResource(R.drawable.article_collectbtn);
		}
		back_Btn.setOnClickListener(backClickListener);
		loadContent();
	}

	/**
	 * Description 加载内容
	 *
	 */
	private void loadContent() {
		progressbar.setVisibility(View.VISIBLE);
		// The result returns later as a message to handler5.
		articleLoader.requestContent(listEntity, mEntity);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("result", "readok");
			intent.putExtra("listEntity", listEntity);
			// Result code 33 with "readok"; the caller gets listEntity back, including the read
			// flag set in showContent. The back key in onKeyDown sends the same result.
			setResult(33, intent);
			finish();
		}
	};

	@Override
	public void initView() {
		try {
			mEntity = new OfflineContentEntity();
			mLoader = new OfflineService(this, handler5);
			listEntity = (OfflineInfo) getIntent().getSerializableExtra("listEntity");
			cateId = (String)getIntent().getSerializableExtra("cateid");
			// Path to the article's JSON; with cateid "3" and info id 12 it ends in
			// res3/3/info12/json.txt under AppConfig.filesDir.
			String path = AppConfig.filesDir + "res" + cateId + "/" + cateId + "/info" + listEntity.getInfoId() + "/json.txt";

			//加载json
			new FileUtils();
			String jsonFile = FileUtils.readFile(path);
			// A null or empty file leaves mEntity as the blank entity made above.
			if(jsonFile!=null && !"".equals(jsonFile)){
				mEntity = mLoader.parseContentJson(jsonFile);
				load = true;
			}else {
				load = true;
			}
			updateFontSize();
		} catch (Exception e) {
			// Any failure while reading or parsing is only printed; fields keep the values set
			// before it.
			e.printStackTrace();
		}
	}

	/**
	 * Description 更新字体大小
	 *
	 */
	private void updateFontSize(){
		//根据保存的字号设置选择字号，默认是大号
		int fontPos = (int) PreferenceUtils.getParam(this, "font_pos", 1);
		// The local fontPos hides the field, so only fontUrl changes; values outside 0 to 2 leave
		// fontUrl unchanged, which is "" until first set.
		switch (fontPos) {
			case 0:
				fontUrl = AppConfig.fontSizeXLarge;
				break;
			case 1:
				fontUrl = AppConfig.fontSizeLarge;
				break;
			case 2:
				fontUrl = AppConfig.fontSizeMedium;
				break;
		}
	}

	/**
	 * 显示内容
	 *
	 * @param contentHtml
	 */
	private void showContent(String contentHtml) {
		webView.clearView();
		// "outime", null and empty are treated as a failed load and show the reload layout instead
		// of the article.
		if (!"outime".equals(contentHtml) && contentHtml != null && !"".equals(contentHtml)) {
			fontBtn.setEnabled(true);
			oritextbtn.setEnabled(true);
			collectBtn.setEnabled(true);
			shareBtn.setEnabled(true);

			listEntity.setRead(true);

			// 替换模板中的默认字号
			String html = contentHtml.replaceAll("size: " + AppConfig.fontSizeLarge, "size: " + fontUrl);

			// replaceAll reads its first argument as a regex and swaps the template's default
			// large size for the chosen one. The base URL is the article's own folder, so relative
			// images and file links in the HTML resolve against it.
			webView.loadDataWithBaseURL("file://" + AppConfig.filesDir + "res" + cateId + "/" + cateId + "/info" + listEntity.getInfoId() + "/", html, "text/html", "utf-8", "");

		} else {
			webView.setVisibility(View.GONE);
			reloadlayout.setVisibility(View.VISIBLE);
		}

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false after finishing with the result; every other key goes to the default
		// handling.
		boolean flag = false;
		// 如果是返回键,返回结果并关闭页面
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.putExtra("result", "readok");
				intent.putExtra("listEntity", listEntity);
				setResult(33, intent);
				finish();
			
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	

}
