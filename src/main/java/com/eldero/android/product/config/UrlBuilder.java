/*
 * Assembles query-string URLs for the endpoints held in one AppConfig instance. Each build method
 * takes the current time in milliseconds as uniquecode and hashes uniquecode, a fixed infix and
 * the device id through md5 into tokenuuid. It then concatenates the endpoint with the shared
 * siteid, clienttype, uuid and version values, the call-specific parameters, and finally
 * uniquecode and tokenuuid. The get methods return bare endpoints with no query or token. Only
 * search keys and city names pass through encode; every other argument is appended as given, so
 * callers must pass values that need no escaping.
 */
package com.eldero.android.product.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class UrlBuilder {

    /**
     * Created once with the singleton, so its endpoint strings reflect baseUrl as it was at that
     * moment.
     */
    private AppConfig config;
    private static UrlBuilder instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private UrlBuilder() {
        config = new AppConfig();
    }

    /**
     * Lazily created on the first call; later calls return the same builder and therefore the same
     * AppConfig.
     */
    public static UrlBuilder getInstance() {
        if (instance == null) {
            instance = new UrlBuilder();
        }
        return instance;
    }

    /**
     * The argument is sent as flag, while siteid always comes from AppConfig.siteId. Every build
     * method repeats these token steps. For a time of t milliseconds, uniquecode is the decimal t
     * and tokenuuid is md5 of t, the fixed infix and deviceId joined with no separator. Two calls
     * in the same millisecond yield equal pairs.
     */
    public String buildSplashUrl(String siteId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        // The order here is siteid, uuid, version, clienttype, flag; other methods order the
        // shared values differently.
        String fullPath = config.splashUrl + "?siteid=" + AppConfig.siteId
                + "&uuid=" + AppConfig.deviceId + "&version=" + AppConfig.appVersion
                + "&clienttype=" + AppConfig.clientType + "&flag=" + siteId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * apid is sent as channelid alongside flag.
     */
    public String buildChannelCatesUrl(String apid, String flag) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.channelCatesUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&uuid=" + AppConfig.deviceId
                + "&version=" + AppConfig.appVersion
                + "&channelid=" + apid + "&flag=" + flag
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * cateId goes out as cateid, with flag after it.
     */
    public String buildCatesUrl(String cateId, String flag) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.catesUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&uuid=" + AppConfig.deviceId
                + "&version=" + AppConfig.appVersion
                + "&cateid=" + cateId + "&flag=" + flag
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Same endpoint as buildCatesUrl, with type and orderid added between flag and the token pair.
     */
    public String buildCatesOrderedUrl(String cateId, String flag, String type, String orderid) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.catesUrl + "?siteid=" + AppConfig.siteId + "&clienttype=" + AppConfig.clientType
                + "&uuid=" + AppConfig.deviceId + "&version=" + AppConfig.appVersion
                + "&cateid=" + cateId + "&flag=" + flag + "&type=" + type + "&orderid=" + orderid
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Maps arguments to query names: cateId to resourceid, apid to topid, infoid to orderid, num
     * to time, and typeId to flag. type and page are ints rendered in decimal.
     */
    public String buildInfoListUrl(String cateId, String apid, String infoid, String num, String typeId, int type, int page) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.infoListUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId + "&resourceid=" + cateId
                + "&topid=" + apid + "&orderid=" + infoid + "&time=" + num
                + "&flag=" + typeId + "&type=" + type + "&page=" + page
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Same endpoint and signature as buildInfoListUrl, but beyond the shared values the query
     * carries only resourceid, type and page.
     */
    public String buildInfoListByTypeUrl(String cateId, String apid, String infoid, String num, String typeId, int type, int page) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.infoListUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId + "&resourceid=" + cateId
                + "&type=" + type + "&page=" + page
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * titleId and resourceId are sent as titleid and resourceid after the shared values.
     */
    public String buildInfoContentUrl(String titleId, String resourceId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.infoContentUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId + "&resourceid=" + resourceId
                + "&titleid=" + titleId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * The query shape is identical to buildInfoContentUrl; only the endpoint differs.
     */
    public String buildPicUrl(String titleId, String resourceId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.picUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId + "&resourceid=" + resourceId
                + "&titleid=" + titleId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Only the shared values and the token pair, with no call-specific parameters.
     */
    public String buildFirstUrl() {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.firstUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Same query as buildFirstUrl, against the version endpoint; AppConfig.appVersion is the only
     * version information sent.
     */
    public String buildVersionUrl() {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.versionUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * apid is sent as titleid, and the int type is rendered in decimal.
     */
    public String buildGoodAddUrl(String apid, String resourceId, int type) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.goodAddUrl + "?siteid=" + AppConfig.siteId
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion
                + "&titleid=" + apid + "&resourceid=" + resourceId
                + "&type=" + type
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Identical query to buildGoodAddUrl, against the count endpoint.
     */
    public String buildInfoCountUrl(String apid, String resourceId, int type) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.infoCountUrl + "?siteid=" + AppConfig.siteId
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion
                + "&titleid=" + apid + "&resourceid=" + resourceId
                + "&type=" + type
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Returns the endpoint alone, with no shared parameters or token.
     */
    public String getCommentAddUrl() {
        return config.commentAddUrl;
    }

    /**
     * Maps apid to titleid, cateId to resourceid, infoId to commentid and typeId to ctype. page
     * carries AppConfig.pageSize, 10 unless changed, rather than a page number from the caller.
     */
    public String buildCommentListUrl(String apid, String cateId, String infoId, String typeId, int type) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.commentListUrl + "?siteid=" + AppConfig.siteId
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion
                + "&titleid=" + apid + "&resourceid=" + cateId
                + "&commentid=" + infoId + "&page=" + AppConfig.pageSize + "&ctype=" + typeId
                + "&type=" + type
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * The push list query is ordered sendtime, type, flag; page again carries AppConfig.pageSize.
     */
    public String buildPushInfoListUrl(String sendtime, String flag, int type) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.pushInfoListUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId + "&sendtime=" + sendtime
                + "&type=" + type + "&flag=" + flag + "&page=" + AppConfig.pageSize
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Same titleid and resourceid pair as buildInfoContentUrl but in reversed order, against the
     * detail endpoint.
     */
    public String buildInfoDetailUrl(String titleId, String resourceId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.infoDetailUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId + "&titleid=" + titleId
                + "&resourceid=" + resourceId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * The search key is URL-encoded and sent as resourceid. type comes from AppConfig.type and num
     * from AppConfig.pageSize, while page is the caller's value. For a key "a b", the value sent
     * is a+b.
     */
    public String buildSearchInfoListUrl(String et_key, int page) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.searchInfoListUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId + "&type=" + AppConfig.type
                + "&resourceid=" + encode(et_key) + "&page=" + page + "&num=" + AppConfig.pageSize
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Sends siteid 86 rather than AppConfig.siteId and targets the absolute weather endpoint. Only
     * cityname is encoded; citycode is appended as given.
     */
    public String buildWeatherUrl(String cateId, String citycode, String cityname) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.weatherUrl + "?siteid=86"
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion
                + "&resourceid=" + cateId
                + "&citycode=" + citycode + "&cityname=" + encode(cityname)
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Also fixed to siteid 86, with only resourceid beyond the shared values.
     */
    public String buildAreaUrl(String cateId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.areaUrl + "?siteid=86"
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion
                + "&resourceid=" + cateId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * The login, registration and password endpoints are returned without query or token.
     */
    public String getLoginUrl() {
        return config.loginUrl;
    }

    public String getRegistUrl() {
        return config.registUrl;
    }

    public String getUpdatePassUrl() {
        return config.updatePassUrl;
    }

    /**
     * phone is appended unencoded; buildSendCodeByLoginUrl hits the same endpoint with loginid
     * instead.
     */
    public String buildSendCodeUrl(String phone) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.sendCodeUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&phone=" + phone
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Shares the send-code endpoint with buildSendCodeUrl; loginId replaces phone as the only
     * call-specific value.
     */
    public String buildSendCodeByLoginUrl(String loginId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.sendCodeUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&loginid=" + loginId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Sends a flag-only query against the dimension endpoint.
     */
    public String buildBookCatesDimensionUrl(String flag) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.bookCatesDimensionUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&flag=" + flag
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Same flag-only query as buildBookCatesDimensionUrl.
     */
    public String buildBookCatesListUrl(String flag) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.bookCatesListUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&flag=" + flag
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * loginid, unencoded, is the only call-specific value.
     */
    public String buildMyBookCatesListUrl(String loginid) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.myBookCatesListUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&loginid=" + loginid
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * catesId is sent as resourceid, next to loginid and the int type.
     */
    public String buildMyBookCatesUrl(String catesId, String loginId, int type) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.myBookCatesUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&version=" + AppConfig.appVersion
                + "&uuid=" + AppConfig.deviceId
                + "&loginid=" + loginId
                + "&resourceid=" + catesId
                + "&type=" + type
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Returns the bare feedback upload endpoint with no query.
     */
    public String getUploadFeedUrl() {
        return config.uploadFeedUrl;
    }

    /**
     * Parameters are ordered sendtime, type, loginname; page carries AppConfig.pageSize, and
     * loginName is not encoded.
     */
    public String buildFeedbackListUrl(String sendtime, int type, String loginName) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.feedbackListUrl + "?siteid=" + AppConfig.siteId
                + "&clienttype=" + AppConfig.clientType + "&uuid=" + AppConfig.deviceId
                + "&version=" + AppConfig.appVersion
                + "&sendtime=" + sendtime + "&type=" + type + "&loginname=" + loginName
                + "&page=" + AppConfig.pageSize
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * categoryId is sent as resourceid.
     */
    public String buildOfflineDownloadUrl(String categoryId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.offlineDownloadUrl + "?siteid=" + AppConfig.siteId
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion + "&resourceid=" + categoryId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * No call-specific parameters; the query is the shared values plus the token pair.
     */
    public String buildOfflineListUrl() {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.offlineListUrl + "?siteid=" + AppConfig.siteId
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * resId and zipTime are sent unencoded as resid and ziptime.
     */
    public String buildOfflineUpdateUrl(String resId, String zipTime) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.offlineUpdateUrl + "?siteid=" + AppConfig.siteId
                + "&uuid=" + AppConfig.deviceId + "&clienttype=" + AppConfig.clientType
                + "&version=" + AppConfig.appVersion + "&resid=" + resId
                + "&ziptime=" + zipTime
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Ebook queries use siteid 86 and the absolute ebook endpoints; parId goes out as parid.
     */
    public String buildEbookCatesUrl(String parId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.ebookCatesUrl + "?siteid=86"
                + "&clienttype=" + AppConfig.clientType + "&uuid=" + AppConfig.deviceId
                + "&version=" + AppConfig.appVersion
                + "&parid=" + parId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * resourceId is the only call-specific value; siteid is fixed at 86, like the other ebook
     * query.
     */
    public String buildEbookDetailUrl(String resourceId) {
        Date currentTime = new Date();
        String uniqueCode = currentTime.getTime() + "";
        String tokenUuid = uniqueCode + "318qwe" + AppConfig.deviceId;
        String tokenuuid = md5(tokenUuid);
        String fullPath = config.ebookDetailUrl + "?siteid=86"
                + "&clienttype=" + AppConfig.clientType + "&uuid=" + AppConfig.deviceId
                + "&version=" + AppConfig.appVersion
                + "&resourceid=" + resourceId
                + "&uniquecode=" + uniqueCode + "&tokenuuid=" + tokenuuid;
        return fullPath;
    }

    /**
     * Returns a fixed absolute address on a separate search host with size 10 in its query.
     * Nothing from AppConfig or the token is added.
     */
    public String getWordRankListUrl() {
        return "http://search.customer.example/jrobot/search/plugin/wordranklist.do?size=10";
    }

    /**
     * String.valueOf maps null to the text null, so a null value is sent as null rather than
     * failing. UTF-8 is required on Java platforms, so the catch only rethrows as unchecked.
     * Spaces become + and each non-ASCII character becomes one %XX per UTF-8 byte.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex digits. Both checked
     * exceptions are rethrown unchecked, since MD5 and UTF-8 are standard on Java platforms. A
     * null argument fails at getBytes.
     */
    public String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // The 16 digest bytes need exactly 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xFF turns each signed byte into 0 to 255. Integer.toHexString drops
            // leading zeros, so values below 16 get an explicit 0. Byte 0x0A masks to 10 and
            // appends 0 then a, giving 0a; byte -1 masks to 255 and gives ff.
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
