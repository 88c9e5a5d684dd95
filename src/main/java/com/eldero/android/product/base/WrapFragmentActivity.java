/*
 * Hosts a single fragment in R.id.main_fram, chosen from the launching Intent. The "from" extra
 * wins when non-empty and routes through FragmentRouter. Otherwise a non-zero "type" extra picks a
 * fragment by number, or by the "lightname" extra when it is 88; with neither extra set, the frame
 * stays empty. The activity publishes itself as BaseActivity.instance and forwards back presses to
 * the most recently attached fragment that implements BackPressListener. As a ColumnListener, it
 * also remembers the last column added. An exception while choosing the fragment is logged rather
 * than crashing the activity.
 */
package com.eldero.android.product.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.article.ArticleFragment;
import com.eldero.android.product.base.article.ArticleVideoFragment;
import com.eldero.android.product.base.column.fragment.BackHandledFragment;
import com.eldero.android.product.base.column.fragment.ClassifyLevelFragment;
import com.eldero.android.product.base.column.fragment.ClassifyMultiFragment;
import com.eldero.android.product.base.column.fragment.ColumnScrollFragment;
import com.eldero.android.product.base.column.listener.ColumnListener;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.message.fragment.InfoListFragment;
import com.eldero.android.product.base.indexFrame.model.IndexFrameEntity;
import com.eldero.android.product.base.indexFrame.slidingMenu.SlideMenuFragment;
import com.eldero.android.product.base.infoList.fragment.InfoListFragment2;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.eldero.android.product.base.infoList.model.InfoListLoader;
import com.eldero.android.product.base.lbs.map.LbsMapActivity;
import com.eldero.android.product.base.streetview.StreetViewFragment;
import com.eldero.android.product.base.jssdk.CordovaTitleFragment;
import com.eldero.android.product.base.photo.PhotoBrowserFragment;
import com.eldero.android.product.base.reader.control.bookshelf.BookshelfFragment;
import com.eldero.android.product.config.AppConfig;

public class WrapFragmentActivity extends FragmentActivity implements ColumnListener{

	private FragmentRouter fragmentRouter;
	private Handler handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_frame_center);
		BaseActivity.instance=this;
		// A MODE_SINGLE reply adds the detail fragment built by InfoListNavigator; any other
		// message closes the activity. The handler is given to FragmentRouter, so it must exist
		// before the router is built.
		handler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == InfoListLoader.MODE_SINGLE) {
					InfoListEntity infoEntity = new InfoListEntity();
					Fragment fragment=null;
					infoEntity = (InfoListEntity) msg.obj;	
						fragment=InfoListNavigator.createFragment(WrapFragmentActivity.this,infoEntity, "", "");
					if (fragment != null) {
						getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
					}
				}else{
					finish();
				}
			};
		};
		fragmentRouter=new FragmentRouter(WrapFragmentActivity.this,handler);	
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}
		try {
			String froms=getIntent().getStringExtra("from");
			String showtopbar=getIntent().getStringExtra("showtopbar");
			String lightname=getIntent().getStringExtra("lightname");
			int type=getIntent().getIntExtra("type", 0);
			Bundle bundle=getIntent().getBundleExtra("bundle");
			if(froms!=null&&!"".equals(froms)){
				showFragmentByFrom(froms, bundle, showtopbar);
			}else if(type!=0){
					// 88 表示按名称打开
					if(type==88){
						// A null lightname makes the String switch throw NullPointerException,
						// which the catch below logs.
						showFragmentByName(lightname,bundle);
					}else{
						showFragmentByType(type,bundle);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showFragmentByFrom(String from,Bundle bundle,String showtopbar){
		try {
			Fragment fragment=null;
			if("home".equals(from)){
				// The home entity travels inside the "bundle" extra; a missing bundle throws here
				// and is logged by this method's catch.
				IndexFrameEntity baseFrameEntity=(IndexFrameEntity) bundle.getSerializable("baseFrameEntity");
				fragment=fragmentRouter.createFragment(baseFrameEntity,"111");	
			}else if("classify".equals(from)){
				// Unlike the home case, the classify entity is read straight from the Intent
				// extras, not from the bundle.
				ColumnEntity classifyEntity=(ColumnEntity) getIntent().getSerializableExtra("classifyEntity");
				fragment=fragmentRouter.createColumnFragment(classifyEntity,"333");
			}else{
				// Any other non-empty "from" value opens a fixed searchable, commentable list for
				// AppConfig.lawsQueryResourceId with showtopbar "333".
				fragment=new InfoListFragment2();
				Bundle bundle2=new Bundle();
				bundle2.putString("resourceid",AppConfig.lawsQueryResourceId);
				bundle2.putString("title","法规查询");
				bundle2.putString("showtopbar", "333");
				bundle2.putInt("issearch", 1);
				bundle2.putInt("iscomment", 1);
				fragment.setArguments(bundle2);
			}
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every fragment here takes the Intent's bundle as its arguments; numbers with no case, such
	 * as 6, 8 or 12, fall through to a SlideMenuFragment.
	 */
	private void showFragmentByType(int type,Bundle bundle){
			Fragment fragment=null;
			switch (type) {
				case 1:
					fragment=new ColumnScrollFragment();
					break;
				case 2:
					fragment=new ClassifyMultiFragment();
					break;
				case 3:
					fragment=new ClassifyLevelFragment();
					break;
				case 4:
					fragment=new InfoListFragment2();
					break;
				case 5:
					fragment=new ArticleFragment();
					break;
				case 7:
					fragment=new InfoListFragment();
					break;
				case 9:
					fragment=new CordovaTitleFragment();
					fragment.setArguments(bundle);
					// The URL comes from the bundle's "hudongurl" entry, with a fixed default when
					// that entry is absent.
					bundle.putString("webviewurl",bundle.getString("hudongurl", "www.baidu.com"));
					getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
					// Returns here because this case commits its own transaction; reaching the
					// shared code below would add the fragment a second time.
					return;
				case 10:
					fragment=new LbsMapActivity();
					break;
				case 11:
					fragment=new StreetViewFragment();
					break;
				case 13:
					fragment=new PhotoBrowserFragment();
					break;
				case 14:
					fragment=new ArticleVideoFragment();
					break;
			}
			if(fragment==null){
				fragment=new SlideMenuFragment();
			}		
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
			
	}
	
	private void showFragmentByName(String lightname,Bundle bundle){
		Fragment fragment=null;
		// Only "期刊" maps to BookshelfFragment; any other name opens a SlideMenuFragment.
		switch (lightname) {
		case "期刊":
			fragment=new BookshelfFragment();
			break;
		default:
			fragment=new SlideMenuFragment();
			break;
		}
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();	
	}
	
	private BackPressListener backListener;
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		try {
			// A fragment that does not implement BackPressListener throws ClassCastException,
			// which is swallowed. The listener therefore stays the last attached fragment that
			// implements it, and attaching a new one replaces the previous one.
			backListener=(BackPressListener) fragment;
		} catch (Exception e) {
		}
	}
	
	//返回键优先交给当前Fragment处理，否则关闭当前Activity
	@Override
	public void onBackPressed() {
		if(backListener!=null){
			backListener.onBack();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Set by onItemAdded to the latest column; removals and moves leave it unchanged.
	 */
	private BackHandledFragment currentColumn;
	
	@Override
	public void onItemAdded(BackHandledFragment ah) {
		currentColumn = ah;
	}
	
	@Override
	public void onItemRemoved(BackHandledFragment ah) {}
		
	@Override
	public void onItemMoved(BackHandledFragment ah) {}
	
	public interface BackPressListener {
		void onBack();
	}
}
