package com.eldero.android.product.base.offlineDownLoad.model.entity;

import com.eldero.android.product.base.article2.ArticleContent;

/**
 * 离线文章详情，字段与在线文章详情相同。
 */
public class OfflineContentEntity extends ArticleContent {
}
