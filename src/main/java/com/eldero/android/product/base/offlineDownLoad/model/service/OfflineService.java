/*
 * Builds an offline article for display. parseContentJson turns json.txt into an
 * OfflineContentEntity, and requestContent makes HTML with the same loader the online article
 * uses, sending it as 101. An empty body sends AppConfig.limit instead.
 */
package com.eldero.android.product.base.offlineDownLoad.model.service;

import android.app.Activity;
import android.os.Handler;

import com.eldero.android.product.base.article2.ArticleContent;
import com.eldero.android.product.base.article2.ArticleLoader;
import com.eldero.android.product.base.article2.ArticleParser;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineContentEntity;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflineInfo;
import com.eldero.android.product.config.AppConfig;

/**
 * 离线文章：解析下载包中文章的 json.txt，并像在线文章一样生成 HTML（101），正文为空时发送 AppConfig.limit。
 */
public class OfflineService {
    private Activity activity;
    private Handler handler;

    public OfflineService(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public OfflineContentEntity parseContentJson(String json) {
        // The JSON goes through the online article parser, so offline and online details have the
        // same format.
        ArticleContent content = new ArticleParser(activity).parseDetail(json);
        // Only title, time, source, body, subtitle, url and download url are copied. Any other
        // ArticleContent field keeps its default.
        OfflineContentEntity entity = new OfflineContentEntity();
        entity.setTitleText(content.getTitleText());
        entity.setTime(content.getTime());
        entity.setSource(content.getSource());
        entity.setTitleContent(content.getTitleContent());
        entity.setTitleSubText(content.getTitleSubText());
        entity.setUrl(content.getUrl());
        entity.setDownUrl(content.getDownUrl());
        return entity;
    }

    public void requestContent(OfflineInfo info, OfflineContentEntity entity) {
        String content = entity.getTitleContent();
        // Both null and "" count as empty. The early return means no HTML message is sent in that
        // case.
        if (content == null || "".equals(content)) {
            handler.sendEmptyMessage(AppConfig.limit);
            return;
        }
        // buildHtml runs on the calling thread, and its result goes out as the obj of message 101.
        String html = new ArticleLoader(activity, handler).buildHtml(content, entity);
        handler.sendMessage(handler.obtainMessage(101, html));
    }
}
