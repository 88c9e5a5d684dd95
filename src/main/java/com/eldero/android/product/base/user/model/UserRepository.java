/*
 * Keeps the signed-in user's record in a local xUtils SQLite database and calls the account
 * endpoints over HTTP. The local calls (getCurrentUser, saveUserInfo, deleteUserInfo) run
 * synchronously and only print a DbException. The network calls (login, register, updateUserInfo,
 * sendSmsCode, verifyCode) each build RequestParams and pass them to postRequest with one of the
 * static request codes. postRequest posts asynchronously, parses the reply with UserResponseParser
 * and reports back only through the Handler given to the constructor, using the request code as
 * Message.what. The caller's Handler must therefore handle those codes, plus AppConfig.limit for
 * failures.
 */
package com.eldero.android.product.base.user.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.user.activity.UserGroupLogin;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import java.util.Date;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserRepository {

    /**
     * Receives every result and failure message from postRequest, so it must be set before any
     * network call is made.
     */
    private Handler handler;
    private Context context;
    private DbManager dbManager;
    private DbManager.DaoConfig daoConfig;
    /**
     * Refreshed from preferences on every getCurrentUser call.
     */
    private String loginType;

    public static boolean enabled = false;
    /**
     * These codes double as Message.what values, so changing one changes what the Handler has to
     * match.
     */
    public static int registerRequest = 111;//注册
    public static int loginRequest = 222;//登录
    public static int sendCodeRequest = 333;
    public static int checkCodeRequest = 444;
    public static int updateInfoRequest = 555;//更新个人信息
    /**
     * Static and reassigned by each getCurrentUser call to the "config_info" preferences of
     * whichever context made that call.
     */
    public static SharedPreferences prefs;

    /**
     * 构造方法
     * @param context
     * @param handler
     */
    public UserRepository(Context context,Handler handler){
        this.context = context;
        this.handler = handler;
        // Uses the database jiangxigs.db at schema version 4 with transactions allowed, and
        // registers no upgrade listener.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("jiangxigs.db")
                .setDbVersion(4)
                .setAllowTransaction(true)
                .setDbUpgradeListener(null);
        // Every repository builds an equal config, so all instances read and write the same
        // database file.
        dbManager = x.getDb(daoConfig);
    }

    /**
     * 根据登录类型从数据库获取当前用户
     * @return
     */
    public UserInfoEntity getCurrentUser() {
        // Preferences are re-read on each call, so a login_type changed elsewhere takes effect on
        // the next lookup. A missing value defaults to "4".
        prefs = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
        loginType = prefs.getString("login_type", "4");
        try {
            // login_type "1" matches rows whose type column equals that same string "1".
            if("1".equals(loginType)){
                return dbManager.selector(UserInfoEntity.class)
                        .where("type", "=", loginType)
                        .findFirst();
            }

            // login_type "2" maps to rows of type 0, not of type 2.
            if("2".equals(loginType)){
                return dbManager.selector(UserInfoEntity.class)
                        .where("type", "=", 0)
                        .findFirst();
            }

            // Any of types 2 to 5 qualifies and findFirst returns the first match, so with several
            // such rows stored the result depends on row order.
            if("3".equals(loginType)){
                return dbManager.selector(UserInfoEntity.class)
                        .where("type", "in", new int[]{2,3,4,5})
                        .findFirst();
            }
            if("4".equals(loginType)){
                // For "4" the static UserGroupLogin.loginPending flag picks the row. While the
                // flag is true, the row of type 1 is returned; otherwise a row from the same 2 to
                // 5 set as "3".
                if(!UserGroupLogin.loginPending){
                    return dbManager.selector(UserInfoEntity.class)
                            .where("type","in",new int[]{2,3,4,5})
                            .findFirst();
                }else{
                    return dbManager.selector(UserInfoEntity.class)
                            .where("type", "=", 1)
                            .findFirst();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reached for any login_type other than "1" to "4", or after a DbException. A query that
        // matches no row also yields null through findFirst.
        return null;
    }

    /**
     * 保存用户数据
     * @param userInfoEntity
     */
    public void saveUserInfo(UserInfoEntity userInfoEntity){
        try {
            // A failure is only printed, so callers get no signal that nothing was stored.
            dbManager.save(userInfoEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户数据
     * @param type
     */
    public void deleteUserInfo(String type){
        try {
            // Rows are removed before any platform lookup, so the local record is deleted even
            // when no platform matches the type.
            dbManager.delete(UserInfoEntity.class,
                    WhereBuilder.b("type", "=", type));
            Platform platform = null;
            // Only types "3" and "2" look up a ShareSDK platform. For any other type, platform
            // stays null and only the rows are deleted.
            if("3".equals(type)){//新浪
                platform = ShareSDK.getPlatform(context,
                        SinaWeibo.NAME);
            }else if("4".equals(type)){

            }else if("2".equals(type)){//qq
                platform = ShareSDK.getPlatform(context, QQ.NAME);
            }else if("5".equals(type)){

            }
            // Cookie removal on the next authorization is switched on only when the looked-up
            // platform still reports itself valid.
            if (platform != null && platform.isValid()) {
                ShareSDK.removeCookieOnAuthorize(true);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     * @param userId
     * @param password
     * @param type
     */
    public void login(String userId, String password, String type){
        String url = UrlBuilder.getInstance().getLoginUrl();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("siteid", AppConfig.siteId);
        params.addBodyParameter("clienttype",AppConfig.clientType);
        params.addBodyParameter("uuid",AppConfig.deviceId);
        params.addBodyParameter("version",AppConfig.appVersion);
        // Spaces are stripped from loginid and the password is MD5-hashed here, whereas register
        // and updateUserInfo send the entity's password as it is.
        params.addBodyParameter("loginid",removeSpaces(userId));
        params.addBodyParameter("password",MD5.md5(password));
        params.addBodyParameter("type",type);
        // One Date feeds both uniquecode and tokenuuid, so the millisecond value t sent as
        // uniquecode is the same t hashed into tokenuuid, as MD5 of t, then a fixed string, then
        // the device id.
        Date date = new Date();
        params.addBodyParameter("uniquecode",date.getTime()+"");
        params.addBodyParameter("tokenuuid",MD5.md5(date.getTime()+ "TOKEN_SALT_PLACEHOLDER"+ AppConfig.deviceId));
        postRequest(params, loginRequest);
    }

    /**
     * 注册
     * @param userInfoEntity
     */
    public void register(UserInfoEntity userInfoEntity){
        String url = UrlBuilder.getInstance().getRegistUrl();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("siteid", AppConfig.siteId);
        params.addBodyParameter("clienttype",AppConfig.clientType);
        params.addBodyParameter("uuid",AppConfig.deviceId);
        params.addBodyParameter("version",AppConfig.appVersion);
        params.addBodyParameter("loginid", userInfoEntity.getUserId());
        params.addBodyParameter("type",userInfoEntity.getType());
        params.addBodyParameter("name",userInfoEntity.getUserName());
        params.addBodyParameter("headurl",userInfoEntity.getHeadUrl());
        params.addBodyParameter("phone", userInfoEntity.getPhone());
        params.addBodyParameter("password",userInfoEntity.getPassword());
        params.addBodyParameter("phonecode",userInfoEntity.getCode());
        params.addBodyParameter("email",userInfoEntity.getEmail());
        // Pairs the timestamp with its hash in the same way as login.
        Date date = new Date();
        params.addBodyParameter("uniquecode",date.getTime()+"");
        params.addBodyParameter("tokenuuid",MD5.md5(date.getTime()+ "TOKEN_SALT_PLACEHOLDER"+ AppConfig.deviceId));
        postRequest(params, registerRequest);
    }

    /**
     * 更新用户信息
     * @param userInfoEntity
     */
    public void updateUserInfo(UserInfoEntity userInfoEntity){
        // Sends the same fields as register but to the update-password URL and under
        // updateInfoRequest, so the reply is read as a result/message Bundle.
        String url = UrlBuilder.getInstance().getUpdatePassUrl();
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("siteid", AppConfig.siteId);
        params.addBodyParameter("clienttype",AppConfig.clientType);
        params.addBodyParameter("uuid",AppConfig.deviceId);
        params.addBodyParameter("version",AppConfig.appVersion);
        params.addBodyParameter("loginid", userInfoEntity.getUserId());
        params.addBodyParameter("type",userInfoEntity.getType());
        params.addBodyParameter("name",userInfoEntity.getUserName());
        params.addBodyParameter("headurl",userInfoEntity.getHeadUrl());
        params.addBodyParameter("phone", userInfoEntity.getPhone());
        params.addBodyParameter("password",userInfoEntity.getPassword());
        params.addBodyParameter("phonecode",userInfoEntity.getCode());
        params.addBodyParameter("email",userInfoEntity.getEmail());
        Date date = new Date();
        params.addBodyParameter("uniquecode",date.getTime()+"");
        params.addBodyParameter("tokenuuid",MD5.md5(date.getTime()+ "TOKEN_SALT_PLACEHOLDER"+ AppConfig.deviceId));
        postRequest(params, updateInfoRequest);
    }

    /**
     * 发送验证码
     * @param phone
     */
    public void sendSmsCode(String phone){
        // The phone number travels inside the URL built by UrlBuilder, the body carries no
        // parameters, and the reply is reduced to its result string.
        String url = UrlBuilder.getInstance().buildSendCodeUrl(removeSpaces(phone));
        RequestParams params = new RequestParams(url);
        postRequest(params, sendCodeRequest);
    }

    /**
     * 按手机号请求验证码接口
     * @param phone
     */
    public void verifyCode(String phone){
        // Works like sendSmsCode but uses the login variant of the code URL and checkCodeRequest
        // as the reply code.
        String url = UrlBuilder.getInstance().buildSendCodeByLoginUrl(removeSpaces(phone));
        RequestParams params = new RequestParams(url);
        postRequest(params,checkCodeRequest);
    }

    /**
     * 请求方法
     * @param params
     * @param requestCode
     */
    public void postRequest(RequestParams params,final int requestCode){
        // Returns at once; outcomes arrive later and only as Handler messages.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Register and update replies become a Bundle with result and message. Login
                // replies become a Bundle that also holds a UserInfoEntity, or null if the JSON
                // can't be read. The two code requests give a plain result String. A requestCode
                // outside the five constants sends nothing.
                UserResponseParser parser = new UserResponseParser(context);
                if(requestCode == registerRequest){//注册
                    Bundle bundle = parser.parseMessageBundle(result);
                    Message msg = new Message();
                    msg.what = registerRequest;
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }else if(requestCode == loginRequest){//登录
                    Bundle bundle = parser.parseUserInfo(result);
                    Message msg = new Message();
                    msg.what = loginRequest;
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }else if(requestCode == sendCodeRequest){
                    String resultText = parser.parseResultText(result);
                    Message msg = new Message();
                    msg.what = sendCodeRequest;
                    msg.obj = resultText;
                    handler.sendMessage(msg);
                }else if(requestCode == checkCodeRequest){
                    String resultText = parser.parseResultText(result);
                    Message msg = new Message();
                    msg.what = checkCodeRequest;
                    msg.obj = resultText;
                    handler.sendMessage(msg);
                }else if(requestCode == updateInfoRequest){//更新个人信息
                    Bundle bundle = parser.parseMessageBundle(result);
                    Message msg = new Message();
                    msg.what = updateInfoRequest;
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Register and login failures each get their own toast text, and the other three
                // requests share a generic data-error text.
                if(requestCode == registerRequest){
                    ToastHelper.getInstance().showToast(context.getString(R.string.user_register_fail),context);
                }else if(requestCode == loginRequest){
                    ToastHelper.getInstance().showToast(context.getString(R.string.user_login_fail),context);
                }else{
                    ToastHelper.getInstance().showToast(context.getString(R.string.data_error),context);
                }
                // Whatever the request, the failure message carries AppConfig.limit as what and no
                // obj, so the Handler cannot tell from it which call failed.
                Message msg = new Message();
                msg.what= AppConfig.limit;
                handler.sendMessage(msg);
            }

            // A cancelled request sends no message, so the Handler receives neither a result nor a
            // failure.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Trims the ends, then removes every ordinary space inside; tabs between characters stay. For
     * example, " 138 0013 " becomes "1380013". A null argument throws NullPointerException.
     */
    public String removeSpaces(String orig) {
        return orig.trim().replaceAll(" ", "");
    }
}
