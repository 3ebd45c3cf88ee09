/*
 * Mutable, Serializable bean for one message, so a list of them can be passed as an Intent extra.
 * Every field, the millisecond timestamp and the read flag included, is a string filled through
 * setters.
 */
package com.soldavan.soukuai.center.message.entity;

import java.io.Serializable;

/**
 * 消息（unreadMessageList 的一条）
 */
public class UnreadMessageEntity implements Serializable {

	private String id;
	// 1 系统消息，2 优惠消息
	private String type;
	private String typeName;
	private String title;
	private String content;
	// 毫秒
	private String createDate;
	// "0" 未读
	private String isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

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

	public String getCreateDate() {
		return createDate;
	}

	/**
	 * The list screen parses this with Long.parseLong, so it must be a decimal millisecond count,
	 * e.g. "60000".
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIsRead() {
		return isRead;
	}

	/**
	 * Only the exact string "0" marks a message unread on the list screen.
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

}
