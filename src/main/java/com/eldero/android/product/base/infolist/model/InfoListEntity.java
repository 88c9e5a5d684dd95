/*
 * Holds one list row as a Serializable record that xUtils maps to the "info" table, one @Column
 * per stored field. Instances move between screens inside Bundles and Intents: the list fragment
 * reads them from the "infolist" and "listEntity" extras. Besides the column data, each object
 * carries read, collected and video-shown flags that have no @Column. topId and orderId also serve
 * as the paging cursor, since the fragment copies the last row's pair into its load-more request.
 */
package com.eldero.android.product.base.infoList.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils uses this table name for rows of this type.
 */
@Table(name = "info")
public class InfoListEntity extends BaseModel implements Serializable{

    /**
     * tid is the primary key; the fragment never sets it and matches rows on infoId instead.
     */
    @Column(name = "tid", isId = true)
    private int id;            //自动生成的id
    /**
     * infoId is the key the fragment uses to find the rows to replace when a screen returns a read
     * entity, and the id it passes to markRead.
     */
    @Column(name = "infoid")
    private String infoId;        //文件/分类/专题id
    @Column(name = "resourceid")
    private String resourceId;    //所在栏目的id
    @Column(name = "resourcename")
    private String resName;        //所在栏目的name
    @Column(name = "tagid")
    private String tagid;        //标签id
    @Column(name = "infotitle")
    private String infotitle;    //标题
    @Column(name = "titlesubtext")
    private String titleSubtext;//标题副标题
    @Column(name = "subtitle")
    private String subTilte;    //文章副标题
    @Column(name = "imageurl")
    private String imageurl;    //图片信息
    @Column(name = "source")
    private String source;        //来源
    @Column(name = "time")
    private String time;        //列表时间
    @Column(name = "url")
    private String url;            //连接url
    @Column(name = "contenturl")
    private String contentUrl;    //内容接口url
    @Column(name = "downurl")
    private String downUrl;        //下载地址
    /**
     * topId and orderId are ints; the fragment turns the last row's pair into strings with + ""
     * for load-more, so a value of 0 is sent as "0".
     */
    @Column(name = "topid")
    private int topId;                //placeTopId
    @Column(name = "orderid")
    private int orderId;            //placeOrderId
    @Column(name = "poitype")
    private String poitype;        //签到点类型
    @Column(name = "poiLocation")
    private String poiLocation;    //签到点坐标
    @Column(name = "address")
    private String address;        //签到点地址
    @Column(name = "infotype")
    private String infoType;        //详情类型
    @Column(name = "listtype")
    private String listType;        //列表显示类型
    @Column(name = "ztid")
    private String ztid;
    @Column(name = "zname")
    private String zname;
    @Column(name = "commentcount")
    private int commentcount;
    @Column(name = "iscomment")
    private int iscomment;
    @Column(name = "sendtime")
    private String sendtime;
    @Column(name = "audiourl")
    private String audiourl;
    @Column(name = "audiotime")
    private String audiotime;


    private boolean isRead = false;        //是否已读
    /**
     * Also unannotated, while collectionTime below is a mapped column.
     */
    private boolean isCollection;            //是否已收藏
    @Column(name = "collectiontime")
    private String collectionTime;    // 收藏时间
    @Column(name = "mack")
    private String mack;



    // 文章标签
    @Column(name = "tagcolor")
    private String tagcolor;

    @Column(name = "tagname")
    private String tagname;

    // 发文单位、发文时间、文号
    @Column(name = "fwdw")
    private String fwdw;

    @Column(name = "fwsj")
    private String fwsj;

    @Column(name = "wh")
    private String wh;

