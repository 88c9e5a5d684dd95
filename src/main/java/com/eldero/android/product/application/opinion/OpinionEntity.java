/*
 * Holds one feedback entry as parsed from the server's JSON, with every field a string. Only some
 * fields have setters. The getters expose the login name, content and time that the list adapter
 * displays. toString prints every field under server-style column names.
 */
package com.eldero.android.product.application.opinion;

public class OpinionEntity {

    /**
     * clientType, state, deviceCode and createTime have no setter, so they stay null and toString
     * prints "null" for them.
     */
    private String opinionId;
    private String siteId;
    private String clientType;
    private String state;
    private String deviceCode;
    private String contact;   //联系方式
    private String createTime; 
    private String userLoginName; //用户登录名 
    private String feedback; // 意见反馈内容 
    private String feedbackTime; // 用户意见反馈时间

    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getUserLoginName() {
        return userLoginName;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedbackTime() {
        return feedbackTime;
    }

    /**
     * Holds the raw "createtime" string from the server, which OpinionListAdapter parses as a
     * long.
     */
    public void setFeedbackTime(String feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

	@Override
	public String toString() {
		// The label vc_createtime prints feedbackTime, while dt_createtime prints the separate
		// createTime field.
		return "OpinionEntity{i_id='" + opinionId + "', i_siteid='" + siteId
				+ "', i_clienttype='" + clientType + "', i_state='" + state
				+ "', vc_devicecode='" + deviceCode + "', c_contact='" + contact
				+ "', dt_createtime='" + createTime + "', vc_userloginname='"
				+ userLoginName + "', vc_feedback='" + feedback
				+ "', vc_createtime='" + feedbackTime + "'}";
	}
    
}
