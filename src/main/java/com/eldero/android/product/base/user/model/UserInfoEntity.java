/*
 * Holds a signed-in user's profile for the xUtils userinfo table, with tid as the row key. Six
 * fields are mapped to columns, while password and code have no Column annotation and stay out of
 * the table. Since the class is Serializable and neither field is transient, a Java-serialized
 * copy does include password and code.
 */
package com.eldero.android.product.base.user.model;

import com.eldero.android.product.BaseModel;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户信息实体类：登录后保存在本地，按 type 查找当前用户
 * type: "0" 邮箱, "1" 手机, "2" QQ, "3" 新浪, "4" 腾讯微博, "5" 微信
 */
@Table(name = "userinfo")
public class UserInfoEntity extends BaseModel implements Serializable {

    /**
     * tid has no accessors; only the table mapping touches it, and xUtils uses it as the row key
     * rather than userId.
     */
    @Column(name = "tid", isId = true)
    private int tid;

    /**
     * 登录类型
     */
    @Column(name = "type")
    private String type;

    /**
     * 登录标识
     */
    @Column(name = "userid")
    private String userId;

    /**
     * 姓名
     */
    @Column(name = "username")
    private String userName;

    /**
     * 头像地址
     */
    @Column(name = "headurl")
    private String headUrl;

    /**
     * 电话
     */
    @Column(name = "phone")
    private String phone;

    /**
     * 邮件地址
     */
    @Column(name = "email")
    private String email;

    /**
     * 密码和验证码只随注册、修改密码请求发送，不保存
     */
    private String password;
    /**
     * Like password, this carries no Column annotation, so it exists only on the object in memory.
     */
    private String code;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
