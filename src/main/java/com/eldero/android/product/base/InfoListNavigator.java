/*
 * Turns a clicked list entry into a navigation target, keyed on the entry's info type string, and
 * offers it two ways: createIntent builds an Intent for WrapFragmentActivity or the web title
 * page, and createFragment builds the matching Fragment directly with its arguments. Both methods
 * branch the same way: gallery, link, video, map or street view, topic list, column, and article
 * detail. Each branch copies the entry itself and selected fields into a Bundle, under keys the
 * receiving screen reads. The two methods keep no shared state, so either can be called on its
 * own.
 */
package com.eldero.android.product.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.article.ArticleFragment;
import com.eldero.android.product.base.article.ArticleVideoFragment;
import com.eldero.android.product.base.column.fragment.ColumnScrollFragment;
import com.eldero.android.product.base.infoList.fragment.InfoListFragment2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.base.lbs.map.LbsMapActivity;
import com.eldero.android.product.base.streetview.StreetViewFragment;
import com.eldero.android.product.base.photo.PhotoBrowserFragment;
import com.eldero.android.product.config.AppConfig;

/**
 * 稿件列表点击直接跳转的公共类
 */
public class InfoListNavigator {
    /**
     * 生成跳转Intent(用于4图集5链接6视频7地图8专题9栏目，其余为文章详情)
     *
     * @param from       来源标识
     * @param tragetName 目标栏目标识
     * @param iscomment  是否允许评论
     * @return 跳转Intent，未开启或没有视频地址时为null
     */
    public static Intent createIntent(Context context, InfoListEntity listEntity, String from, String tragetName, int iscomment) {
        // When AppConfig.enableLogin is false no Intent is built at all, and callers must handle
        // the null.
        if (!AppConfig.enableLogin) {
            return null;
        }
        Intent intent = new Intent();
        // The type comparisons use "4".equals(...), so a null info type falls through to the
        // article branch.
        String modeltype = listEntity.getInfoType();
        if ("4".equals(modeltype)) {// 图集
            Bundle bunder = new Bundle();
            bunder.putString("resourceid", listEntity.getResourceId());
            bunder.putString("titleid", listEntity.getInfoId());
            bunder.putSerializable("infoListEntity", listEntity);
            bunder.putString("from", from);
            bunder.putString("tragetName", tragetName);
            bunder.putInt("iscomment", iscomment);
            intent.putExtra("bundle", bunder);
            // The type extra differs per branch (13 gallery, 14 video, 11 street view, 10 map, 4
            // topic, 1 column, 5 article) and is how WrapFragmentActivity learns which screen to
            // host; the payload sits in the nested "bundle" extra.
            intent.putExtra("type", 13);
            intent.putExtra("showtopbar", "333");
            intent.setClass(context, WrapFragmentActivity.class);
        } else if ("5".equals(modeltype)) {// 链接
            // Link entries skip WrapFragmentActivity and put their values directly on the Intent
            // as flat extras instead of a nested bundle.
            intent.putExtra("webviewurl", listEntity.getUrl());
            intent.putExtra("cordovawebviewtitle", listEntity.getInfotitle());
            intent.putExtra("isgoback", "9");
            intent.setClass(context, TitleWebview.class);
        } else if ("6".equals(modeltype)) {// 视频
            String articleurl = listEntity.getUrl();
            String imageurl=listEntity.getImageurl();
            // A null or empty video URL shows a toast and returns null, so nothing is launched.
            if (articleurl == null || "".equals(articleurl)) {
                ToastHelper.getInstance().showToast("没有视频地址", context);
                return null;
            }
            Bundle bunder = new Bundle();
            bunder.putSerializable("listEntity", listEntity);
            bunder.putString("from", from);
            bunder.putString("tragetName", tragetName);
            bunder.putString("videourl", articleurl);
            bunder.putString("videoimgurl", imageurl);
            bunder.putInt("iscomment", iscomment);
            intent.putExtra("bundle", bunder);
            intent.putExtra("type", 14);
            intent.setClass(context, WrapFragmentActivity.class);
        } else if ("7".equals(modeltype)) {// 地图、街景
            // The position is expected as "latitude,longitude"; the two branches below need both
            // parts after splitting on the comma.
            String position = listEntity.getPoiLocation();
            String poiType = listEntity.getPoitype();
            if ("3".equals(poiType)) { // 街景
                // 没有坐标时返回未设置目标的Intent
                if (position != null && !"".equals(position)) {
                    String[] latlng = position.split(",");
                    // Street view gets coordinates as ints scaled by one million, truncated toward
                    // zero: "30.25,120.5" gives 30250000 and 120500000.
                    int latitude = (int) (1000000 * Double.parseDouble(latlng[0]));
                    int longtude = (int) (1000000 * Double.parseDouble(latlng[1]));
                    Bundle bunder = new Bundle();
                    bunder.putInt("latitude", latitude);
                    bunder.putInt("longitude", longtude);
                    bunder.putSerializable("listEntity", listEntity);
                    bunder.putString("tragetName", tragetName);
                    bunder.putInt("iscomment", iscomment);
                    intent.putExtra("bundle", bunder);
                    intent.putExtra("type", 11);
                    intent.setClass(context, WrapFragmentActivity.class);
                }
            } else if (position != null && !"".equals(position)) { // 地图
                String[] latlng = position.split(",");
                // The map screen gets the coordinate text unchanged as strings, unlike the scaled
                // ints used for street view.
                String latitude = latlng[0];
                String longtude = latlng[1];
                Bundle bunder = new Bundle();
                bunder.putString("latitude", latitude);
                bunder.putString("longitude", longtude);
                bunder.putString("address", listEntity.getAddress());
                bunder.putSerializable("listEntity", listEntity);
                bunder.putString("tragetName", tragetName);
                bunder.putInt("iscomment", iscomment);
                intent.putExtra("bundle", bunder);
                intent.putExtra("type", 10);
                intent.setClass(context, WrapFragmentActivity.class);
            }
        } else if ("8".equals(modeltype)) { // 专题列表
            Bundle bunder = new Bundle();
            // Topic and column entries both read their id from getZtid and their title from
            // getZname, but the topic puts it under "resourceid" and the column under "channelId".
            bunder.putString("resourceid", listEntity.getZtid());
            bunder.putString("title", listEntity.getZname());
            bunder.putString("from", from);
            bunder.putString("showtopbar", "333");
            bunder.putString("tragetName", tragetName);
            bunder.putInt("iscomment", iscomment);
            intent.putExtra("showtopbar", "333");
            intent.putExtra("bundle", bunder);
            intent.putExtra("type", 4);
            intent.setClass(context, WrapFragmentActivity.class);
        }else if("9".equals(modeltype)){// 栏目
            Bundle bundle=new Bundle();
            bundle.putString("channelId", listEntity.getZtid());
            bundle.putString("title", listEntity.getZname());
            bundle.putString("from", from);
            bundle.putString("tragetName", tragetName);
            bundle.putInt("iscomment", iscomment);
            intent.putExtra("showtopbar", "333");
            intent.putExtra("bundle", bundle);
            intent.putExtra("type", 1);
            intent.setClass(context, WrapFragmentActivity.class);
        }else { // 文章详情
            Bundle bunder = new Bundle();
            bunder.putSerializable("listEntity", listEntity);
            bunder.putString("from", from);
            bunder.putString("tragetName", tragetName);
            bunder.putInt("iscomment", iscomment);
            intent.putExtra("bundle", bunder);
            intent.putExtra("type", 5);
            intent.setClass(context, WrapFragmentActivity.class);
        }
        return intent;
    }


