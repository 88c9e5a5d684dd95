/*
 * Inflates one section for a parent column: a title and a grid of that column's child columns read
 * from ColumnRepository, where each tap opens a screen chosen from the tapped child's fields. The
 * static hideTitle flag is read on every buildView call, so changing it affects only sections
 * built afterwards. Each buildView call also sets AppConfig.enableLogin to true.
 */
package com.eldero.android.product.base.classify.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.util.StringUtils;
import com.eldero.android.platform.widget.MyGridView;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.application.control.activity.GuoshuiChaxunActivity;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.base.light.adapter.ColumnGridAdapter;
import com.eldero.android.product.base.jssdk.intent.TitleWebview;
import com.eldero.android.product.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ClassifyViewBuilder {
	/**
	 * Static, so it is shared by every builder and read each time buildView runs.
	 */
	public static boolean hideTitle = false;
	private Activity activity;
	/**
	 * Overwritten by the repository result on each buildView call; the grid is fed the filtered
	 * local list, not this field.
	 */
	private List<ColumnEntity> columns = new ArrayList<ColumnEntity>();

	public ClassifyViewBuilder(Activity activity) {
		this.activity = activity;
	}

	public View buildView(ColumnEntity entity) {

		LayoutInflater gifInflater = LayoutInflater.from(activity);
		// Inflated with a null root, so the caller must attach the returned view; the XML root's
		// layout params take effect only then.
		View convertView = gifInflater.inflate(R.layout.light_grade_view, null);
		TextView classTitle = (TextView) convertView.findViewById(R.id.class_title);
		final String cid = entity.getResourceId();
		classTitle.setText(entity.getResourceName());

		if(hideTitle){
			classTitle.setVisibility(View.GONE);
		}else{
			classTitle.setVisibility(View.VISIBLE);
		}

		// 找出属于该栏目的子栏目
		final ArrayList<ColumnEntity> items = new ArrayList<ColumnEntity>();
		ColumnRepository allData = new ColumnRepository(activity);
		columns = allData.findColumnsByParent(cid);
		// Keeps only entries whose parent id equals cid, so the grid shows direct children. The
		// list is final so the click listener can index into it.
		for(int i=0;i<columns.size();i++){
			ColumnEntity mitem = columns.get(i);
			if(mitem.getParid().equals(cid)){
				items.add(mitem);
			}		
		}

		AppConfig.enableLogin = true;
		MyGridView gradeGridView = (MyGridView) convertView.findViewById(R.id.apply_grid_view);
		gradeGridView.setAdapter(new ColumnGridAdapter(items, activity));
		// The click position indexes items, the same list the adapter shows, so a tapped cell maps
		// to its entity.
		gradeGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				if(!ClickUtils.isFastDoubleClick()){//防止快速重复点击
					ColumnEntity dto = items.get(position);
					// Branches are tried in order and the first match wins: an entity equal to
					// policyCateId opens GuoshuiChaxunActivity even if its inventtype is "88".
					// Only resource type "3" reaches the phone and web branches.
					if(AppConfig.policyCateId.equals(dto.getResourceId())){  //跳转国税查询
						intent.setClass(activity, GuoshuiChaxunActivity.class);
						intent.putExtra("from", "classify");
						intent.putExtra("classifyEntity",dto);
						activity.startActivity(intent);
					}else if("88".equals(dto.getInventtype())){  //按名称打开的轻应用（如期刊书架）
						intent.setClass(activity, WrapFragmentActivity.class);
						intent.putExtra("type", 88);
						intent.putExtra("lightname", dto.getResourceName());
						activity.startActivity(intent);
					}else if(!"3".equals(dto.getResourceType())){  //除交互外的其他资源类型
						intent.setClass(activity, WrapFragmentActivity.class);
						intent.putExtra("from", "classify");
						intent.putExtra("classifyEntity",dto);
						intent.putExtra("showtopbar", "333");
						activity.startActivity(intent);
					}else if("29".equals(dto.getResourceId())){  //12366拨打电话
						// ACTION_CALL dials at once rather than opening the dialer, and needs the
						// CALL_PHONE permission granted, otherwise startActivity throws
						// SecurityException.
						activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + 12366)));
					}else{ //交互
						if(StringUtils.isEmpty(items.get(position).getHudongUrl())){ //交互页面URL为空,提示用户
							ToastHelper.getInstance().showToast("功能建设中", activity);
						}else{ //交互页面URL不为空,直接跳走
							// Opens the entity's interaction URL in TitleWebview, titled with the
							// resource name.
							intent.setClass(activity, TitleWebview.class);
							intent.putExtra("webviewurl",items.get(position).getHudongUrl());
							intent.putExtra("cordovawebviewtitle",items.get(position).getResourceName());
							activity.startActivity(intent);
						}
					}
				}
			}
		});
		return convertView;
	}




}
