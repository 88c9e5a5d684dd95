/*
 * Central client settings. Static fields hold site and client identifiers, sizes, colours,
 * category ids and feature switches, and instance fields hold server endpoint addresses. Static
 * values are fixed when the class loads. The cache, file, data and reader directories and the
 * device id are read from MyApplication at that moment, so MyApplication's directory fields and
 * applicationContext must already be set when AppConfig is first touched. Endpoint fields are
 * concatenated from baseUrl each time an AppConfig is constructed, so a changed baseUrl only
 * reaches objects created afterwards.
 */
package com.eldero.android.product.config;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.eldero.android.product.application.MyApplication;

/**
 * UrlBuilder's constructor instantiates it for the endpoint fields; static members are read
 * directly through the class.
 */
public class AppConfig {
    //siteId固定为1，不动
    public static String siteId = "1";
    //appVersion APP版本号
    public static String appVersion = "1.0.1";
    //clientType APP的客户端类型
    public static String clientType = "3";
    //cache缓存路径一般不动
    public static String cacheDir = MyApplication.offlineDir;
    //filesDir文件路径一般不动
    public static String filesDir = MyApplication.downloadDir;
    //dataDir文件路径一般不动
    public static String dataDir = MyApplication.zipDir;
    //字体的大小
    public static float fontSize = 24;
    public static int lineSpacing = 12;
    public static int itemSpacing = 80;
    //图标的大小
    public static int iconSize = 8;
    public static int columnCount = 2;
    //默认天气设置
    public static String cityName = "北京";
    //citycode城市代码
    public static String cityCode = "101010100";

    //首页样式配置
    public static String homeActivityClass = "com.eldero.android.product.application.control.activity.HomeSlideActivity";

    //项目分享名称
    public static String appTitle = "示例客户端";

    public static int maxCount = 500;

    //base后面url
    public static String baseUrl = "http://www.customer.example/jmportal/";
    public static String altBaseUrl = "http://jmportal.vendor.example/jmp/";

    /**
     * These are instance fields, so each construction joins baseUrl with the path. A few endpoints
     * below use fixed absolute addresses on another host instead of baseUrl.
     */
    public String splashUrl = AppConfig.baseUrl + "interfaces/splash.do";
    public String channelCatesUrl = AppConfig.baseUrl + "interfaces/chancates.do";
    public String catesUrl = AppConfig.baseUrl + "interfaces/cates.do";
    public String infoListUrl = AppConfig.baseUrl + "interfaces/infolist.do";
    public String infoContentUrl = AppConfig.baseUrl + "interfaces/infocontent.do";
    public String firstUrl = AppConfig.baseUrl + "interfaces/first.do";
    public String versionUrl = AppConfig.baseUrl + "interfaces/version.do";
    public String goodAddUrl = AppConfig.baseUrl + "interfaces/goodadd.do";
    public String infoCountUrl = AppConfig.baseUrl + "interfaces/infocount.do";
    public String commentAddUrl = AppConfig.baseUrl + "interfaces/commentadd.do";
    public String commentListUrl = AppConfig.baseUrl + "interfaces/commentlist.do";
    public String picUrl = AppConfig.baseUrl + "interfaces/pic.do";
    public String blogUrl = AppConfig.baseUrl + "interfaces/blog_c.do";
    /**
     * An absolute address that is not derived from baseUrl; UrlBuilder pairs it and areaUrl with
     * siteid 86 instead of siteId.
     */
    public String weatherUrl = "http://jmpotal.vendor.example/jmp/interfaces/weather_new.do";
    public String areaUrl = "http://jmpotal.vendor.example/jmp/interfaces/area_new.do";
    public String pushInfoListUrl = AppConfig.baseUrl + "interfaces/pushinfolist.do";
    public String searchInfoListUrl = AppConfig.baseUrl + "interfaces/searchinfolist.do";
    public String loginUrl = AppConfig.baseUrl + "interfaces/login.do";
    public String updatePassUrl = AppConfig.baseUrl + "interfaces/updatepass.do";
    public String registUrl = AppConfig.baseUrl + "interfaces/regist.do";
    public String sendCodeUrl = AppConfig.baseUrl + "interfaces/sendcode.do";
    public String bookCatesDimensionUrl = AppConfig.baseUrl + "interfaces/bookcatesdimension.do";
    public String bookCatesListUrl = AppConfig.baseUrl + "interfaces/bookcateslist.do";
    public String myBookCatesListUrl = AppConfig.baseUrl + "interfaces/mybookcateslist.do";
    public String myBookCatesUrl = AppConfig.baseUrl + "interfaces/mybookcates.do";
    public String cardInfoListUrl = AppConfig.baseUrl + "interfaces/cardinfolist.do";
    public String infoDetailUrl = AppConfig.baseUrl + "interfaces/infodetail.do";
    public String offlineDownloadUrl = AppConfig.baseUrl + "interfaces/offlinedownload.do";
    public String offlineListUrl = AppConfig.baseUrl + "interfaces/offlinelist.do";
    public String offlineUpdateUrl = AppConfig.baseUrl + "interfaces/offlineupdate.do";
    /**
     * The ebook endpoints also bypass baseUrl and use their own path prefix.
     */
    public String ebookCatesUrl = "http://jmpotal.vendor.example/jmp_3.0/interfaces/ebookcates.do";
    public String ebookDetailUrl = "http://jmpotal.vendor.example/jmp_3.0/interfaces/ebookdetail.do";
    public String uploadFeedUrl = AppConfig.baseUrl + "interfaces/feedback/uploadfeed.do";
    public String feedbackListUrl = AppConfig.baseUrl + "interfaces/feedback/list.do";

