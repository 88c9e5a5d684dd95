/*
 * Shows a weather header for a stored city above views built for each column of a category. It
 * also detects the current city by location and offers to switch to it. onActivityCreated reads
 * arguments and stored city, sets up views, builds one handler shared by WeatherRequester,
 * ColumnRepository, LocationHelper and a timer, then requests weather and columns. Tapping the
 * city block starts locating. Whichever of the success message (456) or the 5 second timeout (123)
 * arrives first stops the locator and timer. Confirming a new city stores its name and requests
 * the city lookup, whose MSG_CITY_OK result requests weather with the stored code.
 */
package com.eldero.android.product.base.light.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.materialdialogs.MaterialDialog;
import com.eldero.android.platform.thirdgit.materialdialogs.Theme;
import com.eldero.android.platform.util.LocationHelper;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.classify.weather.WeatherRequester;
import com.eldero.android.product.base.classify.view.ClassifyViewBuilder;
import com.eldero.android.product.base.search.activity.SearchInfoActivity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.view.widget.ProductTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Suppresses the NewApi lint check for the whole class.
 */
@SuppressLint("NewApi")
@ContentView(R.layout.lightwithweatherlist)
public class LightWeatherFragment extends BaseFragment implements ProductTitleBar.OnTopBackClickListener, ProductTitleBar.OnTopSearchClickListener, ProductTitleBar.OnTopMessageClickListener {
    private String cateId;
    private String title;
    private String showTopBar;
    /**
     * Starts from the stored preference and changes only when the user confirms a switch in the
     * city dialog.
     */
    private String cityName;
    /**
     * Reread from preferences on MSG_CITY_OK before each weather request triggered that way.
     */
    private String cityCode;
    //栏目列表
    private List<ColumnEntity> columnEntities = new ArrayList<ColumnEntity>();

    @ViewInject(R.id.list_nodata_layout)
    private LinearLayout noDataLayout;//数据为空

    //标题栏
    @ViewInject(com.eldero.platform.R.id.titlebar)
    private ProductTitleBar titleBar;//标题栏

    /**
     * Reset to false when locating starts. The first of messages 123 and 456 sets it true, stops
     * the client and cancels the timer. A second arrival only sets it back to false.
     */
    public boolean isLocating = false;
    @ViewInject(R.id.weather_temp_r1)
    private RelativeLayout tempLayout;

    @ViewInject(R.id.weather_airquality_r1)
    private RelativeLayout airQualityLayout;

    @ViewInject(R.id.weather_city_r1)
    private RelativeLayout cityLayout;

    //栏目
    @ViewInject(R.id.add_grad_view)
    private LinearLayout columnContainer;

    //实例化城市名
    @ViewInject(R.id.city_txt)
    private TextView cityText;

    //实例化天气
    @ViewInject(R.id.weather_temp_txt)
    private TextView tempText;
    //实例化天气图标
    @ViewInject(R.id.weather_temp_img)
    private ImageView tempImg;
    //实例化温度
    @ViewInject(R.id.temperature_txt)
    private TextView temperatureText;
    //实例化空气质量
    @ViewInject(R.id.airquality_txt)
    private TextView airQualityText;
    //实例化空气质量等级
    @ViewInject(R.id.airquality_level)
    private TextView airQualityLevelText;

    //切换城市对话框
    private AlertDialog cityDialog;
    //定位等待框
    private MaterialDialog locatingDialog;

    //请求和存储
    private ColumnRepository columnModel;
    /**
     * Posts MSG_WEATHER_OK and MSG_CITY_OK to the shared handler.
     */
    private WeatherRequester weatherModel;
    private ClassifyViewBuilder classifyViewBuilder;

    /**
     * Latest weather data from the handler, read by updateWeatherView.
     */
    private Bundle weatherBundle;
    /**
     * Null until the city block is first tapped. A new instance is created on each tap.
     */
    private LocationHelper locator; //自动定位

