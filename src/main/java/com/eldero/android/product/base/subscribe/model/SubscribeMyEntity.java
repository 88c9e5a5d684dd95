/*
 * Stores one row of my_subscribelist per subscribed resource, keyed by the same resourceid as
 * subscribeinfo. oprtime holds the server's time text or the local millisecond clock.
 */
package com.eldero.android.product.base.subscribe.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 我的订阅实体类
 */
@Table(name = "my_subscribelist")
public class SubscribeMyEntity extends BaseModel implements Serializable{

    /**
     * 资源id
     */
    @Column(name = "resourceid", isId = true)
    private String resourceId = "";

    @Column(name = "oprtime")
    private String oprtime = "";

    /**
     * Defaults to 0. getMySubscribes sorts on it descending, so higher values appear first.
     */
    @Column(name = "topid")
    private int topid;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getOprtime() {
        return oprtime;
    }

    public void setOprtime(String oprtime) {
        this.oprtime = oprtime;
    }

    public int getTopid() {
        return topid;
    }

    public void setTopid(int topid) {
        this.topid = topid;
    }


}
