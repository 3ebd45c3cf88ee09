/*
 * Holds four badge counts as public int fields set by the constructor, readable and writable
 * directly without accessors.
 */
package com.soldavan.soukuai.center.entity;

/**
 * 个人中心角标数量
 */
public class MessageCountEntity {

	// 待付款订单数
	public int dzfOrderCount;
	// 待出票订单数
	public int dcpOrderCount;
	// 未使用优惠券数
	public int wsyCouponCount;
	// 未读消息数
	public int allxxCount;

	/**
	 * The four ints are positional; passing them in another order compiles but swaps the badges.
	 */
	public MessageCountEntity(int dzfOrderCount, int dcpOrderCount, int wsyCouponCount,
			int allxxCount) {
		this.dzfOrderCount = dzfOrderCount;
		this.dcpOrderCount = dcpOrderCount;
		this.wsyCouponCount = wsyCouponCount;
		this.allxxCount = allxxCount;
	}

}
