/*
 * Turns the JSON reply strings from the account endpoints into what UserRepository forwards to its
 * Handler: a Bundle with result and message, that Bundle plus a UserInfoEntity, or the bare result
 * text. Each method parses on its own and catches every exception, but each fails differently:
 * parseMessageBundle returns an empty Bundle, parseUserInfo returns null, and parseResultText
 * returns an empty string.
 */
package com.eldero.android.product.base.user.model;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 用户接口返回结果的解析器
 */

public class UserResponseParser {
    private Context context;

    public UserResponseParser(Context context){
        this.context = context;
    }


    /**
     * 解析result和message
     * @param result
     * @return
     */
    public Bundle parseMessageBundle(String result) {
        Bundle mBundle = new Bundle();
        try {
            JSONObject object = new JSONObject(result);
            // Keys that are absent or JSON null are left out of the Bundle, so readers get null
            // for them. getString turns a numeric value into text, so a result of 1 is stored as
            // "1".
            if (!object.isNull("result")) {
                mBundle.putString("result",object.getString("result"));
            }
            if (!object.isNull("message")) {
                mBundle.putString("message", object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBundle;
    }

    /**
     * 解析用户信息
     * @param result
     * @return
     */
    public Bundle parseUserInfo(String result) {
        // Fields missing from the reply stay unset on the entity, yet the entity is still added,
        // so a successful parse always includes userInfoEntity.
        UserInfoEntity uie = new UserInfoEntity();
        Bundle mBundle;
        try {
            mBundle = new Bundle();
            JSONObject object = new JSONObject(result);
            if (!object.isNull("result")) {
                mBundle.putString("result",object.getString("result"));
            }
            if (!object.isNull("message")) {
                mBundle.putString("message", object.getString("message"));
            }
            if (!object.isNull("type")) {
                uie.setType(object.getString("type"));
            }
            //登录标识
            if (!object.isNull("loginid")) {
                uie.setUserId(object.getString("loginid"));
            }
            //姓名
            if (!object.isNull("name")) {
                uie.setUserName(object.getString("name"));
            }
            //头像地址
            if (!object.isNull("headurl")) {
                uie.setHeadUrl(object.getString("headurl"));
            }
            //电话
            if (!object.isNull("phone")) {
                uie.setPhone(object.getString("phone"));
            }
            //邮件地址
            if (!object.isNull("email")) {
                uie.setEmail(object.getString("email"));
            }
            mBundle.putSerializable("userInfoEntity", uie);
            return mBundle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse error discards the partly filled Bundle, and postRequest then passes this null
        // on as msg.obj.
        return null;
    }

    /**
     * 返回result
     * @param result
     * @return
     */
    public String parseResultText(String result) {
        // The empty string is returned when result is missing or null, or when the reply isn't
        // valid JSON.
        String message = "";
        try {
            JSONObject object = new JSONObject(result);
            if (!object.isNull("result")) {
                message = object.getString("result");
            }
            // The code value is read, but only result is returned to the caller.
            if (!object.isNull("code")) {
                object.getString("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }
}
