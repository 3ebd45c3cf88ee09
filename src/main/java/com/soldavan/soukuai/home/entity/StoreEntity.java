/*
 * Holds one nearby store built by LocationAsyncTask from an entry of the nearSiteList reply. Its
 * id is what FindCardNumAsyncTask sends as siteId and what PushReceiver passes on for the selected
 * store. The announcement list is always set to a list, possibly empty, never null. ifopen_card is
 * a public field that the parser assigns directly, so it has no accessors.
 */
package com.soldavan.soukuai.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 门店（LocationAsyncTask 按 nearSiteList 的结果填充）
 */
public class StoreEntity implements Serializable {

	// 门店id（siteId）
	private String id;
	// 门店名称
	private String name;
	// 每单商品数量上限，"-1" 为不限
	private String buyNum;
	// 是否开通超市会员卡：1 开通，0 未开通
	public int ifopen_card;
	// 公告跑马灯文字
	private String marqueeStr;
	// 公告列表
	private List<SpMarqueeEntity> spMarqueeList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public String getMarqueeStr() {
		return marqueeStr;
	}

	public void setMarqueeStr(String marqueeStr) {
		this.marqueeStr = marqueeStr;
	}

	public List<SpMarqueeEntity> getSpMarqueeList() {
		return spMarqueeList;
	}

	public void setSpMarqueeList(List<SpMarqueeEntity> spMarqueeList) {
		this.spMarqueeList = spMarqueeList;
	}

}
