/*
 * Shows one channel's columns in two parts: a draggable grid of shown columns and a list of hidden
 * columns that can be added back. loadColumns asks a ColumnRepository for the data, and the
 * repository answers through the handler with message 123, whose Bundle holds both lists. The
 * handler refills shownColumns and hiddenColumns and redraws both views. Tapping a hidden item
 * moves it to the end of the grid and saves it; deleting a grid item moves it back to the hidden
 * list. The parent calls enterEditMode and exitEditMode to switch modes, and collectColumns to
 * save the combined order and get the shown list.
 */
package com.eldero.android.product.base.column.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.column.adapter.ColumnDynamicGridAdapter;
import com.eldero.android.product.base.column.adapter.SearchResultAdapter;
import com.eldero.android.product.base.column.model.ColumnEntity;
import com.eldero.android.product.base.column.model.ColumnRepository;
import com.eldero.android.product.view.MyListView;
import com.eldero.android.product.view.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

public class ColumnEditFragment extends Fragment{
	//拖拽控件
	private DynamicGridView dynamicGrid;
	//添加栏目
	private MyListView moreList;
	private TextView addHintText;
	
	private ColumnDynamicGridAdapter gridAdapter;
	private SearchResultAdapter listAdapter;
	private View rootView;
	
	/**
	 * These two lists are handed to the adapters in initViews; they are refilled with clear and
	 * addAll and never reassigned, so the adapters keep holding the same list objects.
	 */
	private List<ColumnEntity> shownColumns=new ArrayList<ColumnEntity>();
	private List<ColumnEntity> hiddenColumns=new ArrayList<ColumnEntity>();
	
	/**
	 * Stays empty when no arguments were set, and is passed unchanged to every repository call.
	 */
	private String channelId="";
	
	private Handler handler;

	private ColumnRepository dataModel;
	
