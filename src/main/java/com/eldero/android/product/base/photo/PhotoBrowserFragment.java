/*
 * Shows a swipeable full-screen picture gallery with top and bottom bars for comments, download,
 * favorite, share and opening the original page. The pictures come either from a URL list passed
 * in the arguments or from an article's pictures loaded in the background. Replies from
 * ArticleLoader, PraiseManager and the download thread all arrive as Messages through the static
 * ActivityHandler, which forwards them to onMessage. initViews runs from onActivityCreated and
 * creates the handler and managers that loadArguments, onResume and onDestroy use. picturePaths,
 * itemList and currentIndex are shared state, kept in step by onMessage, the pager's page listener
 * and the click handlers.
 */
package com.eldero.android.product.base.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.config.PlatformConfig;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.BaseGalleryAdapter;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.GalleryAdapter;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.GalleryViewPager;
import com.eldero.android.platform.util.BitmapUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.article2.ArticleContent;
import com.eldero.android.product.base.article2.ArticleLoader;
import com.eldero.android.product.base.article2.ArticlePic;
import com.eldero.android.product.base.comment.activity.CommentListActivity;
import com.eldero.android.product.base.favorite.data.FavoriteManager;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.praise.PraiseInfo;
import com.eldero.android.product.base.praise.PraiseManager;
import com.eldero.android.product.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The view fields below are injected from this layout and are read without null checks from
 * onActivityCreated on.
 */
@ContentView(R.layout.photo_browser)
public class PhotoBrowserFragment extends BaseFragment implements View.OnClickListener, WrapFragmentActivity.BackPressListener {
    @ViewInject(R.id.picture_viewPager)
    private GalleryViewPager pictureViewPager;
    @ViewInject(R.id.picture_title)
    private TextView pictureTitle;
    @ViewInject(R.id.picture_count)
    private TextView pictureCount;
    @ViewInject(R.id.picture_text)
    private TextView pictureText;
    @ViewInject(R.id.picture_bottom)
    private RelativeLayout bottomLayout;
    @ViewInject(R.id.commentr1)
    private RelativeLayout commentLayout;
    @ViewInject(R.id.picture_top)
    private RelativeLayout topLayout;
    @ViewInject(R.id.picture_back)
    private RelativeLayout backLayout;

    @ViewInject(R.id.picture_comment)
    private Button commentButton;
    @ViewInject(R.id.comment_num_txt)
    protected TextView commentNumText;
    @ViewInject(R.id.picture_down)
    private Button downButton;
    @ViewInject(R.id.picture_collect)
    private Button collectButton;
    @ViewInject(R.id.picture_share)
    private Button shareButton;
    @ViewInject(R.id.picture_oritext)
    private Button oriTextButton;

    private GalleryAdapter galleryAdapter;//图片滑动控件适配器
    private ActivityHandler handler; //消息句柄
    private ArticleLoader pictureLoader;//加载详情
    private FavoriteManager favoriteManager;//收藏接口管理类
    private PraiseManager commentManager;//评论接口管理类

    private InfoListEntity infoEntity;//列表信息类

    /**
     * URLs shown in the pager. They come from argument "pic_imgs", or onMessage appends each
     * ArticlePic URL, so positions match itemList in article mode.
     */
    private ArrayList<String> picturePaths = new ArrayList<>();//图片list
    private ArticleContent articleData = new ArticleContent();//详细信息
    /**
     * May become null after onMessage assigns getPics(), which is why every use checks for null.
     */
    private ArrayList<ArticlePic> itemList = new ArrayList<>();//图片类
    /**
     * Starts from argument "curPos" and is updated by the page listener; it indexes both
     * picturePaths and itemList and is part of the share file name.
     */
    private int currentIndex = 0; //当前位置
    private String bodyText = "";

    private String titleText = "";
    private String originalUrl = "";//原网页url
    private String resourceId = "";//资源id
    private String titleId = "";

