/*
 * Supplies a ViewPager with one fragment per column, built by FragmentRouter, and manages those
 * fragments directly through the FragmentManager. In each update pass one transaction is opened
 * lazily by instantiateItem or destroyItem, gathers adds, attaches and detaches, and is committed
 * in finishUpdate. Fragments are tagged by container id and position and are detached rather than
 * removed when they leave, so a later instantiateItem can reattach them. updateColumns with
 * getItemPosition lets the pager drop fragments whose column is gone.
 */
package com.eldero.android.product.base.column.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.android.product.base.FragmentRouter;
import com.eldero.android.product.base.column.model.ColumnEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ColumnPagerAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;


    private List<ColumnEntity> columns = new ArrayList<ColumnEntity>();
    private FragmentTransaction transaction = null;
    /**
     * The fragment last passed to setPrimaryItem; instantiateItem compares against it so the
     * visible page is not hidden again.
     */
    private Fragment curFragment = null;
    private HashMap<String, Fragment> fragmentMap = new HashMap<String, Fragment>();

    private Activity activity;
    private FragmentRouter fragmentFactory;

    @SuppressLint("HandlerLeak")
    public ColumnPagerAdapter(FragmentManager fManager, List<ColumnEntity> columns, Activity activity) {
        this.fragmentManager = fManager;
        this.columns = columns;
        this.activity = activity;
        this.fragmentFactory = new FragmentRouter(activity);
    }

    public void updateColumns(List<ColumnEntity> columns){
        this.columns = columns;
        notifyDataSetChanged();
    }

    public  Fragment getItem(int position){
        ColumnEntity column = columns.get(position);
        // Builds a new fragment on each call; instantiateItem calls it only when no reusable
        // fragment sits under the tag.
        return fragmentFactory.createColumnFragment(column,"444");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return columns.get(position).getResourceName();
    }

    @Override
    public int getCount() {
        int size = columns.size();
        return size;
    }

    @Override
    public int getItemPosition(Object object) {
        // 重写getItemPosition，当调用notifyDataSetChanged()会调用getItemPosition（）去更新view
        // 根据object即fragment，取其参数中的resourceid，然后查找columns中是否有此栏目，无则返回POSITION_NONE
        // 若有则返回POSITION_UNCHANGED

	    Bundle bundle = ((Fragment)object).getArguments();
	    if(bundle != null){
		    String resid = bundle.getString("resourceid");
		    Iterator<ColumnEntity> iterator = columns.iterator();
		    while (iterator.hasNext()) {
			    ColumnEntity column = iterator.next();
			    String cid = column.getResourceId();
			    if (cid.equals(resid)) {
				    return POSITION_UNCHANGED;
			    }
		    }
		    // For example, if columns change from ids [a, b] to [b, c], the fragment for a gets
		    // POSITION_NONE and is destroyed, while the one for b stays.
		    return POSITION_NONE;
	    }

        return super.getItemPosition(object);
    }

	/**
	 * Left empty because the transaction starts lazily on the pass's first instantiateItem or
	 * destroyItem.
	 */
	@Override
    public void startUpdate(ViewGroup container) {
    }

	/**
	 * 创建指定位置的页面视图
	 * @param container ViewPager
	 * @param position 当前要显示条目的索引
	 * @return 返回条目显示的视图
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// One transaction is shared by all calls until finishUpdate sets it back to null.
		if (transaction == null){
			transaction = fragmentManager.beginTransaction();
		}
		final long itemId = getItemId(position);
		// Tags take the form "android:switcher:<viewId>:<position>", e.g. container id 100 and
		// position 2 give "android:switcher:100:2"; since ids are positions, a fragment found by
		// tag sat in that slot, but after updateColumns it may hold a different column.
		String name = makeFragmentName(container.getId(), itemId);
		// 按名字找有无这个Fragment
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		// A tagged fragment showing a different column is removed in the same transaction, so
		// getItem can add the right one under the same tag.
		if(fragment != null && !isColumnAt(fragment, position)){
			transaction.remove(fragment);
			fragment = null;
		}
		if(fragment != null){
			// Reattaching reuses a fragment detached by destroyItem instead of creating another.
			transaction.attach(fragment);
		}else{
			fragment = getItem(position);
			transaction.add(container.getId(),fragment,makeFragmentName(container.getId(),itemId));
		}

		//fragment生命周期
		if(fragment != curFragment){
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;

	}

	/**移除一个给定位置的页面View
	 * @param container ViewPager
	 * @param position  要删除的View的索引
	 * @param object Fragment
	 */
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		Bundle bundle = ((Fragment)object).getArguments();
		if (bundle != null) {
			bundle.getString("resourceid");
		}
        if (transaction == null){
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching destroys the view but keeps the fragment registered under its tag for a later
        // attach.
        transaction.detach((Fragment)object);
    }

    // 切换当前显示的Fragment
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fg = (Fragment)object;
        if (fg != curFragment) {
            if (curFragment != null) {
                curFragment.setMenuVisibility(false);
                curFragment.setUserVisibleHint(false);
            }
            if (fg != null) {
                fg.setMenuVisibility(true);
                fg.setUserVisibleHint(true);
            }
            curFragment = fg;
        }
    }

    /**
     * 提交挂起的Fragment事务
     * @param container
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss avoids an exception when the activity state is already
            // saved, though that transaction may be lost on restore; executePendingTransactions
            // then applies it at once so fragment views exist when isViewFromObject runs.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * 判断一个View是否和一个对象有关联
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved; after recreation, fragments are found again only through
        // their tags in the FragmentManager.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public long getItemId(int position) {
        return (long) position;
    }

    private boolean isColumnAt(Fragment fragment, int position) {
        Bundle bundle = fragment.getArguments();
        // Reads "resourceid", falling back to "cateId"; a fragment with neither, or with no
        // arguments, counts as a match, while id "7" against a column with id "9" gives false.
        String id = bundle == null ? null : bundle.getString("resourceid", bundle.getString("cateId"));
        if (id == null) {
            return true;
        }
        return id.equals(columns.get(position).getResourceId());
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

}
