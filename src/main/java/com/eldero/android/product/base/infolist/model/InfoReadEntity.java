/*
 * Stores a read flag for each infoid in the "inforead" table through xUtils.
 */
package com.eldero.android.product.base.infoList.model;

import com.eldero.android.product.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 信息已读标记
 */

@Table(name = "inforead")
public class InfoReadEntity extends BaseModel {

	/**
	 * infoid is the primary key, so each item has at most one record.
	 */
	@Column(name = "infoid", isId = true)
	private String infoid; // 文件/分类/专题id
	@Column(name = "isRead")
	private boolean isRead;// 是否已读

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public String getInfoid() {
		return infoid;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isRead() {
		return isRead;
	}

}
