/*
 * Holds one supermarket record and is Serializable, so it can travel in an Intent extra or a
 * Bundle; only the id and name have getters.
 */
package com.soldavan.soukuai.center.entity;

import java.io.Serializable;

/**
 * 超市
 */
public class MarketEntity implements Serializable {

	private String supermarket_id;
	private String supermarket_name;
	private String parent_id;
	private String desc;
	private String logourl;
	private String state;

	/**
	 * Every field is set once here and never changed afterwards, since the class has no setters.
	 */
	public MarketEntity(String supermarket_id, String supermarket_name, String parent_id,
			String desc, String logourl, String state) {
		this.supermarket_id = supermarket_id;
		this.supermarket_name = supermarket_name;
		this.parent_id = parent_id;
		this.desc = desc;
		this.logourl = logourl;
		this.state = state;
	}

	public String getSupermarket_id() {
		return supermarket_id;
	}

	public String getSupermarket_name() {
		return supermarket_name;
	}

}
