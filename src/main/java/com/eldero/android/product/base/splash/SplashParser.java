/*
 * Parses the splash JSON response into SplashEntity objects. As side effects it stores a changed
 * "logintype" in preferences, saves the response's flag and replaces the whole SplashEntity table.
 * Entities are built only when "pics" and "flag" are both present and FlagDao.saveFlag returns
 * false. Any exception is printed, and whatever entries were collected up to that point are
 * returned.
 */
package com.eldero.android.product.base.splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.android.product.base.cache.FlagDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;

public class SplashParser {
	private Context context;
	private DbManager db;

	public SplashParser(Context context, DbManager db) {
		this.context = context;
		this.db = db;
	}

	public static SharedPreferences configPrefs;

    public static int firstCounter = 0;
    public static int secondCounter = 0;

	/**
	 * 解析开屏图片
	 */
	public ArrayList<SplashEntity> parseSplashData(String responseStr) {
		ArrayList<SplashEntity> splashList = new ArrayList<SplashEntity>();

		// A null, empty or "{}" response is not parsed and yields an empty list.
		if (null != responseStr && !"".equals(responseStr) && !"{}".equals(responseStr)) {
			try {
				JSONObject startInfo = new JSONObject(responseStr);

				if(!startInfo.isNull("logintype")){
					String logintype = startInfo.optString("logintype","4");
					configPrefs = context.getSharedPreferences("config_info", context.MODE_PRIVATE);
					String localLoginType = configPrefs.getString("login_type", "4");
					if(!localLoginType.equals(logintype)){
						// The value is written only when it differs; for example, a local "4" and
						// a response "2" leave "2" stored.
						configPrefs.edit().putString("login_type", logintype).commit();
					}
				}
				if (!startInfo.isNull("pics")) {
					// 设置flag
					FlagDao flagDao = new FlagDao(context, db);
					if (!startInfo.isNull("flag")) {
						String flag = startInfo.getString("flag");
						boolean hasNoNewFlag = flagDao.saveFlag("1", "5", flag);

						// Only a false result rebuilds the data; a true result returns the empty
						// list and leaves the table untouched.
						if (!hasNoNewFlag) {
							// All rows are removed before the loop, so if no pic has a usable URL
							// the table stays empty.
							db.delete(SplashEntity.class);
							JSONArray picArray = startInfo.getJSONArray("pics");
							for (int i = 0; i < picArray.length(); i++) {
								JSONObject temp = picArray.getJSONObject(i);
								SplashEntity entity = new SplashEntity();

								String imgUrl = temp.optString("pic", "");
								String text = temp.optString("text", "");
								String link = temp.optString("link", "");

								// Entries with a missing or empty "pic" are dropped; "text" and
								// "link" default to "".
								if (null != imgUrl && !"".equals(imgUrl)) {

									entity.setInfoImg(imgUrl);
									entity.setText(text);
									entity.setLink(link);
									splashList.add(entity);

								} else {
									continue;
								}
							}
							// 如果图片数不为0
							if (splashList.size() > 0)
								db.saveOrUpdate(splashList);
						}

					} else {
						// Without a "flag", an empty list is returned and the database is not
						// changed.
						return splashList;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return splashList;
	}

}
