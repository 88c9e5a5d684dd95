/*
 * Builds the rows of an Android list from a list of InfoListEntity objects, picking one of sixteen
 * row layouts per item from the entity's list type string and whether it has an image URL.
 * getItemViewType turns that string into a layout code, and getView inflates or reuses the
 * matching layout through a holder kept in the view's tag, then fills in title, time, source, read
 * colour and images. loadImage shows a default picture first and skips network loading when the
 * data-saving preference is on. Audio rows share one static MediaPlayer driven by playAudio, while
 * a Timer with a single TimerTask rewrites a playback label each second. The entity flag
 * isVideoShow marks the playing row, so that redraws restore its icon and timer.
 */
package com.eldero.android.product.base.infoList.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;

/**
 * 信息列表数据适配器
 */
@SuppressLint("NewApi")
public class InfoListAdapter2 extends BaseAdapter {

    /**
     * Layout codes returned by getItemViewType. ListView needs every code to lie between 0 and
     * getViewTypeCount() - 1, so these sixteen values 0..15 must stay contiguous and match the 16
     * returned there.
     */
    private final int typeOnlyTitle = 0; //只显示标题
    private final int typeTitleTime = 1;//显示标题和时间
    private final int typeNoPic = 2; //无图+文
    private final int typeLeftPic = 3;//左图+文
    private final int typeRightPic = 4;//右图+文
    private final int typeThreePic = 5;//三图+文
    private final int typeBigPic = 6;//大图+文
    private final int typeLeftOneRightTwo = 7;//左大图，右两小图
    private final int typeLeftTwoRightOne = 8;//左两小图，右大图
    private final int typeLeftPicComment = 9;//左图+评论
    private final int typeBigVideo = 10;//大图视频
    private final int typeLeftVideo = 11;//左图视频
    private final int typeTitleTimeIcon = 12;//图标+标题+时间
    private final int typeAudio = 13;//音频
    private final int typeIdentifier = 14;//纳税人识别号
    private final int typeGk = 15;//政府公开

    /**
     * Used to inflate layouts, read resources and metrics, show toasts and post timer ticks to the
     * UI thread through runOnUiThread.
     */
    private Activity activity;
    /**
     * The caller's list reference, not a copy: updateData swaps it, and playback code writes the
     * isVideoShow flag straight onto its elements. It must be non-null before getCount is called.
     */
    private List<InfoListEntity> entities;
    private SharedPreferences preferences;
    /**
     * Data-saving switch, read once in initConfig; when true, loadImage passes an empty URL and
     * big-video thumbnails are not requested. A later change to the preference is only seen if
     * initConfig runs again.
     */
    private Boolean saveFlowOpen;
    /**
     * Pixel sizes captured at construction; the picture-grid layouts size their images from
     * screenWidth.
     */
    int screenWidth;
    int screenHeight;
    /**
     * densityDpi divided by 160, so a 480 dpi screen gives 3.0; used to turn the 9.5 dp gap into
     * pixels in the two mixed-image layouts.
     */
    double density;

    /**
     * Static, so one player is shared by every instance of this adapter and outlives any single
     * adapter; null until the first audio click.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Only one Timer and one TimerTask exist at a time; stopTimer cancels and clears both so
     * startTimer can build fresh ones.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Length of the current track in whole seconds, e.g. 185000 ms becomes 185.
     */
    private int duration;
    /**
     * Row index of the last audio click; -1 means none, so the next click goes down the
     * create-or-switch path instead of the pause/resume toggle.
     */
    private int lastPosition = -1;
    private int playState = 0;// 音频播放状态 0 未播放  1正在播 2暂停播放

    /**
     * Playback position in whole seconds, refreshed by each timer tick and reset to 0 on start,
     * finish and error.
     */
    private int currentSecond = 0;

    /**
     * Calls initConfig right away, so screen sizes and the data-saving flag are ready before the
     * list asks for its first row.
     */
    public InfoListAdapter2(List<InfoListEntity> entities, Activity activity) {
        this.activity = activity;
        this.entities = entities;
        initConfig();
    }


    //写好相关界面状态模式,宽高等信息
    public void initConfig() {
        // The preference file and key names must match whatever screen writes the data-saving
        // setting; when the key is missing the default false means images load.
        initScreenMetrics();
        preferences = activity.getApplicationContext().getSharedPreferences("config_info", Context.MODE_PRIVATE);
        saveFlowOpen = preferences.getBoolean("issetting_saveflowopen", false);
    }

