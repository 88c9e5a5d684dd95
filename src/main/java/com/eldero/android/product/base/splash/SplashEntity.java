/*
 * Maps one row of the xUtils splash table to public fields with accessors. id is the primary key,
 * and the three text columns default to empty strings.
 */
package com.eldero.android.product.base.splash;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 开屏信息：图片地址、说明文字和点击链接，由SplashParser保存，SplashManager读取。
 */
@Table(name = "splash")
public class SplashEntity {
	/**
	 * Has no getter or setter; xUtils reads and writes this field directly.
	 */
	@Column(name = "id", isId = true)
	public int id;

	@Column(name = "infoimg")
	public String infoImg = "";

	@Column(name = "text")
	public String text = "";

	@Column(name = "link")
	public String link = "";

	public String getInfoImg() {
		return infoImg;
	}

	public void setInfoImg(String infoImg) {
		this.infoImg = infoImg;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
