/*
 * Holds an item's visit, comment and praise counts and its praised flag as strings, filled from
 * the count reply in PraiseManager and passed on as the message object.
 */
package com.eldero.android.product.base.praise;

import java.io.Serializable;

/*
 * 信息互动实体
 */
public class PraiseInfo implements Serializable  {

	private String visitNum;
	private String commentNum;
	private String goodNum;
	private String isGood;

	public void setVisitNum(String visitNum) {
		this.visitNum = visitNum;
	}


	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public void setGoodNum(String goodNum) {
		this.goodNum = goodNum;
	}

	public void setIsGood(String isGood) {
		this.isGood = isGood;
	}

}
