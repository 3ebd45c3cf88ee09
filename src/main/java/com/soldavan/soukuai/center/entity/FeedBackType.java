/*
 * Describes one feedback category as plain strings set once in the constructor; only the display
 * name has a getter.
 */
package com.soldavan.soukuai.center.entity;

/**
 * 意见反馈类型
 */
public class FeedBackType {

	private String id;
	private String name;
	private String code;
	private String pid;
	private String remark;
	private String state;
	private String typekey;
	private String sort;
	private String leaf;

	/**
	 * All nine parameters are strings, so the argument order alone decides which field receives
	 * which value.
	 */
	public FeedBackType(String id, String name, String code, String pid, String remark,
			String state, String typekey, String sort, String leaf) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.pid = pid;
		this.remark = remark;
		this.state = state;
		this.typekey = typekey;
		this.sort = sort;
		this.leaf = leaf;
	}

	public String getName() {
		return name;
	}

}
