/*
 * Holds two flags, whether recall is allowed and whether messages are sent by default, and two
 * opinion strings. Each value is read and written directly with no checks.
 */
package com.selritia.jxt_hbedu.client.datamodel.document;

public class SettingInfo {

	/**
	 * Both flags are false and both strings null until their setters run.
	 */
	private boolean isAllowRecall;
	private boolean isSendMessageDefault;
	private String transactOpinion;
	private String signInOpioion;
	
	public boolean isAllowRecall() {
		return isAllowRecall;
	}
	public void setAllowRecall(boolean isAllowRecall) {
		this.isAllowRecall = isAllowRecall;
	}
	public boolean isSendMessageDefault() {
		return isSendMessageDefault;
	}
	public void setSendMessageDefault(boolean isSendMessageDefault) {
		this.isSendMessageDefault = isSendMessageDefault;
	}
	public String getTransactOpinion() {
		return transactOpinion;
	}
	public void setTransactOpinion(String transactOpinion) {
		this.transactOpinion = transactOpinion;
	}
	public String getSignInOpioion() {
		return signInOpioion;
	}
	public void setSignInOpioion(String signInOpioion) {
		this.signInOpioion = signInOpioion;
	}
	
	

}