    private boolean isCollected = false;//是否收藏

    /**
     * Written by the download thread just before it posts message 123, then read by onMessage on
     * the main thread.
     */
    boolean saveSucceeded = true;

    /**
     * Copied from infoEntity.getIscomment() when an entity is passed; 0 hides commentLayout in
     * article mode, any other value shows it.
     */
    protected int commentSwitch = 1;
    /**
     * 图片点击事件处理
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The bottom bar's visibility picks the direction; both bars always change together,
            // so the top bar follows it.
            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bootom_view_enter));
                topLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.top_view_enter));
            } else {
                bottomLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                bottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bootom_view_exit));
                topLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.top_view_exit));
            }
            // Returning true marks the tap as consumed.
            return true;
        }
    };
    /**
     * Static, so each instance's initViews overwrites it; ownGestureDetector remembers this
     * instance's detector so that onDestroy clears the static field only if no newer instance has
     * replaced it.
     */
    public static GestureDetector gestureDetector;
    private GestureDetector ownGestureDetector;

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
        // Must run before initViews: loadArguments may then hide these same buttons again in
        // URL-list mode, for example share shown by enableOffline but hidden because "pic_imgs"
        // was given.
        updateButtonVisibility();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the comment count on every resume; the reply comes back as a COUNT_REQUEST
        // message, and nothing is requested when no entity was passed.
        if (infoEntity != null) commentManager.loadCount(titleId,resourceId ,1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //回收接口空间
        handler.removeCallbacksAndMessages(null);
        if (gestureDetector == ownGestureDetector) gestureDetector = null;
    }

    /**
     * 更新按钮可见性
     */
    private void updateButtonVisibility() {
        // The comment button follows enablePush and the share button follows enableOffline.
        if (AppConfig.enablePush) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }
        if (AppConfig.enableOffline) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 消息回调处理
     *
     * @param msg 消息
     */
    public void onMessage(Message msg) {
        //刷新详情
        if (msg.what == ArticleLoader.TYPE_PICS) {
            // 获取展示的图片路径列表
            articleData = (ArticleContent) msg.obj;
            // A TYPE_PICS reply carries ArticleContent; its url is what the original-text button
            // later opens.
            originalUrl = articleData.getUrl();
            itemList = articleData.getPics();
            // A null or empty picture list leaves the gallery empty and the entity unmarked as
            // read.
            if (itemList != null && itemList.size() > 0) {
                infoEntity.setRead(true);
                // Paths are appended, not replaced, so each TYPE_PICS reply adds entries.
                for (int i = 0; i < itemList.size(); i++) {
                    picturePaths.add(itemList.get(i).getPicUrl());
                }
                // For example, currentIndex 0 with 5 pictures shows "1/5".
                pictureCount.setText((currentIndex + 1) + "/" + picturePaths.size());
                pictureTitle.setText(itemList.get(currentIndex).getTitleText());
                pictureText.setText(itemList.get(currentIndex).getTitleSubText());
                // In article mode the first setupGallery call from initViews found no paths and
                // did nothing; this call builds the adapter.
                setupGallery();
            }
        } else if (msg.what == PraiseManager.COUNT_REQUEST) {
            // The badge is shown only for a count that is non-empty and not "0"; otherwise it
            // keeps its current visibility.
            PraiseInfo praiseInfo = (PraiseInfo) msg.obj;
            String commentnum = praiseInfo.getCommentNum();
            if (commentnum != null && !"".equals(commentnum) && !"0".equals(commentnum)) {
                commentNumText.setVisibility(View.VISIBLE);
                commentNumText.setText(commentnum);
            }
        } else if (msg.what == 123) {
            // 123 is the what value the download thread posts; msg.obj is the saved path with
            // ".png" appended.
            if (saveSucceeded) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "已保存到jmportal目录下", Toast.LENGTH_SHORT).show();
                }
                try {
                    // KitKat and later do not let apps send ACTION_MEDIA_MOUNTED, so only the saved
                    // file is handed to the media scanner there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // 判断安卓版本
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File((String) msg.obj);
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        getActivity().sendBroadcast(intent);
                    } else {
                        // Before KitKat, a media-mounted broadcast for the whole external storage
                        // root asks for a full rescan.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                } catch (Exception e1) {
                    // Failures here, including a missing activity, are only printed.
                    e1.printStackTrace();
                }
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 初始化
     */
    @SuppressLint("HandlerLeak")
    private void initViews() {
        // The handler is created first because the loader and both managers take it, and
        // loadArguments needs those managers, so it comes after them.
        handler = new ActivityHandler(this);
        pictureLoader = new ArticleLoader(getActivity(), handler);
        favoriteManager = new FavoriteManager(getActivity(), handler);
        commentManager = new PraiseManager(getActivity(), handler);
        loadArguments();
        backLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        oriTextButton.setOnClickListener(this);
        // A new detector is made each time the views are set up and is published through the
        // static field.
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        ownGestureDetector = gestureDetector;
        // In URL-list mode loadArguments has already filled picturePaths, so the gallery is built
        // here; in article mode it stays empty until onMessage.
        setupGallery();
    }

