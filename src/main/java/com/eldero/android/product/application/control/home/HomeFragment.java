/*
 * Builds a home screen with a top bar (menu toggle and search), a bottom tab bar made from a
 * channel list, and a content frame that swaps one fragment per channel. After the host activity
 * is created, views and screen metrics are set up. Then a Handler is made and given to the channel
 * repository, which loads channels from the database and over the network and posts the results
 * back. Each channel list the handler receives rebuilds the tabs: up to five channels get one tab
 * each, while longer lists show four tabs plus a "more" button whose dialog lists every channel
 * from the fifth onward. Tab fragments are cached in five fields, created on first show, hidden
 * rather than removed when switching, and removed when a new channel list arrives.
 */
package com.eldero.android.product.application.control.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.product.application.control.adapter.ChannelMoreAdapter;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.FragmentRouter;
import com.eldero.android.product.base.InfoListNavigator;
import com.eldero.android.product.base.indexFrame.model.IndexFrameEntity;
import com.eldero.android.product.base.indexFrame.model.IndexFrameRepository;
import com.eldero.android.product.base.indexFrame.slidingMenu.SlideMenuActivity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.config.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Fragment that owns the bottom tab bar and the channel fragments shown in R.id.content_frame; it
 * is also the click listener for the two top-bar layouts.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout topLeftLayout,topSearchLayout;
    private ImageView topLeftImage,searchImage,iconImage;
    private LinearLayout bottomLayout;
    private LinearLayout tabBarLayout;
    /**
     * Index of the highlighted tab. It is static, so the value is shared by every instance of this
     * class. refreshTabs resets it to 0, and the tab click listener compares against it to ignore
     * taps on the tab that is already selected.
     */
    public static int selectedTab = 0;
    /**
     * 每个模式最多显示tab数量
     */
    final int MAX_TAB =5;

    /**
     * Filled by initScreenMetrics from the display metrics. screenWidth is divided by
     * visibleTabCount to size each cell, and iconSize is AppConfig.fontSize converted from dip to
     * pixels.
     */
    int screenHeight;
    int screenWidth;
    int iconSize;
    private ChannelMoreAdapter moreAdapter;
    private IndexFrameRepository frameModel;
    /**
     * tabEntities is a copy of channelEntities taken in refreshTabs, and tab index i always reads
     * entry i from it. moreEntities holds the entries from index 4 onward and backs the "more"
     * dialog grid.
     */
    private List<IndexFrameEntity> tabEntities = new ArrayList<IndexFrameEntity>();//tab集合
    private List<IndexFrameEntity> channelEntities = new ArrayList<IndexFrameEntity>(); //频道集合
    private List<IndexFrameEntity> moreEntities = new ArrayList<IndexFrameEntity>();  //更多
    /**
     * The activity's support fragment manager, not this fragment's child manager, so tab fragments
     * are added to the activity's content_frame. It is set only if the fragment is attached when
     * initViews runs, and every transaction below goes through it.
     */
    private FragmentManager fm;
    private View rootView;
    /**
     * One cached fragment per tab slot; field n belongs to tab index n. A null field means
     * showFragment will create and add that fragment on next use. tabFragment3 is also assigned by
     * the single-image message in the handler.
     */
    private Fragment tabFragment0;
    private Fragment tabFragment1;
    private Fragment tabFragment2;
    private Fragment tabFragment3;
    private Fragment tabFragment4;
    private AlertDialog moreDialog;
    private Handler handler;
    private FragmentRouter fragmentFactory;
    private TextView moreText;
    private LinearLayout moreLayout;
    /**
     * Divisor for tab and "more" cell widths; it must be at least 1 whenever addTab or
     * addMoreButton run. Example: screenWidth 1080 with 4 visible tabs gives 270 px per cell.
     */
    int visibleTabCount = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // rootView is kept for the findViewById calls in initViews.
        rootView = inflater.inflate(R.layout.product_home_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews needs rootView, and metrics must exist before any channel list
        // reaches refreshTabs, because addTab divides screenWidth by visibleTabCount and sizes
        // icons with iconSize. initData goes last because it starts loading.
        initViews();
        initScreenMetrics();
        initData();

    }

    private void initViews() {
        topLeftLayout = (RelativeLayout) rootView.findViewById(R.id.top_left_rl);
        topSearchLayout = (RelativeLayout) rootView.findViewById(R.id.top_search_rl);
        topLeftImage = (ImageView) rootView.findViewById(R.id.top_left_img);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
        searchImage = (ImageView) rootView.findViewById(R.id.iv_search);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.li_bottom);
        tabBarLayout = (LinearLayout) rootView.findViewById(R.id.tabbar_lin);

        // Forces the menu button, search button and icon visible no matter what the layout
        // declares.
        topLeftLayout.setVisibility(View.VISIBLE);
        topSearchLayout.setVisibility(View.VISIBLE);
        topLeftImage.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);
        searchImage.setVisibility(View.VISIBLE);

        topLeftLayout.setOnClickListener(this);
        topSearchLayout.setOnClickListener(this);
        // getActivity() is null when detached, so fm stays unset in that case.
        if(getActivity()!=null&&isAdded()){
            fm = getActivity().getSupportFragmentManager();
        }
    }

    public void initData() {
        // Created with no Looper argument, the Handler binds to the current thread's looper.
        // onActivityCreated runs on the main thread, so every message below is handled on the UI
        // thread, where views and fragment transactions may be touched.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Messages with what 123 carry a channel list in obj, cast without a check. An
                // empty list, or one that arrives while the fragment is not added, leaves the
                // current tabs and fragments as they were.
                if (msg.what == 123) {
                    channelEntities = (List<IndexFrameEntity>) msg.obj;
                    if (channelEntities != null && channelEntities.size() > 0 && isAdded()) {
                        moreEntities = collectMoreEntities(channelEntities);
                        refreshTabs();
                    }

                } else if (msg.what == IndexFrameRepository.defaultRequestCode) {
                    //再次加载本地栏目
                    frameModel.loadChannelsFromDb();
                } else if (msg.what == InfoListLoader.MODE_SINGLE) {
                    //单图模式的fragment
                    InfoListEntity entity = new InfoListEntity();
                    entity = (InfoListEntity) msg.obj;
                    tabFragment3 = InfoListNavigator.createFragment(getActivity(),
                            entity,
                            "",
                            "");
                    // The fragment may have detached while the message was queued; returning here
                    // avoids starting a transaction for a missing activity.
                    if (getActivity()==null) {
                        return;
                    }
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (tabFragment3 != null) {
                        transaction.add(R.id.content_frame,tabFragment3).commit();
                    }

                }
                super.handleMessage(msg);
            }
        };
        // Both helpers get the same handler, so everything they produce comes back through
        // handleMessage above.
        fragmentFactory = new FragmentRouter(getActivity(), handler);
        frameModel = new IndexFrameRepository(getActivity(), handler);
        loadData();

    }

    private void loadData() {
        // Local data is requested first and the network second. Each list that arrives rebuilds
        // the tab bar from scratch and resets the selection to tab 0.
        frameModel.loadChannelsFromDb();
        frameModel.requestChannels();
    }


    /**
     * Clears and refills the moreEntities field and returns that same list, so the handler's
     * assignment points the field at itself. Any list of five or more items adds entries from
     * index 4 onward. Example: 7 channels give indices 4, 5 and 6, so three items. With exactly 5
     * channels the fifth is copied here too, even though the bar then shows all five tabs and no
     * "more" button.
     */
    private List<IndexFrameEntity> collectMoreEntities(List<IndexFrameEntity> datas) {
        moreEntities.clear();
        //多于4个的时候，第5个起的栏目放入更多列表
        if (datas.size()>MAX_TAB-1) {
            for (int i = 4; i < datas.size(); i++) {
                moreEntities.add(datas.get(i));
            }
        }
        return moreEntities;
    }

    /**
     * Rebuilds the whole bar from channelEntities. The handler only calls this with a non-empty
     * list, so visibleTabCount is never set to 0 here.
     */
    private void refreshTabs() {
        tabEntities.clear();
        tabEntities.addAll(channelEntities);
        tabBarLayout.removeAllViews();
        if (tabEntities.size() > 0) {
            selectedTab = 0;
            // Old fragments must go before showFragment(0); otherwise the cached tabFragment0
            // built from the previous list would be shown again instead of one for the new first
            // channel.
            removeAllTabFragments();
            showFragment(0);
        }
        // Five or fewer channels get one tab each. A single channel needs no switching, so the bar
        // is hidden. Otherwise tab 0 is drawn highlighted (product_back2_color background,
        // app_theme_color text) and the rest plain (white background, color3 text).
        if (tabEntities.size()<=MAX_TAB) {
            visibleTabCount = tabEntities.size();
            if (tabEntities.size()==1) {
                hideBottomBar();
            } else {
                for (int i = 0; i < tabEntities.size(); i++) {
                    if (i == 0) {
                        addTab(i,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    } else {
                        addTab(i,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    }
                }
                showBottomBar();
            }
        }else {
            // More than five channels: five equal cells, used by tabs 0 to 3 and the "more"
            // button. Example: 8 channels on a 1080 px screen give cells 216 px wide, and channels
            // 4 to 7 appear only in the dialog.
            visibleTabCount = MAX_TAB;  //6个栏目的时候也显示一行5个
            addTab(0,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
            addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
            addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
            addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
            addMoreButton();
            showBottomBar();
        }
        tabBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);


    }

    /**
     * Redraws the bar after a tab tap instead of restyling the existing views: every cell is
     * recreated with the highlight colours moved to index. An index with no matching branch adds
     * no tabs. When there are more than five channels, the "more" button is appended after tabs 0
     * to 3.
     */
    private void selectTab(int index) {
        tabBarLayout.removeAllViews();
        if(tabEntities.size()>MAX_TAB){
            visibleTabCount = MAX_TAB;
            if(index==0){
                addTab(0,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));

            }else if(1==index){
                addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(1,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));

            }else if(2==index){
                addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(2,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));

            }else if(3==index){
                addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                addTab(3,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));

            }
            addMoreButton();
        }else{
            visibleTabCount = tabEntities.size();
            // With a single channel there is nothing to select, so the bar stays hidden.
            if (tabEntities.size()==1) {
                hideBottomBar();
            } else if(tabEntities.size()==2){
                if(index==0){
                    addTab(0,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));


                }else if(1==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));


                }
            }else if(tabEntities.size()==3){
                if(index==0){
                    addTab(0,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));

                }else if(1==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));

                }else if(2==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));

                }
            }else if(tabEntities.size()==4){
                if(index==0){
                    addTab(0,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));



                }else if(1==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));


                }else if(2==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));


                }else if(3==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(3,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));


                }
            }else if(tabEntities.size()==5){
                if(index==0){
                    addTab(0,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(4,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));


                }else if(1==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(4,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));



                }else if(2==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(4,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));



                }else if(3==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(3,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));
                    addTab(4,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));



                }else if(4==index){
                    addTab(0,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(1,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(2,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(3,getResources().getColor(R.color.white),getResources().getColor(R.color.color3));
                    addTab(4,getResources().getColor(R.color.product_back2_color),getResources().getColor(R.color.app_theme_color));


                }

            }
        }

        // Unlike showBottomBar, this makes the bar visible directly, with no slide-up animation.
        tabBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if(getActivity()!=null&&isAdded()){
            bottomLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Builds one vertical cell (tinted icon above label) for tabEntities entry index and appends
     * it to the bar, so callers must add cells in left-to-right order. index must be inside
     * tabEntities, or get() throws.
     */
    public void addTab(final int index, final int bgColor, final int textColor) {
        // Integer division drops any remainder. Example: 1080 / 5 = 216 px, and 1000 / 3 = 333 px
        // leaves 1 px unused across the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth / visibleTabCount, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout tab = new LinearLayout(getActivity());
        tab.setLayoutParams(params);
        tab.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dip, so it looks smaller on denser screens.
        tab.setPadding(0, 10, 0, 10);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                iconSize, iconSize);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tabText = new TextView(getActivity());
        final ImageView tabImage = new ImageView(getActivity());
        tabImage.setLayoutParams(imageParams);
        // AppConfig.lineSpacing is used as the label size in sp, and addMoreButton uses it for its
        // label too.
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.lineSpacing);
        tabText.setLayoutParams(textParams);
        tabText.setText(tabEntities.get(index).getName());
        tabText.setTextColor(textColor);
        tab.setBackgroundColor(bgColor);
        //使用xutils 下载网络图片，并让图片跟随文字颜色着色
        x.image().bind(tabImage, tabEntities.get(index).getFirstPic(), new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // Wrapping lets DrawableCompat apply a tint on older platform versions too.
                // Tinting with textColor makes the selected tab's icon match its highlighted
                // label.
                Drawable drawable = DrawableCompat.wrap(result);  //包装一下
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(textColor));//设置颜色
                tabImage.setImageDrawable(drawable);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        tab.addView(tabImage);
        tab.addView(tabText);
        tab.setGravity(Gravity.CENTER_HORIZONTAL);
        tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on the current tab do nothing. Otherwise the content is switched first, and
                // then the bar is rebuilt so the highlight moves to index.
                if (selectedTab!=index) {
                    selectedTab = index;
                    showFragment(index);
                    selectTab(index);

                }
            }
        });
        tabBarLayout.addView(tab);
    }

    /**
     * Adds the last cell in the more-than-five layout. It is the same width as a tab, with a fixed
     * label and icon that are never tinted or highlighted. moreLayout and moreText are replaced
     * each time the bar is rebuilt.
     */
    public void addMoreButton() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth / visibleTabCount, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreLayout = new LinearLayout(getActivity());
        moreLayout.setLayoutParams(params);
        moreLayout.setOrientation(LinearLayout.VERTICAL);
        moreLayout.setPadding(0, 10, 0, 10);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                iconSize, iconSize);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        moreText = new TextView(getActivity());
        ImageView moreImage = new ImageView(getActivity());
        moreText.setLayoutParams(textParams);
        moreImage.setLayoutParams(imageParams);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.lineSpacing);
        moreText.setText("更多");
        moreText.setTextColor(getResources().getColor(R.color.color3));
        moreImage.setImageResource(R.drawable.productmodebuttonmore);
        moreLayout.addView(moreImage);
        moreLayout.addView(moreText);
        moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the dialog without changing selectedTab or the content fragment.
                showMoreDialog();
            }
        });

        moreLayout.setBackgroundColor(getResources().getColor(R.color.white));
        moreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        tabBarLayout.addView(moreLayout);
    }

    /**
     * setAnimation only attaches the animation to the view, and the guard skips everything when
     * detached, since loading the animation needs the activity.
     */
    public void hideBottomBar() {
        if(getActivity()!=null&&isAdded()){
            bottomLayout.setVisibility(View.GONE);
            bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_bottom_down));
        }
    }

    public void showBottomBar() {
        if(getActivity()!=null&&isAdded()){
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_bottom_up));
        }


    }


    /**
     * Uses the full default display size in pixels. getActivity() is not checked here, which
     * relies on the call from onActivityCreated, when the activity is present.
     */
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        iconSize = DisplayUtils.dip2px(getActivity(), AppConfig.fontSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_rl:
                if (getActivity() != null && isAdded()) {
                    ((SlideMenuActivity) getActivity()).toggleMenu();
                }

                break;
            case R.id.top_search_rl:
                // Taps that ClickUtils reports as fast double clicks are dropped, so rapid taps do
                // not open two search screens.
                if (ClickUtils.isFastDoubleClick()) {
                } else {
                    if (getActivity() != null && isAdded()) {
                        Intent searchImageIntent = new Intent();
                        searchImageIntent.setClass(getActivity(), SearchInfoActivity.class);
                        // The numeric extras are passed to SearchInfoActivity as they stand.
                        searchImageIntent.putExtra("type", 8);
                        Bundle bundle = new Bundle();
                        bundle.putInt("backType", 2);
                        searchImageIntent.putExtra("bundle", bundle);
                        startActivity(searchImageIntent);
                    }
                }
                break;
        }


    }

    /**
     * Adds a hide for every cached fragment to the caller's transaction without committing.
     * showFragment then shows or adds one fragment in the same transaction, so only that one ends
     * up visible.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (tabFragment0 != null) {
            transaction.hide(tabFragment0);
        }
        if (tabFragment1 != null) {
            transaction.hide(tabFragment1);
        }
        if (tabFragment2 != null) {
            transaction.hide(tabFragment2);
        }

        if (tabFragment3 != null) {
            transaction.hide(tabFragment3);
        }
        if (tabFragment4 != null) {
            transaction.hide(tabFragment4);
        }
    }

    /**
     * Removes the tab fragments built from the previous channel list so they are rebuilt.
     */
    private void removeAllTabFragments() {
        // fm must already be set; the removals are committed together in one transaction.
        FragmentTransaction transaction = fm.beginTransaction();
        if (tabFragment0 != null) {
            transaction.remove(tabFragment0);
        }
        if (tabFragment1 != null) {
            transaction.remove(tabFragment1);
        }
        if (tabFragment2 != null) {
            transaction.remove(tabFragment2);
        }
        if (tabFragment3 != null) {
            transaction.remove(tabFragment3);
        }
        if (tabFragment4 != null) {
            transaction.remove(tabFragment4);
        }
        // commitAllowingStateLoss does not throw if the activity has already saved its state,
        // unlike commit. Clearing the fields afterwards makes showFragment build fresh fragments
        // from the new list.
        transaction.commitAllowingStateLoss();
        tabFragment0 = null;
        tabFragment1 = null;
        tabFragment2 = null;
        tabFragment3 = null;
        tabFragment4 = null;
    }

    /**
     * Shows the content for tab index, creating its fragment from tabEntities the first time and
     * reusing the hidden one after that, so a tab keeps its state while other tabs are shown.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragments(transaction);
        switch (index) {
            case 0:
                if (tabFragment0 == null) {
                    tabFragment0 = fragmentFactory.createFragment(tabEntities.get(0),"111");
                    transaction.add(R.id.content_frame,tabFragment0);
                } else {
                    transaction.show(tabFragment0);
                }
                break;
            case 1:
                if (tabFragment1 == null) {
                    Bundle bundle = new Bundle();
                    tabFragment1 = fragmentFactory.createFragment(tabEntities.get(1),"111");
                    transaction.add(R.id.content_frame,tabFragment1);
                } else {
                    transaction.show(tabFragment1);
                }
                break;
            case 2:
                if (tabFragment2 == null) {
                    tabFragment2  = fragmentFactory.createFragment(tabEntities.get(2),"111");
                    transaction.add(R.id.content_frame,tabFragment2);
                } else {
                    transaction.show(tabFragment2);
                }
                break;
            case 3:
                if (tabFragment3 == null) {
                    tabFragment3 = fragmentFactory.createFragment(tabEntities.get(3),"111");
                    transaction.add(R.id.content_frame,tabFragment3);
                } else {
                    transaction.show(tabFragment3);
                }
                break;
            case 4:
                // Slot 4 is used only when there are exactly five channels. With more than five,
                // the fifth channel lives in the "more" dialog, and no tab 4 is drawn.
                if (tabEntities.size()==MAX_TAB) {
                    if (tabFragment4 == null) {
                        tabFragment4 = fragmentFactory.createFragment(tabEntities.get(4),"111");
                        transaction.add(R.id.content_frame,tabFragment4);
                    } else {
                        transaction.show(tabFragment4);
                    }
                }
                break;
            default:
                break;
        }
        // Hiding the old fragment and showing or adding the new one commit together, so the frame
        // never shows two tab fragments at once.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds a new dialog on each call, pinned to the bottom of the screen just above the tab bar,
     * with a grid of moreEntities.
     */
    public void showMoreDialog() {
        moreDialog = new AlertDialog.Builder(getActivity()).create();
        moreDialog.setCanceledOnTouchOutside(true);
        final Window window = moreDialog.getWindow();
        // show() comes before setContentView, so the layout AlertDialog installs when it is shown
        // does not replace the custom grid layout.
        moreDialog.show();
        window.setContentView(R.layout.product_channel_more_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager m = getActivity().getWindowManager();
        WindowManager.LayoutParams p = window.getAttributes();
        // Full display width. With bottom gravity, y is the offset from the bottom edge, so the
        // dialog sits on top of the tab bar. Example: a bar 150 px high puts the dialog's lower
        // edge 150 px above the screen bottom.
        p.width = m.getDefaultDisplay().getWidth();
        p.gravity = Gravity.BOTTOM;
        p.y = bottomLayout.getHeight();
        window.setWindowAnimations(R.style.GeneralDialogAnimation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 允许软键盘同时存在
        window.setAttributes(p);
        GridView gridView = (GridView) window.findViewById(R.id.morechannel_gridview);
        moreAdapter = new ChannelMoreAdapter(moreEntities, getActivity(), handler);
        // A ColorDrawable of 0 is fully transparent, so tapped grid items get no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(moreAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item opens WrapFragmentActivity with that channel's type and id, plus the
                // entity itself. The Serializable cast requires IndexFrameEntity to implement
                // Serializable, or it throws. The dialog itself stays open.
                Intent intent = new Intent();
                intent.setClass(getActivity(), WrapFragmentActivity.class);
                intent.putExtra("type", moreEntities.get(position).getType());
                intent.putExtra("from", "home");
                intent.putExtra("showtopbar","333");
                Bundle bundle = new Bundle();
                bundle.putString("resourceid",moreEntities.get(position).getId());
                bundle.putSerializable("baseFrameEntity",(Serializable)moreEntities.get(position));
                intent.putExtra("bundle",bundle);
                startActivity(intent);

            }
        });

    }


    /**
     * Only delegates to super; the tab bar and cached fragments are kept as they are across pause
     * and resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
