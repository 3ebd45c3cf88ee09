/*
 * Mutable bean for the user's profile and statistics, filled field by field through setters. Every
 * value, counts and amounts included, is held as a string, so callers must parse before comparing
 * or computing.
 */
package com.soldavan.soukuai.center.entity;

/**
 * 用户信息（GetUserInfoTask 按 userInfo 的 data 填充，数值均为字符串）
 */
public class UserInfoEntity {

	/**
	 * account has no format rule in this class; it holds whatever string the setter last received,
	 * or null before that.
	 */
	private String account;
	// 下一等级所需经验
	private String experience;
	// 当前经验
	private String currExperience;
	// 等级
	private String gradeId;
	// 消费次数
	private String buyCount;
	// 购买商品件数
	private String buyProductCount;
	// 消费总额（分）
	private String buyMoney;
	// 我的邀请码
	private String recommend_code;
	// 已推荐人数（直接 setText，须为字符串）
	private String recommendedCount;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	/**
	 * currExperience and experience are both text; a progress fraction needs both parsed, e.g.
	 * "30" and "100" give 30/100.
	 */
	public String getCurrExperience() {
		return currExperience;
	}

	public void setCurrExperience(String currExperience) {
		this.currExperience = currExperience;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	public String getBuyProductCount() {
		return buyProductCount;
	}

	public void setBuyProductCount(String buyProductCount) {
		this.buyProductCount = buyProductCount;
	}

	/**
	 * The amount is in fen as text, so "1250" becomes 12.50 after parsing and dividing by 100.
	 */
	public String getBuyMoney() {
		return buyMoney;
	}

	public void setBuyMoney(String buyMoney) {
		this.buyMoney = buyMoney;
	}

	public String getRecommend_code() {
		return recommend_code;
	}

	public void setRecommend_code(String recommend_code) {
		this.recommend_code = recommend_code;
	}

	public String getRecommendedCount() {
		return recommendedCount;
	}

	public void setRecommendedCount(String recommendedCount) {
		this.recommendedCount = recommendedCount;
	}

}
