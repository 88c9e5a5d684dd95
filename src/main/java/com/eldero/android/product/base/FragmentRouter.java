/*
 * Turns a menu or column entity into the Fragment that shows it, with its arguments Bundle filled
 * in. createFragment handles home-frame entities by their type string, and createColumnFragment
 * handles column entities. Both parse a numeric type string, treating null or empty as 0, and hand
 * the shared case to createFragmentByType. That method picks a class from the column type, then
 * from a sub-type string. A non-numeric type string makes Integer.parseInt throw
 * NumberFormatException to the caller. In several branches the flag argument is passed through as
 * the "showtopbar" argument.
 */
package com.eldero.android.product.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.base.article.ArticleFragment;
import com.eldero.android.product.base.card.fragment.SearchFragment;
import com.eldero.android.product.base.column.fragment.ClassifyInfoFragment;
import com.eldero.android.product.base.column.fragment.ClassifyLevelFragment;
import com.eldero.android.product.base.column.fragment.ClassifyMultiFragment;
import com.eldero.android.product.base.column.fragment.ColumnScrollFragment;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.columnlist.ColumnListFragment;
import com.eldero.android.product.base.columnlist.ColumnWithInfoListFragment;
import com.eldero.android.product.base.light.fragment.LightWeatherFragment;
import com.eldero.android.product.base.indexFrame.model.IndexFrameEntity;
import com.eldero.android.product.base.indexFrame.slidingMenu.SlideMenuFragment;
import com.eldero.android.product.base.infoList.fragment.InfoListFragment;
import com.eldero.android.product.base.infoList.fragment.InfoListFragment2;
import com.eldero.android.product.base.infoList.fragment.InfoListFragment3;
import com.eldero.android.product.base.infoList.fragment.StaggeredInfoListFragment;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;
import com.eldero.android.product.application.control.home.RightMenuFragment;
import com.eldero.android.product.config.AppConfig;

public class FragmentRouter{
	private Activity activity;
	private Handler handler;
	
	
	@SuppressLint("HandlerLeak")
	public FragmentRouter(Activity activity){
		this.activity=activity;
	}
	
	public FragmentRouter(Activity activity,Handler handler){
		this.activity=activity;
		this.handler=handler;
	}
	
	/**
	 * Type "0" picks by channel type, type "1" delegates with iscomment fixed at 0, and any other
	 * type, null included, gives a RightMenuFragment.
	 */
	public Fragment createFragment(IndexFrameEntity baseFrameEntity,String flag ){
		Fragment fragment=new Fragment();
		Bundle bundle=new Bundle();
		String istype=baseFrameEntity.getType();
		int coltype=0;
		if(baseFrameEntity.getColtype()!=null&&!"".equals(baseFrameEntity.getColtype())){
			coltype=Integer.parseInt(baseFrameEntity.getColtype());
		}
		String cateid=baseFrameEntity.getId();
		String catename=baseFrameEntity.getName();
		if("0".equals(istype)){
			int cateType=baseFrameEntity.getChanneltype();
			// Channel type 1 gives ColumnScrollFragment and 2 one of the classify fragments; any
			// other channel type returns a bare Fragment with an empty bundle.
			if(cateType==1){
				fragment=new ColumnScrollFragment();
				bundle.putString("channelId",cateid);
				bundle.putString("showtopbar", "111");
				bundle.putString("title", catename);
			}else if(cateType==2){
				// Only the category equal to AppConfig.noticeCateId gets ClassifyInfoFragment;
				// both branches set the same three arguments.
				if(AppConfig.noticeCateId.equals(cateid)){
					fragment=new ClassifyInfoFragment();
					bundle.putString("channelId",cateid);
					bundle.putString("title", catename);
					bundle.putString("showtopbar", "222");
				}else{
					fragment=new ClassifyLevelFragment();
					bundle.putString("channelId",cateid);
					bundle.putString("title", catename);
					bundle.putString("showtopbar", "222");
				}
			}
			fragment.setArguments(bundle);
		}else if("1".equals(istype)){
			return this.createFragmentByType(coltype, cateid, catename, baseFrameEntity.getCommontype(), baseFrameEntity.getBannerid(), baseFrameEntity.getIssearch(), 0, baseFrameEntity.getInventtype(), flag,baseFrameEntity.getLightappurl());
		}else{
			return new RightMenuFragment();
		}
		return fragment;
	}
	
	/**
	 * Unlike createFragment, this passes the entity's own comment setting and its getHudongUrl
	 * value on to createFragmentByType.
	 */
	public Fragment createColumnFragment(ColumnEntity columnEntity, String flag){
		Fragment fragment1=new Fragment();
		int type=0;
		if(columnEntity.getResourceType()!=null&&!"".equals(columnEntity.getResourceType())){
			type=Integer.parseInt(columnEntity.getResourceType());
		}
		
		fragment1=this.createFragmentByType(type,columnEntity.getResourceId(),columnEntity.getResourceName(),columnEntity.getCommonType(),columnEntity.getBannerid(),columnEntity.getIssearch(), columnEntity.getIscomment(),columnEntity.getInventtype(),flag,columnEntity.getHudongUrl());
			
		return fragment1;
	}
	
