/*
 * Maps one row of the flags table for xUtils, with tid as the primary key and the id, type, flag
 * and infonum columns held as strings that default to empty rather than null.
 */
package com.eldero.android.product.base.cache;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "flags")
public class FlagEntity {
	/**
	 * Primary key column; FlagDao never sets it and matches rows by id and type instead.
	 */
	@Column(name="tid", isId=true)
	public int tableId; //表格数据id

	@Column(name="id")
	public String itemId = "";
	
	@Column(name="type")
	public String itemType = "";
	
	@Column(name="flag")
	public String flag = "";
	
	@Column(name = "infonum")
	public String infoNum = "";
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getInfoNum() {
		return infoNum;
	}

	public void setInfoNum(String infoNum) {
		this.infoNum = infoNum;
	}


	@Override
	public String toString() {
		return "FlagEntity{" +
				"tid=" + tableId +
				", id='" + itemId + '\'' +
				", type='" + itemType + '\'' +
				", flag='" + flag + '\'' +
				", infonum='" + infoNum + '\'' +
				'}';
	}
}
