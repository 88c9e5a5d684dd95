/*
 * Plain holder for one comment from the list reply; CommentResponseHandler.handleCommentList fills
 * it field by field and sends a list of them to the handler. Fields whose JSON key is missing or
 * null keep their defaults: null for the strings and 0 for goodNum.
 */
package com.eldero.android.product.base.comment.request;

public class CommentItem {

	private String commentId;
	private String clientType;
	/**
	 * Filled from the "context" key of the reply.
	 */
	private String content;
	private String infoTime;
	private String address;
	private String nameImage;
	/**
	 * Filled from the "name" key of the reply.
	 */
	private String userName;
	/**
	 * Parsed from a string; a blank value becomes 0.
	 */
	private int goodNum;
	/**
	 * Kept as the raw "isgood" string and not converted to a boolean.
	 */
	private String isGood;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInfoTime() {
		return infoTime;
	}

	public void setInfoTime(String infoTime) {
		this.infoTime = infoTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNameImage() {
		return nameImage;
	}

	public void setNameImage(String nameImage) {
		this.nameImage = nameImage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public void setIsGood(String isgood) {
		this.isGood = isgood;
	}

	public String getIsGood() {
		return isGood;
	}
}
