/*
 * Holds one blog entry both as an xUtils database row in table microblog and as a Serializable
 * value that can travel in an Intent extra. The detail screen and BlogModel read it through plain
 * getters. Text fields start as empty strings, and weibotime starts as null.
 */
package com.eldero.android.product.base.blog.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "microblog")
public class BlogEntity extends BaseModel implements Serializable {

    /**
     * Version id that Java serialization checks when the entity is passed between activities.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the row, stored in column tid.
     */
    @Column(name = "tid", isId = true)
    private int tid;
    @Column(name = "weiboid")
    private String weiboid = "";//微博id
    /**
     * Kept as text; BlogModel.buildHtml checks for the exact string "false" and treats every other
     * value, empty included, as a forwarded entry.
     */
    @Column(name = "istransform")
    private String istransform = ""; // 是否转发
    @Column(name = "weibofrom")
    private String weibofrom = ""; // 来源
    /**
     * Picture URL that the detail screen saves to a file and attaches when sharing.
     */
    @Column(name = "weibopic")
    private String weibopic = "";//缩略图
    /**
     * Image URL placed under the text in the detail page.
     */
    @Column(name = "weibobigpic")
    private String weibobigpic = "";//大图
    @Column(name = "weiboresid")
    private String weiboresid = "";
    /**
     * Shown first in the detail page; the share action also takes its text and link from it.
     */
    @Column(name = "weibosubtext")
    private String weibosubtext = "";//转发正文
    /**
     * The field weibotext is stored in a column named weibocontext; the page shows it only when
     * istransform is not "false".
     */
    @Column(name = "weibocontext")
    private String weibotext = "";//原内容正文
    /**
     * Passed to DateUtils.formatDate for the header line of the detail page.
     */
    @Column(name = "weibotime")
    private Long weibotime = null;//时间
    @Column(name = "username")
    private String username = "";//作者名称
    @Column(name = "headurl")
    private String headurl = "";//作者头像

    public String getIstransform() {
        return istransform;
    }

    public void setIstransform(String istransform) {
        this.istransform = istransform;
    }

    public String getWeibotext() {
        return weibotext;
    }

    public void setWeibotext(String weibotext) {
        this.weibotext = weibotext;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getWeiboid() {
        return weiboid;
    }

    public void setWeiboid(String weiboid) {
        this.weiboid = weiboid;
    }

    public String getWeibofrom() {
        return weibofrom;
    }

    public void setWeibofrom(String weibofrom) {
        this.weibofrom = weibofrom;
    }

    public String getWeibopic() {
        return weibopic;
    }

    public void setWeibopic(String weibopic) {
        this.weibopic = weibopic;
    }

    public String getWeibobigpic() {
        return weibobigpic;
    }

    public void setWeibobigpic(String weibobigpic) {
        this.weibobigpic = weibobigpic;
    }

    public String getWeiboresid() {
        return weiboresid;
    }

    public void setWeiboresid(String weiboresid) {
        this.weiboresid = weiboresid;
    }

    public String getWeibosubtext() {
        return weibosubtext;
    }

    public void setWeibosubtext(String weibosubtext) {
        this.weibosubtext = weibosubtext;
    }

    public Long getWeibotime() {
        return weibotime;
    }

    public void setWeibotime(Long weibotime) {
        this.weibotime = weibotime;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getTid() {
        return tid;
    }

    @Override
    public String toString() {
        // Lists every persisted field, tid included, in one line for logging.
        return "BlogEntity{" +
                "tid=" + tid +
                ", weiboid='" + weiboid + '\'' +
                ", istransform='" + istransform + '\'' +
                ", weibofrom='" + weibofrom + '\'' +
                ", weibopic='" + weibopic + '\'' +
                ", weibobigpic='" + weibobigpic + '\'' +
                ", weiboresid='" + weiboresid + '\'' +
                ", weibosubtext='" + weibosubtext + '\'' +
                ", weibotext='" + weibotext + '\'' +
                ", weibotime=" + weibotime +
                ", username='" + username + '\'' +
                ", headurl='" + headurl + '\'' +
                '}';
    }
}
