/*
 * Carries one page of coupons together with the expired, unused and used counts, all kept as
 * strings as received.
 */
package com.soldavan.soukuai.center.coupon.entity;

import java.util.List;

/**
 * 优惠券列表（一页）及各状态数量
 */
public class CouponEntity {

	// 已过期数量
	private String expired;
	// 未使用数量
	private String notUsed;
	// 已使用数量
	private String used;
	// 本页优惠券；分页时调用方直接 addAll 到这个列表
	private List<CouponItemEntity> list;

	/**
	 * Keeps the given list reference without copying it, so getList returns the same object the
	 * caller passed in, with any later additions.
	 */
	public CouponEntity(String expired, String notUsed, String used, List<CouponItemEntity> list) {
		this.expired = expired;
		this.notUsed = notUsed;
		this.used = used;
		this.list = list;
	}

	public String getExpired() {
		return expired;
	}

	public String getNotUsed() {
		return notUsed;
	}

	public String getUsed() {
		return used;
	}

	public List<CouponItemEntity> getList() {
		return list;
	}

}
