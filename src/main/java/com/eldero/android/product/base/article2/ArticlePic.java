/*
 * Serializable record for one gallery image: its URL, ids, title texts, time and source, filled by
 * ArticleParser.parseDetailWithPics.
 */
package com.eldero.android.product.base.article2;

import java.io.Serializable;

/**
 * Serializable so an ArticleContent holding a list of these can be serialized whole.
 */
public class ArticlePic implements Serializable {
    private String picUrl;
    private String titleId;
    private String titleText;
    private String titleSubText;
    private String Time;
    private String Source;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getTitleSubText() {
        return titleSubText;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleSubText(String titleSubText) {
        this.titleSubText = titleSubText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setSource(String source) {
        Source = source;
    }
}
