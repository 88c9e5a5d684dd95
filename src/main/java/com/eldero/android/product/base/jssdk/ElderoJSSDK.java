/*
 * Static entry points that set up the platform configuration, start a background request carrying
 * the JS SDK key and secret, and open the titled or untitled web view activities with the extras
 * they read. The key and secret come from the caller or, when null or empty, from the app's
 * manifest meta-data.
 */
package com.eldero.android.product.base.jssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.eldero.android.platform.config.PlatformConfig;
import com.eldero.android.product.base.jssdk.intent.NoTitleWebview;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CordovaWebView;

public class ElderoJSSDK {
    /**
     * The shorter overloads all delegate to the four-argument form, passing null credentials or an
     * isupdate of true where these are omitted.
     */
    public static  void initJSSDK(Context context){
        initJSSDK(context,null,null,true);
    }
    public static  void initJSSDK(Context context,boolean isupdate){
        initJSSDK(context,null,null,isupdate);
    }
    public static  void initJSSDK(Context context,String key,String serect){
        initJSSDK(context,key,serect,true);
    }
    public static  void initJSSDK(Context context,String key,String serect,boolean isupdate){
        PlatformConfig.init(context.getPackageName(),context);

        // Only NameNotFoundException is caught here; other failures propagate to the caller.
        try {
            ApplicationInfo appInfo=context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null and empty are treated alike, so passing "" falls back to the meta-data value.
            if("".equals(key)||key==null){
                key=appInfo.metaData.getString("HANWEBJSSDK_APPKEY");
            }
            if("".equals(serect)||serect==null){
                serect=appInfo.metaData.getString("HANWEBJSSDK_APPSECRET");
            }
            // The task is given an empty interface URL and runs asynchronously, and its result is
            // not returned to the caller.
            new JSSDKRevelation("",key,serect).execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    public static class JSSDKRevelation extends AsyncTask<String,String,String> {
        private String interfaceurl;
        private String jssdkkey;
        private String jssdksercret;

        public JSSDKRevelation(String interfaceurl,String key,String serect){
            this.interfaceurl=interfaceurl;
            this.jssdkkey=key;
            this.jssdksercret=serect;
        }

        @Override
        protected String doInBackground(String... params) {
            // The result stays "false" unless the response code is 200, in which case it is the
            // response body; any exception is logged and also leaves "false".
            String result="false";
            try {
                URL url=new URL("http://www.baidu.com");

                HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                httpURLConnection.setDoOutput(true);
                StringBuffer body = new StringBuffer();
                // The body is built as "jssdkkey=<key>&jssdksercret=<secret>" from the raw values
                // and sent with a 5-second connect timeout.
                body.append("jssdkkey").append("=").append(jssdkkey).append("&")
                        .append("jssdksercret").append("=").append(jssdksercret);
                // getBytes uses the platform default charset.
                byte[] entity = body.toString().getBytes();
                httpURLConnection.getOutputStream().write(entity);
                if(httpURLConnection.getResponseCode() == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    result=streamToString(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Reads the stream in 1024-byte chunks until it ends and decodes the bytes with the default
     * charset. Any exception returns null, and the streams are closed only on success.
     */
    public static   String streamToString(InputStream inputStream){
        String result=null;
        try {
            ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
            int len=-1;
            byte[] cache=new byte[1024];
            while((len=inputStream.read(cache))!=-1){
                byteArrayOutputStream.write(cache,0,len);
            }
            byteArrayOutputStream.close();
            inputStream.close();
            byte[] bytes=byteArrayOutputStream.toByteArray();
            result=new String(bytes);
        } catch (Exception e) {
        }
        return  result;
    }

    public static void  stopJSSDK(Context context){
        stopJSSDK();
    }
    public static void  stopJSSDK(){
    }
    /**
     * The extra names match the argument keys that CordovaTitleFragment.prepareparams reads:
     * webviewurl, cordovawebviewtitle and isgoback.
     */
    public static void chooseJSSDKTitleWebview(Activity activity,String webviewurl,String title,String isgoback){
        Intent intent=new Intent(activity, TitleWebview.class);
        intent.putExtra("webviewurl",webviewurl);
        intent.putExtra("cordovawebviewtitle",title);
        intent.putExtra("isgoback",isgoback);
        activity.startActivity(intent);
    }
    /**
     * Passes empty title and isgoback extras, with the title under the key "title" rather than
     * "cordovawebviewtitle".
     */
    public static void chooseJSSDKNoTitleWebview(Activity activity,String webviewurl){
        Intent intent=new Intent(activity, NoTitleWebview.class);
        intent.putExtra("webviewurl",webviewurl);
        intent.putExtra("title","");
        intent.putExtra("isgoback","");
        activity.startActivity(intent);
    }
}
