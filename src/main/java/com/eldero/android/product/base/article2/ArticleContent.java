/*
 * Serializable holder for one article's detail as plain strings, plus an optional list of
 * ArticlePic entries. ArticleParser fills it from a JSON reply. ArticleLoader reads the title, sub
 * text, time, source and body to build an HTML page, then passes the object itself to its Handler.
 */
package com.eldero.android.product.base.article2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so ArticleLoader can put it in a Bundle with putSerializable; the pics list is
 * serialized with it, so ArticlePic must stay Serializable too.
 */
public class ArticleContent implements Serializable {

    private String titleId;
    private String titleText;
    private String subTitle;
    /**
     * Held as text, but ArticleLoader passes a non-empty value to Long.parseLong. It must
     * therefore be a whole number such as "1500000000000", or building the page throws.
     */
    private String time;
    private String source;
    /**
     * The article body as markup. When null or empty, ArticleLoader neither saves the reply nor
     * builds a page, and sends an empty content string.
     */
    private String titleContent;
    private String titleSubText;
    private String url;
    private String downUrl;
    private String commentNum;
    private String readNum;
    private String poiType;
    private String poiLocation;
    private String address;

    /**
     * Stays null unless parseDetailWithPics finds a non-empty pics array.
     */
    private ArrayList<ArticlePic> pics;


    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitleContent() {
        return titleContent;
    }

    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }

    public String getTitleSubText() {
        return titleSubText;
    }

    public void setTitleSubText(String titleSubText) {
        this.titleSubText = titleSubText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public ArrayList<ArticlePic> getPics() {
        return pics;
    }

    public void setPics(ArrayList<ArticlePic> pics) {
        this.pics = pics;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public void setPoiLocation(String poiLocation) {
        this.poiLocation = poiLocation;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
