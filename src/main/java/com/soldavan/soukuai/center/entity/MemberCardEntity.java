/*
 * Mutable bean for one member card; every field is set through its setter after construction, so
 * fields that are never set stay null.
 */
package com.soldavan.soukuai.center.entity;

/**
 * 超市会员卡（卡列表请求按 spMemberCardList 的 data 填充）
 */
public class MemberCardEntity {

	// 绑定记录id（relaId）
	private String id;
	/**
	 * supermarket_name and logourl keep the underscore and lowercase spelling used by their
	 * getters and setters, so the accessor names follow them.
	 */
	private String supermarket_name;
	// 卡号
	private String cardId;
	private String logourl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSupermarket_name() {
		return supermarket_name;
	}

	public void setSupermarket_name(String supermarket_name) {
		this.supermarket_name = supermarket_name;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

}
