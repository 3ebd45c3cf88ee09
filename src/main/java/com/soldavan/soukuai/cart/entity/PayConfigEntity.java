/*
 * Serializable record for one store payment option as read from the server: string values plus the
 * local isSelected flag. Only id, name, payType and logourl have getters. PayOrderBaseActivity
 * sends the id as payConfigId and passes payType to PaymentService. PayconfigAdapter shows the
 * name and logo and flips the public isSelected directly.
 */
package com.soldavan.soukuai.cart.entity;

import java.io.Serializable;

/**
 * 门店支付方式
 */
public class PayConfigEntity implements Serializable {

	private String id;
	private String name;
	// "1" 支付宝，"2" 微信支付
	private String payType;
	private String url;
	private String icNo;
	private String logourl;
	private String keyNo;
	private String partner;
	private String returnUrl;
	private String notifyUrl;
	private String state;
	private String paymentConfigType;
	private String paymentFeeType;
	private String paymentFee;
	private String description;
	private String siteId;
	private String pc;
	private String app;
	private String mobile;
	private String merchantUrl;
	private String spPayTypes;
	private String frameTableAlias;
	// 是否选中
	public boolean isSelected;

	/**
	 * Arguments follow the field order, with isSelected last. PayconfigAdapter may change that
	 * flag after construction.
	 */
	public PayConfigEntity(String id, String name, String payType, String url, String icNo,
			String logourl, String keyNo, String partner, String returnUrl, String notifyUrl,
			String state, String paymentConfigType, String paymentFeeType, String paymentFee,
			String description, String siteId, String pc, String app, String mobile,
			String merchantUrl, String spPayTypes, String frameTableAlias, boolean isSelected) {
		this.id = id;
		this.name = name;
		this.payType = payType;
		this.url = url;
		this.icNo = icNo;
		this.logourl = logourl;
		this.keyNo = keyNo;
		this.partner = partner;
		this.returnUrl = returnUrl;
		this.notifyUrl = notifyUrl;
		this.state = state;
		this.paymentConfigType = paymentConfigType;
		this.paymentFeeType = paymentFeeType;
		this.paymentFee = paymentFee;
		this.description = description;
		this.siteId = siteId;
		this.pc = pc;
		this.app = app;
		this.mobile = mobile;
		this.merchantUrl = merchantUrl;
		this.spPayTypes = spPayTypes;
		this.frameTableAlias = frameTableAlias;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPayType() {
		return payType;
	}

	public String getLogourl() {
		return logourl;
	}

}
