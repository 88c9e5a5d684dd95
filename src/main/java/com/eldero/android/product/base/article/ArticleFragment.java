/*
 * Shows one article as HTML in a WebView, with buttons and swipe gestures for comments, sharing,
 * favorites, font size and the original page. After arguments and preferences are read and the
 * Handler is built, the entity is used as passed in or first fetched by resourceId; updateButtons
 * and initModels then start the content load, whose result comes back on the Handler and is
 * rendered by displayContent. Every loader reports through that single Handler, so fields such as
 * entity, contentEntity and fontSize are only changed on the UI thread. Leaving through the back
 * button, onBack or a right fling runs finishWithResult, which stores the scroll position that
 * onPageFinished restores on the next open of the same article.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.util.BitmapUtils;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.picture.PictureJsBridge;
import com.eldero.android.product.base.article2.ArticleContent;
import com.eldero.android.product.base.article2.ArticleLoader;
import com.eldero.android.product.base.favorite.data.FavoriteManager;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.praise.PraiseInfo;
import com.eldero.android.product.base.praise.PraiseManager;
import com.eldero.android.product.base.comment.activity.CommentListActivity;
import com.eldero.android.product.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.article_single_webview)
public class ArticleFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnTouchListener,
		WrapFragmentActivity.BackPressListener {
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
	private ProgressBar progressBar;
	@ViewInject(R.id.content_webview)
	private WebView webView;
	@ViewInject(R.id.comment_num_txt)
	private TextView commentNumText;
	@ViewInject(R.id.content_nodata)
	private LinearLayout noDataLayout;
	/**
	 * fontPos is an index from 0 to 2 that maps to the extra-large, large and medium AppConfig
	 * sizes; the swipe thresholds are in pixels and are set by initDimens.
	 */
	private int fontPos = 0, minSwipeDistanceX, minSwipeDistanceY;
	private String fontSize = "", imageDir, defaultImageDir,
			content = "", resourceId;
	/**
	 * Filled by cacheShareImage from the entity's comma-separated image list; only the first
	 * element is ever read.
	 */
	private String[] imageUrls;
	private Boolean saveFlowOpen;
	private boolean collected = false;
	private ArticleLoader contentModel;
	private FavoriteManager favoriteModel;
	private PraiseManager commentCountModel;
	protected InfoListLoader infoListModel;
	protected String targetClassName;
	protected InfoListEntity entity = new InfoListEntity();
	protected ArticleContent contentEntity = new ArticleContent();
	/**
	 * Restored from preferences that finishWithResult writes; they are applied only when
	 * scrollInfoId matches the current entity's info id.
	 */
	private int scrollX=0,scrollY=0;
	private String scrollInfoId= "";
	
	private int isComment = 1;//1：显示评论入口 0：不显示
	
	/**
	 * Holds the WebView file-chooser callback from onShowFileChooser until onActivityResult
	 * answers it for request code 100.
	 */
	public ValueCallback<Uri[]> filePathCallback;
	private ValueCallback<Uri> fileCallback;
	
	/**
	 * Receives the results of every loader, so all of them land on the UI thread.
	 */
	private Handler handler;
	private GestureDetector gestureDetector;
	private SharedPreferences preferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: loadArticle needs resourceId from initArguments and passes the handler
		// that createHandler builds.
		initArguments();
		createHandler();
		loadArticle();
	}

	@Override
	public void onResume(){
		super.onResume();
	    // Only in the path without resourceId, where initModels has already created
	    // commentCountModel; the count is reloaded on every resume and arrives as COUNT_REQUEST.
	    if (StringUtils.isEmpty(resourceId) && AppConfig.enablePush
                && entity.getIscomment() == 1) {
            commentCountModel.loadCount(entity.getInfoId(), entity.getResourceId(), 1);
        }

    }

	private void initArguments() {
		Bundle extras = this.getArguments();
		if (extras != null) {
			// Keeps the empty default entity when the caller passed no "listEntity".
			entity = extras.containsKey("listEntity") ? (InfoListEntity) extras.getSerializable("listEntity") : entity;
			targetClassName = extras.getString("tragetName");
			resourceId = extras.getString("resourceid");
			isComment = extras.getInt("iscomment", 1);
		}
		// The default of 1 selects the large size; any stored value outside 0..2 leaves fontSize
		// as the empty string.
		fontPos = (Integer) PreferenceUtils.get(getActivity(), "font_pos", 1);
        scrollX = (Integer) PreferenceUtils.get(getActivity(), "webviewx", 0);
        scrollY = (Integer) PreferenceUtils.get(getActivity(), "webviewy", 0);
        scrollInfoId = (String) PreferenceUtils.get(getActivity(), "webviewinfoid", "");
		switch (fontPos) {
			case 0:
				this.fontSize = AppConfig.fontSizeXLarge;
				break;
			case 1:
				this.fontSize = AppConfig.fontSizeLarge;
				break;
			case 2:
				this.fontSize = AppConfig.fontSizeMedium;
				break;
		}
        preferences = getActivity().getSharedPreferences("config_info",
                Context.MODE_PRIVATE);
        saveFlowOpen = preferences.getBoolean("issetting_saveflowopen", false);
		
	}
	
	private void initDimens() {
		// Converts to pixels so the thresholds cover the same physical distance on any screen
		// density: 40dp horizontally and 75dp vertically.
		minSwipeDistanceX = DisplayUtils.dip2px(getActivity(), 40.0F);
		minSwipeDistanceY = DisplayUtils.dip2px(getActivity(), 75.0F);
	}

    /**
     * Runs only once entity is final, because comment visibility depends on entity.getIscomment();
     * it also sets up the WebView.
     */
    private void updateButtons() {
        if (AppConfig.enablePush && entity.getIscomment() == 1 && isComment == 1) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }

        //分享按钮
        if (AppConfig.enableOffline) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // 页面元素
        initDimens();
        setupWebView();
    }
	
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void setupWebView() {
		// Removes script-visible objects that some older system WebViews register on their own,
		// leaving the bridge added below for page scripts.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		// A fully transparent background lets the layout behind the article show through.
		webView.setBackgroundColor(0x00000000);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLongClickable(true);
		// Page JavaScript reaches PictureJsBridge through the global name "methods".
		webView.addJavascriptInterface(new PictureJsBridge(getActivity()), "methods");
		// Touches go to onTouch and on to gestureDetector, which is created at the end of this
		// method, before any touch can arrive.
		webView.setOnTouchListener(this);
		WebSettings seting = webView.getSettings();
		seting.setSavePassword(false);
		seting.setDomStorageEnabled(true);
		seting.setUseWideViewPort(true);
		seting.setLoadWithOverviewMode(true);
		seting.setLoadsImagesAutomatically(true);
		seting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		seting.setJavaScriptEnabled(true);
		seting.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // WebView expects each callback to be answered once; an older pending one gets
                // null, so its request finishes as cancelled before the new one takes its place.
                if (ArticleFragment.this.filePathCallback != null) {
                    ArticleFragment.this.filePathCallback.onReceiveValue(null);
                    ArticleFragment.this.filePathCallback = null;
                }
                ArticleFragment.this.filePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Request code 100 must match the check in onActivityResult; returning false
                    // on failure tells WebView that no chooser was opened.
                    startActivityForResult(intent, 100);
                    return true;
                } catch (Exception e) {
                    ArticleFragment.this.filePathCallback = null;
                    ToastHelper.getInstance().showToast("打开文件失败",getActivity());
                    return false;
                }
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Document and archive links open a confirmation dialog and then an external VIEW
				// intent; the fast-double-click check keeps dialogs from stacking.
				if (url.endsWith(".xls") || url.endsWith(".doc") || url.endsWith(".ppt") || url.endsWith(".pdf") 
						|| url.endsWith(".xlsx") || url.endsWith(".docx") || url.endsWith(".pptx") || url.endsWith(".rar")
						|| url.endsWith(".zip")){
					if (!ClickUtils.isFastDoubleClick()) {
						new MaterialDialog.Builder(getActivity())
								.theme(Theme.LIGHT)
								.cancelable(false)
								.content(R.string.article_is_download)
								.positiveText(R.string.sure)
								.negativeText(R.string.cancle)
								.positiveColor(Color.parseColor("#444344"))
								.callback(new MaterialDialog.ButtonCallback(){
						             @Override
						             public void onPositive(MaterialDialog dialog) {
						            	 dialog.dismiss();
						     			 Uri link = Uri.parse(url);
						    			 Intent local = new Intent("android.intent.action.VIEW",link);
						    			 // An ActivityNotFoundException, when no installed app
						    			 // handles the link, is ignored.
						    			 try {
						    			 	ArticleFragment.this.startActivity(local);
						    			 } catch (ActivityNotFoundException e) {
						    			 }
						             }
						             @Override
						             public void onNegative(MaterialDialog dialog) {
						            	 dialog.dismiss();
						             }
						         }).show();
				     }
				}else{
					// Links ending in "jpg" or "png" are ignored; any other link is passed to an
					// external app.
					if (url.endsWith("jpg") || url.endsWith("png")){
					}else{
						Uri link = Uri.parse(url);
		     			 Intent local = new Intent("android.intent.action.VIEW",link);
		     			 try {
		     			 	ArticleFragment.this.startActivity(local);
		     			 } catch (ActivityNotFoundException e) {
		     			 }
					}
				}
				// Always returning true means the WebView never leaves the loaded article.
				return true;
			}
			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);
                // The TimerTask is used only as a Runnable for postDelayed, so it runs on the UI
                // thread. For example, with a saved info id "A" at (0, 1200), reopening "A"
                // scrolls to y=1200, while any other article starts at the top.
                TimerTask giveScoreTask = new TimerTask() {
                    @Override
                    public void run() {
                        if(scrollInfoId.equals(entity.getInfoId())) {
                            webView.scrollTo(scrollX, scrollY);
                        } else {
                            webView.scrollTo(0, 0);
                        }
                    }
                };
                // The delay gives the page time to lay out, so the height exists before scrollTo
                // runs.
                webView.postDelayed(giveScoreTask, 300); // 延迟300ms，在界面线程滚动
            }
		}); 
		gestureDetector = new GestureDetector(getActivity(), this);
        gestureDetector.setIsLongpressEnabled(true); // 可长按
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// On Lollipop and later, parseResult turns a cancel or an empty result into null; the
		// callback is cleared so the next chooser starts fresh.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == 100 && filePathCallback != null) {
				filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				filePathCallback = null;
			}
		} else {
			if (requestCode == 200 && fileCallback != null) {
				// Null is sent when there is no data or the result is not RESULT_OK.
				Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null : intent.getData();
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Any message ends loading, so the progress bar is hidden first.
				progressBar.setVisibility(View.GONE);
				if (msg.what == ArticleLoader.TYPE_CONTENT) {
					// For TYPE_CONTENT, msg.obj must be a Bundle holding "contentEntity" and
					// "content".
					Bundle data = (Bundle) msg.obj;
					contentEntity = (ArticleContent) data.getSerializable("contentEntity");
					content = data.getString("content");
					displayContent(content);
				} else if (msg.what == PraiseManager.COUNT_REQUEST) {
				    PraiseInfo commentCount = (PraiseInfo) msg.obj;
                    String count = commentCount.getCommentNum();
                    // An empty or "0" count leaves the label as it was, hidden unless shown
                    // earlier.
                    if (count != null && !"".equals(count) && !"0".equals(count)) {
                        commentNumText.setVisibility(View.VISIBLE);
                        commentNumText.setText(count);
                    }
				} else if (msg.what == AppConfig.limit) {
				    webView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }else if (msg.what == InfoListLoader.MODE_SINGLE) {
				    // The fetched detail replaces the entity, and setup then continues exactly as
				    // in the path without resourceId.
				    entity = (InfoListEntity) msg.obj;
				    updateButtons();
                    initModels();
                }
			}
		};
	}

    private void loadArticle() {
        // With a resourceId, the entity is fetched first and setup resumes on MODE_SINGLE;
        // otherwise the passed-in entity is used at once.
        if (!StringUtils.isEmpty(resourceId)) {
            new InfoListLoader(getActivity(), handler).requestDetail("", resourceId);
        }else {
            updateButtons();
            initModels();
        }

    }
	
	private void initModels() {
	    // The three loaders share the handler; infoListModel gets none and is used here only for
	    // markRead.
	    contentModel = new ArticleLoader(getActivity(), handler);
		favoriteModel = new FavoriteManager(getActivity(), handler);
		commentCountModel = new PraiseManager(getActivity(), handler);
		infoListModel = new InfoListLoader(getActivity());
        // The stored favorites set the button state and the entity flag, which
        // content_collectClick later toggles.
        collected = favoriteModel.isFavorite(entity.getInfoId());
		entity.setCollection(collected);
		if (collected) {
			collectButton.setBackgroundResource(R.drawable.article_collectbtn_press); 
        } else {
        	collectButton.setClickable(true);
        	collectButton.setBackgroundResource(R.drawable.article_collectbtn);
    	}
		startContentLoad();
	}

	public void markEntityRead(InfoListEntity ent) {
		// The read flag is set by displayContent only after valid content loads, so leaving early
		// does not mark the article read.
		if (ent.isRead()) {
			infoListModel.markRead(ent.getInfoId());
		}
	}
	
	@Event(R.id.content_comment)
	private void content_commentClick(View v) {
		Intent intent = new Intent(getActivity(), CommentListActivity.class);
		intent.putExtra("titleid", entity.getInfoId());
		intent.putExtra("resourceid", entity.getResourceId());
		intent.putExtra("ctype", "1");
		startActivity(intent);
	}

	@Event(R.id.content_share)
	private void content_shareClick(View v) {
		// Both caches run first because they set imageDir, imageUrls and defaultImageDir, which
		// the image path below reads.
		cacheShareImage();
		cacheDefaultImage();
        String shareUrl = contentEntity.getDownUrl();
        String subTitle = contentEntity.getTitleSubText();
        String titleText = contentEntity.getTitleText();
        // Null becomes "" here, since buildShareText calls length() on both arguments.
        if (shareUrl == null || "".equals(shareUrl)) {
            shareUrl = "";
        }
        if (subTitle == null || "".equals(subTitle)) {
            if (titleText != null && !"".equals(titleText)) {
            }
            subTitle = "";
        }
        String shareText = buildShareText(subTitle, shareUrl);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(contentEntity.getTitleText());
        oks.setTitleUrl(shareUrl);
        oks.setText(shareText);
        // With a cached image the path is imageDir + "/" + md5(first url) + ".png"; without one it
        // is the bundled default.png.
        if ("".equals(imageDir) || imageDir == null) {
            oks.setImagePath(defaultImageDir + "default.png");
        } else {
            oks.setImagePath(imageDir+"/"+FileUtils.md5(imageUrls[0])+".png");
        }
        oks.setUrl(shareUrl);
        oks.setSilent(false);
        oks.show(getActivity());
    }

	@Event(R.id.content_collect)
	private void content_collectClick(View v) {
		// The collected field, the entity flag, the favorite store and the button drawable are
		// changed together so they stay in step.
		if (collected) {
			collected = false;
			entity.setCollection(false);
			favoriteModel.removeFavorite(entity.getInfoId());
			collectButton.setBackgroundResource(R.drawable.article_collectbtn);
			ToastHelper.getInstance().showToast(getActivity().getString(R.string.favorite_cancle),getActivity());
        } else {
        	favoriteModel.addFavorite(entity);
        	collected = true;
        	entity.setCollection(true);
    		collectButton.setBackgroundResource(R.drawable.article_collectbtn_press);
    		ToastHelper.getInstance().showToast(getActivity().getString(R.string.favorite_success),getActivity());
    	}
	}

	@Event(R.id.content_back)
	private void content_backClick(View v) {
	    finishWithResult();
	}
	
	@Event(R.id.font_set)
	private void font_setClick(View v) {
		// Read again so the dialog preselects the size that is currently saved.
		fontPos = (Integer) PreferenceUtils.get(getActivity(), "font_pos", 1);
		new MaterialDialog.Builder(getActivity())
		.theme(Theme.LIGHT)
		.cancelable(false)
		.title("正文字号")
		.titleColorRes(com.eldero.platform.R.color.top_bg_color)
		.items(R.array.article_fontsize)
		.itemsCallbackSingleChoice(fontPos, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
            	// The index is saved for later opens, and the page's own doZoom function resizes
            	// the loaded text without a reload.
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
		    	PreferenceUtils.put(getActivity(), "font_pos", fontPos);
		    	webView.loadUrl("javascript:doZoom('"+fontSize+"')");
                return true;
            }
        })
		.positiveText(R.string.sure)
        .negativeText(R.string.cancle)
		.positiveColor(Color.parseColor("#444344"))
		.show();
	}

	private void startContentLoad() {
		progressBar.setVisibility(View.VISIBLE);
		contentModel.load(entity);
	}
	
	private void displayContent(String content) {
		// Cache is cleared on every display, together with LOAD_NO_CACHE in setupWebView.
		webView.clearCache(true);
		// The marker "outime", null or empty content shows the no-data view.
		if ("outime".equals(content) || null == content || "".equals(content)) {
			webView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			fontSetButton.setEnabled(true);
			oriTextButton.setEnabled(true);
			collectButton.setEnabled(true);
			shareButton.setEnabled(true);
			commentButton.setEnabled(true);
			entity.setRead(true);
			// The HTML is written with the large size; replaceAll swaps each "size: " + large
			// value for the chosen one. For example, with fontPos 0 it becomes "size: " + the
			// extra-large value. The pattern is read as a regex.
			content = content.replaceAll("size: " + com.eldero.android.product.config.AppConfig.fontSizeLarge, "size: " + fontSize);
			// articleDir as base URL lets relative links in the HTML resolve against that folder.
			webView.loadDataWithBaseURL(com.eldero.android.platform.config.AppConfig.articleDir, content, "text/html", "utf-8", "");
		}
	}

    //页面返回时处理
    public void finishWithResult() {
		// Saves the info id with the scroll offsets so that onPageFinished restores them only for
		// the same article.
		PreferenceUtils.put(getActivity(), "webviewinfoid", entity.getInfoId());
        PreferenceUtils.put(getActivity(), "webviewx", webView.getScrollX());
        PreferenceUtils.put(getActivity(), "webviewy", webView.getScrollY());
        markEntityRead(entity);
				
		// A non-empty targetClassName starts that activity by component name in this package;
		// otherwise result code 33 returns "readok" and the updated entity on the host's own
		// intent.
		if (targetClassName != null && !"".equals(targetClassName)) {
			Intent toListActIntent = new Intent();
			toListActIntent.setComponent(new ComponentName(getActivity().getPackageName(), targetClassName));
		    startActivity(toListActIntent);
		    getActivity().finish();
		} else {
			Intent _intent = getActivity().getIntent();
			_intent.putExtra("result", "readok");
			_intent.putExtra("listEntity", entity);
			getActivity().setResult(33, _intent);
			getActivity().finish();
		}
    }
    
	@Event(R.id.content_oritext)
    private void content_oritextClick(View v) {

        String urls = contentEntity.getUrl();
		// Opens the original URL in TitleWebview with the article title, or shows a toast when
		// there is none.
		if (urls != null && urls.length() > 0 && !"".equals(urls)) {
			Intent intent = new Intent(getActivity(), TitleWebview.class);
		    intent.putExtra("webviewurl", urls);
		    String titles = contentEntity.getTitleText();
		    intent.putExtra("cordovawebviewtitle", titles);
			intent.putExtra("isgoback", 1);
		    startActivity(intent);
		} else {
			ToastHelper.getInstance().showToast(getResources().getString(R.string.article_no_original),getActivity());
		}
	}

    /**
     * Keeps text plus URL within 140 characters. For example, a 30-character URL leaves 110, so
     * 150 characters of text are cut to 110, and unless that ends in "。", "." or "!" its last 3
     * become "...", giving 140 in total. With a URL of 140 or more, the text becomes just "...".
     */
    private String buildShareText(String content, String url) {
        int lenURL = url.length();
        int lenContent = content.length();
        int leave = 140 - lenURL; // 剩余多少字
        if (lenContent > leave) { // 计算剩余长度，如果内容过长则截取
            content = content.substring(0, Math.max(0, leave));
            if (!content.endsWith("。") && !content.endsWith(".") && !content.endsWith("!")) {
                content = content.substring(0, Math.max(0, content.length() - 3)) + "...";
            }
        }
        return content + url;
    }

	private void cacheShareImage(){
		// Does nothing without images, which leaves imageDir as it was for content_shareClick.
		if (entity.getImageurl() != null && !"".equals(entity.getImageurl())) {
			imageUrls = entity.getImageurl().split(",");
			List<Bitmap> images = new ArrayList<Bitmap>();
			List<Bitmap> bitmaps = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrls[0], ImageLoader.getInstance().getMemoryCache());
			// For example, resource 5 and info 9 give infoPicDir + "res5/info9/"; the file name is
			// the MD5 of the first image URL.
			imageDir = com.eldero.android.platform.config.AppConfig.infoPicDir + "res" + entity.getResourceId() +"/info" +entity.getInfoId()+"/";
			// A bitmap already in the image loader's memory cache is written at once; otherwise a
			// separate thread downloads it so the click is not blocked.
			if (bitmaps.size() > 0) {
				BitmapUtils.saveBitmap(bitmaps.get(0), imageDir,FileUtils.md5(imageUrls[0]));
			} else {
				Thread thr;
				thr = new Thread() {
					@Override
					public void run() {
						BitmapUtils.downloadAndSave(imageUrls[0], imageDir, FileUtils.md5(imageUrls[0]));
		            }
				};
				thr.start();
			}
		}
	}

	private void cacheDefaultImage() {
		// Writes the app icon once as default.png, only when the folder is missing; exceptions are
		// ignored so sharing still goes ahead.
		try {
			defaultImageDir = com.eldero.android.platform.config.AppConfig.infoPicDir + "default/";
			File imagefile = new File(defaultImageDir);
			if (!imagefile.exists()) {
				Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				BitmapUtils.saveBitmap(imageBitmap, defaultImageDir,"default");
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onBack() {
		finishWithResult();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A left fling of more than minSwipeDistanceX (40dp) with vertical drift under 75dp opens
		// comments, but only if the comment entry is shown.
		if (e1.getX() - e2.getX() > minSwipeDistanceX && Math.abs(velocityX) > 5) {
            if (Math.abs(e1.getY() - e2.getY()) < minSwipeDistanceY) {
                // 向左滑
                if (isComment == 1 && commentButton.getVisibility() == View.VISIBLE) {
                    commentButton.performClick();
                }
            }
		} else if (e2.getX() - e1.getX() > minSwipeDistanceY && Math.abs(e1.getY() - e2.getY()) < minSwipeDistanceY) {
			finishWithResult();
		}
		// Returning false leaves the fling unconsumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned; when it reports the touch as unhandled, the WebView
        // still scrolls and handles it.
        return gestureDetector.onTouchEvent(event);
    }

}