	private OnGridItemClickListener gridItemClickListener;
	private OnColumnAddListener columnAddListener;
	private OnEditModeListener editModeListener;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and then reused, so the fields found in initViews keep
		// pointing at views in the same tree when the fragment's view is created again.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_dypd, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		readArguments();
		initHandler();
		bindListeners();
	}

	private void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 123 carries a Bundle with keys "isShowList" and "noShowList"; both are
				// copied into the fields before the redraw.
				if(msg.what==123){//接收数据
					Bundle bundle=(Bundle) msg.obj;
					ArrayList<ColumnEntity> showList=(ArrayList<ColumnEntity>) bundle.getSerializable("isShowList");
					ArrayList<ColumnEntity> noShowList=(ArrayList<ColumnEntity>) bundle.getSerializable("noShowList");
					shownColumns.clear();
					shownColumns.addAll(showList);
					hiddenColumns.clear();
					hiddenColumns.addAll(noShowList);
					refreshGrids();
				}
				
			}
		};
		/**
		 * 刚处于新页面  执行请求数据
		 */
		loadColumns();
	}

	 

	private void readArguments() {
		Bundle b=getArguments();
		if(b!=null){
			channelId=b.getString("channelId", "");
		}
	}
	
	private void refreshGrids() {
		gridAdapter.replaceColumns(shownColumns);// 更新拖拽list
		listAdapter.notifyDataSetChanged();// 更新添加栏目list
		// The "add" hint is shown only while at least one hidden column remains.
		if(hiddenColumns.size()==0){
			addHintText.setVisibility(View.GONE);
		}else{
			addHintText.setVisibility(View.VISIBLE);
		}
	}
	
	private void bindListeners() {
		moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
			
				//获取已拖拽栏目最后一个栏目的orderid排序号（因为是加在最后一个的，所以+1）
				 ArrayList<ColumnEntity> list=(ArrayList<ColumnEntity>) gridAdapter.getColumns();
				 // The added column is ordered right after the last grid item; if the last orderid
				 // is 7, the added one gets 8. With no shown column, the added one keeps its own orderid.
				 int maxId=list.isEmpty()?hiddenColumns.get(position).getOrderid()-1:list.get(list.size()-1).getOrderid();
				 // Each step reads hiddenColumns.get(position), so the removal must stay last.
				 // columnAddListener is called without a null check, so the parent must set it
				 // before the list can be tapped.
				 hiddenColumns.get(position).setIsShow("1");
				 hiddenColumns.get(position).setOrderid(maxId+1);
				gridAdapter.insertColumn(gridAdapter.getCount(), hiddenColumns.get(position));// 直接插入后面，不做排序处理
				columnAddListener.onColumnAdded(hiddenColumns.get(position));
				// Saves this one column at once, with isShow "1" and its new orderid.
				dataModel.saveColumn(hiddenColumns.get(position), channelId);
				hiddenColumns.remove(position);// 删除之
				listAdapter.notifyDataSetChanged();// 更新添加栏目list
				if (listAdapter.getCount() == 0) {// 隐藏栏目全被添加完了
					addHintText.setVisibility(View.GONE);
				}else{
					addHintText.setVisibility(View.VISIBLE);
				}
			}
		});
	
		gridAdapter
				.setOnDeleteListener(new ColumnDynamicGridAdapter.OnDeleteListener() {
							@Override
							public void onDeleteClick(int position) {
								// The column is taken before gridAdapter.removeColumn, while position
								// still refers to it. It is marked "0" and appended to the end of
								// the hidden list.
								ColumnEntity column = gridAdapter.getColumn(position);
								column.setIsShow("0");//设为不显示
								hiddenColumns.add(listAdapter.getCount(), gridAdapter.getColumn(position));// 加到隐藏集合中
								listAdapter.notifyDataSetChanged();
								gridAdapter.removeColumn(position);// 删除一行
								if (listAdapter.getCount() == 0) {
									addHintText.setVisibility(View.GONE);
								}
							}
						});
	
		// Drag and drop callbacks do nothing here; the new order is read from the adapter later,
		// in collectColumns.
		dynamicGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragPositionsChanged(int i, int j) {
			}
			@Override
			public void onDragStarted(int x) {
			}
		});
		dynamicGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
			}
		});
		dynamicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Grid taps are forwarded only when a listener is set; without one they are
				// ignored.
				if(gridItemClickListener!=null){
					gridItemClickListener.onGridItemClick(position);
				}
					
				 
			}
		});
		dynamicGrid.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener(){
			@Override
			public void onEditModeChanged(boolean enabled) {
				if(editModeListener!=null){
					editModeListener.onEditModeChanged(enabled);
				}
			}
		
		});
	}
	
	/**
	 * Saves the grid columns followed by the hidden ones in a single call. For example, 3 shown
	 * and 2 hidden give a list of 5, with the shown ones first. Returns only the grid list. If the
	 * adapters were never built, nothing is saved and an empty list is returned.
	 */
	public ArrayList<ColumnEntity> collectColumns() {
		ArrayList<ColumnEntity> shownList;
		if (gridAdapter != null) {
			shownList = (ArrayList<ColumnEntity>) gridAdapter.getColumns();
			
			ArrayList<ColumnEntity> updateList=new ArrayList<ColumnEntity>();
			updateList.addAll(shownList);
			updateList.addAll(hiddenColumns);
			dataModel.saveColumnOrder(updateList,channelId);
		} else {
			shownList = new ArrayList<ColumnEntity>();
		}
		return shownList;
	}
	
	private void initViews() {
		dynamicGrid=(DynamicGridView)rootView.findViewById(R.id.gridview_ydy);
		addHintText = (TextView) rootView.findViewById(R.id.tv_add_hintbar);
		moreList = (MyListView) rootView.findViewById(R.id.listview_more);
		// When the fragment is detached, the views are still looked up but the adapters stay null,
		// and later calls that use them would fail.
		if(getActivity()==null||!isAdded()){
			return ;
		}
		gridAdapter = new ColumnDynamicGridAdapter(getActivity(), shownColumns,
				getResources().getInteger(R.integer.dy_column_count), dynamicGrid);
		dynamicGrid.setAdapter(gridAdapter);
		listAdapter = new SearchResultAdapter(getActivity(), hiddenColumns);
		moreList.setAdapter(listAdapter);
	}

	public void exitEditMode() {
		dynamicGrid.stopEditMode();
		moreList.setVisibility(View.VISIBLE);
		// Leaving edit mode brings back the add list, and shows the hint only if hidden columns
		// remain.
		if (listAdapter.getCount() == 0) {
			addHintText.setVisibility(View.GONE);
		} else {
			addHintText.setVisibility(View.VISIBLE);
		}
	}

	public void enterEditMode() {
		dynamicGrid.startEditMode();
		// While editing, the add list and its hint are both hidden, so only the grid can be
		// changed.
		moreList.setVisibility(View.GONE);
		addHintText.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	 
	/**
	 * 外部执行 请求数据管用
	 */
	public void loadColumns() {
		// When the fragment is not attached, this returns without making a request. The repository
		// is created on the first call and keeps whichever handler exists at that moment, so this
		// must run after initHandler.
		if(getActivity()==null||!isAdded()){
			return ;
		}
		if (dataModel == null){
				// Replies come back through this handler as message 123.
				dataModel = new ColumnRepository(getActivity(), handler);
		}
		dataModel.loadColumnsSplitByVisibility(channelId);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
 
	public void setOnGridItemClickListener(OnGridItemClickListener listener) {
		this.gridItemClickListener = listener;

	}

	public void setOnEditModeListener(OnEditModeListener listener) {
		this.editModeListener = listener;
	}
	/**
	 * 方便回调找父fragment
	 *
	 * @param listener
	 */
	public void setOnColumnAddListener(OnColumnAddListener listener) {
		this.columnAddListener = listener;
	}
	/**
	 * 进入或者离开编辑
	 *
	 */
	public interface OnEditModeListener{
		void onEditModeChanged(boolean enabled);
	}
	/**
	 * 方便回调找父fragment
	 *
	 */
	public interface OnColumnAddListener {
		public void onColumnAdded(ColumnEntity column);
	}
	/**
	 * 方便直接在外部点击gridview item时做切换
	 *
	 */
	public interface OnGridItemClickListener {
		public void onGridItemClick(int position);
	}
	
}