	/**
	 * Column type 2 picks a list or article fragment by commontype, 1 picks a column fragment by
	 * inventtype, and 3 opens the URL in a web fragment. Any other value, including 0 from an
	 * empty type string, gives a SlideMenuFragment with no arguments. For example, coltype 2 with
	 * commontype "4" yields a StaggeredInfoListFragment carrying resourceid, title, issearch,
	 * iscomment and showtopbar=flag.
	 */
	public Fragment createFragmentByType(int coltype,String cateid,String catename,String commontype,String bannerid,int issearch,int iscomment,String inventtype,String flag,String url){
		Fragment fragment2=new Fragment();
		Bundle bundle=new Bundle();
		switch (coltype) {
		case 2:
			// Each commontype branch only chooses the class; the shared arguments below are added
			// for all five, and "2" alone also gets bannerid.
			if("2".equals(commontype)){
				fragment2=new InfoListFragment();
				bundle.putString("bannerid", bannerid);
			}else if("3".equals(commontype)){
				fragment2=new ArticleFragment();
				bundle.putString("resourceid",cateid);
			}else if("4".equals(commontype)){
				fragment2=new StaggeredInfoListFragment();
			}else if(("5".equals(commontype))){
				fragment2=new InfoListFragment3();			
			}else{
				fragment2=new InfoListFragment2();
			}
			bundle.putString("resourceid", cateid);
			bundle.putString("title", catename);
			bundle.putInt("issearch", issearch);
			bundle.putInt("iscomment", iscomment);
			bundle.putString("showtopbar",flag);
			fragment2.setArguments(bundle);
			break;
		case 1:
			if("1".equals(inventtype)){
				fragment2=new ClassifyMultiFragment();
				bundle.putString("cateId", cateid);
				bundle.putString("title", catename);
				// Only the category equal to AppConfig.weatherCateId gets "222"; every other
				// category gets "333", ignoring flag.
				if(AppConfig.weatherCateId.equals(cateid)){
					bundle.putString("showtopbar","222");
				}else{
					bundle.putString("showtopbar","333");
				}
				fragment2.setArguments(bundle);
			}else if("2".equals(inventtype)){
				fragment2=new ColumnListFragment();
				bundle.putString("showtopbar", "");
				bundle.putString("cateId",cateid);
				bundle.putString("title", catename);
				bundle.putInt("iscomment", iscomment);
				fragment2.setArguments(bundle);
				return fragment2;				
			}else if("103".equals(inventtype)){
				fragment2=new ColumnWithInfoListFragment();
				// The category equal to AppConfig.bookCateId is forced to showtopbar "111" with
				// is47 "true"; every other category keeps the caller's flag and gets is47 "false".
				if(AppConfig.bookCateId.equals(cateid)){
					bundle.putString("showtopbar", "111");
					bundle.putString("is47", "true");
				}else{
					bundle.putString("showtopbar",flag);
					bundle.putString("is47", "false");
				}				
				bundle.putString("cateId",cateid);
				bundle.putString("title", catename);
				bundle.putInt("iscomment", iscomment);
				fragment2.setArguments(bundle);
				
			}else if("3".equals(inventtype)){
				fragment2=new SearchFragment();
				bundle.putString("cateId", cateid);
				bundle.putString("title", catename);
				bundle.putInt("iscomment",iscomment);
				bundle.putString("showtopbar",flag);
				fragment2.setArguments(bundle);
			}else if("102".equals(inventtype)){
				fragment2=new LightWeatherFragment();
				bundle.putString("cateId", cateid);
				bundle.putString("title", catename);
				bundle.putString("showtopbar", "111");
				fragment2.setArguments(bundle);
			}else{
				fragment2=new ClassifyMultiFragment();
				bundle.putString("cateId", cateid);
				bundle.putString("title", catename);
				bundle.putString("showtopbar",flag);
				fragment2.setArguments(bundle);
			}
			break;
		case 3:
			// With no URL the user sees a toast, and the bare Fragment created above is returned
			// without arguments.
			if(!StringUtils.isEmpty(url)){
				fragment2=new CordovaTitleFragment();
				bundle.putString("webviewurl",url);
				bundle.putString("cordovawebviewtitle",catename);
				fragment2.setArguments(bundle);
			}else{
				ToastHelper.getInstance().showToast("功能建设中",activity);
			}
			break;
		default:
			fragment2=new SlideMenuFragment();
			break;
		}
		return fragment2;
	}
}
