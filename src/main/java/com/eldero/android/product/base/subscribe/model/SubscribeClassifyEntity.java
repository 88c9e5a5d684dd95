/*
 * Maps one row of the subscribeclassify table through xUtils annotations.
 * SubscribeResponseParser.parseClassifies fills instances from the server's classes array and
 * replaces the table with them, and SubscribeManager.getClassifyList reads the rows back sorted by
 * orderid.
 */
package com.eldero.android.product.base.subscribe.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 订阅分类实体类
 */

@Table(name = "subscribeclassify")
public class SubscribeClassifyEntity extends BaseModel implements Serializable{
    /**
     * 分类id
     */
    @Column(name = "classid", isId = true)
    private String classid = "";

    /**
     * 分类名称
     */
    @Column(name = "classname")
    private String classname = "";

    /**
     * 排序id
     */
    @Column(name = "orderid")
    private int orderid = 0;

    /**
     * 分类背景颜色
     */
    @Column(name = "classbgcolor")
    private String classbgcolor = "";

    public String getClassid() {
        return classid;
    }

    /**
     * classid is the table's primary key. parseClassifies fills it from the JSON classid and
     * stores an empty string when that key is absent.
     */
    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getOrderid() {
        return orderid;
    }

    /**
     * getClassifyList sorts ascending on this column, so lower values come first. parseClassifies
     * stores 0 when the JSON has no orderid.
     */
    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getClassbgcolor() {
        return classbgcolor;
    }

    public void setClassbgcolor(String classbgcolor) {
        this.classbgcolor = classbgcolor;
    }

    @Override
    public String toString() {
        // Prints all four mapped fields, with the string values wrapped in single quotes.
        return "SubscribeClassifyEntity{" +
                "classid='" + classid + '\'' +
                ", classname='" + classname + '\'' +
                ", orderid=" + orderid +
                ", classbgcolor='" + classbgcolor + '\'' +
                '}';
    }
}
