/*
 * Maps one channel to a row of the xUtils table channels. Each JSON field that ChannelParser reads
 * has its own column, and the int primary key ifid is kept apart from the server's string id.
 * String fields start as empty strings and channeltype as 2, matching the parser's fallbacks, so a
 * new entity returns no null from its getters unless a setter was handed null. Serializable lets
 * instances go through Java serialization.
 */
package com.eldero.android.product.base.indexFrame.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * This table name fixes the table that dbManager.delete(IndexFrameEntity.class) in ChannelParser
 * empties as a whole.
 */
@Table(name = "channels")
public class IndexFrameEntity extends BaseModel implements Serializable{
	/**
	 * Server-side channel id, stored as text; it is not the table key, ifid is.
	 */
	@Column(name = "id")
	private String id = "";
	@Column(name = "name")
	private String name  = "";
	@Column(name = "type")
	private String type  = "";
	@Column(name = "channeltype")
	private int channeltype = 2;
	@Column(name = "inventtype")
	private String inventtype  = "";
	@Column(name = "coltype")
	private String coltype  = "";
	@Column(name = "commontype")
	private String commontype  = "";
	/**
	 * The column names hudongType, hudongUrl and firstPic are mixed case while the JSON keys are
	 * all lower case; the mapping between them lives only in ChannelParser's setter calls.
	 */
	@Column(name = "hudongType")
	private String hudongType  = "";
	@Column(name = "hudongUrl")
	private String hudongUrl  = "";
	@Column(name = "firstPic")
	private String firstPic  = "";
	@Column(name = "islogin")
	private String islogin  = "";
	@Column(name="bannerid")
	private String bannerid = "";
	/**
	 * orderid and issearch have no initializer and so start at 0, the same fallback the parser
	 * uses.
	 */
	@Column(name="orderid")
	private int orderid ;
	@Column(name="havenew")
	private String havenew ="";
	@Column(name="weibotype")
	private String weibotype ="";
	@Column(name = "lightappurl")
	private String lightappurl  = "";
	@Column(name = "issearch")
	private int issearch;
	// 数据库表的主键
	@Column(name = "ifid", isId = true)
	private int ifid;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getChanneltype() {
		return channeltype;
	}
	public void setChanneltype(int channeltype) {
		this.channeltype = channeltype;
	}
	public String getColtype() {
		return coltype;
	}
	public void setColtype(String coltype) {
		this.coltype = coltype;
	}
	public String getCommontype() {
		return commontype;
	}
	public void setCommontype(String commontype) {
		this.commontype = commontype;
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
	public String getFirstPic() {
		return firstPic;
	}
	public void setFirstPic(String firstPic) {
		this.firstPic = firstPic;
	}
	public String getIslogin() {
		return islogin;
	}
	public void setIslogin(String islogin) {
		this.islogin = islogin;
	}
	public String getBannerid() {
		return bannerid;
	}
	public void setBannerid(String bannerid) {
		this.bannerid = bannerid;
	}
	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public String getHavenew() {
		return havenew;
	}
	public void setHavenew(String havenew) {
		this.havenew = havenew;
	}
	public String getWeibotype() {
		return weibotype;
	}
	public void setWeibotype(String weibotype) {
		this.weibotype = weibotype;
	}
	
	public int getIssearch() {
		return issearch;
	}
	public void setIssearch(int issearch) {
		this.issearch = issearch;
	}

	public String getInventtype() {
		return inventtype;
	}

	public void setInventtype(String inventtype) {
		this.inventtype = inventtype;
	}

	public String getLightappurl() {
		return this.lightappurl;
	}

	public void setLightappurl(String str) {
		this.lightappurl = str;
	}

	/**
	 * ChannelParser never sets ifid, so rows it builds reach saveOrUpdate with ifid still at 0.
	 */
	public int getIfid() {
		return ifid;
	}

	public void setIfid(int ifid) {
		this.ifid = ifid;
	}

	/**
	 * Prints ifid first, then every column in declaration order; string values are quoted and ints
	 * are not, so a null passed to a setter shows as 'null' in quotes.
	 */
	@Override
	public String toString() {
		return "IndexFrameEntity{" +
				"ifid=" + ifid +
				", id='" + id + '\'' +
				", name='" + name + '\'' +
				", type='" + type + '\'' +
				", channeltype=" + channeltype +
				", inventtype='" + inventtype + '\'' +
				", coltype='" + coltype + '\'' +
				", commontype='" + commontype + '\'' +
				", hudongType='" + hudongType + '\'' +
				", hudongUrl='" + hudongUrl + '\'' +
				", firstPic='" + firstPic + '\'' +
				", islogin='" + islogin + '\'' +
				", bannerid='" + bannerid + '\'' +
				", orderid=" + orderid +
				", havenew='" + havenew + '\'' +
				", weibotype='" + weibotype + '\'' +
				", lightappurl='" + lightappurl + '\'' +
				", issearch=" + issearch +
				'}';
	}
}
