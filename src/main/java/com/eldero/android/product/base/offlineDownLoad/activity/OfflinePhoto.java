/*
 * Full-screen image browser that pages through image paths passed in the launching Intent.
 * loadArgs copies the list, start index, title and description from the "bundle" extra into
 * picList and the text views. initGallery then builds the pager only when that list is non-empty,
 * so it must run second. Page changes update curPos and the "n/total" counter. Every touch is also
 * fed to a GestureDetector, whose confirmed single tap shows or hides the top and bottom bars with
 * slide animations.
 */
package com.eldero.android.product.base.offlineDownLoad.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.BaseGalleryAdapter;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.GalleryAdapter;
import com.eldero.android.platform.thirdgit.photoView.galleryWidget.GalleryViewPager;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.offlineDownLoad.model.entity.OfflinePhotoInfo;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片预览
 * 
 */
@ContentView(R.layout.offline_photo_browser)
public class OfflinePhoto extends BaseActivity {

	@ViewInject(R.id.picture_count)
	private TextView pictureCount;

	@ViewInject(R.id.picture_title)
	private TextView pictureTitle;

	@ViewInject(R.id.picture_text)
	private TextView pictureText;

	@ViewInject(R.id.picture_viewPager)
	private GalleryViewPager viewPager;

	@ViewInject(R.id.picture_bottom)
	private RelativeLayout bottomLayout;

	@ViewInject(R.id.picture_top)
	private RelativeLayout topLayout;

	@ViewInject(R.id.picture_back)
	private RelativeLayout backLayout;

	private GalleryAdapter galleryAdapter;
	private ArrayList<String> imgList;
	/**
	 * Copy of the passed image list that backs the gallery adapter; it stays empty when no images
	 * were passed, in which case no adapter is set.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	private ArrayList<OfflinePhotoInfo> infoList = new ArrayList<OfflinePhotoInfo>();
	/**
	 * Zero-based index of the shown image; the counter displays it plus one.
	 */
	private int curPos = 0;
	private String descText = "";
	private String titleValue = "";
	private String emptyStr = "";
	boolean flag = true;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@SuppressLint("HandlerLeak")
	private void initViews() {
		loadArgs(); // 加载传递过来的参数值
		initGallery(); // 初始化图片浏览控件
		gestureDetector = new GestureDetector(this, gestureListener);
		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 加载传递过来的参数值
	 */
	private void loadArgs() {

		try {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			imgList = new ArrayList<String>();
			// Every value comes from the nested "bundle" extra; if that extra is missing the
			// exception is printed and all fields keep their defaults.
			curPos = bundle.getInt("curPos", 0);
			descText = bundle.getString("picture_text");
			titleValue = bundle.getString("picture_title");
			imgList = bundle.getStringArrayList("pic_imgs");

			if (imgList != null && imgList.size() > 0) {
				picList.clear();
				picList.addAll(imgList);
				// Example: curPos 0 with 5 images shows "1/5".
				pictureCount.setText((curPos + 1) + "/" + picList.size());
				pictureTitle.setText(titleValue);
				pictureText.setText(descText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化图片浏览控件
	 */
	public void initGallery() {
		if (picList.size() > 0) {
			galleryAdapter = new GalleryAdapter(this, picList);

			viewPager.setAdapter(galleryAdapter);
			// Opens on the image index passed in by the caller instead of the first one.
			viewPager.setCurrentItem(curPos);

			galleryAdapter.setOnPageListener(new BaseGalleryAdapter.OnGalleryPageListener() {

				public void onPageSelected(int position) {

					curPos = position;
					pictureCount.setText((curPos + 1) + "/" + picList.size());
					// Per-image title and text are used only when infoList holds entries, indexed
					// by the same position as the pager.
					if (infoList != null && infoList.size() > 0) {
						pictureTitle.setText(infoList.get(curPos).getPicTitle());
						pictureText.setText(infoList.get(curPos).getPicText());
					}
				}
			});

		}
	}

	/**
	 * 手势监听，控制 标题及底部View的显示操作
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Visibility of the bottom bar alone decides the direction; the top bar is always set
			// to match it.
			if (bottomLayout.getVisibility() == View.GONE) {
				bottomLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.startAnimation(AnimationUtils.loadAnimation(OfflinePhoto.this, R.anim.bootom_view_enter));
				topLayout.startAnimation(AnimationUtils.loadAnimation(OfflinePhoto.this, R.anim.top_view_enter));
			} else {
				bottomLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				bottomLayout.startAnimation(AnimationUtils.loadAnimation(OfflinePhoto.this, R.anim.bootom_view_exit));
				topLayout.startAnimation(AnimationUtils.loadAnimation(OfflinePhoto.this, R.anim.top_view_exit));
			}
			// Returning true marks the tap as handled by the detector.
			return true;

		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before the child views do, so taps reach it even when the
		// pager consumes them; the event is still dispatched as usual.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
