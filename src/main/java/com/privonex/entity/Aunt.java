/*
 * Plain bean holding one aunt's profile for display and selection: id, name, image references,
 * three ratings, average amount, completed order count, status and level, plus a checked flag.
 * Every value except the flag is a string stored exactly as set.
 */
package com.privonex.entity;

public class Aunt {

	private String techId;//阿姨Id
	private String techName;//阿姨名字
	/**
	 * imageId and iconPath are separate fields with separate accessors, and nothing here keeps
	 * them in step.
	 */
	private String imageId;
	/**
	 * Scores, amounts and counts are held as text and never parsed here, so callers convert them
	 * before sorting or averaging.
	 */
	private String communicationScore;//阿姨沟通评级
	private String punctualityScore;//阿姨守时评级
	private String skillScore;//阿姨专业评级
	private String avgAmount;//阿姨客单价
	private String successOrder;//成功服务单数
	private String checkStatus;//阿姨当前状态
	private String techLevel;//阿姨等级
	private String iconPath;//头像
	/**
	 * Defaults to false; following the boolean bean pattern, it is read by isCheck and written by
	 * setCheck.
	 */
	private boolean isCheck;//是否被选择
	
	
	
	public String getAvgAmount() {
		return avgAmount;
	}

	public void setAvgAmount(String avgAmount) {
		this.avgAmount = avgAmount;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getCommunicationScore() {
		return communicationScore;
	}

	public void setCommunicationScore(String communicationScore) {
		this.communicationScore = communicationScore;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getPunctualityScore() {
		return punctualityScore;
	}

	public void setPunctualityScore(String punctualityScore) {
		this.punctualityScore = punctualityScore;
	}

	public String getSkillScore() {
		return skillScore;
	}

	public void setSkillScore(String skillScore) {
		this.skillScore = skillScore;
	}

	public String getSuccessOrder() {
		return successOrder;
	}

	public void setSuccessOrder(String successOrder) {
		this.successOrder = successOrder;
	}

	public String getTechId() {
		return techId;
	}

	public void setTechId(String techId) {
		this.techId = techId;
	}

	public String getTechLevel() {
		return techLevel;
	}

	public void setTechLevel(String techLevel) {
		this.techLevel = techLevel;
	}

	public String getTechName() {
		return techName;
	}

	public void setTechName(String techName) {
		this.techName = techName;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
