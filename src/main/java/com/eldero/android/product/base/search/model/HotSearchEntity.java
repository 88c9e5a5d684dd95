/*
 * Maps one row of the xUtils database table hotsearch, holding a search term together with its
 * mark, history id and collection time, all as strings.
 */
package com.eldero.android.product.base.search.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 对应数据库hotsearch表
 */
@Table(name = "hotsearch")
public class HotSearchEntity implements Serializable {

    /**
     * name is the id column, so each search term is stored at most once.
     */
    @Column(name="name", isId = true)
    private String name;

    @Column(name="mack")
    private String mack;
    @Column(name="historyid")
    private String historyid;

    public  void setCollectiontime(String collectiontime) {
        this.collectiontime = collectiontime;
    }

    @Column(name="collectiontime")
    private String collectiontime;

    /**
     * This writes the mack field, and that value is stored in the column named mack.
     */
    public void setMark(String mark){
        this.mack = mark;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "HotsearchEntity{name='" + this.name + '\'' + ", mack='"
                + this.mack + '\'' + ", historyid='" + this.historyid + '\''
                + ", collectiontime='" + this.collectiontime + '\'' + '}';
    }

}
