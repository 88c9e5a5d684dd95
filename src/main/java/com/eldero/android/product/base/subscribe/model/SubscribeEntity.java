/*
 * Holds one subscribable resource as a row of subscribeinfo, keyed by resourceid.
 * SubscribeResponseParser.parseResources deletes the whole table and refills it from the server's
 * resource array. SubscribeManager.getResourcesByClassId and getMySubscribes read rows back and
 * then set topid and isSubscribed. Those two fields carry no @Column annotation, so xUtils keeps
 * them only in memory and never stores them.
 */
package com.eldero.android.product.base.subscribe.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 订阅实体类
 */
@Table(name = "subscribeinfo")
public class SubscribeEntity extends BaseModel implements Serializable{

    /**
     * 资源id
     */
    @Column(name = "resourceid", isId = true)
    private String resourceId = "";

    /**
     * 资源名称
     */
    @Column(name = "resourcename")
    private String resourceName = "";

    /**
     * 资源类型
     */
    @Column(name = "resourcetype")
    private String resourceType = "";

    /**
     * 公共信息类
     */
    @Column(name = "commontype")
    private String commonType = "";

    /**
     * 互动栏目类型
     */
    @Column(name = "hudongtype")
    private String hudongType = "";

    /**
     * 互动栏目url地址
     */
    @Column(name = "hudongurl")
    private String hudongUrl = "";

    /**
     * 资源分类图
     */
    @Column(name = "cateimgurl")
    private String cateimgUrl = "";

    /**
     * Stored as the raw string from the JSON islogin key, or an empty string when that key is
     * absent.
     */
    @Column(name = "islogin")
    private String islogin = "";

    /**
     * 资源排序id
     */
    @Column(name = "orderid")
    private int orderid;

    /**
     * 首页栏目id
     */
    @Column(name = "bannerid")
    private String bannerid = "";

    /**
     * 多级栏目父栏目id
     */
    @Column(name = "parid")
    private String parid = "";

    /**
     * 频道id
     */
    @Column(name = "classid")
    private String channelid = "";

    /**
     * 微博类型
     */
    @Column(name = "weibotype")
    private String weibotype = "";

    /**
     * Not a column. getMySubscribes copies it from the matching my_subscribelist row, and rows
     * from getResourcesByClassId leave it at 0.
     */
    private int topid;

    /**
     * Not a column. getResourcesByClassId sets it by looking up resourceId in my_subscribelist.
     * Elsewhere it stays false.
     */
    private boolean isSubscribed = false;

    /**
     * Parsed with optInt, so a missing or non-numeric issearch value becomes 0.
     */
    @Column(name = "issearch")
    private int issearch;

    /**
     * The primary key here is also the key of SubscribeMyEntity. isSubscribed and getMySubscribes
     * join the two tables by this value with findById.
     */
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getCommonType() {
        return commonType;
    }

    public void setCommonType(String commonType) {
        this.commonType = commonType;
    }

    public String getHudongType() {
        return hudongType;
    }

    public void setHudongType(String hudongType) {
        this.hudongType = hudongType;
    }

    public String getHudongUrl() {
        return hudongUrl;
    }

    public void setHudongUrl(String hudongUrl) {
        this.hudongUrl = hudongUrl;
    }

    public String getCateimgUrl() {
        return cateimgUrl;
    }

    public void setCateimgUrl(String cateimgUrl) {
        this.cateimgUrl = cateimgUrl;
    }

    public String getIslogin() {
        return islogin;
    }

    public void setIslogin(String islogin) {
        this.islogin = islogin;
    }

    /**
     * Has no initializer, so it starts at 0. getResourcesByClassId sorts ascending on it.
     */
    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getBannerid() {
        return bannerid;
    }

    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }

    public String getParid() {
        return parid;
    }

    public void setParid(String parid) {
        this.parid = parid;
    }

    /**
     * Backed by the column named classid. getResourcesByClassId filters with where("classid", "=",
     * ...) on this value, and parseResources fills it from the JSON classid key.
     */
    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getWeibotype() {
        return weibotype;
    }

    public void setWeibotype(String weibotype) {
        this.weibotype = weibotype;
    }

    /**
     * Reflects my_subscribelist only at the moment getResourcesByClassId built the list. It does
     * not change when toggleSubscribe later saves or deletes a row.
     */
    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    /**
     * Higher values come first in getMySubscribes, because that method sorts topid descending
     * before it copies the value in here.
     */
    public int getTopid() {
        return topid;
    }

    public void setTopid(int topid) {
        this.topid = topid;
    }

    public int getIssearch() {
        return issearch;
    }

    public void setIssearch(int issearch) {
        this.issearch = issearch;
    }

    @Override
    public String toString() {
        // Includes the unmapped isSubscribed and topid fields as well as the columns.
        return "SubscribeEntity{" +
                "resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", commonType='" + commonType + '\'' +
                ", hudongType='" + hudongType + '\'' +
                ", hudongUrl='" + hudongUrl + '\'' +
                ", cateimgUrl='" + cateimgUrl + '\'' +
                ", islogin='" + islogin + '\'' +
                ", orderid=" + orderid +
                ", bannerid='" + bannerid + '\'' +
                ", parid='" + parid + '\'' +
                ", channelid='" + channelid + '\'' +
                ", weibotype='" + weibotype + '\'' +
                ", issearch=" + issearch +
                ", isSubscribed=" + isSubscribed +
                ", topid=" + topid +
                '}';
    }
}
