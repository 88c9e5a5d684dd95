/*
 * Shows a Tencent street view at a point taken from the fragment arguments. On leaving, it either
 * opens a named activity or returns the list entity to the caller. onActivityCreated reads the
 * arguments, then asks StreetViewShow for the view with this fragment as listener. The SDK hands
 * the view back through onViewReturn, which adds it to the container, and onLoaded makes it
 * visible. Both the top back bar and onBack end in finishWithResult, and onDestroyView releases
 * the SDK.
 */
package com.eldero.android.product.base.streetview;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.NetworkUtils;
import com.eldero.android.product.BaseFragment;
import com.eldero.android.product.base.WrapFragmentActivity;
import com.eldero.android.product.base.infoList.model.InfoListEntity;
import com.tencent.tencentmap.streetviewsdk.StreetViewListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewShow;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.lbs_street_main)
public class StreetViewFragment extends BaseFragment implements WrapFragmentActivity.BackPressListener ,StreetViewListener{
	
	@ViewInject(R.id.top_back_rl)
	private RelativeLayout topBackLayout;
	@ViewInject(R.id.image)
	private ImageView imageView;
	@ViewInject(R.id.layout)
	private ViewGroup container;
	private Handler handler;
	private View contentView;
	int latitude, longitude;
	protected InfoListEntity listEntity = new InfoListEntity();
	protected String targetName;
	
	@Override
	public void onViewCreated(View view, Bundle arguments) {
		super.onViewCreated(view, arguments);
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadArguments();
		topBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		// The handler casts obj to Bitmap, so a message carrying anything else throws here.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				imageView.setImageBitmap((Bitmap)msg.obj);
			}
		};
		GeoPoint geoPoint = new GeoPoint(latitude, longitude);
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			// The entity is marked read only when a network is present, so the entity sent back
			// records whether the street view was requested.
			listEntity.setRead(true);
			StreetViewShow.getInstance().showStreetView(getActivity(), geoPoint, 300, this,-170, 0);
		}else{
    		Toast.makeText(getActivity(), getResources().getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * Without an arguments bundle the defaults stay: point 0,0, a new InfoListEntity and no target
	 * name. With a bundle, listEntity becomes whatever it holds under that key.
	 */
	private void loadArguments() {
		Bundle arguments = getArguments();
        if (arguments != null) {
            latitude = arguments.getInt("latitude" , 0);
            longitude = arguments.getInt("longitude" , 0);
            listEntity = (InfoListEntity) arguments.getSerializable("listEntity");
            targetName = arguments.getString("tragetName");
        }
    }

	@Override
	public void onBack() {
		finishWithResult();
	}
		
	public void finishWithResult() {
		// 有目标页面时跳转过去，否则把阅读结果回传给上一页
		if(targetName != null && !"".equals(targetName)){
			Intent intent = new Intent();
			// The target name is used as a class name inside this app's own package, so it must be
			// the fully qualified name of an activity there.
			ComponentName componentName = new ComponentName(getActivity().getPackageName(), new String(targetName));
			intent.setComponent(componentName);
			startActivity(intent);
			getActivity().finish();
		}else{
			Intent intent = getActivity().getIntent();
			intent.putExtra("result", "readok");
			intent.putExtra("listEntity", listEntity);
			// Result code 33 with result readok goes back on the activity's own launch intent.
			getActivity().setResult(33, intent);
			getActivity().finish();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StreetViewShow.getInstance().destory();
	}
	
	@Override
	public void onNetError() {
		
	}

	@Override
	public void onDataError() {
		
	}

	@Override
	public ItemizedOverlay getOverlay() {
		return overlay;
	}

	StreetOverlay overlay;
	@Override
	public void onLoaded() {
		// contentView is set in onViewReturn, so this relies on the SDK calling that first.
		contentView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAuthFail() {
		
	}

	@Override
	public void onViewReturn(View view) {
		contentView = view;
		container.addView(contentView);
	}
}
