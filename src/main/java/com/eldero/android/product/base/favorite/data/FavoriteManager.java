/*
 * Stores favourites as InfoListEntity rows whose mack column is "f" in the shared jiangxigs.db
 * database, which InfoListManager also uses for its "m" list cache. loadFavorites queries on a new
 * thread and posts the list to the handler with what 123; add, remove and isFavorite run on the
 * caller's thread. Database errors are printed and swallowed: a load then posts an empty list, and
 * isFavorite returns false.
 */
package com.eldero.android.product.base.favorite.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.product.base.infoList.model.InfoListEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 收藏管理类，向model层申请数据
 */
public class FavoriteManager {
	private Handler handler;
	private DbManager db;
	private DbManager.DaoConfig daoConfig;
	public FavoriteManager(Activity activity, Handler handler){
    	this.handler = handler;
		daoConfig = new DbManager.DaoConfig().setDbName("jiangxigs.db")
				.setDbVersion(4)
				.setAllowTransaction(true);
		db = x.getDb(daoConfig);
	}

	/**
	 * 从数据库中加载收藏
	 */
	public void loadFavorites(){
		new Thread(){
			@Override
			public void run() {
				List<InfoListEntity> favorites = new ArrayList<InfoListEntity>();
				try {
					// The true flag sorts collectiontime descending, so the newest saved favourite
					// comes first.
					List<InfoListEntity> arrFavorites = db.selector(InfoListEntity.class)
							.where("mack", "=", "f")
							.orderBy("collectiontime", true)
							.findAll();
					// A null or empty result keeps the fresh empty list, so the handler never
					// receives null.
					if(arrFavorites!=null&&arrFavorites.size()>0){
						favorites = arrFavorites;
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 123;
				msg.obj = favorites;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 添加收藏
	 */
	public void addFavorite(InfoListEntity listEntity){
		// Stamps the entity with the current epoch milliseconds as a string and marks it "f",
		// which is what loadFavorites filters on.
		listEntity.setCollectionTime(String.valueOf(System.currentTimeMillis()));
		listEntity.setMack("f");
		try {
			db.save(listEntity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消收藏
	 */
	public void removeFavorite(String infoid){
		try {
			// Deletes every favourite row with this infoid; list-cache rows ("m") with the same id
			// are kept.
			db.delete(InfoListEntity.class,WhereBuilder.b("infoid","=",infoid).and("mack","=","f"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断信息是否被收藏
	 */
	public boolean isFavorite(String infoid){
		try {
			InfoListEntity listEntity = db.selector(InfoListEntity.class)
					.where("infoid","=",infoid)
					.and("mack","=","f")
					.findFirst();
			if(listEntity!=null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

}