    /**
     * Replaces the list reference without copying it, then notifyDataSetChanged makes the list
     * rebind its visible rows through getView.
     */
    public void updateData(List<InfoListEntity> entities) {
        this.entities = entities;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list, so a null list throws here.
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they don't stay attached to an entity when the data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The choice depends only on listType and, for types "4" and "5", on whether imageurl is
        // null or empty.
        InfoListEntity entity = entities.get(position);
        String imageurl = entity.getImageurl();
        String listType = entity.getListType();
        // Constant-first equals means a null listType matches nothing and falls to the default.
        // Examples: "4" with an empty imageurl gives typeTitleTime (1), "4" with a URL gives
        // typeLeftPic (3), "102" gives typeIdentifier (14), "101" gives typeGk (15), and any
        // unknown value gives typeTitleTime (1).
        return "1".equals(listType)?typeOnlyTitle:
                "2".equals(listType)?typeTitleTime:
                        "3".equals(listType)?typeNoPic:
                                "4".equals(listType)?(imageurl==null||"".equals(imageurl))?typeTitleTime:typeLeftPic:
                                        "5".equals(listType)?(imageurl==null||"".equals(imageurl))?typeTitleTime:typeRightPic:
                                                "6".equals(listType)?typeThreePic:
                                                        "7".equals(listType)?typeBigPic:
                                                                "8".equals(listType)?typeLeftOneRightTwo:
                                                                        "9".equals(listType)?typeLeftTwoRightOne:
                                                                                "10".equals(listType)?typeLeftPicComment:
                                                                                        "11".equals(listType)?typeBigVideo:
                                                                                                "12".equals(listType)?typeLeftVideo:
                                                                                                        "13".equals(listType)?typeTitleTimeIcon:
                                                                                                                "14".equals(listType)?typeAudio:
                                                                                                                        "102".equals(listType)?typeIdentifier:
                                                                                                                                "101".equals(listType)?typeGk:
                                                                                                                                        typeTitleTime;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes above, 0 through 15, or ListView's recycler can
        // be handed an out-of-range type.
        return 16;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view;
        InfoListEntity entity;
        OnlyTitleViewHolder onlyTitleHolder;
        TitleTimeViewHolder titleTimeHolder;
        NoPicViewHolder noPicHolder;
        LeftPicViewHolder leftPicHolder;
        RightPicViewHolder rightPicHolder;
        ThreePicViewHolder threePicHolder;
        BigPicViewHolder bigPicHolder;
        LeftOneRightTwoViewHolder leftOneRightTwoHolder;
        LeftTwoRightOneViewHolder leftTwoRightOneHolder;
        LeftPicCommentViewHolder leftPicCommentHolder;
        BigVideoViewHolder bigVideoHolder;
        LeftVideoViewHolder leftVideoHolder;
        IdentifierViewHolder identifierHolder;


        // ListView only passes back a convertView that was built for the same view type, which is
        // why each case below can cast the tag to the holder class that same case stored.
        int itemViewType = getItemViewType(position);
        view = convertView;
        // The row's fields are computed up front; each switch case uses only the subset its layout
        // shows.
        entity = entities.get(position);
        String title = entity.getInfotitle();
        String content = entity.getTitleSubtext();
        String time = "";

        // An empty or missing time leaves the label blank; a non-empty time must be a decimal long
        // or parseLong throws NumberFormatException.
        if (!StringUtils.isEmpty(entity.getTime())) {
            long timeL = Long.parseLong(entity.getTime());
            time = DateUtils.formatTimestamp(timeL);
        }
        String infoType = entity.getInfoType();
        String poitype = entity.getPoitype();
        String bigImageUrl = "";
        String leftOrFirstImageUrl = "";
        String rightFirstImageUrl = "";
        String rightSecondImageUrl = "";
        String imageUrl = entity.getImageurl();
        // Splits a comma-separated URL list into up to three slots. For
        // "a_middle.jpg,b.jpg,c.jpg,d.jpg" the first slot is a_middle.jpg, the two right slots are
        // b.jpg and c.jpg, the big URL is a_big.jpg, and d.jpg is ignored.
        if (imageUrl != null && !"".equals(imageUrl)) {
            if (!imageUrl.contains(",")) {
                leftOrFirstImageUrl = imageUrl;
                // replaceAll treats "_middle" as a regex, which is fine here because it has no
                // special characters; a URL without "_middle" is used unchanged as the big URL.
                bigImageUrl = imageUrl.replaceAll("_middle", "_big");
            } else {
                String[] imageUrls = imageUrl.split(",");
                bigImageUrl = imageUrls[0].replaceAll("_middle", "_big");
                // A single piece after splitting happens for input such as "a.jpg,", because
                // String.split drops trailing empty strings.
                if (imageUrls.length == 1) {
                    leftOrFirstImageUrl = imageUrls[0];
                } else if (imageUrls.length == 2) {
                    leftOrFirstImageUrl = imageUrls[0];
                    rightFirstImageUrl = imageUrls[1];
                } else if (imageUrls.length >= 3) {
                    leftOrFirstImageUrl = imageUrls[0];
                    rightFirstImageUrl = imageUrls[1];
                    rightSecondImageUrl = imageUrls[2];
                }
            }
        }
        boolean isRead = entity.isRead();
        final String source = entity.getSource();
        int commentcount = entity.getCommentcount();
        // The per-row folder and file name are built from the resource and info ids and passed
        // along to every loadImage call below.
        String path = AppConfig.infoPicDir + "res" + entity.getResourceId()
                + "/info" + entity.getInfoId() + "/";
        String filename = entity.getInfoId() + ".png";
        // Declared final because the big-video case hands it to the player's setUp.
        final String urlvideo = entity.getUrl();
        switch (itemViewType) {
            case typeOnlyTitle://只有标题中间显示
                // Holder pattern used by most cases: the layout is inflated with a null parent
                // only when nothing is recycled, its child views are looked up once and stored in
                // the tag, and a recycled view just reads the tag back. Because a recycled view
                // may still show another entity, every field the case cares about must be
                // rewritten on every bind.
                if (convertView == null) {
                    onlyTitleHolder = new OnlyTitleViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_onlytitle, null);
                    onlyTitleHolder.a = (TextView) view.findViewById(R.id.infolist_item_title);
                    view.setTag(onlyTitleHolder);
                } else {
                    onlyTitleHolder = (OnlyTitleViewHolder) view.getTag();
                }
                onlyTitleHolder.a.setText(entity.getInfotitle());
                // Read rows get a different title colour. Both branches set a colour so a recycled
                // row doesn't keep the previous entity's state.
                if (isRead) {
                    onlyTitleHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    onlyTitleHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case typeTitleTime://标题和时间
                if (convertView == null) {
                    titleTimeHolder = new TitleTimeViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_titletime, null);
                    titleTimeHolder.a = (TextView) view.findViewById(R.id.infolist_item_title);
                    titleTimeHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    titleTimeHolder.c = (TextView) view
                            .findViewById(R.id.infolist_item_source);
                    titleTimeHolder.d = (ImageView) view
                            .findViewById(R.id.infotype_icon);
                    view.setTag(titleTimeHolder);
                } else {
                    titleTimeHolder = (TitleTimeViewHolder) view.getTag();
                }
                // Runs before the texts are set; for info types with an icon it hides the time
                // label, so the time text below is still written but not shown.
                bindInfoType(infoType, poitype, titleTimeHolder.d, titleTimeHolder.b);
                titleTimeHolder.a.setText(title);
                titleTimeHolder.b.setText(time);
                titleTimeHolder.c.setText(source);
                if (isRead) {
                    titleTimeHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    titleTimeHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case typeNoPic://无图+文
                if (convertView == null) {
                    noPicHolder = new NoPicViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_nopic,
                            null);
                    noPicHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    noPicHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_content);
                    noPicHolder.c = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    noPicHolder.d = (ImageView) view
                            .findViewById(R.id.infotype_icon);
                    view.setTag(noPicHolder);
                } else {
                    noPicHolder = (NoPicViewHolder) view.getTag();
                }
                bindInfoType(infoType, poitype, noPicHolder.d, noPicHolder.c);
                // Cuts titles longer than 25 UTF-16 chars to their first 25 plus "…", so a 30-char
                // title shows 25 chars and an ellipsis. A null title would throw here.
                if (title.length() > 25) {
                    title = title.subSequence(0, 25) + "…";
                    noPicHolder.a.setText(title);
                } else {
                    noPicHolder.a.setText(title);
                }

