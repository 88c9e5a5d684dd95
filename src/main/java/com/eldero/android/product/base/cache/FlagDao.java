/*
 * Reads and writes rows of the flags table, each keyed by an id and type pair, through the
 * caller's DbManager. Lookups return an empty string when no row matches or the query fails, and
 * saveFlag builds on getFlag to report whether a stored flag changed.
 */
package com.eldero.android.product.base.cache;

import android.content.Context;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 数据库中flags数据表的数据操作方法类
 */
public class FlagDao {
	private DbManager db;

	public FlagDao(Context context, DbManager db) {
		this.db = db;
	}

	// 获取标识
	public String getFlag(String id, String type) {
		String flag = "";
		FlagEntity entity;
		try {
			entity = db.selector(FlagEntity.class).where("id","=",id).and("type","=",type).findFirst();
			if(entity!=null){
				flag = entity.getFlag();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 获取列表中文章条数
	public String getInfoNum(String cid, String type) {
		String num = "";
		FlagEntity entity = null;
		try {
			entity = db.selector(FlagEntity.class).where("type","=",type).and("id","=",cid).findFirst();
			if(entity!=null){
				num = entity.getInfoNum();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 保存栏目（分类）标志，标志未变化时返回true，否则返回false
	 */
	public boolean saveFlag(String id, String type, String newFlag) {
		boolean flag = true;
		FlagEntity flagsEntity = new FlagEntity();
		flagsEntity.setItemId(id);
		flagsEntity.setItemType(type);
		flagsEntity.setFlag(newFlag);

		try {
			String oldFlag = getFlag(id, type);
			// Empty means no row or a failed read; either way the new flag is written as a whole
			// entity.
			if (oldFlag == null||"".equals(oldFlag)) {
				db.saveOrUpdate(flagsEntity);
				flag = false;
			} else {
				if (!newFlag.equals(oldFlag)) {
					// Only the flag column of matching rows is rewritten, which keeps infonum;
					// stored "v1" with new "v2" returns false, while new "v1" returns true.
					db.update(flagsEntity, WhereBuilder.b("id","=",id).and("type","=",type), "flag");
					flag = false;
				} else {
					return flag;
				}
			}
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

}
