/*
 * Turns JSON response text from the weather and city services into Handler messages. Weather
 * fields go out in a Bundle under MSG_WEATHER_OK. City lists are saved through CityStore and
 * preferences and signalled with MSG_CITY_OK. Error paths post AppConfig.limit. A non-null
 * "modecode" key marks a failed response before anything else is read. WeatherRequester makes a
 * new parser for each response.
 */
package com.eldero.android.product.base.classify.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.platform.util.CityStore;
import com.eldero.android.platform.util.PreferenceUtils;
import com.eldero.android.platform.widget.ToastHelper;
import com.eldero.android.product.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherParser {
	/**
	 * Filled only by parseWeather and never cleared, so keys missing from a response keep any
	 * value an earlier call on this instance stored.
	 */
	Bundle weatherBundle = new Bundle();
	private Context context;
	private CityStore cityStore;
	
	public WeatherParser(Context context) {
		this.context = context;
		cityStore = CityStore.getInstance();
	}
	public void parseWeather(String result,Handler handler) {
		try {
			JSONObject mainJson = new JSONObject(result);
			// A present, non-null modecode wins over resultcode; the message text is read but has
			// no effect on what is posted.
			if(!mainJson.isNull("modecode")){
				String message = mainJson.optString("message", "");
				if(message!=null&&!"".equals(message)){
				}
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}else if("200".equals(mainJson.optString("resultcode", ""))){
				if(!mainJson.isNull("result")){
					JSONObject resultOjb = mainJson.getJSONObject("result");
					if(!resultOjb.isNull("airindex")){
						JSONObject airOjb = resultOjb.getJSONObject("airindex");
						// Missing keys fall back to "暂无". The literal "PM2.5" serves as both the
						// JSON key and the Bundle key.
						weatherBundle.putString("PM2.5", airOjb.optString("PM2.5", "暂无"));
						weatherBundle.putString("advice", airOjb.optString("advice", "暂无"));
					}
					
					if(!resultOjb.isNull("future")){
						// Only the first forecast entry is read. An empty array makes
						// getJSONObject(0) throw, which ends in the catch block and posts limit.
						JSONObject futureOjb = resultOjb.getJSONArray("future").getJSONObject(0);
						weatherBundle.putString("nightpicurl", futureOjb.optString("nightpicurl", ""));
						weatherBundle.putString("weather", futureOjb.optString("weather", "暂无"));
						weatherBundle.putString("temperature", futureOjb.optString("temperature", "暂无"));
						weatherBundle.putString("wind", futureOjb.optString("wind", "暂无"));
					}

				}
				
				// Posted even when "result" is null; the Bundle then holds nothing new.
				Message msg = new Message();
				msg.what = WeatherRequester.MSG_WEATHER_OK;
				msg.setData(weatherBundle);
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastHelper.getInstance().showToast(context.getString(R.string.server_error), context);
			Message msg = new Message();
			msg.what = AppConfig.limit;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Saves every city to CityStore. When cityName contains a city's name, that city's id is
	 * stored as "currentcitycode", and later matches overwrite earlier ones: for "Xi'an City",
	 * "Xi'an" matches. An empty cityname matches any cityName, since contains("") is true.
	 */
	public void parseCities(String result,String cityName,Handler handler){
		try {
			JSONObject mainJson = new JSONObject(result);
			if(!mainJson.isNull("modecode")){
				String message = mainJson.optString("message", "");
				if(message!=null&&!"".equals(message)){
				}
				Message msg = new Message();
				msg.what = AppConfig.limit;
				handler.sendMessage(msg);
			}else{
				// Without "citys" no message is posted.
				if(!mainJson.isNull("citys")){
					JSONArray cityArray = mainJson.getJSONArray("citys");
					for(int i = 0; i < cityArray.length(); i++){
						JSONObject cityJson = cityArray.getJSONObject(i);
						String city = cityJson.optString("cityname", "");
						String cityCode = cityJson.optString("cityid", "");
						cityStore.saveCity(city);
						if(cityName.contains(city)){
							PreferenceUtils.saveString(context, "currentcitycode", cityCode);
						}
					}
					// Posted once, after the whole array has been stored.
					Message msg = new Message();
					msg.what = WeatherRequester.MSG_CITY_OK;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = AppConfig.limit;
			handler.sendMessage(msg);
		}
	}
}