                noPicHolder.b.setText(content);
                noPicHolder.c.setText(time);
                if (isRead) {
                    noPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    noPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;
            case typeLeftPic://左图+文
                if (convertView == null) {
                    leftPicHolder = new LeftPicViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic,
                            null);
                    leftPicHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    leftPicHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    leftPicHolder.c = (TextView) view
                            .findViewById(R.id.infolist_item_source);
                    leftPicHolder.d = (ImageView) view
                            .findViewById(R.id.infolist_item_image);
                    leftPicHolder.e = (ImageView) view.findViewById(R.id.infotype_icon);
                    view.setTag(leftPicHolder);
                } else {
                    leftPicHolder = (LeftPicViewHolder) view.getTag();
                }
                bindInfoType(infoType, poitype, leftPicHolder.e, leftPicHolder.b);
                leftPicHolder.a.setText(title);
                leftPicHolder.b.setText(time);
                leftPicHolder.c.setText(source);
                if (isRead) {
                    leftPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                // The single-image layouts use the first URL slot; the base layout decides which
                // side the picture sits on.
                loadImage(leftPicHolder.d, leftOrFirstImageUrl, path, filename);
                break;
            case typeRightPic://右图+文
                if (convertView == null) {
                    rightPicHolder = new RightPicViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_rightpic,
                            null);
                    rightPicHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    rightPicHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    rightPicHolder.c = (TextView) view
                            .findViewById(R.id.infolist_item_source);
                    rightPicHolder.d = (ImageView) view
                            .findViewById(R.id.infolist_item_image);
                    rightPicHolder.e = (ImageView) view.findViewById(R.id.infotype_icon);
                    view.setTag(rightPicHolder);
                } else {
                    rightPicHolder = (RightPicViewHolder) view.getTag();
                }
                bindInfoType(infoType, poitype, rightPicHolder.e, rightPicHolder.b);
                rightPicHolder.a.setText(title);
                rightPicHolder.b.setText(time);
                rightPicHolder.c.setText(source);
                if (isRead) {
                    rightPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    rightPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                // Same first URL slot as the left-image case; only the inflated layout differs.
                loadImage(rightPicHolder.d, leftOrFirstImageUrl, path, filename);
                break;
            case typeThreePic://三图+文
                if (convertView == null) {
                    threePicHolder = new ThreePicViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_threepic,
                            null);
                    threePicHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    threePicHolder.b = (ImageView) view.findViewById(R.id.imageView1);
                    threePicHolder.c = (ImageView) view.findViewById(R.id.imageView2);
                    threePicHolder.d = (ImageView) view.findViewById(R.id.imageView3);
                    threePicHolder.e = (LinearLayout) view.findViewById(R.id.linear1);
                    threePicHolder.f = (LinearLayout) view.findViewById(R.id.linear2);
                    threePicHolder.g = (LinearLayout) view.findViewById(R.id.linear3);
                    threePicHolder.h = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    threePicHolder.i = (TextView) view
                            .findViewById(R.id.infolist_item_source);
                    threePicHolder.j = (ImageView) view.findViewById(R.id.infotype_icon);
                    view.setTag(threePicHolder);
                } else {
                    threePicHolder = (ThreePicViewHolder) view.getTag();
                }
                bindInfoType(infoType, poitype, threePicHolder.j, threePicHolder.h);
                threePicHolder.a.setText(title);
                if (isRead) {
                    threePicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    threePicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }

                threePicHolder.h.setText(time);
                threePicHolder.i.setText(source);

