/*
 * Holds one row of the xUtils table "resource", each field mapped to the column named in its
 * annotation, with tid as the primary key. ColumnRepository reads, reorders and replaces these
 * rows per channel, and ColumnResponseParser builds them from server JSON. String fields start as
 * empty strings, so unset values are stored as "" rather than null; time is the exception and
 * stays null until set. Being Serializable lets lists of these rows travel inside a Bundle.
 */
package com.eldero.android.product.base.column.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "resource")
public class ColumnEntity extends BaseModel implements Serializable {
    /**
     * Primary key column tid; the parser never sets it, so freshly parsed entities carry 0 here.
     */
    @Column(name = "tid", isId = true)
    private int id;
    @Column(name = "resourceid")
    private String resourceId = "";
    @Column(name = "resourcename")
    private String resourceName = "";
    @Column(name = "resourcetype")
    private String resourceType = "";
    @Column(name = "commontype")
    private String commonType = "";
    @Column(name = "hudongtype")
    private String hudongType = "";
    @Column(name = "inventtype")
    private String inventtype = "";
    /**
     * Filled by the parser from the JSON key lightappurl, not hudongurl.
     */
    @Column(name = "hudongurl")
    private String hudongUrl = "";
    @Column(name = "cateimgurl")
    private String cateimgUrl = "";
    @Column(name = "islogin")
    private String islogin = "";
    /**
     * Sort key for every repository query; saveColumnOrder rewrites it to 1000 plus the list
     * position, and the parser takes it from JSON with 0 as the default.
     */
    @Column(name = "orderid")
    private int orderid;
    @Column(name = "bannerid")
    private String bannerid = "";
    /**
     * Parent column ID matched by findColumns and findColumnsByParent.
     */
    @Column(name = "parid")
    private String parid = "";
    /**
     * Channel scope: the parser overwrites it with the requested channel, and every delete in the
     * repository and parser is keyed on it.
     */
    @Column(name = "channelid")
    private String channelid = "";
    @Column(name = "weibotype")
    private String weibotype = "";
    /**
     * Parsed with a default of 1 when the key is absent, unlike issearch, which defaults to 0.
     */
    @Column(name = "iscomment")
    private int iscomment;
    @Column(name = "issearch")
    private int issearch;
    /**
     * Visibility as the string "1" or "0", compared as text by the repository queries;
     * parseColumnResponse marks the first AppConfig.iconSize entries "1" and the rest "0", while
     * parseColumnResponseWithResult leaves this default of "1".
     */
    @Column(name = "isShow")
    private String isShow = "1";
    /**
     * Defaults to "0" both here and when the JSON key is missing.
     */
    @Column(name = "isshowtopview")
    private String isshowtopview = "0";
    /**
     * The only string field without an initializer, so it is null until set.
     */
    @Column(name = "time")
    private String time;


    /**
     * The parser creates each entity with this constructor and then fills it through setters, so
     * the field defaults apply only where a setter is never called.
     */
    public ColumnEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return this.resourceName;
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

    public int getIscomment() {
        return iscomment;
    }

    public void setIscomment(int iscomment) {
        this.iscomment = iscomment;
    }

    public int getIssearch() {
        return issearch;
    }

    public void setIssearch(int issearch) {
        this.issearch = issearch;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getInventtype() {
        return inventtype;
    }

    public void setInventtype(String inventtype) {
        this.inventtype = inventtype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsshowtopview() {
        return isshowtopview;
    }

    public void setIsshowtopview(String isshowtopview) {
        this.isshowtopview = isshowtopview;
    }

    /**
     * Lists every mapped field for logging; time prints as null when it was never set.
     */
    @Override
    public String toString() {
        return "ColumnEntity{" +
                "id=" + id +
                ", resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", commonType='" + commonType + '\'' +
                ", hudongType='" + hudongType + '\'' +
                ", inventtype='" + inventtype + '\'' +
                ", hudongUrl='" + hudongUrl + '\'' +
                ", cateimgUrl='" + cateimgUrl + '\'' +
                ", islogin='" + islogin + '\'' +
                ", orderid=" + orderid +
                ", bannerid='" + bannerid + '\'' +
                ", parid='" + parid + '\'' +
                ", channelid='" + channelid + '\'' +
                ", weibotype='" + weibotype + '\'' +
                ", iscomment=" + iscomment +
                ", issearch=" + issearch +
                ", isShow='" + isShow + '\'' +
                ", isshowtopview='" + isshowtopview + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