    /**
     * 初始化图片滑动控件
     */
    public void setupGallery() {
        // No adapter is created while there are no paths.
        if (picturePaths.size() > 0) {
            galleryAdapter = new GalleryAdapter(getActivity(), picturePaths);
            pictureViewPager.setAdapter(galleryAdapter);
            pictureViewPager.setCurrentItem(currentIndex);
            // The listSize argument receives the selected position; the counter and captions are
            // updated from it.
            galleryAdapter.setOnPageListener(new BaseGalleryAdapter.OnGalleryPageListener() {
                @Override
                public void onPageSelected(int listSize) {
                    currentIndex = listSize;
                    pictureCount.setText((currentIndex + 1) + "/" + picturePaths.size());
                    // Captions change per page only in article mode; URL-list mode keeps the title
                    // and body from the arguments.
                    if (itemList != null && itemList.size() > 0) {
                        pictureTitle.setText(itemList.get(currentIndex).getTitleText());
                        pictureText.setText(itemList.get(currentIndex).getTitleSubText());
                    }

                }
            });
        }
    }

    /**
     * 参数的加载，传入参数
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A non-empty "pic_imgs" selects URL-list mode; otherwise article mode loads by
            // titleId and resourceId.
            ArrayList<String> picArrayList = bundle.getStringArrayList("pic_imgs");
            currentIndex = bundle.getInt("curPos", 0);
            bodyText = bundle.getString("picture_text");
            titleText = bundle.getString("picture_title");
            resourceId = bundle.getString("resourceid");
            titleId = bundle.getString("titleid");
            infoEntity = (InfoListEntity) bundle.getSerializable("infoListEntity");
            if (infoEntity != null)
                commentSwitch = infoEntity.getIscomment();

            if (picArrayList != null && picArrayList.size() > 0) {
                // URL-list mode hides every article action, leaving only back and download.
                commentNumText.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                collectButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                oriTextButton.setVisibility(View.GONE);
                picturePaths.clear();
                picturePaths.addAll(picArrayList);
                pictureCount.setText((currentIndex + 1) + "/" + picturePaths.size());
                pictureTitle.setText(titleText);
                pictureText.setText(bodyText);
            } else {
                //是否收藏
                isCollected = favoriteManager.isFavorite(titleId);
                infoEntity.setCollection(isCollected);
                if (isCollected)
                    collectButton.setBackgroundResource(R.drawable.article_collectbtn_checked);
                else
                    collectButton.setBackgroundResource(R.drawable.photo_collectbtn);
                if (commentSwitch == 0)
                    commentLayout.setVisibility(View.GONE);
                else
                    commentLayout.setVisibility(View.VISIBLE);
                // Asynchronous: the reply arrives in onMessage as TYPE_PICS.
                pictureLoader.loadUrl(titleId, resourceId);//详情加载的接口调用
            }
        }
    }

    /**
     * 关闭当前图片点击详情
     */
    public void finishWithResult() {
        // Result code 44 with "result"="readok" and the updated entity is set only when an entity
        // exists; otherwise the activity just finishes.
        if (infoEntity != null) {
            Intent intent = getActivity().getIntent();
            intent.putExtra("result", "readok");
            intent.putExtra("listEntity", infoEntity);
            getActivity().setResult(44, intent);
        }
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picture_back) {
            finishWithResult();
        } else if (v.getId() == R.id.picture_comment) {//评论点击
            //跳转
            Intent intent = new Intent(getActivity(), CommentListActivity.class);
            intent.putExtra("titleid", titleId);
            intent.putExtra("resourceid", resourceId);
            intent.putExtra("ctype", "1");
            startActivity(intent);
        } else if (v.getId() == R.id.picture_down) {//下载
            if (picturePaths.size() > 0) {
                // Reads the pager's current item rather than currentIndex.
                final String imageUrl = picturePaths.get(pictureViewPager.getCurrentItem());
                // Only URLs beginning with "http:" are downloaded; any other URL, https included,
                // is ignored without feedback.
                if (imageUrl.startsWith("http:")) {
                    new Thread() {
                        @SuppressLint({"SimpleDateFormat", "SdCardPath"})
                        @Override
                        public void run() {
                            // The file name is the current time in pattern yyyy-MM-dd_HH-mm-ss,
                            // saved under Pictures/jmportal on external storage.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String savedDir = Environment.getExternalStorageDirectory().getPath() + "/Pictures/jmportal/";
                            String savedName = sdf.format(new Date());
                            try {
                                BitmapUtils.downloadAndSave(imageUrl, savedDir, savedName);
                                saveSucceeded = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                saveSucceeded = false;
                            }
                            // Posted whether or not the save succeeded; onMessage reads
                            // saveSucceeded to choose the toast.
                            handler.sendMessage(handler.obtainMessage(123, savedDir + savedName + ".png"));
                        }
                    }.start();
                }

            } else
                ToastHelper.getInstance().showToast("未加载出图片", getActivity());
        } else if (v.getId() == R.id.picture_collect) {//收藏
            // Toggles the favorite state: the button background, the entity flag and the favorite
            // store change together.
            if (isCollected) {
                isCollected = false;
                infoEntity.setCollection(false);
                favoriteManager.removeFavorite(infoEntity.getInfoId());
                collectButton.setBackgroundResource(R.drawable.photo_collectbtn);
                ToastHelper.getInstance().showToast(getString(R.string.favorite_cancle), getActivity());
            } else {
                // Needs infoEntity; in URL-list mode this button is hidden.
                favoriteManager.addFavorite(infoEntity);
                isCollected = true;
                infoEntity.setCollection(true);
                collectButton.setBackgroundResource(R.drawable.article_collectbtn_checked);
                ToastHelper.getInstance().showToast(getString(R.string.favorite_success), getActivity());
            }
        } else if (v.getId() == R.id.picture_share) {//分享
            // 路径
            String shareImageDir = PlatformConfig.infoPicDir + "coolImage/";
            // The name is titleId followed by the index, so titleId "t9" at index 2 gives
            // "t92.png".
            String shareImageName = titleId + currentIndex + ".png";
            ArticlePic item = new ArticlePic();
            // With no article pictures, an empty ArticlePic supplies the share text and no image
            // is saved.
            if (itemList != null && itemList.size() > 0) {
                String picUrl = itemList.get(currentIndex).getPicUrl();
                item = itemList.get(currentIndex);
                saveImage(shareImageDir, shareImageName, picUrl);
            }
            // A null download URL becomes "", so handleContent can measure its length.
            String url = articleData.getDownUrl();
            if (url == null || "".equals(url)) {
                url = "";
            }
            String text = item.getTitleSubText();
            // Trims the caption so that caption plus URL fit in 140 characters, then appends the
            // URL.
            text = handleContent(text, url);
            OnekeyShare oks = new OnekeyShare();
            oks.setAddress("");
            oks.setTitle(articleData.getTitleText());
            oks.setTitleUrl(articleData.getDownUrl());
            oks.setText(text);
            oks.setImagePath(shareImageDir + shareImageName);
            oks.setUrl(url);
            oks.setSilent(false);
            oks.show(getActivity());
        } else if (v.getId() == R.id.picture_oritext) {//原文
            // A missing URL shows a toast; otherwise the page opens in WrapFragmentActivity with
            // type 9 and the URL under "hudongurl".
            if (originalUrl == null || originalUrl.length() <= 0 || "".equals(originalUrl)) {
                ToastHelper.getInstance().showToast(getString(R.string.article_no_original), getActivity());
            } else {
                Intent intent = new Intent(getActivity(),
                        WrapFragmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hudongurl", originalUrl);
                bundle.putString("title", "");
                bundle.putBoolean("isShowTop", true);
                bundle.putInt("backType", 2);
                intent.putExtra("bundle", bundle);
                intent.putExtra("type", 9);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBack() {
        finishWithResult();
    }

    /**
     * 静态的handler
     *
     */
    public static class ActivityHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding a destroyed fragment; once it is
         * collected, messages are dropped in handleMessage.
         */
        public WeakReference<PhotoBrowserFragment> activityRef;

        public ActivityHandler(PhotoBrowserFragment activity) {
            activityRef = new WeakReference<PhotoBrowserFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoBrowserFragment fragment = activityRef.get();
            if (fragment != null) fragment.onMessage(msg);
        }
    }

    /**
     * 截取分享内容，使其与url合计不超过140字，并在末尾拼接url
     */
    private String handleContent(String text, String urlText) {
        // Example: a 40-character URL leaves a budget of 100, so a 120-character text is cut to
        // 100. If it does not end in "。", "." or "!", its last 3 characters become "...", and with
        // the URL appended the total is 140. A URL of 145 characters gives a budget of -5, so any
        // text becomes "..." before the URL.
        int textBudget = 140 - urlText.length();
        if (text.length() > textBudget) {
            text = text.substring(0, Math.max(0, textBudget));
            if (!(text.endsWith("。") || text.endsWith(".") || text.endsWith("!"))) {
                text = text.substring(0, Math.max(0, text.length() - 3)) + "...";
            }
        }
        return text + urlText;
    }

    /**
     * 保存图片
     */
    public void saveImage(final String path, final String imageName, final String picUrl) {
        new Thread() {
            @Override
            public void run() {
                // A null or empty URL saves nothing.
                if (picUrl != null && !"".equals(picUrl)) {
                    List<Bitmap> images = new ArrayList<>();
                    // Prefers a bitmap of this URL already held in Universal Image Loader's memory
                    // cache, and downloads only when none is cached.
                    images = MemoryCacheUtils.findCachedBitmapsForImageUri(picUrl, ImageLoader.getInstance().getMemoryCache());
                    File dir;
                    File file;
                    try {
                        dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        file = new File(path + imageName);

                        // An existing file with this name is reused and not rewritten.
                        if (!file.exists()) {
                            if (images.size() > 0) {
                                FileOutputStream fos = new FileOutputStream(file); // 文件输出流
                                // The quality value 30 has no effect on lossless PNG.
                                images.get(0).compress(Bitmap.CompressFormat.PNG, 30, fos);
                                fos.flush();
                                fos.close();
                            } else {
                                BitmapUtils.downloadAndSave(picUrl, path, imageName);
                            }
                        }
                    } catch (Exception e1) {
                        // Failures are only printed; the share dialog opened by onClick still
                        // points at this path.
                        e1.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
