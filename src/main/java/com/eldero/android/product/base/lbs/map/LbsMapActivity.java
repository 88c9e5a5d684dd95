/*
 * Shows a driving route in a WebView, from the user's saved location to a target passed in the
 * fragment arguments, using the Baidu map web direction page. onActivityCreated reads the origin
 * from the "mapinfo" preferences, initViews wires the buttons, and loadMap reads the target,
 * configures the WebView and loads the route. A progress dialog stays up until a page finishes;
 * then the entity is marked read and the back and forward buttons are restyled to match the
 * history. Leaving through the top bar or onBack goes through finishWithResult, which either opens
 * a named activity or returns the entity to the caller.
 */
package com.eldero.android.product.base.lbs.map;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.AppLauncher;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.lbs_map_activity)
public class LbsMapActivity extends BaseFragment implements View.OnClickListener, WrapFragmentActivity.BackPressListener{
	@ViewInject(com.eldero.platform.R.id.webview)
	private WebView webView = null;
	@ViewInject(com.eldero.platform.R.id.top_back_rl)
	private RelativeLayout topBackLayout;
	@ViewInject(R.id.webview_goback_btn)
	private ImageView goBackButton;
	@ViewInject(R.id.webview_forword_btn)
	private ImageView forwardButton;
	@ViewInject(R.id.webview_refresh_btn)
	private ImageView refreshButton;
	
	private ProgressDialog progressDialog;
	private String latitude;
	private String longitude;
	private String locationName;
	private String targetLatitude;
	private String targetLongitude;
	private String targetAddress;
	private String mapUrl;
	protected String targetName;
	/**
	 * Starts as an empty entity but is replaced by whatever readArguments finds under
	 * "listEntity", which may be null. It is marked read when a page loads and is sent back in
	 * finishWithResult.
	 */
	protected InfoListEntity listEntity = new InfoListEntity();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Origin coordinates and name come from the "mapinfo" preferences; each defaults to an
		// empty string when absent, and loadMap reports that case with a toast.
		SharedPreferences preferences = getActivity().getSharedPreferences("mapinfo", Context.MODE_PRIVATE);
		latitude = preferences.getString("latitude", "");
		longitude = preferences.getString("longitude", "");
		locationName = preferences.getString("locationName", "");
		
		// initViews must run before loadMap, since loadMap shows the progress dialog that
		// initViews creates.
		initViews();
		loadMap();
	}


	private void initViews() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请稍候...");
		topBackLayout.setOnClickListener(this);
		goBackButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadMap(){
		// The target fields must be read before the URL is built; without arguments they stay null
		// and appear as "null" in the URL.
		readArguments();
		
		webView.removeJavascriptInterface("searchBoxJavaBridge_");   
        webView.removeJavascriptInterface("accessibility");   
        webView.removeJavascriptInterface("accessibilityTraversal");  
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setDomStorageEnabled(true);	
		webView.getSettings().setSavePassword(false);	
		// MapWebViewClient replaces this client at the end of loadMap, so this link handling
		// applies only until then.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				// Links ending in .apk go to the system as a VIEW intent, and returning true keeps
				// the WebView from loading them.
				if (url.endsWith(".apk")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);  
					startActivity(intent);
				} else if(("baidumap://map/".equals(url) || url.endsWith("addrlistpg.default.navbottombtn") || url.endsWith("carroutelistpg.default.navbottombtn"))
						&& AppLauncher.isAppInstalled(getActivity(), "com.baidu.BaiduMap")){
					//如果安装了百度地图客户端则在手机上查看地图
					AppLauncher.launchApp(getActivity(), "com.baidu.BaiduMap");
				}else {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
				listEntity.setRead(true);
				super.onPageFinished(view, url);
			}
		});
		
		// With latitude "32.0", longitude "118.8" and name "Home", the origin part reads
		// "latlng:32.0,118.8|name:Home". The destination is built the same way from the target
		// fields.
		mapUrl = "http://api.map.baidu.com/direction?origin=latlng:"+latitude+","+longitude+"|name:"+locationName+
				 "&destination=latlng:"+targetLatitude+","+targetLongitude+"|name:"+targetAddress+
				 "&mode=driving&region=南京&output=html&src=ExampleSoft|微门户3.0.0";
		// An empty origin only warns the user; the page is still loaded.
		if("".equals(latitude) || "".equals(longitude)){
			Toast.makeText(getActivity(), "对不起，系统不能获取到您所在位置的经纬度。", Toast.LENGTH_LONG).show();
		}
		progressDialog.show();
		webView.clearView();
		webView.loadUrl(mapUrl);
		webView.setWebViewClient(new MapWebViewClient());
	}
	
	class MapWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it elsewhere.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
			// listEntity is null when the arguments carried none.
			if(listEntity !=null){
				listEntity.setRead(true);
			}
			
			// Button images follow the history: a selector when a step is possible, a disabled
			// image otherwise.
			if(webView.canGoBack()){
				goBackButton.setBackgroundResource(com.eldero.platform.R.drawable.article_link_goback_selector);
			}else{
				goBackButton.setBackgroundResource(com.eldero.platform.R.drawable.article_link_nogoback);
			}
			if(webView.canGoForward()){
				forwardButton.setBackgroundResource(com.eldero.platform.R.drawable.article_link_goforword_selector);
			}else {
				forwardButton.setBackgroundResource(com.eldero.platform.R.drawable.article_link_nogoforword);
			}
			
			super.onPageFinished(view, url);
		}
	}
	
	/**
	 * Fills the target coordinates, address, entity and target name from the fragment arguments
	 * and changes nothing when there are none. The target name is read under the key "tragetName".
	 */
	private void readArguments() {
		Bundle arg = getArguments();
		if (arg != null) {
			targetLatitude = arg.getString("latitude");
			targetLongitude = arg.getString("longitude");
			targetAddress = arg.getString("address");
			listEntity = (InfoListEntity) arg.getSerializable("listEntity");
			targetName = arg.getString("tragetName");
		}
	}
	
	/**
	 * A non-empty targetName is used as a class name in this app's package; that activity is
	 * started and this one is finished. Otherwise the host activity's own intent gets "result" =
	 * "readok" and the entity, and the activity finishes with result code 33.
	 */
	public void finishWithResult() {
		if(targetName!=null && !"".equals(targetName)){
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(getActivity().getPackageName(), new String(targetName)));
			startActivity(intent);
			getActivity().finish();
		}else{
			Intent intent = getActivity().getIntent();
			intent.putExtra("result", "readok");
			intent.putExtra("listEntity", listEntity);
			getActivity().setResult(33,intent);
			getActivity().finish();
		}
	}

	@Override
	public void onBack() {
		finishWithResult();	
	}

	@Override
	public void onClick(View v) {
		// The top bar closes the page. The other buttons step through or reload the WebView
		// history and do nothing when no step is possible.
		if(v.getId() == com.eldero.platform.R.id.top_back_rl){
			finishWithResult();
		}else if(v.getId() == R.id.webview_goback_btn){
			if(webView.canGoBack()){
				webView.goBack();
			}
		}else if(v.getId() == R.id.webview_forword_btn){
			if(webView.canGoForward()){
				webView.goForward();
			}
		}else if(v.getId() == R.id.webview_refresh_btn){
			webView.reload();
		}
	}
}