    //默认不动
    public static int pageSize = 10;

    public static int retryCount = 2;
    /**
     * Evaluated once at class load: 2 * 3 = 6. Changing retryCount later leaves this at 6.
     */
    public static int maxRetries = retryCount * 3;
    public static int threadCount = 4;
    public static int splashDelay = 4000;
    public static boolean enableCache = true;

    //UUID使用手机IMEI码
    public static String deviceId = ((TelephonyManager) MyApplication.applicationContext
            .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

    public static boolean enableLogin = true;
    public static boolean enablePush = true;
    public static boolean enableOffline = true;

    public static int requestCode = 555;
    //出错或数据无变化时的消息码，不与其他消息码重复
    public static int limit = -1;

    /**
     * UrlBuilder sends this as the type parameter of search queries.
     */
    public static int type = 0;
    /**
     * Joined at class load with no separator inserted, so the readerLoadDir prefix must supply any
     * trailing separator.
     */
    public static String readerDir = MyApplication.readerLoadDir + "jmp_reader/";
    //分享的文字
    public static String shareText = "这个APP,竟然这么棒！还不快来加入我们";
    //是否显示分享按钮
    public static boolean showShare = true;

    public static String themeColor = "#1D498F";
    /**
     * Same value as themeColor and as the first colorPalette entry.
     */
    public static String primaryColor = "#1D498F";
    //多色轮换
    public static String[] colorPalette=new String[]{
        "#1D498F",
         "#FF8D31",
         "#379BCD",
         "#E66466",
         "#0AAFAA"
    };


    //小字15
    public static String fontSizeSmall = "15px";
    /**
     * Pixel sizes are kept as strings with a px suffix, unlike the numeric fontSize. Declaration
     * order is not by size.
     */
    public static String fontSizeXXLarge = "25px";
    //细标题12
    public static String fontSizeXSmall = "12px";
    public static String fontSizeMedium = "16px";
    //标题18
    public static String fontSizeLarge = "18px";
    //大标题
    public static String fontSizeXLarge = "20px";
    public static String fontSizeHuge = "28px";

    public static String testUrl = "http://www.baidu.com";

    /**
     * Category identifiers are kept as decimal strings.
     */
    public static String weatherCateId = "16";
    public static String newsCateId = "14";
    public static String bookCateId = "36";
    public static String noticeCateId = "3";
    public static String videoCateId = "37";
    public static String serviceCateId = "116";
    public static String policyCateId = "84";
    public static String localCateId = "114";
    //法规查询栏目
    public static String lawsQueryResourceId = "85";

}
