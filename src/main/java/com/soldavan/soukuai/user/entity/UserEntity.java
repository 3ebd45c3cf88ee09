/*
 * Holds one user's record as an immutable value. The constructor takes every field at once and the
 * class offers only getters, so a changed user means building a new instance. Every field is a
 * String except the login flag. Numbers such as age, score, money and frozenMoney therefore arrive
 * as text, and a caller doing arithmetic must parse them and handle null or blank values itself.
 */
package com.soldavan.soukuai.user.entity;

/**
 * 登录用户，对应表 user
 */
public class UserEntity {
	private String frameTableAlias;
	private String id;
	private String name;
	private String account;
	private String password;
	private String age;
	private String sex;
	private String phone;
	private String mobile;
	private String email;
	private String gradeId;
	private String description;
	private String state;
	private String headimgsrc;
	private String hasThird;
	private String score;
	private String siteId;
	private String frozenMoney;
	private String jifen;
	private String money;
	private String tag;
	private String continuousNum;
	private String random;
	/**
	 * The only non-text field; it is fixed at construction like the rest, so a change of login
	 * state needs a new UserEntity.
	 */
	private boolean isLogin;

	/**
	 * Takes all 24 values by position, in declaration order. Since 23 of them are Strings, two
	 * swapped arguments still compile and only show up as wrong data, so callers must keep this
	 * exact order.
	 */
	public UserEntity(String frameTableAlias, String id, String name, String account, String password,
			String age, String sex, String phone, String mobile, String email, String gradeId,
			String description, String state, String headimgsrc, String hasThird, String score,
			String siteId, String frozenMoney, String jifen, String money, String tag,
			String continuousNum, String random, boolean isLogin) {
		this.frameTableAlias = frameTableAlias;
		this.id = id;
		this.name = name;
		this.account = account;
		this.password = password;
		this.age = age;
		this.sex = sex;
		this.phone = phone;
		this.mobile = mobile;
		this.email = email;
		this.gradeId = gradeId;
		this.description = description;
		this.state = state;
		this.headimgsrc = headimgsrc;
		this.hasThird = hasThird;
		this.score = score;
		this.siteId = siteId;
		this.frozenMoney = frozenMoney;
		this.jifen = jifen;
		this.money = money;
		this.tag = tag;
		this.continuousNum = continuousNum;
		this.random = random;
		this.isLogin = isLogin;
	}

	public String getFrameTableAlias() {
		return frameTableAlias;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getAge() {
		return age;
	}

	public String getSex() {
		return sex;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getGradeId() {
		return gradeId;
	}

	public String getDescription() {
		return description;
	}

	public String getState() {
		return state;
	}

	public String getHeadimgsrc() {
		return headimgsrc;
	}

	public String getHasThird() {
		return hasThird;
	}

	public String getScore() {
		return score;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getFrozenMoney() {
		return frozenMoney;
	}

	public String getJifen() {
		return jifen;
	}

	public String getMoney() {
		return money;
	}

	public String getTag() {
		return tag;
	}

	public String getContinuousNum() {
		return continuousNum;
	}

	public String getRandom() {
		return random;
	}

	public boolean isLogin() {
		return isLogin;
	}
}