    private Handler handler;
    /**
     * Null until locating starts, and replaced on each start.
     */
    private Timer timer;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the global enableLogin flag to false whenever this screen is created.
        AppConfig.enableLogin = false;
        loadArguments();
        initView();
        // The handler and requesters must exist before refreshWeather, which calls weatherModel
        // and columnModel.
        initHandler();
        refreshWeather();
    }

    //读取传递的值
    public void loadArguments() {
        Bundle bundle = getArguments();
        // Arguments must be present, since the bundle is used without a null check.
        cateId = bundle.getString("cateId");
        title = bundle.getString("title");
        showTopBar = bundle.getString("showtopbar");
        // Falls back to these defaults when no city has been stored yet.
        cityName = (String) PreferenceUtils.get(getActivity(), "currentcityname", "大连");
        cityCode = (String) PreferenceUtils.get(getActivity(), "currentcitycode", "101070201");
    }

    private void initView() {
        //透明度
        cityLayout.getBackground().setAlpha(128);
        tempLayout.getBackground().setAlpha(128);
        airQualityLayout.getBackground().setAlpha(128);
        //栏目视图
        classifyViewBuilder = new ClassifyViewBuilder(getActivity());
        //标题栏的监听
        titleBar.setOnTopBackImgClickListener(this);
        titleBar.setOnTopMessageImgClickListener(this);
        titleBar.setOnTopSearchImgClickListener(this);

        //当前城市
        cityText.setText(cityName);

        // Same title bar styles as the column list screen: "111", "222" and "333" select a style.
        if ("111".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, true, true, false, title, R.color.white);
        } else if ("222".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, false, true, false, true, true, title, R.color.white);
        } else if ("333".equals(showTopBar)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.initTitleBar(R.color.app_theme_color, true, false, false, false, true, title, R.color.white);
        } else {
            // Any other value, null included, hides the title bar.
            titleBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The weather view is only updated when the message carries a data bundle.
                if (msg.what == WeatherRequester.MSG_WEATHER_OK) {//天气
                    weatherBundle = msg.getData();
                    if (weatherBundle != null) {
                        updateWeatherView();
                    }
                } else if(msg.what == WeatherRequester.MSG_CITY_OK){
                    // The code is read from preferences, not from the field, and paired with the
                    // current cityName.
                    cityCode = (String) PreferenceUtils.get(getActivity(), "currentcitycode", "101070201");
                    weatherModel.requestWeather(cityCode, cityName);
                } else if (msg.what == ColumnRepository.TYPE_DEFAULT) {//栏目
                    // Column refresh finished, so the column views are rebuilt from the cache.
                    loadCityColumns();
                } else if (msg.what == 123) {//定位超时
                    locatingDialog.dismiss();
                    if (isLocating) {
                        isLocating = false;
                    } else {
                        isLocating = true;
                        // Stops the client only if it is running, and cancels the timer so no
                        // further timeout is posted.
                        if (locator.locationClient != null && locator.locationClient.isStarted()) {
                            locator.locationClient.stop();
                        }
                        timer.cancel();
                    }
                    // The city lookup runs with the current cityName whichever branch was taken.
                    weatherModel.requestCities(cityName);
                } else if (msg.what == 456) {//定位成功
                    locatingDialog.dismiss();
                    if (isLocating) {
                        isLocating = false;
                    } else {
                        isLocating = true;
                        if (locator.locationClient != null && locator.locationClient.isStarted()) {
                            locator.locationClient.stop();
                        }
                        timer.cancel();
                        Bundle bundle = msg.getData();
                        String locatedCity = bundle.getString("city", "");
                        String oldcityName = (String) PreferenceUtils.get(getActivity(), "currentcityname", "大连");
                        if (!StringUtils.isEmpty(locatedCity)) {
                            // Only the first two characters of the located name are compared. For
                            // "大连市" this gives "大连", which matches the default name, so no dialog
                            // appears.
                            if (!oldcityName.equals(locatedCity.substring(0, 2))) {
                                showCityChangeDialog(locatedCity.substring(0, 2));
                            }
                       }
                    }
                } else {
                    // Any other what code only toggles the no-data layout based on the current
                    // column list.
                    if (columnEntities.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Both requesters post to this one handler, which tells their results apart only by what.
        weatherModel = new WeatherRequester(getActivity(), handler);
        columnModel = new ColumnRepository(getActivity(), handler);
    }

    //开始定位，5秒超时
    private void startLocating() {
        // Each start resets the flag. The dialog cannot be cancelled by the user and is dismissed
        // only in the 123 and 456 branches.
        isLocating = false;
        locatingDialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                .content(R.string.locating).progress(true, 0).cancelable(false).show();
        // The helper is given the shared handler, so its result arrives as a message there.
        locator = new LocationHelper(getActivity(), handler);
        locator.locationClient.start();
        timer = new Timer();
        scheduleLocationTimeout();
    }

    private void scheduleLocationTimeout() {
        // A single 5000 ms task posts 123 from the timer thread. The handler delivers it on the
        // thread that created the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 123;
                handler.sendMessage(message);
            }
        }, 5000);
    }



    /**
     * 更新天气的View
     */
    public void updateWeatherView() {
        // The weather icon comes from the "nightpicurl" entry, and the air quality text from the
        // "PM2.5" entry.
        String weatherStr = weatherBundle.getString("weather");
        String weatherPic = weatherBundle.getString("nightpicurl");
        String temperature = weatherBundle.getString("temperature");
        String airQuality = weatherBundle.getString("PM2.5");
        String advice = weatherBundle.getString("advice");

        tempText.setText(weatherStr);
        // Only an empty string skips the icon. A null value passes this check and setWeatherIcon
        // falls back to the qing drawable.
        if (!"".equals(weatherPic)) {
            setWeatherIcon(tempImg, weatherPic);
        }
        temperatureText.setText(temperature);
        airQualityText.setText(airQuality);
        // Without advice the level text keeps its previous visibility and text.
        if (!StringUtils.isEmpty(advice)) {
            airQualityLevelText.setVisibility(View.VISIBLE);
            airQualityLevelText.setText(advice);
        }
    }

    public void refreshWeather() {
        // Weather is requested only when both code and name are non-empty. Columns are always
        // shown from the cache first and then refreshed.
        if (!StringUtils.isEmpty(cityCode) && !StringUtils.isEmpty(cityName)) {
            weatherModel.requestWeather(cityCode, cityName);
        }
        loadCityColumns();
        columnModel.refreshColumns(cateId);
    }

    private void loadCityColumns() {
        // The field is replaced by the repository result rather than filled in place.
        columnEntities = columnModel.findColumns(cateId, cateId);
        columnContainer.removeAllViews();
        //只有一个栏目时隐藏栏目标题
        for (ColumnEntity columnEntity : columnEntities) {
            // hideTitle is a static flag read by the builder. It is true only when there is
            // exactly one column, so a single column is shown without its title.
            if (columnEntities.size() > 1) {
                ClassifyViewBuilder.hideTitle = false;
            } else {
                ClassifyViewBuilder.hideTitle = true;
            }
            columnContainer.addView(classifyViewBuilder.buildView(columnEntity));
        }
    }

    @Event(R.id.weather_city_r1)
    private void weather_city_r1Click(View v) {
        startLocating();
    }

    /**
     * 根据天气的String来设置天气图标的显示
     */
    public static void setWeatherIcon(ImageView manager, String str) {
        // Any name not listed, null included, falls through to the qing drawable.
        if ("qing.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_qing);
        } else if ("duoyun.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_duoyun);
        } else if ("yin.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_yin);
        } else if ("xiaoyu.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_xiaoyu);
        } else if ("zhongyu.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_zhongyu);
        } else if ("zhenyu.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_zhenyu);
        } else if ("leizhenyu.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_leizhenyu);
        } else if ("dayu.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_dayu);
        } else if ("baoyu.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_baoyu);
        } else if ("yujiaxue.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_yujiaxue);
        } else if ("xiaoxue.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_xiaoxue);
        } else if ("zhongxue.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_zhongxue);
        } else if ("daxue.png".equals(str)) {
            manager.setImageResource(R.drawable.weather_daxue);
        } else {
            manager.setImageResource(R.drawable.weather_qing);
        }
    }

    public void showCityChangeDialog(final String city) {
        // Tapping outside dismisses the dialog. Its layout is put into the window after show() is
        // called.
        cityDialog = new AlertDialog.Builder(getActivity()).create();
        cityDialog.setCanceledOnTouchOutside(true);
        Window window = cityDialog.getWindow();
        cityDialog.show();
        window.setContentView(R.layout.light_city_change_dialog);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager m = getActivity().getWindowManager();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        // The dialog spans the full display width, centred vertically.
        p.width = m.getDefaultDisplay().getWidth();
        p.gravity = Gravity.CENTER_VERTICAL;
        window.setWindowAnimations(R.style.GeneralDialogAnimation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setAttributes(p);
        TextView dialogTitle = (TextView) window.findViewById(R.id.citydialog_title);
        // The prompt repeats the two-character city name twice.
        dialogTitle.setText("定位到当前城市在" + city + ",是否切换至" + city + "?");
        TextView cancleBtn = (TextView) window.findViewById(R.id.locationcitydialogcancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityDialog.cancel();
                cityDialog.dismiss();
            }
        });
        TextView sureBtn = (TextView) window.findViewById(R.id.locationcitydialogchange);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming updates the label, field and stored name at once. The city code
                // changes only later, when MSG_CITY_OK rereads it.
                cityText.setText(city);
                cityName = city;
                PreferenceUtils.put(getActivity(), "currentcityname", city);
                
                weatherModel.requestCities(city);
                cityDialog.dismiss();
            }
        });
    }

    @Override
    public void onTopBackClick(String title) {//返回
        // Back closes the host activity.
        getActivity().finish();
    }

    @Override
    public void onTopMessageClick(String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WrapFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("backType", 2);
        intent.putExtra("bundle", bundle);
        intent.putExtra("showtopbar", "333");
        intent.putExtra("type", 7);
        // Same message-screen launch as in the column list screen: backType 2 inside the nested
        // bundle, plus showtopbar "333" and type 7.
        getActivity().startActivity(intent);
    }

    @Override
    public void onTopSearchClick(String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchInfoActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //未点击定位时定位器和计时器均未创建
        if (locator != null && locator.locationClient != null && locator.locationClient.isStarted()) {
            locator.locationClient.stop();
        }
        // Cancelling the timer stops any pending timeout from posting to the handler after
        // destruction.
        if (timer != null) {
            timer.cancel();
        }
    }
}
