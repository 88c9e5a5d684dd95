/*
 * Fetches an article body or a picture-gallery reply over HTTP with xUtils, parses it with
 * ArticleParser and posts the result to the caller's Handler as a Message. load records the entity
 * and requests its content, while loadUrl requests a gallery. For a content reply with a non-empty
 * body, the raw reply is written to a file named by the MD5 of the info id, in the article
 * directory of the entity's resource. buildHtml then wraps the body in a full HTML page styled
 * from AppConfig, with a layout chosen by the entity's info type. A failed request posts a Message
 * whose what is AppConfig.limit.
 */
package com.eldero.android.product.base.article2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.util.DisplayUtils;
import com.eldero.android.platform.util.FileUtils;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ArticleLoader {
    /**
     * Gets one Message per successful or failed request. A cancelled request posts nothing.
     */
    private Handler handler;
    private Activity activity;
    /**
     * The literal is octal and equals 0. It doubles as msg.what for content replies.
     */
    public static int TYPE_CONTENT = 000;//文章内容
    public static int TYPE_PICS = 111;//图片集中地址

    /**
     * request() captures this when the request is made, so each content reply uses the id,
     * resource id, type and name of the entity that was current when it was requested.
     */
    private InfoListEntity infoEntity = new InfoListEntity();

    public ArticleLoader(Activity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Assigns infoEntity before calling request, which captures it. A later load therefore cannot
     * change which entity this reply is saved and styled for. The URL is built from the info id
     * and resource id.
     */
    public void load(InfoListEntity entity) {
        String infoId = entity.getInfoId();
        String resourceId = entity.getResourceId();
        infoEntity = entity;
        String infoIdMd5 = MD5.md5(infoId);
        String filePath = com.eldero.android.platform.config.AppConfig.articleDir + resourceId + "/" + infoIdMd5;
        request(UrlBuilder.getInstance().buildInfoContentUrl(infoId, resourceId), TYPE_CONTENT);
    }

    //加载图集详情
    public void loadUrl(String url, String url2) {
        // The gallery reply goes through parseDetailWithPics. The resulting ArticleContent is sent
        // directly as msg.obj, not wrapped in a Bundle as content replies are.
        request(UrlBuilder.getInstance().buildPicUrl(url, url2), TYPE_PICS);
    }

    /**
     * type selects both the parser and the Message layout. Any other value still posts a Message
     * on success, with what left at 0 and obj null.
     */
    public void request(String url, final int type) {
        RequestParams params = new RequestParams(url);
        final InfoListEntity requestEntity = infoEntity;
        // xUtils invokes these callbacks. handler.sendMessage queues each Message to the Handler's
        // own looper, so the handler's code runs on that thread.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ArticleParser articleParser = new ArticleParser(activity);
                //返回json解析对象
                Message msg = new Message();
                //如果是图集中地址，按图集解析
                if (type == TYPE_PICS) {
                    ArticleContent contentEntity = articleParser.parseDetailWithPics(data);
                    msg.what = TYPE_PICS;
                    msg.obj = contentEntity;
                } else if (type == TYPE_CONTENT) {
                    ArticleContent contentEntity = new ArticleContent();
                    contentEntity = articleParser.parseDetail(data);
                    // parseDetail returns an entity with null fields when the reply carries
                    // modecode or is not valid JSON, and "" for each missing key. Both a null and
                    // an empty body skip the save and the HTML step.
                    String content = contentEntity.getTitleContent();
                    String infoContent = "";
                    if (content != null && !"".equals(content)) {
                        // Uses requestEntity rather than infoEntity, so the file goes under the
                        // resource and info id that were requested even if load ran again
                        // meanwhile. The file name is the MD5 of the info id, in the folder
                        // articleDir + resourceId + "/".
                        String infoId = requestEntity.getInfoId();
                        String infoIdMd5 = MD5.md5(infoId);
                        //保存内容文件
                        FileUtils.writeStringToFile(data, com.eldero.android.platform.config.AppConfig.articleDir + requestEntity.getResourceId() + "/", infoIdMd5);
                        //生成html类型代码
                        infoContent = buildHtml(content, contentEntity, requestEntity);
                    }
                    // The handler reads two keys: "content", the built page or "" when the body
                    // was empty, and "contentEntity", the parsed entity even when its body is
                    // empty.
                    Bundle bundle = new Bundle();
                    bundle.putString("content", infoContent);
                    bundle.putSerializable("contentEntity", contentEntity);
                    msg.obj = bundle;
                    msg.what = TYPE_CONTENT;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The Throwable is dropped. The Message carries only what = AppConfig.limit and no
                // obj.
                Message msg = new Message();
                msg.what = AppConfig.limit;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //生成html类型代码
    public String buildHtml(String content, ArticleContent detailEntity) {
        // Uses infoEntity, the entity from the most recent load, not one captured by a request.
        // Calling this after a newer load styles the page for that newer entity.
        return buildHtml(content, detailEntity, infoEntity);
    }

    /**
     * The page is assembled in three parts. First a shared head with viewport, charset, CSS and
     * doZoom(fontSize), which resizes the element with id zoom. Then one of four bodies chosen by
     * infoType. Last, a script that makes every image clickable. The title and source are
     * HTML-escaped, while content is inserted unchanged. Type 2 puts the source on a themeColor
     * tab at the top left and the date at the top right, with the title and body shifted down
     * 45px.
     */
    private String buildHtml(String content, ArticleContent detailEntity, InfoListEntity entity) {
        // Caps image width in CSS pixels: the screen width passed through DisplayUtils.px2dip,
        // less 30. For example, if px2dip yields 360, images are capped at 330px.
        int screenWidth = DisplayUtils.px2dip(activity, DisplayUtils.getScreenWidth(activity)) - 30;//图片尺寸

        String infoType = entity.getInfoType();
        // A null or empty type falls back to "1". Type "1" and any unknown type get the same
        // title-bar layout.
        if (infoType == null || "".equals(infoType)) {
            infoType = "1";
        }
        // Built from the unescaped sub text and title. It is escaped separately for JavaScript
        // before the closing script is added.
        String picBrowseNeed = buildSummary(detailEntity);
        String titleText = detailEntity.getTitleText();
        String resourceName = detailEntity.getSource();
        //信息来源一般都是在数据结构中，但是为了防止数据结构没有的情况，将栏目名称作为信息来源
        if (resourceName == null || "".equals(resourceName)) {
            resourceName = entity.getResName();
        }
        // Escaping runs after the fallback, so a resource name taken from the entity is escaped as
        // well. escapeHtml passes null through unchanged.
        titleText = escapeHtml(titleText);
        resourceName = escapeHtml(resourceName);
        String time = detailEntity.getTime();
        String dateTime = "";
        // A non-numeric time such as "abc" makes Long.parseLong throw NumberFormatException.
        // Neither buildHtml nor onSuccess catches it, so no Message is posted for that reply.
        if (time != null && !"".equals(time)) {
            dateTime = DateUtils.formatTime(Long.parseLong(time));
        }

        // Line height comes from AppConfig.fontSizeHuge. The image cap is screenWidth. Every body
        // below is appended to this head.
        String str = "<!DOCTYPE  html><head><meta name='viewport' content='" +
                "width=device-width, minimum-scale=1.0, maximum-scale=1.0, user-scalable=yes??" +
                "target-densitydpi= device-width'><meta charset=\"utf-8\"><script type=\"text/javascript\">function doZoom(fontSize){ " +
                "var divNode = document.getElementById('zoom');" +
                "divNode.style.fontSize=fontSize;" +
                "}</script><style type=\"text/css\">body {padding:0px;margin: 0px;line-height: " + AppConfig.fontSizeHuge + ";" +
                "font-family: KannadaSangamMN;" +
                "font-color: #333333;" +
                "word-wrap: break-word;" +
                "overflow: auto;" +
                "background: #F6F6F6; text-indent: 0em;}" +
                "img {padding: 0px;border: 0px solid #eee;max-width: " + screenWidth + "px;}" +
                "a {text-decoration: none;}" +
                "* {-webkit-tap-highlight-color: rgba(0,0,0,0);}" +
                "</style></head>";
        // Type 1 layout: a 4-pixel primaryColor bar beside the title, a grey line with date and
        // source, a divider image from the app assets, then the body inside the zoom div.
        if ("1".equals(infoType)) {
            //type 1
            str = str + "<body>"
                    + "<br>"
                    + "<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                    + "<tr>"
                    + "<td width=\"4\" valign=\"middle\" bgcolor=\"" + AppConfig.primaryColor + "\">"
                    + "</td>"
                    + "<td valign=\"middle\">"
                    + "<div style=\"padding-left:" + AppConfig.fontSizeSmall + ";padding-right:" + AppConfig.fontSizeSmall + ";font-size: "
                    + AppConfig.fontSizeXXLarge + ";color: #333333;\">" + titleText + "</div>"
                    + "</td></tr><tr>"
                    + "<td width=\"4\">"
                    + "</td><td valign=\"middle\"><div style=\"padding:" + AppConfig.fontSizeSmall + ";font-size: "
                    + AppConfig.fontSizeXSmall + ";color: #808080;\">" + dateTime + "&nbsp&nbsp" + resourceName + "</div></td></tr></table>"
                    + "<center style='padding-right: " + AppConfig.fontSizeSmall + "; padding-left: " + AppConfig.fontSizeSmall + ";'>"
                    + "<input style=\"width:100%; outline: none;BORDER-BOTTOM: 0px; BORDER-LEFT: 0px;BORDER-TOP: 0px; BORDER-RIGHT: 0px\" type=\"image\" src=\"file:///android_asset/images/line.png\" />"
                    + "</center>"
                    + "<div id='zoom' style='color: #333333;position: relative;width: inherit;font-size: "
                    + AppConfig.fontSizeLarge + "; padding-right:"
                    + AppConfig.fontSizeSmall + "; padding-left: "
                    + AppConfig.fontSizeSmall + "; position: relative;  width: inherit;'>"
                    + "<p>" + content + "</p>"
                    + " </div>"
                    + "</body>"
                    + "</html>";
        } else if ("2".equals(infoType)) {
            //type 2
            str = str + "<body>"
                    + "<table width='100%' border='0' cellspacing='0' cellpadding='1' height='4' bgcolor='" + AppConfig.themeColor + "'>" +
                    "<tr><td bgcolor='" + AppConfig.themeColor + "' ></td></tr></table>" +
                    "<div style='background-color:" + AppConfig.themeColor + ";" +
                    " position:absolute; left:" + AppConfig.fontSizeSmall + ";" +
                    "top:0px; width:inherit; height:30px'>" +
                    "<font style='padding:5px 10px; margin-left:0px; " +
                    "text-align:center;font-size: " + AppConfig.fontSizeXSmall + ";' color='#fff'>" + resourceName + "</font></div>" +
                    "<div style='position:absolute; right:10px;top:0px ;width:inherit;" +
                    "height:30px'><font align='right' style='margin-right:5px; font-size: " + AppConfig.fontSizeXSmall + "; " +
                    "color: #808080;'>" + dateTime + "</font></div>" +
                    "<div align='left' style='color: #333333;font-size: " + AppConfig.fontSizeXXLarge + "; padding-right: " + AppConfig.fontSizeSmall + "; padding-left: " + AppConfig.fontSizeSmall + ";" +
                    "top:45px; position: relative;  width: inherit;'>" + titleText + "</div>" +
                    "<div id='zoom' style='color: #333333;font-size: " + AppConfig.fontSizeLarge + "; padding-right: " + AppConfig.fontSizeSmall + "; padding-left: " + AppConfig.fontSizeSmall + ";" +
                    "top:45px; position: relative;  width: inherit;'>" +
                    "<p>" + content + "</p></div>" +
                    "</body>"
                    + "</html>";
        } else if ("3".equals(infoType)) {
            //type 3
            int index = new Random().nextInt(5);
            // Picks one of the first five AppConfig.colorPalette entries at random on each build,
            // so colorPalette needs at least five entries. The same article can show a different
            // header colour each time it is built.
            str = str + "<body>"
                    + "<div style='background-color:" + AppConfig.colorPalette[index] + ";padding-top:35px;padding-bottom:30px;padding" +
                    "-left:" + AppConfig.fontSizeSmall + ";padding-right:" + AppConfig.fontSizeSmall + ";color:white'>" +
                    "<div style='font-size: " + AppConfig.fontSizeXXLarge + ";'>" + titleText + "</div>" +
                    "<div><span style='font-size: " + AppConfig.fontSizeXSmall + ";" +
                    "color:white;'>" + dateTime + "</span><span>&nbsp;&nbsp;&nbsp;&nbsp;" +
                    "</span><span style='font-size:" + AppConfig.fontSizeXSmall + ";" +
                    "color:white;'>" + resourceName + "</span>" +
                    "</div></div><div id='zoom' style='font-size: " + AppConfig.fontSizeLarge + "; padding-right:" + AppConfig.fontSizeSmall + "; padding-left: " + AppConfig.fontSizeSmall + ";" +
                    "position: relative;width: inherit;'>" +
                    "<p style='text-align:justify;text-justify:inter-ideograph;'>" + content + "</p></div></body>" +
                    "</html>";
        } else {
            // Fallback for any infoType other than 1, 2 or 3. It repeats the type 1 layout.
            str = str + "<body>"
                    + "<br>"
                    + "<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                    + "<tr>"
                    + "<td width=\"4\" valign=\"middle\" bgcolor=\"" + AppConfig.primaryColor + "\">"
                    + "</td>"
                    + "<td valign=\"middle\">"
                    + "<div style=\"padding-left:" + AppConfig.fontSizeSmall + ";padding-right:" + AppConfig.fontSizeSmall + ";font-size: "
                    + AppConfig.fontSizeXXLarge + ";color: #333333;\">" + titleText + "</div>"
                    + "</td></tr><tr>"
                    + "<td width=\"4\">"
                    + "</td><td valign=\"middle\"><div style=\"padding:" + AppConfig.fontSizeSmall + ";font-size: "
                    + AppConfig.fontSizeXSmall + ";color: #808080;\">" + dateTime + "&nbsp&nbsp" + resourceName + "</div></td></tr></table>"
                    + "<center style='padding-right: " + AppConfig.fontSizeSmall + "; padding-left: " + AppConfig.fontSizeSmall + ";'>"
                    + "<input style=\"width:100%; outline: none;BORDER-BOTTOM: 0px; BORDER-LEFT: 0px;BORDER-TOP: 0px; BORDER-RIGHT: 0px\" type=\"image\" src=\"file:///android_asset/images/line.png\" />"
                    + "</center>"
                    + "<div id='zoom' style='color: #333333;position: relative;"
                    + "width: inherit;font-size: "
                    + AppConfig.fontSizeLarge + "; padding-right:"
                    + AppConfig.fontSizeSmall + "; padding-left: "
                    + AppConfig.fontSizeSmall + "; position: relative;  width: inherit;'>"
                    + "<p>" + content + "</p>"
                    + "</div>"
                    + "</body>"
                    + "</html>";
        }
        //转义后放入脚本的单引号字符串中
        String escapedPicBrowseNeed = picBrowseNeed.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\u003c");
        str = str + "<script type=\"text/javascript\">var picBrowseNeed = '"
                + escapedPicBrowseNeed + "';var "
                + "list = '';var images = document.getElementsByTagName(\"img\");for (var k = 0; k < images.length; k++){list = list + images[k].src+';';}c();function c(){"
                + "for (var j = 0; j < images.length; j++){images[j].onclick = function test() {window.methods.getUrl(list,this.src,picBrowseNeed);}}}</script>";
        return str;
    }

    private static String escapeHtml(String text) {
        // Null stays null. Otherwise TextUtils.htmlEncode replaces &, <, >, and both quote
        // characters with entities.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * 拼接图片浏览所需信息：副标题;标题
     *
     * @return String
     */
    public String buildSummary(ArticleContent detailEntity) {
        // Result is sub text, a semicolon, then title. StringBuffer appends a null as the text
        // "null": a null sub text with title "T" gives "null;T", and an empty sub text gives ";T".
        StringBuffer summary = new StringBuffer();
        String picInfo = detailEntity.getTitleText();
        String str = summary.append(detailEntity.getTitleSubText()).append(";").append(picInfo).toString();
        return str;
    }
}
