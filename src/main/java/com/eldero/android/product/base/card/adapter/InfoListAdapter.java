/*
 * Binds InfoListEntity items to one of three row layouts, chosen per position by getItemViewType:
 * a large-picture row, a left-picture row or a text-only row. getView asks getItemViewType for the
 * same type and inflates the matching layout only when no recycled view is supplied. It then fills
 * in the title and time, the source on the two smaller rows, and for picture rows the first URL of
 * the image field through ImageLoaderHelper. The constructor records screen metrics and reads one
 * boolean from the config_info preferences, once.
 */
package com.eldero.android.product.base.card.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.DateUtils;
import com.eldero.android.platform.util.ImageLoaderHelper;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.util.ViewFinder;
import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter{
	
	/**
	 * The three type values must stay within 0 to getViewTypeCount() - 1, because Android's view
	 * recycling indexes its pools by these values.
	 */
	private final int VIEW_TYPE_BIG_PIC = 0;
	private final int VIEW_TYPE_LEFT_PIC = 1;
	private final int VIEW_TYPE_NO_PIC = 2;
	/**
	 * Set from the constructor argument and only read by this adapter.
	 */
	private ArrayList<InfoListEntity> items = new ArrayList<InfoListEntity>();
	private Activity activity;
	/**
	 * density, screenHeight and screenWidth are filled by initScreenMetrics during construction.
	 */
	double density;
	int screenHeight;
	int screenWidth;
	private SharedPreferences configPrefs;
	/**
	 * Read once in the constructor, so a later change to the stored setting is not seen by an
	 * adapter that already exists.
	 */
	private Boolean saveFlowOpen;
	
	public InfoListAdapter(ArrayList<InfoListEntity> items, Activity activity) {
		this.activity = activity;
		this.items = items;
		initScreenMetrics();
		
		configPrefs = activity.getSharedPreferences("config_info", Context.MODE_PRIVATE);
		saveFlowOpen = configPrefs.getBoolean("issetting_saveflowopen", false);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		InfoListEntity itemBean = items.get(position);
		String imageurl = itemBean.getImageurl();
		
		// Example: image fields "a.jpg", "" and "b.jpg" at positions 0, 1 and 2 give types 0, 2
		// and 1. Only position 0 can get the large layout, and an empty field gives the text-only
		// row at any position.
		if (position == 0) {// 第一个显示大图，且只显示有图片的条目
			if (StringUtils.isEmpty(imageurl)) {// 第一条没图片
				return VIEW_TYPE_NO_PIC;
			}else {
				return VIEW_TYPE_BIG_PIC;
			}
		}
		if (StringUtils.isEmpty(imageurl)) {// 条目没图片的
			return VIEW_TYPE_NO_PIC;
		}else {
			return VIEW_TYPE_LEFT_PIC;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, so that any
		// convertView handed to getView was made for the same type.
		return 3;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoListEntity itemBean = items.get(position);
		String imageUrl = itemBean.getImageurl();
		String pubTime = itemBean.getTime();
		String title = itemBean.getInfotitle();
		String source = itemBean.getSource();
		
		// The type is recomputed from the same item, so a supplied convertView was inflated for
		// this branch and has the child ids looked up below.
		int viewType =  getItemViewType(position);
		View view = convertView;
		switch (viewType) {
		case VIEW_TYPE_BIG_PIC:
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.cardcolumn_infolist_item_one, null);
			}
			
			ImageView item_image = (ImageView) ViewFinder.findView(view, R.id.card_item_image);
			TextView item_text = (TextView) ViewFinder.findView(view, R.id.card_item_title);
			TextView item_date = (TextView) ViewFinder.findView(view, R.id.card_item_time);
			RelativeLayout card_bottom_r1 = (RelativeLayout)ViewFinder.findView(view, R.id.card_bottom_r1);
			// An alpha of 200 out of 255 leaves the bottom bar's background about 78% opaque.
			card_bottom_r1.getBackground().setAlpha(200);
			String pubTimeStr = pubTime;
			// A null or empty time is shown unchanged; any other value must parse as a long before
			// DateUtils formats it.
			if (pubTime != null && !"".equals(pubTime)) {
				pubTime = DateUtils.formatTimestamp(Long.parseLong(pubTime));
				pubTimeStr = pubTime;
			}
			// The image field may hold several comma-separated URLs and only the first is loaded,
			// so "x.jpg,y.jpg" becomes "x.jpg".
			if (imageUrl.indexOf(",") != -1) {
				imageUrl = imageUrl.split(",")[0];
			}

			item_text.setText(title);
			item_date.setText(pubTimeStr);
			// The image is reset to the placeholder before the loader is called, so a recycled row
			// starts from the placeholder rather than the previous item's picture.
			item_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
			ImageLoaderHelper.displayImageDefault(imageUrl, item_image);
			break;
		case VIEW_TYPE_LEFT_PIC:
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.cardcolumn_infolist_item_leftpic, null);
			}
			
			ImageView item_image2 = (ImageView) ViewFinder.findView(view, R.id.card_infolist_item_image);
			TextView item_text2 = (TextView) ViewFinder.findView(view, R.id.card_infolist_item_title);
			TextView item_date2 = (TextView) ViewFinder.findView(view, R.id.card_infolist_item_time);
			TextView item_source2 = (TextView) ViewFinder.findView(view, R.id.card_infolist_item_source);
			// The time and URL are handled as in the large-picture branch, and this row also shows
			// the source.
			String pubTimeStr2 = pubTime;
			if (pubTime != null && !"".equals(pubTime)) {
				pubTime = DateUtils.formatTimestamp(Long.parseLong(pubTime));
				pubTimeStr2 = pubTime;
			}
			if (imageUrl.indexOf(",") != -1) { 
				imageUrl = imageUrl.split(",")[0];
			}
		
			item_text2.setText(title);
			item_date2.setText(pubTimeStr2);
			item_source2.setText(source);
			item_image2.setImageDrawable(activity.getResources().getDrawable(R.drawable.general_default_imagebg16_9));
			ImageLoaderHelper.displayImageDefault(imageUrl, item_image2);
			break;
		// Text-only rows have no image view, so the image field is not read here.
		case VIEW_TYPE_NO_PIC:
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.cardcolumn_infolist_item_nopic, null);
			}
			
			TextView item_text3 = (TextView) ViewFinder.findView(view, R.id.card_infolist_item_title);
			TextView item_date3 = (TextView) ViewFinder.findView(view, R.id.card_infolist_item_time);
			TextView item_source3 = (TextView) ViewFinder.findView(view, R.id.card_infolist_item_source);
			String pubTimeStr3 = pubTime;
			if (pubTime != null && !"".equals(pubTime)) {
				pubTime = DateUtils.formatTimestamp(Long.parseLong(pubTime));
				pubTimeStr3 = pubTime;
			}
			
			item_text3.setText(title);
			item_date3.setText(pubTimeStr3);
			item_source3.setText(source);
			break;
		default:
			break;
		}
		return view;
		
	}
	
	private void initScreenMetrics()
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = activity.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		disp.getMetrics(dm);

		// densityDpi is divided by the 160 dpi baseline, so 480 dpi gives 3.0.
		density = (dm.densityDpi) / 160.0;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

}
