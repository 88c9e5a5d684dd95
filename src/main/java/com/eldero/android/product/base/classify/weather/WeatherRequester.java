/*
 * Sends asynchronous xUtils GET requests for the weather and for the city list. Each successful
 * body goes to a new WeatherParser, which reports to the handler given to the constructor.
 * Receivers tell results apart by msg.what: MSG_WEATHER_OK, MSG_CITY_OK, or AppConfig.limit for
 * any failure. On cancel or finish nothing is posted.
 */
package com.eldero.android.product.base.classify.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;
import com.eldero.android.product.config.UrlBuilder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WeatherRequester {
	private Context context;
	private Handler handler;
	/**
	 * The receiving handler compares msg.what with these codes, so they must differ from
	 * AppConfig.limit and from any other code it handles.
	 */
	public static int MSG_WEATHER_OK = 1234;
	public static int MSG_CITY_OK = 5678;
	public WeatherRequester(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void requestWeather(String cityCode,String cityName) {
		String url = UrlBuilder.getInstance().buildWeatherUrl("718", cityCode, cityName);
		RequestParams params = new RequestParams(url);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				WeatherParser parser = new WeatherParser(context);
				parser.parseWeather(result, handler);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The toast is skipped when isOnCallback is true, meaning the error was raised
				// inside a callback method. The limit message is posted in both cases.
				if(!isOnCallback){
					ToastHelper.getInstance().showToast(context.getString(R.string.data_error), context);
				}
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancelled(CancelledException ex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * cityName is captured by the anonymous callback, so it has to stay effectively final.
	 */
	public void requestCities(String cityName){
		String url = UrlBuilder.getInstance().buildAreaUrl("718");
		RequestParams params = new RequestParams(url);
		
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				WeatherParser parser = new WeatherParser(context);
				parser.parseCities(result, cityName,handler);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(!isOnCallback){
					ToastHelper.getInstance().showToast(context.getString(R.string.data_error), context);
				}
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancelled(CancelledException ex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	
}
