/*
 * Lets a bound client hear about connectivity changes. A client binds, takes the service from
 * LocalBinder.getService() and sets a listener. From onCreate until onDestroy, a receiver on the
 * application context hears each connectivity broadcast and passes NetworkUtils.isNetworkAvailable
 * to that listener as true or false.
 */
package com.eldero.android.product.application.control.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.eldero.android.platform.util.NetworkUtils;

/**
 * 网络状态变化服务类.
 */
public class NetworkStateService extends Service {
	
	private NetworkStateListener listener;
	
	public interface NetworkStateListener{
		void onStateChanged(boolean isConnected);
	}
	
	public void setListener(NetworkStateListener listener) {
		this.listener = listener;
	}
	
	public class LocalBinder extends Binder {
		public NetworkStateService getService() {
			return NetworkStateService.this;
		}
	}
	
	public final IBinder binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Broadcasts that arrive before a listener is set, or after it is set to null, are dropped.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener != null) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					listener.onStateChanged(false);
				} else {
					listener.onStateChanged(true);
				}
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.getApplicationContext().registerReceiver(networkReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters on the same application context used in onCreate, since a receiver can only
		// be unregistered from the context it was registered on.
		this.getApplicationContext().unregisterReceiver(networkReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
