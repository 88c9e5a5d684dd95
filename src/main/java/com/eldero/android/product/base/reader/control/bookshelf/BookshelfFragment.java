/*
 * Shows shelf entries in a grid that the user browses level by level through categories, and
 * opens, downloads, updates or deletes the local PDF of a book entry. ShelfDataManager returns the
 * list for a parent id and posts SHELF_LOADED to messageHandler after a request, which replaces
 * the top of myStack. myStack holds one list per level, with parentIdHistory and positionHistory
 * tracking the parent ids and clicked positions. The click handlers index into the top of myStack,
 * so it must match the adapter on screen. Books go to ReaderDetailActivity with request code 33,
 * and result code 44 and ShelfHandler messages 103 to 105 refresh the current level.
 */
package com.eldero.android.product.base.reader.control.bookshelf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.ClickUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.application.MyApplication;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.reader.dao.ReaderDao;
import com.eldero.android.product.base.reader.model.service.ShelfDataManager;
import com.eldero.android.product.base.reader.model.FileIntentHelper;
import com.eldero.android.product.base.reader.model.entity.ShelfEntity;
import com.eldero.android.product.base.reader.control.adapter.ShelfAdapter;
import com.eldero.android.product.base.reader.control.activity.ReaderDetailActivity;
import com.eldero.android.product.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.reader_shelf)
public class BookshelfFragment extends BaseFragment {

	@ViewInject(R.id.bookshelf)
	private GridView bookshelfGrid;
	@ViewInject(R.id.top_back_arr)
	private RelativeLayout topBackLayout;
	@ViewInject(R.id.top_title_txt)
	private TextView titleText;
	private String parentId;

	private Handler messageHandler;
	private ShelfDataManager shelfDataManager;
	private ShelfAdapter shelfAdapter;
	private AlertDialog dialog;
	/**
	 * List for currentParId; enterCurrentLevel pushes this same reference onto myStack.
	 */
	private ArrayList<ShelfEntity> currentItems = new ArrayList<ShelfEntity>();
	private ArrayList<ShelfEntity> pendingItems = new ArrayList<ShelfEntity>();
	/**
	 * Set by the long-click listener before showDeleteDialog reads it.
	 */
	private ShelfEntity longPressedEntity = new ShelfEntity();
	/**
	 * Set by the item-click listener before showUpdateDialog reads it.
	 */
	private ShelfEntity clickedEntity = new ShelfEntity();

	/**
	 * One parent id per level, seeded with the root "0"; the last entry always mirrors
	 * currentParId.
	 */
	private ArrayList<String> parentIdHistory = new ArrayList<String>();
	private String currentParId = "0";
	/**
	 * Parent id of the list on screen; ShelfHandler applies progress and reloads only when a
	 * message's parent id equals it.
	 */
	private String selectedParId = "";
	private String lastParId = "";

	/**
	 * Path of the last clicked book, which the update dialog's cancel button opens as-is.
	 */
	private String pendingFilePath = "";
	private int downloadProgress = 0;
	public static boolean isBackPressed = false;
	/**
	 * Static, so it outlives this instance; it holds the id being downloaded and is cleared when
	 * message 104 arrives.
	 */
	public static String currentResourceId = "";
	public static boolean downloadFinished = false;
	private ShelfHandler shelfHandler = null;
	private MyApplication app = null;

	/**
	 * Grid position clicked at each descent, so goBack can scroll back to it.
	 */
	private ArrayList<Integer> positionHistory = new ArrayList<Integer>();
	private int currentPosition = 0;
	private int clickPosition = 0;
	/**
	 * 1 at the root, raised by one on each descent and lowered by goBack.
	 */
	private int level = 1;

	/**
	 * Top entry is the list shown and the one click handlers index into.
	 */
	public ArrayList<ArrayList<ShelfEntity>> myStack;

	protected boolean needsRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return super.onCreateView(inflater, container, bundle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		initUi();
	}

	/**
	 * Runs before initUi because enterCurrentLevel needs myStack; titleText is already injected by
	 * this point.
	 */
	private void initData() {
		titleText.setText("期刊");
		myStack = new ArrayList<ArrayList<ShelfEntity>>();
		app = (MyApplication) getActivity().getApplication();
		shelfHandler = new ShelfHandler();
	}