                // Three equal tiles across the screen width minus 50 dp of gaps, each two-thirds
                // as tall as it is wide. If dip2px(50) gives 150 px on a 1080 px screen, each tile
                // is (1080 - 150) / 3 = 310 wide and 310 * 2 / 3 = 206 tall, using integer
                // division.
                int screenWidthNew = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 50.0F)) / 3;
                int imageviewHeight = screenWidthNew * 2 / 3;
                LinearLayout.LayoutParams lpNew = new LinearLayout.LayoutParams(
                        screenWidthNew, imageviewHeight);
                // The one LayoutParams object sizes all three picture containers, so they always
                // match.
                threePicHolder.e.setLayoutParams(lpNew);
                threePicHolder.f.setLayoutParams(lpNew);
                threePicHolder.g.setLayoutParams(lpNew);
                loadImage(threePicHolder.b, leftOrFirstImageUrl, path, filename);
                // Slots with no URL still get the default drawable, because loadImage sets it
                // before starting any load.
                loadImage(threePicHolder.c, rightFirstImageUrl, path, filename);
                loadImage(threePicHolder.d, rightSecondImageUrl, path, filename);
                break;
            case typeBigPic://大图+文
                if (convertView == null) {
                    bigPicHolder = new BigPicViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_bigpic,
                            null);
                    bigPicHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_first_text);
                    bigPicHolder.b = (ImageView) view
                            .findViewById(R.id.infolist_item_first_img);
                    view.setTag(bigPicHolder);
                } else {
                    bigPicHolder = (BigPicViewHolder) view.getTag();
                }
                bigPicHolder.a.setText(title);
                if (isRead) {
                    bigPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    bigPicHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                // Full screen width at a 2:1 ratio, e.g. 1080 px wide gives 540 px tall.
                int bigWidth = screenWidth;
                int bigHeight = bigWidth * 1 / 2;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        bigWidth, bigHeight);
                bigPicHolder.b.setLayoutParams(lp);
                // Uses the "_big" variant of the first URL rather than the middle-size one.
                loadImage(bigPicHolder.b, bigImageUrl, path, filename);
                break;
            // Despite the case label comment, the holder puts two small images in c and d and the
            // big one in e; the first URL goes to the big image and the next two to the small
            // ones.
            case typeLeftTwoRightOne://左图+右图+文
                if (convertView == null) {
                    leftTwoRightOneHolder = new LeftTwoRightOneViewHolder();
                    view = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_lefttworightone, null);
                    leftTwoRightOneHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    leftTwoRightOneHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    leftTwoRightOneHolder.c = (ImageView) view
                            .findViewById(R.id.small1);
                    leftTwoRightOneHolder.d = (ImageView) view
                            .findViewById(R.id.small2);
                    leftTwoRightOneHolder.e = (ImageView) view
                            .findViewById(R.id.bigimage);
                    view.setTag(leftTwoRightOneHolder);

                } else {
                    leftTwoRightOneHolder = (LeftTwoRightOneViewHolder) view.getTag();
                }
                leftTwoRightOneHolder.a.setText(title);
                if (isRead) {
                    leftTwoRightOneHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftTwoRightOneHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                leftTwoRightOneHolder.b.setText(time);

                // The big image takes two-thirds of the width after a 9.5 dp gap, and each small
                // image is half the big one in both directions. At 1080 px and density 3.0: (1080
                // - 28.5) * 2 / 3 = 701 wide, 467 tall, and small images of 350 by 233, so two
                // stacked small images roughly match the big one's height.
                int imageviewlength = (int) ((screenWidth - 9.5 * density) * 2 / 3);
                int imageviewlength1 = imageviewlength * 2 / 3;
                int smallImageWidth = imageviewlength / 2;
                int smallImageHeigh = imageviewlength1 / 2;
                LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(
                        imageviewlength, imageviewlength1);
                LinearLayout.LayoutParams lpIconSmall = new LinearLayout.LayoutParams(
                        smallImageWidth, smallImageHeigh);

                leftTwoRightOneHolder.e.setLayoutParams(lpIcon);
                leftTwoRightOneHolder.c.setLayoutParams(lpIconSmall);
                leftTwoRightOneHolder.d.setLayoutParams(lpIconSmall);
                loadImage(leftTwoRightOneHolder.e, leftOrFirstImageUrl, path, filename);
                loadImage(leftTwoRightOneHolder.c, rightFirstImageUrl, path, filename);
                loadImage(leftTwoRightOneHolder.d, rightSecondImageUrl, path, filename);

                break;
            // Mirror of the previous layout: same size maths, but the big image is holder field c.
            case typeLeftOneRightTwo:
                if (convertView == null) {
                    leftOneRightTwoHolder = new LeftOneRightTwoViewHolder();
                    view = LayoutInflater.from(activity).inflate(
                            R.layout.infolist_item_leftonerighttwo, null);
                    leftOneRightTwoHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    leftOneRightTwoHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    leftOneRightTwoHolder.c = (ImageView) view
                            .findViewById(R.id.bigimage);
                    leftOneRightTwoHolder.d = (ImageView) view
                            .findViewById(R.id.small1);
                    leftOneRightTwoHolder.e = (ImageView) view
                            .findViewById(R.id.small2);
                    view.setTag(leftOneRightTwoHolder);
                } else {
                    leftOneRightTwoHolder = (LeftOneRightTwoViewHolder) view.getTag();
                }
                leftOneRightTwoHolder.a.setText(title);
                if (isRead) {
                    leftOneRightTwoHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftOneRightTwoHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                leftOneRightTwoHolder.b.setText(time);
                // Same numbers as the mixed layout above, e.g. 701 by 467 for the big image and
                // 350 by 233 for each small one on a 1080 px, density 3.0 screen.
                int imageviewlengthL = (int) ((screenWidth - 9.5 * density) * 2 / 3);
                int imageviewlength1L = imageviewlengthL * 2 / 3;
                int smallImageWidthL = imageviewlengthL / 2;
                int smallImageHeighL = imageviewlength1L / 2;
                LinearLayout.LayoutParams lpIconL = new LinearLayout.LayoutParams(imageviewlengthL,
                        imageviewlength1L);
                LinearLayout.LayoutParams lpIconSmallL = new LinearLayout.LayoutParams(smallImageWidthL,
                        smallImageHeighL);

                leftOneRightTwoHolder.c.setLayoutParams(lpIconL);
                leftOneRightTwoHolder.d.setLayoutParams(lpIconSmallL);
                leftOneRightTwoHolder.e.setLayoutParams(lpIconSmallL);
                loadImage(leftOneRightTwoHolder.c, leftOrFirstImageUrl, path, filename);
                loadImage(leftOneRightTwoHolder.d, rightFirstImageUrl, path, filename);
                loadImage(leftOneRightTwoHolder.e, rightSecondImageUrl, path, filename);
                break;
            // Reuses the plain left-image layout and holder ids, but the source label shows the
            // comment count instead of the source.
            case typeLeftPicComment://左图有评论
                if (convertView == null) {
                    leftPicCommentHolder = new LeftPicCommentViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic,
                            null);
                    leftPicCommentHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    leftPicCommentHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    leftPicCommentHolder.c = (TextView) view
                            .findViewById(R.id.infolist_item_source);
                    leftPicCommentHolder.d = (ImageView) view
                            .findViewById(R.id.infolist_item_image);
                    leftPicCommentHolder.e = (ImageView) view.findViewById(R.id.infotype_icon);
                    view.setTag(leftPicCommentHolder);
                } else {
                    leftPicCommentHolder = (LeftPicCommentViewHolder) view.getTag();
                }
                bindInfoType(infoType, poitype, leftPicCommentHolder.e, leftPicCommentHolder.b);
                leftPicCommentHolder.a.setText(title);
                leftPicCommentHolder.b.setText(time);

                // A count of 12 shows "12评"; zero or negative counts clear the label so a recycled
                // row drops the old count.
                if (commentcount > 0) {
                    leftPicCommentHolder.c.setText(commentcount + "评");
                } else {
                    leftPicCommentHolder.c.setText("");
                }

                if (isRead) {
                    leftPicCommentHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftPicCommentHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                loadImage(leftPicCommentHolder.d, leftOrFirstImageUrl, path, filename);
                break;
            // The video row embeds a JCVideoPlayerStandard player.
            case typeBigVideo: //大图视频
                if (convertView == null) {
                    bigVideoHolder = new BigVideoViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_bigvideo,
                            null);
                    bigVideoHolder.a = (TextView) view.findViewById(R.id.infolist_item_first_text);
                    bigVideoHolder.b = (JCVideoPlayerStandard) view.findViewById(R.id.infolist_item_video);
                    view.setTag(bigVideoHolder);
                } else {
                    bigVideoHolder = (BigVideoViewHolder) view.getTag();
                }
                bigVideoHolder.a.setText(title);//设置标题
                // setUp runs on every bind, including recycled views, so the player always points
                // at this row's video URL in list-screen mode.
                bigVideoHolder.b.setUp(urlvideo, JCVideoPlayerStandard.SCREEN_LAYOUT_LIST, new Object[]{""});//设置播放链接

                // Puts a 60 dp square start button in the bottom-left corner; setMargins takes raw
                // pixels, so the 20 px offsets don't scale with density.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(60),DensityUtil.dip2px(60));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(20,0,0,20);
                bigVideoHolder.b.startButton.setLayoutParams(layoutParams); //设置播放按钮的位置和尺寸

                bigVideoHolder.b.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//裁剪内容适应list item

                // Thumbnails are requested only when data saving is off; the Boolean field is
                // unboxed here, so it must be non-null, which initConfig ensures.
                if (!saveFlowOpen) {
                    ImageLoader.getInstance().displayImage(bigImageUrl, bigVideoHolder.b.thumbImageView);
                }


                break;

            case typeLeftVideo: //左图视频
                if (convertView == null) {
                    leftVideoHolder = new LeftVideoViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftvideo,
                            null);
                    leftVideoHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    leftVideoHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_time);
                    leftVideoHolder.c = (TextView) view
                            .findViewById(R.id.infolist_item_source);
                    leftVideoHolder.d = (ImageView) view
                            .findViewById(R.id.infolist_item_image);
                    leftVideoHolder.e = (ImageView) view.findViewById(R.id.infotype_icon);
                    view.setTag(leftVideoHolder);
                } else {
                    leftVideoHolder = (LeftVideoViewHolder) view.getTag();
                }
                bindInfoType(infoType, poitype, leftVideoHolder.e, leftVideoHolder.b);

                leftVideoHolder.a.setText(title);
                leftVideoHolder.b.setText(time);//设置时间
                leftVideoHolder.c.setText(source);//设置来源

                if (isRead) {
                    leftVideoHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    leftVideoHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                loadImage(leftVideoHolder.d, leftOrFirstImageUrl, path, filename);
                break;

            // This case ignores convertView and inflates a new layout each time, so it keeps no
            // holder and looks up its views on every bind.
            case typeTitleTimeIcon: //小图+标题+时间
                view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_titletime_i, null);
                TextView title1 = (TextView) ViewFinder.find(view, R.id.infolist_item_title);
                TextView time1 = (TextView) ViewFinder.find(view, R.id.infolist_item_time);
                TextView itemstate = (TextView) ViewFinder.find(view, R.id.item_state);
                LinearLayout state_layout = (LinearLayout) ViewFinder.find(view, R.id.state_l1);
                ImageView iamge = (ImageView) ViewFinder.find(view, R.id.infolist_item_image);
                title1.setText(title);
                time1.setText(time);

                String tagcolor = entity.getTagcolor();
                String tagname = entity.getTagname();

                // Passes the raw imageurl, not the first comma-split piece, to the loader.
                loadImage(iamge, imageUrl, path, filename);

                // The tag strip is hidden when tagname is null or empty. Otherwise tagcolor must
                // be a string Color.parseColor accepts, such as "#RRGGBB", or parseColor throws.
                if (tagname == null || tagname.equals("")) {
                    state_layout.setVisibility(View.GONE);
                } else {
                    state_layout.setVisibility(View.VISIBLE);
                    itemstate.setText(tagname);
                    itemstate.setTextColor(Color.parseColor(tagcolor));
                }
                break;

            // Audio rows are also inflated fresh on every bind. Their click handler checks the
            // network and the URL first, then hands the row position, icon and time label to
            // playAudio.
            case typeAudio: //音频

                final String audiourl = entity.getAudiourl();
                view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_leftpic_audio, null);
                TextView tit = (TextView) ViewFinder.find(view, R.id.infolist_item_title);
                TextView im = (TextView) ViewFinder.find(view, R.id.infolist_item_time);
                ImageView iv = (ImageView) ViewFinder.find(view, R.id.infolist_item_image);
                TextView stateneirong = (TextView) ViewFinder.find(view, R.id.item_state);
                LinearLayout shezhijiaoliuq = (LinearLayout) ViewFinder.find(view, R.id.state_l1);
                RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.find(view, R.id.item_relative1);
                RelativeLayout audiorelativeLayout = (RelativeLayout) ViewFinder.find(view, R.id.rl_iv_audio);
                final ImageView audioImageView = (ImageView) ViewFinder.find(view, R.id.iv_audio);

                final String audiotime = entity.getAudiotime();
                final TextView shichang = (TextView) ViewFinder.find(view, R.id.audio_longtime);
                shichang.setText(audiotime);

                // A final copy of the position so the click listener can pass it on to playAudio.
                final int position1 = position;

                audiorelativeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            if (StringUtils.isEmpty(audiourl)) {
                                ToastHelper.getInstance().showToast("音频文件不存在", activity);
                                return;
                            } else {
                                playAudio(audiourl, position1, audioImageView, shichang);
                            }
                        } else {
                            ToastHelper.getInstance().showToast("当前网络不给力", activity);
                            return;
                        }
                    }
                });

                // isVideoShow marks the row whose track is loaded. The timer is stopped before it
                // is restarted because startTimer keeps an existing task, and that task would
                // otherwise keep updating the label of the view this row was drawn with before. A
                // paused player instead shows the last known position and stops the ticks, and
                // rows without the flag show the default drawable.
                if (entity.isVideoShow) {
                    if (mediaPlayer.isPlaying()) {
                        audioImageView.setImageResource(R.drawable.audio_state_stop);
                        stopTimer();
                        startTimer(shichang);
                    } else {
                        audioImageView.setImageResource(R.drawable.audio_state_initial);
                        shichang.setText(formatTime(currentSecond, duration));
                        stopTimer();
                    }
                } else {
                    audioImageView.setImageResource(R.drawable.audio_state_playing);
                }


                tit.setText(title);
                im.setText(time);

                loadImage(iv, leftOrFirstImageUrl, path, filename);

                break;

            // Taxpayer-number row: the entity's source string is shown as the number under the
            // title.
            case typeIdentifier://纳税号
                if (convertView == null) {
                    identifierHolder = new IdentifierViewHolder();
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_nashuishibiehao, null);
                    identifierHolder.a = (TextView) view
                            .findViewById(R.id.infolist_item_title);
                    identifierHolder.b = (TextView) view
                            .findViewById(R.id.infolist_item_shibiehao);
                    view.setTag(identifierHolder);
                } else {
                    identifierHolder = (IdentifierViewHolder) view.getTag();
                }
                identifierHolder.a.setText(title);
                identifierHolder.b.setText(entity.getSource());
                if (isRead) {
                    identifierHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_isread));
                } else {
                    identifierHolder.a.setTextColor(activity.getResources().getColor(R.color.list_title_color));
                }
                break;

            // Government-disclosure row. Its child ids come from three different R classes, and
            // all three must exist in the inflated layout.
            case typeGk://政府公开类型
                GkViewHolder gkHolder;
                if (convertView == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.infolist_item_gk, null);
                    gkHolder = new GkViewHolder();
                    gkHolder.a = (TextView) view.findViewById(com.eldero.platform.R.id.time);
                    gkHolder.b = (TextView) view.findViewById(android.support.design.R.id.title);
                    gkHolder.c = (TextView) view.findViewById(R.id.riqi);
                    view.setTag(gkHolder);
                } else {
                    gkHolder = (GkViewHolder) view.getTag();
                }
                // Unlike the guarded parse near the top, this parses time unconditionally, so it
                // must be a non-empty decimal long. The first label gets the first two '-' pieces
                // of the formatted date rejoined with '-', and the third gets the part after the
                // second '-' up to the first space. Formatted text with fewer than three '-'
                // pieces throws ArrayIndexOutOfBoundsException.
                gkHolder.a.setText(DateUtils.formatDate(Long.parseLong(entity.getTime())).split("-")[0] + "-" + DateUtils.formatDate(Long.parseLong(entity.getTime())).split("-")[1]);
                gkHolder.b.setText(title);
                gkHolder.c.setText(DateUtils.formatDate(Long.parseLong(entity.getTime())).split("-")[2].split(" ")[0] );
                break;

        }
        // Every code from getItemViewType has a case, so view is always inflated or recycled
        // before it is returned.
        return view;
    }

    /**
     * @param imageView 显示的地方
     * @param imageUrl  图片地址
     * @param filepath  图片存放路径
     * @param filename  图片名称
     */
    private void loadImage(ImageView imageView, final String imageUrl,
                           final String filepath, final String filename) {
        // The default picture goes in first so a recycled ImageView never keeps the previous row's
        // bitmap while the new one loads, or when no load happens at all.
        Drawable drawable1 = activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9);
        imageView.setImageDrawable(drawable1);
        // 省流量模式下不加载网络图片
        ImageLoaderHelper.displayAlphaImage(saveFlowOpen ? "" : imageUrl, imageView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // Only a non-null bitmap replaces the default picture; a failed load leaves the
                // default in place.
                if (loadedImage != null) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                }
            }
        });
    }

    /**
     * 根据信息类型显示类型图标或时间来源
     */
    private void bindInfoType(String infoType, String poitype, ImageView typeButton, TextView timeSource) {

        // Types "5", "6", "7" and "8"/"9" show an icon as the view background and hide the time
        // label. Type "7" picks the street icon when poitype is "3" and the map icon otherwise.
        // Every other type, null included, hides the icon and shows the time. Both views are set
        // on every call, so recycled rows are reset.
        if ("5".equals(infoType)) {
            typeButton.setVisibility(View.VISIBLE);
            timeSource.setVisibility(View.GONE);
            typeButton.setBackgroundResource(R.drawable.info_link_icon);
        } else if ("6".equals(infoType)) {
            typeButton.setVisibility(View.VISIBLE);
            timeSource.setVisibility(View.GONE);
            typeButton.setBackgroundResource(R.drawable.info_video_icon);
        } else if ("7".equals(infoType)) {
            if ("3".equals(poitype)) {
                typeButton.setVisibility(View.VISIBLE);
                timeSource.setVisibility(View.GONE);
                typeButton.setBackgroundResource(R.drawable.info_lbsstreet_icon);
            } else {
                typeButton.setVisibility(View.VISIBLE);
                timeSource.setVisibility(View.GONE);
                typeButton.setBackgroundResource(R.drawable.info_lbsmap_icon);
            }
        } else if ("8".equals(infoType) || "9".equals(infoType)) {
            typeButton.setVisibility(View.VISIBLE);
            timeSource.setVisibility(View.GONE);
            typeButton.setBackgroundResource(R.drawable.info_topic_icon);
        } else {
            typeButton.setVisibility(View.GONE);
            timeSource.setVisibility(View.VISIBLE);
        }
    }


    // 初始化屏幕的宽和高
    private void initScreenMetrics() {
        // Metrics are read once, in the orientation the activity has at construction, and are not
        // refreshed on rotation unless initConfig runs again.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // densityDpi / 160.0 gives the dp-to-px factor, e.g. 320 dpi gives 2.0 and 480 dpi gives
        // 3.0.
        density = metric.densityDpi / 160.0;
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;
    }

    /**
     * Holders are filled once when a layout is inflated and reused through the view tag; their
     * single-letter fields map to child views as the trailing comments and getView show.
     */
    public class OnlyTitleViewHolder {
        public TextView a = null;
    }

    public class TitleTimeViewHolder {
        public TextView a = null;// 标题
        public TextView b = null;// 时间
        public TextView c = null;// 标识
        public ImageView d = null;// 左边icon
    }

    public class NoPicViewHolder {
        public TextView a = null;// 标题
        public TextView b = null;// 内容
        public TextView c = null;// 时间
        public ImageView d = null;// 左边icon
    }

    public class LeftPicViewHolder {
        public TextView a = null;// 标题
        public TextView b = null;// 时间
        public TextView c = null;// 来源
        public ImageView d = null;// 左边icon
        public ImageView e = null;// 右边icon
    }

    public class RightPicViewHolder {
        public TextView a = null;// 标题
        public TextView b = null;// 时间
        public TextView c = null;// 来源
        public ImageView d = null;// 左边icon
        public ImageView e = null;// 右边icon
    }

    public class ThreePicViewHolder {
        public TextView a = null;// 标题
        public ImageView b = null;// 第一个图片
        public ImageView c = null;// 第2个图片
        public ImageView d = null;// 第3个图片
        public LinearLayout e = null;// 第一个图片所在layout
        public LinearLayout f = null;// 第2个图片所在layout
        public LinearLayout g = null;// 第3个图片所在layout
        public TextView h = null;// 下面的时间
        public TextView i = null;// 底下左边的文字
        public ImageView j = null;// 下面图标
    }

    public class BigPicViewHolder {
        public TextView a = null;// 标题
        public ImageView b = null;// 大图
    }

    public class LeftOneRightTwoViewHolder {
        public TextView a = null;// 标题
        public TextView b = null;// 时间
        public ImageView c = null;// 大图icon
        public ImageView d = null;// 小图icon
        public ImageView e = null;// 小图icon
    }

    public class LeftTwoRightOneViewHolder {
        public TextView a = null;// 标题
        public TextView b = null;// 时间
        public ImageView c = null;// 左上角的小图
        public ImageView d = null;// 左下角的小图
        public ImageView e = null;// 右侧大图
    }

    public class LeftPicCommentViewHolder {
        public TextView a = null;// 标题
        public TextView b = null;// 时间
        public TextView c = null;// 评论文字
        public ImageView d = null;// 左边icon
        public ImageView e = null;// 右边icon
    }

    public class BigVideoViewHolder {
        public TextView a = null;//标题
        public JCVideoPlayerStandard b = null; //JCVideoPlayer视频
    }

    public class LeftVideoViewHolder {
        public TextView a = null; // 标题
        public TextView b = null; // 时间
        public TextView c = null; // 来源
        public ImageView d = null; // 左边Icon
        public ImageView e = null; // 有图标
    }

    public class IdentifierViewHolder {
        public TextView a = null; // 标题
        public TextView b = null; // 识别号
    }

    /**
     * From getView's use: a shows the first two '-' parts of the formatted date, b the title, c
     * the day part.
     */
    public class GkViewHolder {
        public TextView a = null;
        public TextView b = null;
        public TextView c = null;
    }

    /**
     * 播放、暂停或切换列表中的音频
     */
    private void playAudio(String audioUrl, final int position, final ImageView audioImageView, final TextView shichang) {
        Uri uri = Uri.parse(audioUrl);
        // Listeners are registered after prepareAsync; MediaPlayer posts its callbacks through a
        // looper, so they arrive after this method has returned.
        if (mediaPlayer == null) { // 第一次播放
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(activity, uri);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed setDataSource releases the half-built player and returns before
                // lastPosition is updated, so the next click tries again from scratch.
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    // getDuration is in ms, so 185000 gives 185 and the label later reads
                    // "00:00/03:05".
                    duration = mediaPlayer.getDuration() / 1000;
                    playState = 1;
                    currentSecond = 0;
                    startTimer(shichang);
                    // 更改语音播放的图片
                    audioImageView.setImageResource(R.drawable.audio_state_stop);

                    // The list may have shrunk between the click and preparation finishing, so the
                    // stored position is checked first.
                    if (position < entities.size()) {
                        // 更改视频播放的标签
                        entities.get(position).isVideoShow = true;
                    }


                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    // reset returns the player to idle. lastPosition -1 sends the next click down
                    // the switch path, and clearing every flag and redrawing removes any playing
                    // state from the rows.
                    mediaPlayer.reset();
                    lastPosition = -1;
                    playState = 0;
                    for (InfoListEntity mediaEntity : entities) {
                        mediaEntity.isVideoShow = false;
                    }
                    currentSecond = 0;
                    notifyDataSetChanged();
                    ToastHelper.getInstance().showToast("音频播放失败", activity);
                    return false;
                }
            });
        } else {
            // Switching rows: the old player is stopped if needed and released, and the timer is
            // stopped so it no longer writes to the old row's label.
            if (position != lastPosition) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                stopTimer();

                mediaPlayer = new MediaPlayer();

                try {
                    mediaPlayer.setDataSource(activity, uri);


                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    for (InfoListEntity mediaEntity : entities) {
                        mediaEntity.isVideoShow = false;
                    }
                    notifyDataSetChanged();
                    ToastHelper.getInstance().showToast("音频播放失败", activity);
                    return;
                }
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // A callback from a player that has since been replaced is ignored, so
                        // only the newest player starts.
                        if (mp != mediaPlayer) {
                            return;
                        }
                        mediaPlayer.start();
                        duration = mediaPlayer.getDuration() / 1000;
                        playState = 1;
                        // 更改视频播放的标签
                        for (InfoListEntity mediaEntity : entities) {
                            mediaEntity.isVideoShow = false;
                        }
                        if (position < entities.size()) {
                            entities.get(position).isVideoShow = true;
                        }
                        currentSecond = 0;
                        notifyDataSetChanged();
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Same recovery as the first-play error handler, minus the toast.
                        mediaPlayer.reset();
                        lastPosition = -1;
                        playState = 0;
                        for (InfoListEntity mediaEntity : entities) {
                            mediaEntity.isVideoShow = false;
                        }
                        currentSecond = 0;
                        notifyDataSetChanged();
                        return false;
                    }
                });
            } else {
                // Same row clicked again: playState 1 pauses and stops the ticks; any other state,
                // 0 or 2, starts playback and restarts the ticks on this label.
                if (playState == 1) { // 播放中-> 暂停
                    mediaPlayer.pause();
                    playState = 2;
                    audioImageView.setImageResource(R.drawable.audio_state_initial);
                    stopTimer();
                } else {
                    mediaPlayer.start();
                    playState = 1;
                    audioImageView.setImageResource(R.drawable.audio_state_stop);
                    startTimer(shichang);
                }
            }
        }
        // Recorded even while preparation is still pending, so a second click on that row goes to
        // the toggle branch.
        lastPosition = position;
    }

    /**
     * Creates the Timer if needed but schedules a task only when none exists, so a call while a
     * task is active keeps writing to the old label; callers call stopTimer first when the label
     * changes.
     */
    public void startTimer(final TextView shichang) {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, and this hop to the UI thread is
                    // needed because the tick writes a TextView and calls notifyDataSetChanged.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                // getCurrentPosition is in ms; integer division gives whole
                                // seconds, e.g. 65400 becomes 65.
                                currentSecond = mediaPlayer.getCurrentPosition() / 1000;
                            }
                            String currentTime = formatTime(currentSecond, duration);
                            // Once the whole-second position reaches the whole-second duration and
                            // the player is no longer playing, every row's playing flag is cleared,
                            // the ticks stop and the list is redrawn so no row keeps the playing state.
                            if (currentSecond < duration || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                                shichang.setText(currentTime);
                            } else {
                                // 播放完毕后，重制状态
                                for (InfoListEntity mediaEntity : entities) {
                                    mediaEntity.isVideoShow = false;
                                }
                                stopTimer();
                                currentSecond = 0;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            // First tick right away, then one every 1000 ms until stopTimer cancels it.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    // 格式化为 mm:ss/mm:ss
    private String formatTime(int currentSecond, int duration) {
        // Pads single-digit parts with one zero: 65 s of 185 s gives "01:05/03:05". Minutes are
        // not capped, so 6000 s gives "100:00".
        String playMinute = String.valueOf(currentSecond / 60);
        String playMinutePadded = playMinute.length() == 1 ? "0" + playMinute : playMinute;
        String playSecond = String.valueOf(currentSecond % 60);
        String playSecondPadded = playSecond.length() == 1 ? "0" + playSecond : playSecond;
        String durationMinute = String.valueOf(duration / 60);
        String durationMinutePadded = durationMinute.length() == 1 ? "0" + durationMinute : durationMinute;
        String durationSecond = String.valueOf(duration % 60);
        return playMinutePadded + ":" + playSecondPadded + "/" + durationMinutePadded + ":"
                + (durationSecond.length() == 1 ? "0" + durationSecond : durationSecond);
    }

    /**
     * For the host screen to call, e.g. when it goes to the background; it acts only while
     * playing. The icon and flags are left as they are, so the next redraw of the flagged row sees
     * a paused player and shows the initial icon with the last position.
     */
    public void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = 2;
            stopTimer();
        }
    }

    /**
     * A cancelled Timer can't be scheduled again, so both references are cleared and startTimer
     * builds new ones. Calling this when nothing is running does nothing.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
