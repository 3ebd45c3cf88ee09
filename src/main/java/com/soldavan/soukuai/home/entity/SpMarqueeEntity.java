/*
 * Holds one store announcement that LocationAsyncTask builds from an entry of a store's
 * spMarqueeList. Every field is copied straight from the JSON, so a missing text field becomes an
 * empty string and a missing ifclick becomes 0. Only an explicit 1 makes the announcement
 * clickable.
 */
package com.soldavan.soukuai.home.entity;

import java.io.Serializable;

/**
 * 门店公告
 */
public class SpMarqueeEntity implements Serializable {

	// 标题
	private String title;
	// 跑马灯显示的一行内容
	private String content;
	// 详情（HTML）
	private String desc;
	// 发布时间（毫秒）
	private String createDate;
	// 是否可点击查看详情：1 可以
	private int ifclick;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getIfclick() {
		return ifclick;
	}

	public void setIfclick(int ifclick) {
		this.ifclick = ifclick;
	}

}