	private void initUi() {
		// Created on the main thread, so the list reload after SHELF_LOADED touches views safely
		// on that thread.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ShelfDataManager.SHELF_LOADED) {
					refreshAfterLoad();
				}
			}
		};
		// The root id goes into the history first so goBack always has a parent entry to restore.
		parentIdHistory.add(currentParId);
		shelfDataManager = new ShelfDataManager(getActivity(), messageHandler);
		enterCurrentLevel();
		setListeners();
	}

	/**
	 * Shows the list already held for currentParId, pushes it, then asks for fresh data; the push
	 * must come first because refreshAfterLoad removes the top entry before adding the reloaded
	 * one.
	 */
	private void enterCurrentLevel() {
		loadCurrentItems();
		myStack.add(currentItems);
		shelfDataManager.requestShelfList(currentParId);
	}

	/**
	 * Replaces the top entry rather than pushing, so the stack depth still equals the level count.
	 */
	private void refreshAfterLoad() {
		loadCurrentItems();
		myStack.remove(myStack.size() - 1);
		myStack.add(currentItems);
	}

	private void loadCurrentItems() {
		currentItems = shelfDataManager.getShelfList(currentParId);
		shelfAdapter = new ShelfAdapter(getActivity(), currentItems);
		bookshelfGrid.setAdapter(shelfAdapter);
	}

	/**
	 * Confirming deletes the local PDF, marks the entity not downloaded, copies the server version
	 * into localVersion, saves it and launches the detail screen to fetch it again; cancelling
	 * opens the existing file instead.
	 */
	public void showUpdateDialog(int position) {
		clickPosition = position;
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// The dialog is shown before setContentView so the custom layout replaces the window
		// content that show() created.
		dialog.show();
		window.setContentView(R.layout.reader_dialog);
		window.setGravity(Gravity.CENTER);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		WindowManager m = getActivity().getWindowManager();
		DisplayMetrics d = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(d);

		WindowManager.LayoutParams p = window.getAttributes();
		// Dialog width is 80% of the screen, for example 1080 px wide gives 864 px.
		p.width = (int) (d.widthPixels * 0.8);
		window.setAttributes(p);
		TextView tvSuc = (TextView) window.findViewById(R.id.dialog_context);
		TextView sureUpdate = (TextView) window.findViewById(R.id.dialog_sure);
		TextView cancelUpdate = (TextView) window.findViewById(R.id.dialog_cancle);
		final String bookName = clickedEntity.getName();
		final String bookId = clickedEntity.getId();
		tvSuc.setText("是否更新“" + bookName + "”本地数据？");
		sureUpdate.setText("更新");
		sureUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Books are stored under readerDir by id, for example id 12 becomes
				// book_source12.pdf.
				File puretextFile = new File(AppConfig.readerDir + "book_source" + bookId + ".pdf");
				if (puretextFile.exists()) {
					puretextFile.delete();
				}
				dialog.dismiss();
				shelfAdapter.notifyDataSetChanged();
				// "0" is the not-downloaded state that the click handler sends to the detail
				// screen.
				clickedEntity.setDownloadState("0");
				clickedEntity.setLocalVersion(clickedEntity.getVersion());
				new ReaderDao(getActivity()).updateEntity(clickedEntity);
				// Registers ShelfHandler on the application so download messages from the detail
				// flow reach this fragment.
				app.setReaderCallback(shelfHandler);
				Intent readIntent = new Intent();
				readIntent.putExtra("shelfentity", clickedEntity);
				readIntent.putExtra("position", clickPosition);
				readIntent.setClass(getActivity(), ReaderDetailActivity.class);
				startActivityForResult(readIntent, 33);
			}
		});
		cancelUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				File file = new File(pendingFilePath);
				try {
					Intent intent = new Intent();
					// A missing viewer app surfaces as an exception and is reported with a toast.
					intent = FileIntentHelper.getOpenFileIntent(file);
					startActivity(intent);
				} catch (Exception e) {
					ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!", getActivity());
				}
			}
		});
	}

	/**
	 * Same dialog layout as showUpdateDialog, but confirming only removes the file and saves state
	 * "0", with no version change or new download.
	 */
	public void showDeleteDialog() {
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		dialog.show();
		window.setContentView(R.layout.reader_dialog);
		window.setGravity(Gravity.CENTER);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		WindowManager m = getActivity().getWindowManager();
		DisplayMetrics d = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(d);

		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.widthPixels * 0.8);
		window.setAttributes(p);
		TextView tvSuc = (TextView) window.findViewById(R.id.dialog_context);
		TextView sureUpdate = (TextView) window.findViewById(R.id.dialog_sure);
		TextView cancelUpdate = (TextView) window.findViewById(R.id.dialog_cancle);
		final String bookName = longPressedEntity.getName();
		final String bookId = longPressedEntity.getId();
		tvSuc.setText("是否删除“" + bookName + "”本地数据？");
		sureUpdate.setText("删除");
		sureUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File puretextFile = new File(AppConfig.readerDir + "book_source" + bookId + ".pdf");
				if (puretextFile.exists()) {
					puretextFile.delete();
				}
				dialog.dismiss();
				shelfAdapter.notifyDataSetChanged();
				longPressedEntity.setDownloadState("0");
				new ReaderDao(getActivity()).updateEntity(longPressedEntity);
			}
		});
		cancelUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void setListeners() {
		bookshelfGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
				ArrayList<ShelfEntity> subItems = new ArrayList<ShelfEntity>();
				// The tapped entity comes from the top of myStack, which must be the list behind
				// the current adapter.
				ShelfEntity entity = myStack.get(myStack.size() - 1).get(position);
				clickedEntity = entity;
				// Children are looked up before the double-click check; a non-empty result means
				// the entry is a category.
				subItems = shelfDataManager.getShelfList(entity.getId());

				if (ClickUtils.isFastDoubleClick()) {
					return;
				}
				String checkType = entity.getType();
				if (subItems.size() > 0) {
					// the entry is a category: descend one level
					topBackLayout.setVisibility(View.VISIBLE);
					selectedParId = entity.getId();
					currentPosition = position;
					// Descending from the root starts a fresh position history, dropping positions
					// from earlier browsing.
					if (level == 1) {
						positionHistory.clear();
					}
					positionHistory.add(currentPosition);
					level++;
					currentParId = entity.getId();
					parentIdHistory.add(currentParId);
					// subItems is non-empty here, so its first entry supplies the new level's
					// title.
					titleText.setText(subItems.get(0).getCategoryName());
					shelfAdapter = new ShelfAdapter(getActivity(), subItems);
					bookshelfGrid.setAdapter(shelfAdapter);
					myStack.add(subItems);
				} else {
					// With no children, type "0" is reported as an empty category and type "1" is
					// handled as a book.
					if ("0".equals(checkType)) {
						ToastHelper.getInstance().showToast("当前分类无书籍！", getActivity());
					} else if ("1".equals(checkType)) {
						String filePath = AppConfig.readerDir + "book_source" + entity.getId() + ".pdf";
						pendingFilePath = filePath;
						final File puretextFile = new File(filePath);
						// For a downloaded book, an existing file is opened directly or, if its
						// local and server versions differ, offered for update; a missing file
						// sends it back to the detail screen.
						if ("1".equals(entity.getDownloadState())) {
							if ((puretextFile != null) && (puretextFile.exists())) {
								if (!entity.getLocalVersion().equals(entity.getVersion())) {
									showUpdateDialog(position);
								} else {
									try {
										Intent intent = new Intent();
										intent = FileIntentHelper.getOpenFileIntent(puretextFile);
										startActivity(intent);
									} catch (Exception e) {
										ToastHelper.getInstance().showToast("您的手机未安装相关软件，无法预览!", getActivity());
									}
								}
							} else {
								selectedParId = entity.getParId();
								app.setReaderCallback(shelfHandler);
								Intent readIntent = new Intent();
								readIntent.putExtra("shelfentity", entity);
								readIntent.putExtra("position", position);
								readIntent.setClass(getActivity(), ReaderDetailActivity.class);
								startActivityForResult(readIntent, 33);
							}
						} else if ("2".equals(entity.getDownloadState())) {
							if (currentResourceId.equals(entity.getId())) {
								ToastHelper.getInstance().showToast("正在下载!", getActivity());
							} else {
								selectedParId = entity.getParId();
								app.setReaderCallback(shelfHandler);
								Intent readIntent = new Intent();
								readIntent.putExtra("shelfentity", entity);
								readIntent.putExtra("position", position);
								readIntent.setClass(getActivity(), ReaderDetailActivity.class);
								startActivityForResult(readIntent, 33);
							}
						}else {
							selectedParId = entity.getParId();
							app.setReaderCallback(shelfHandler);
							Intent readIntent = new Intent();
							readIntent.putExtra("shelfentity", entity);
							readIntent.putExtra("position", position);
							readIntent.setClass(getActivity(), ReaderDetailActivity.class);
							startActivityForResult(readIntent, 33);
						}
					}
				}
			}
		});
		// Only downloaded books (type "1", state "1") offer deletion; returning true consumes the
		// press so no item click follows.
		bookshelfGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long id) {
				longPressedEntity = myStack.get(myStack.size() - 1).get(position);
				String filePath = AppConfig.readerDir + "book_source" + longPressedEntity.getId() + ".pdf";
				final File file = new File(filePath);
				if (("1".equals(longPressedEntity.getType())) && "1".equals(longPressedEntity.getDownloadState())) {
					showDeleteDialog();
				}
				return true;
			}
		});
		topBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Pops one level and redraws its parent, or finishes the activity when only the root is left.
	 */
	public void goBack() {

		isBackPressed = true;
		if (myStack.size() > 1) {
			ArrayList<ShelfEntity> subItems = new ArrayList<ShelfEntity>();
			// Drops the child level before the parent id and position are restored.
			myStack.remove(myStack.size() - 1);
			parentIdHistory.remove(parentIdHistory.size() - 1);
			currentParId = parentIdHistory.get(parentIdHistory.size() - 1);
			level--;
			// Level is lowered first so it indexes the saved position; at level 3 with history [2,
			// 5], level becomes 2 and position 5 is removed and restored.
			currentPosition = positionHistory.remove(level - 1);
			subItems = shelfDataManager.getShelfList(currentParId);
			// replace the parent level with freshly loaded data
			myStack.remove(myStack.size() - 1);
			myStack.add(subItems);
			// Needs the reloaded parent list to have at least one entry; an empty category name
			// falls back to a fixed title.
			selectedParId = subItems.get(0).getParId();
			if (TextUtils.isEmpty(subItems.get(0).getCategoryName())) {
				titleText.setText("阅读");
			} else {
				titleText.setText(subItems.get(0).getCategoryName());
			}
			shelfAdapter = new ShelfAdapter(getActivity(), subItems);
			bookshelfGrid.setAdapter(shelfAdapter);
			bookshelfGrid.setSelection(currentPosition);

			if (myStack.size() == 1) {
			}
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 44 with data refreshes; it carries the parent id and position the detail
		// screen reports back.
		if (requestCode == 33 && resultCode == 44 && data != null) {
			isBackPressed = false;
			parentId = data.getStringExtra("parid");
			int backPosition = data.getIntExtra("position", 0);
			selectedParId = parentId;
			pendingItems = shelfDataManager.getShelfList(parentId);
			// The top of myStack is swapped for the reloaded list so later clicks index into the
			// data now shown.
			myStack.remove(myStack.size() - 1);
			myStack.add(pendingItems);
			if (TextUtils.isEmpty(pendingItems.get(0).getCategoryName())) {
				titleText.setText("阅读");
			} else {
				titleText.setText(pendingItems.get(0).getCategoryName());
			}
			shelfAdapter = new ShelfAdapter(getActivity(), pendingItems);
			bookshelfGrid.setAdapter(shelfAdapter);
			bookshelfGrid.setSelection(backPosition);
		}
	}

	/**
	 * Receives download messages through the application callback: 103 reports progress, 104 marks
	 * a finished download, and 105 reloads the list while leaving downloadFinished false.
	 */
	public final class ShelfHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 103) {
				// download progress update
				downloadFinished = false;
				downloadProgress = msg.getData().getInt("progressnum");
				currentResourceId = msg.getData().getString("resourceId");
				// lastParId remembers the download's parent so 104 and 105, which carry only a
				// position in arg1, can match it against selectedParId.
				lastParId = msg.getData().getString("parId");
				if (lastParId.equals(selectedParId)) {
					// Progress is drawn only while the downloading book's level is on screen.
					shelfAdapter.updateProgress(bookshelfGrid, downloadProgress, currentResourceId);
				}
			} else if (msg.what == 104) {
				// download finished
				int position = msg.arg1;
				downloadFinished = true;
				if (lastParId.equals(selectedParId)) {
					// Reloading picks up the new download state, and the top of myStack is
					// replaced to match.
					pendingItems = shelfDataManager.getShelfList(lastParId);
					myStack.remove(myStack.size() - 1);
					myStack.add(pendingItems);
					shelfAdapter = new ShelfAdapter(getActivity(), pendingItems);
					bookshelfGrid.setAdapter(shelfAdapter);
					bookshelfGrid.setSelection(position);
				}
				// Cleared even when another level is on screen, so that book can be tapped again
				// later.
				currentResourceId = "";
			} else if (msg.what == 105) {
				downloadFinished = false;
				int position = msg.arg1;
				if (lastParId.equals(selectedParId)) {
					pendingItems = shelfDataManager.getShelfList(lastParId);
					myStack.remove(myStack.size() - 1);
					myStack.add(pendingItems);
					shelfAdapter = new ShelfAdapter(getActivity(), pendingItems);
					bookshelfGrid.setAdapter(shelfAdapter);
					bookshelfGrid.setSelection(position);
				}
			}
		}
	}
}