    /**
     * 生成跳转Fragment(用于4图集5链接6视频7地图8专题9栏目1、2、3文章详情)
     *
     * @param from       来源标识
     * @param tragetName 目标栏目标识
     * @return 对应的Fragment，无法生成时为null
     */
    public static Fragment createFragment(Context context, InfoListEntity listEntity, String from, String tragetName) {
        // The result stays null for any info type other than 1 through 9, unlike createIntent,
        // which falls back to the article screen. This method does not check
        // AppConfig.enableLogin.
        Fragment fragment = null;
        String modeltype = listEntity.getInfoType();
        if ("4".equals(modeltype)) {// 图集
            fragment = new PhotoBrowserFragment();
            Bundle bunder = new Bundle();
            bunder.putString("resourceid", listEntity.getResourceId());
            bunder.putString("titleid", listEntity.getInfoId());
            bunder.putSerializable("infoListEntity", listEntity);
            bunder.putString("tragetName", tragetName);
            fragment.setArguments(bunder);
        } else if ("5".equals(modeltype)) {// 链接
            // The link fragment gets only the URL and title; it has no "isgoback" flag and no
            // Intent wrapper.
            fragment = new CordovaTitleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("webviewurl", listEntity.getUrl());
            bundle.putString("cordovawebviewtitle", listEntity.getInfotitle());
            fragment.setArguments(bundle);
        } else if ("6".equals(modeltype)) {// 视频
            String articleurl = listEntity.getUrl();
            // A missing video URL shows the same toast as createIntent and yields no Fragment.
            if (articleurl == null || "".equals(articleurl)) {
                ToastHelper.getInstance().showToast("没有视频地址", context);
                return null;
            }
            fragment = new ArticleVideoFragment();
            Bundle bunder = new Bundle();
            bunder.putSerializable("listEntity", listEntity);
            bunder.putString("from", from);
            bunder.putString("tragetName", tragetName);
            bunder.putString("videourl", articleurl);// 视频地址
            fragment.setArguments(bunder);
        } else if ("7".equals(modeltype)) {// 地图、街景
            String position = listEntity.getPoiLocation();
            String poiType = listEntity.getPoitype();
            if ("3".equals(poiType)) { // 街景
                // Here a missing position returns null outright, rather than an object with
                // nothing set.
                if (position == null || "".equals(position)) {
                    return null;
                }
                String[] latlng = position.split(",");
                // The same scaling as in createIntent is used: each part times one million, cast
                // to int.
                int latitude = (int) (1000000 * Double.parseDouble(latlng[0]));
                int longtude = (int) (1000000 * Double.parseDouble(latlng[1]));
                Bundle bunder = new Bundle();
                bunder.putInt("latitude", latitude);
                bunder.putInt("longitude", longtude);
                bunder.putSerializable("listEntity", listEntity);
                bunder.putString("tragetName", tragetName);
                fragment = new StreetViewFragment();
                fragment.setArguments(bunder);
            } else { // 地图
                if (position == null || "".equals(position)) {
                    return null;
                }
                String[] latlng = position.split(",");
                String latitude = latlng[0];
                String longtude = latlng[1];
                Bundle bunder = new Bundle();
                bunder.putString("latitude", latitude);
                bunder.putString("longitude", longtude);
                bunder.putString("address", listEntity.getAddress());
                bunder.putSerializable("listEntity", listEntity);
                bunder.putString("tragetName", tragetName);
                // LbsMapActivity is used here as a Fragment subclass and receives the string
                // coordinates and the address.
                fragment = new LbsMapActivity();
                fragment.setArguments(bunder);
            }
        } else if ("8".equals(modeltype)) { // 专题列表
            fragment = new InfoListFragment2();
            Bundle bunder = new Bundle();
            bunder.putString("resourceid", listEntity.getZtid());
            bunder.putString("title", listEntity.getZname());
            bunder.putString("tragetName", tragetName);
            fragment.setArguments(bunder);
        }else if("9".equals(modeltype)){// 栏目
            fragment=new ColumnScrollFragment();
            Bundle bundle = new Bundle();
            bundle.putString("channelId", listEntity.getZtid());
            bundle.putString("title", listEntity.getZname());
            bundle.putString("tragetName", tragetName);
            // Only the column fragment gets "showtopbar" inside its arguments; in createIntent the
            // same value travels as an Intent extra.
            bundle.putString("showtopbar", "333");
            fragment.setArguments(bundle);
        } else if ("1".equals(modeltype) || "2".equals(modeltype) || "3".equals(modeltype)) { // 文章详情
            fragment = new ArticleFragment();
            Bundle bunder = new Bundle();
            bunder.putSerializable("listEntity", listEntity);
            bunder.putString("from", from);
            bunder.putString("tragetName", tragetName);
            fragment.setArguments(bunder);
        }
        return fragment;
    }

}
