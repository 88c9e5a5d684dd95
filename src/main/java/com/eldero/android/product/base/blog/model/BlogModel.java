/*
 * Opens the app's local xUtils database and turns a BlogEntity into the full HTML page that the
 * detail screen loads. buildHtml writes a header with author, formatted time and source, then the
 * forwarded text, then either the large image alone or the original text plus image. It ends with
 * a script that makes each image tap call back into the app through the methods bridge. Text
 * paragraphs are sized with AppConfig.fontSizeLarge, the value the detail screen later rewrites to
 * apply the user's font choice.
 */
package com.eldero.android.product.base.blog.model;

import android.app.Activity;
import android.os.Handler;

import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.product.config.AppConfig;

import org.xutils.DbManager;
import org.xutils.x;

public class BlogModel {
    private Activity activity;
    private Handler handler;

    /**
     * Settings for the database opened in the constructor: transactions allowed, a fixed name, and
     * schema version 4.
     */
    private DbManager.DaoConfig daoConfig;
    private DbManager dbManager;

    public BlogModel(Activity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;

        daoConfig = new DbManager.DaoConfig()
                .setAllowTransaction(true)
                .setDbName("jiangxigs.db")
                .setDbVersion(4);
        dbManager = x.getDb(daoConfig);
    }

    /**
     * 构建webview里面的html
     */
    public String buildHtml(BlogEntity blogEntity) {

        // The head sets the viewport and defines geturls, which sends all image URLs to the
        // bridge. It also styles body, images and links, with the line height taken from
        // AppConfig.fontSizeHuge.
        String head = "<html><head>"
                + "<meta name='viewport' content='width=device-width, minimum-scale=1.0, maximum-scale=1.0, user-scalable=yes??target-densitydpi= device-width'>"
                + "<script type=\"text/javascript\">function geturls() {"
                + "var images = document.getElementsByTagName('img');"
                + "var list = '';" + "for (var i = 0; i < images.length; i++) {"
                + "list += images[i].src + \";\";" + "}"
                + "window.methods.getUrl(list);"
                + "}</script>"
                + "<style type=\"text/css\">body {"
                + "margin: 0px;"
                + "line-height: "
                + AppConfig.fontSizeHuge
                + ";"
                + "font-family: KannadaSangamMN;"
                + "font-color: #555555;"
                + "word-wrap: break-word;"
                + "overflow: auto;"
                + "background: #EEEEEE; "
                + "}"
                + "img {"
                + "padding: 0px;"
                + "border: 0px solid #eee;"
                + "-moz-box-shadow: 3px 3px 4px #eee;"
                + "-webkit-box-shadow: 3px 3px 4px #eee;"
                + "background: #fff;"
                + "filter: progid : DXImageTransform.Microsoft.Shadow ( Strength = 4,Direction = 135, Color = '#eee' );"
                + "}" + "a {" + "text-decoration: none;" + "}" + "* {"
                + "-webkit-tap-highlight-color: rgba(0,0,0,0);" + "}" + "</style>" + "</head>";

        // Divider drawn as a full-width image from the app's assets and placed under the header.
        String hrline = "<center style='padding-right: 15px; padding-left: 15px;'><input style=\"width:100%; outline: none;" +
                "BORDER-BOTTOM: 0px; BORDER-LEFT: 0px;" +
                "BORDER-TOP: 0px; BORDER-RIGHT: 0px\" " +
                "type=\"image\" src=\"file:///android_asset/images/line.png\" /></center>";
        String isTransform = blogEntity.getIstransform();
        String bigPic = blogEntity.getWeibobigpic();

        // Two-row header: a bar in AppConfig.primaryColor beside the author name, then the
        // formatted time and source in small gray type.
        String baseItem = "<body><br>"
                + "<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                + "<tr>" + "<td width=\"4\" valign=\"middle\" bgcolor=\""
                + AppConfig.primaryColor + "\"></td>"
                + "<td valign=\"middle\">" + "<div style=\"color: #333333;"
                + "font-size: " + AppConfig.fontSizeXXLarge + ";"
                + "padding-left:10px;padding-right:10px\">"
                + blogEntity.getUsername() + "</div>"
                + "</td>" + "</tr>" + "<tr>" + "<td width=\"4\"></td>"
                + "<td valign=\"middle\">" + "<div "
                + "style=\"padding:10px; font-size: " + AppConfig.fontSizeXSmall + ";"
                + "color: #808080;\">" + DateUtils.formatDate(blogEntity.getWeibotime())
                + "&nbsp&nbsp来自:" + blogEntity.getWeibofrom() + "</div>"
                + "</td>" + "</tr>" + "</table>"
                + hrline;

        StringBuffer html = new StringBuffer();
        // The forwarded text is sized with "font-size: " plus fontSizeLarge;
        // BlogDetailActivity.loadContent searches for exactly that "size: " string to change it.
        html.append(head).append(baseItem).
                append("<div style='padding-right: 15px; padding-left: 15px; "
                        + "font-size: "
                        + AppConfig.fontSizeLarge
                        + "; "
                        + "position: relative;  width: inherit;'><p>"
                        + blogEntity.getWeibosubtext() + "</p></div>");
        // Only the exact string "false" counts as not forwarded, and such entries get just the
        // image. Any other istransform value, null included, also shows weibotext as the original
        // content.
        if ("false".equals(isTransform)) {
            // A null or empty big-picture URL adds no img tag, so the page then has no image to
            // tap.
            if (bigPic != null && !"".equals(bigPic)) {
                html.append("<center style='padding-right: 15px; padding-left: 15px;'><img alt=\"\" src="
                        + "\"" + blogEntity.getWeibobigpic() + "\""
                        + " style=\"width:100%;\"></center>");

            }
        } else {

            html.append("<div style='padding-right: 15px; padding-left: 15px; font-size: "
                    + AppConfig.fontSizeLarge + "; " + "position: relative;  width: inherit;'><p>"
                    + blogEntity.getWeibotext() + "</p></div>");
            if (bigPic != null && !"".equals(bigPic)) {
                html.append("<center style='padding-right: 15px; padding-left: 15px;'><img alt=\"\" src="
                        + "\"" + blogEntity.getWeibobigpic() + "\""
                        + " style=\"width:100%;\"></center>");

            }
        }
        html.append("</body></html>");

        // Appended after the closing html tag, so it runs once every img element has been parsed.
        // It joins all image URLs, each followed by ';' (two images give "u1;u2;"). On a tap it
        // passes that list, the tapped URL and an empty picBrowseNeed to window.methods.getUrl.
        String tailHtml = "<script type=\"text/javascript\">"
                + "var picBrowseNeed = '';"
                + "var list = '';"
                + "var images = document.getElementsByTagName(\"img\");"
                + "for (var k = 0; k < images.length; k++)"
                + "{"
                + "list = list + images[k].src+';';"// 每个路径之间以分号分隔
                + "}" + "c();" + "function c()" + "{"
                + "for (var j = 0; j < images.length; j++)" + "{"
                + "images[j].onclick = function test() {"
                + "window.methods.getUrl(list,this.src,picBrowseNeed);"
                + "}" + "}" + "}" + "</script>";

        return html.toString() + tailHtml;
    }

}