    /**
     * Public and unannotated, so code can set it directly or through setIsVideoShow; it is not a
     * mapped column.
     */
    public boolean isVideoShow = false;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getTagid() {
        return tagid;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public String getInfotitle() {
        return infotitle;
    }

    public void setInfotitle(String infotitle) {
        this.infotitle = infotitle;
    }

    public String getTitleSubtext() {
        return titleSubtext;
    }

    public void setTitleSubtext(String titleSubtext) {
        this.titleSubtext = titleSubtext;
    }

    public String getSubTilte() {
        return subTilte;
    }

    public void setSubTilte(String subTilte) {
        this.subTilte = subTilte;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(String collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getTopId() {
        return topId;
    }

    public void setTopId(int topId) {
        this.topId = topId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getPoitype() {
        return poitype;
    }

    public void setPoitype(String poitype) {
        this.poitype = poitype;
    }

    public String getPoiLocation() {
        return poiLocation;
    }

    public void setPoiLocation(String poiLocation) {
        this.poiLocation = poiLocation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getZtid() {
        return ztid;
    }

    public void setZtid(String ztid) {
        this.ztid = ztid;
    }

    public String getZname() {
        return zname;
    }

    public void setZname(String zname) {
        this.zname = zname;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public int getIscomment() {
        return iscomment;
    }

    public void setIscomment(int iscomment) {
        this.iscomment = iscomment;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * setRead and setIsRead write the same field; either name has the same effect.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isCollection() {
        return isCollection;
    }

    /**
     * setCollection and setIsCollection both write isCollection.
     */
    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    /**
     * Sets the tid primary key column.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMack(String mack) {
        this.mack = mack;
    }

    public String getMack() {
        return mack;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public String getAudiotime() {
        return audiotime;
    }

    public void setAudiotime(String audiotime) {
        this.audiotime = audiotime;
    }

    public String getTagcolor() {
        return tagcolor;
    }

    public void setTagcolor(String tagcolor) {
        this.tagcolor = tagcolor;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setIsCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    public boolean isVideoShow() {
        return isVideoShow;
    }

    /**
     * Writes the same public field that code can also assign directly.
     */
    public void setIsVideoShow(boolean videoShow) {
        isVideoShow = videoShow;
    }

    public String getFwdw() {
        return fwdw;
    }

    public void setFwdw(String fwdw) {
        this.fwdw = fwdw;
    }

    public String getFwsj() {
        return fwsj;
    }

    public void setFwsj(String fwsj) {
        this.fwsj = fwsj;
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    /**
     * Prints every declared field, including the unannotated flags, so the text shows the object's
     * state and not only its stored columns.
     */
    @Override
    public String toString() {
        return "InfoListEntity{" +
                "id=" + id +
                ", infoId='" + infoId + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resName='" + resName + '\'' +
                ", infotitle='" + infotitle + '\'' +
                ", titleSubtext='" + titleSubtext + '\'' +
                ", subTilte='" + subTilte + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", source='" + source + '\'' +
                ", time='" + time + '\'' +
                ", url='" + url + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", topId=" + topId +
                ", orderId=" + orderId +
                ", poitype='" + poitype + '\'' +
                ", poiLocation='" + poiLocation + '\'' +
                ", address='" + address + '\'' +
                ", infoType='" + infoType + '\'' +
                ", listType='" + listType + '\'' +
                ", ztid='" + ztid + '\'' +
                ", zname='" + zname + '\'' +
                ", commentcount=" + commentcount +
                ", iscomment=" + iscomment +
                ", sendtime='" + sendtime + '\'' +
                ", collectionTime='" + collectionTime + '\'' +
                ", mack='" + mack + '\'' +
                ", tagid='" + tagid + '\'' +
                ", audiourl='" + audiourl + '\'' +
                ", audiotime='" + audiotime + '\'' +
                ", tagcolor='" + tagcolor + '\'' +
                ", tagname='" + tagname + '\'' +
                ", fwdw='" + fwdw + '\'' +
                ", fwsj='" + fwsj + '\'' +
                ", wh='" + wh + '\'' +
                ", isRead=" + isRead +
                ", isCollection=" + isCollection +
                ", isVideoShow=" + isVideoShow +
                '}';
    }
}
