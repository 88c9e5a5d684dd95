/*
 * Stores and reads the search history in a local xUtils database and reports results to a Handler
 * supplied by the caller. The Handler is fixed in the constructor and used by every method.
 * loadHistory queries on a background thread for the rows whose "mack" column is "f", newest
 * first, keeps at most five, and posts them as message 333. saveHistory stamps the current time
 * and the "f" mark before saveOrUpdate. clearHistory deletes the same rows and posts 444.
 */
package com.eldero.android.product.base.search.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.product.base.search.model.HotSearchEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库管理 
 */
public class SearchDataManager{
	private DbManager db;
	private DbManager.DaoConfig daoConfig;
	private Handler handler;

	public SearchDataManager(Activity actvity,Handler handler){
		this.handler=handler;
		daoConfig = new DbManager.DaoConfig()
			.setDbName("jiangxigs.db")
			.setDbVersion(4)
			// 设置是否允许事务
			.setAllowTransaction(true);
		db = x.getDb(daoConfig);
	}


	public void loadHistory(){
		new Thread() {
			@Override
			public void run() {
				List<HotSearchEntity> results = new ArrayList<HotSearchEntity>();
				try {
					 // xUtils orderBy with desc=true puts the largest collectiontime first, so the
					 // kept rows are the most recent searches.
					 List<HotSearchEntity> found = db.selector(HotSearchEntity.class).where("mack", "=", "f")
							 .orderBy("collectiontime", true).findAll();
					
					if(found!=null&&found.size()>0){
					
					// Each row past index 4 is removed and i is stepped back, so index 5 is
					// removed repeatedly. With 8 rows, three removals leave indices 0–4.
					for(int i=0;i<found.size();i++){
						if(i>4){
							found.remove(i);
							i--;
						}
					}
					results = found;
					}
				} catch (DbException e) {
					e.printStackTrace();
			
				}
				// A DbException or an empty result still posts 333, carrying the empty list, so
				// the receiver always gets a reply.
				Message msg=new Message();
				msg.what=333;
				msg.obj=results;
				handler.sendMessage(msg);
			}
		}.start();
	}


	public void saveHistory(HotSearchEntity history) {

		history.setCollectiontime(String.valueOf(System.currentTimeMillis()));
		// f 为搜索记录标识
		history.setMark("f");
		try {
			db.saveOrUpdate(history);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//清空历史搜索记录
		public void clearHistory() throws DbException{
			// Runs on the caller's thread. If the delete throws, the exception propagates before
			// message 444 is sent.
			db.delete(HotSearchEntity.class, WhereBuilder.b("mack", "=", "f"));
			Message msg=new Message();
			msg.what=444;
			handler.sendMessage(msg);
		}
}
