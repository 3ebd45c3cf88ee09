/*
 * Serializable holder for one cart line as the server sends it, with every value kept as a String.
 * After construction, only num, price, hidden and the two boolean flags can change. isChooseed is
 * also a public field, so direct writes and setChooseed change the same state. isModing is not a
 * constructor argument and starts false.
 */
package com.soldavan.soukuai.cart.entity;

import java.io.Serializable;

/**
 * 购物车条目
 */
public class CartItemEntity implements Serializable {

	private String frameTableAlias;
	private String id;
	private String siteId;
	private String productId;
	private String num;
	private String properties;
	private String memberId;
	private String createDate;
	// ""/"null" 为商品，"0"/"1" 为购物袋（最后一行）
	private String bak;
	private String type;
	// 单价（分）
	private String price;
	private String oldPrice;
	private String jieshengPrice;
	private String productName;
	private String yunfei;
	private String pictureUrl;
	private String info;
	// 是否选中
	public boolean isChooseed;
	// 购物袋是否隐藏："0"/"1"
	private String hidden;
	// 价格标签
	private String priceTitle;
	private String ifConFlag;
	// 本地标志：正在提交价格修改
	private boolean isModing;

	/**
	 * Takes every field in declaration order except isModing.
	 */
	public CartItemEntity(String frameTableAlias, String id, String siteId, String productId,
			String num, String properties, String memberId, String createDate, String bak,
			String type, String price, String oldPrice, String jieshengPrice, String productName,
			String yunfei, String pictureUrl, String info, boolean isChooseed, String hidden,
			String priceTitle, String ifConFlag) {
		this.frameTableAlias = frameTableAlias;
		this.id = id;
		this.siteId = siteId;
		this.productId = productId;
		this.num = num;
		this.properties = properties;
		this.memberId = memberId;
		this.createDate = createDate;
		this.bak = bak;
		this.type = type;
		this.price = price;
		this.oldPrice = oldPrice;
		this.jieshengPrice = jieshengPrice;
		this.productName = productName;
		this.yunfei = yunfei;
		this.pictureUrl = pictureUrl;
		this.info = info;
		this.isChooseed = isChooseed;
		this.hidden = hidden;
		this.priceTitle = priceTitle;
		this.ifConFlag = ifConFlag;
	}

	public String getId() {
		return id;
	}

	public String getNum() {
		return num;
	}

	/**
	 * Replaces the quantity text. Nothing here checks that it is a number.
	 */
	public void setNum(String num) {
		this.num = num;
	}

	public String getBak() {
		return bak;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Same unit as the price field. The text is stored unchecked.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getProductName() {
		return productName;
	}

	public boolean isChooseed() {
		return isChooseed;
	}

	public void setChooseed(boolean isChooseed) {
		this.isChooseed = isChooseed;
	}

	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	public String getPriceTitle() {
		return priceTitle;
	}

	public String getIfConFlag() {
		return ifConFlag;
	}

	public boolean isModing() {
		return isModing;
	}

	public void setModing(boolean isModing) {
		this.isModing = isModing;
	}

}
