/*
 * Holds the upgrade record for the app. The version number, the forced flag and the package
 * location have getters; the remaining fields are only set by the constructor.
 */
package com.soldavan.soukuai.center.entity;

/**
 * 版本升级信息
 */
public class AppGradeEntity {

	private String id;
	// 版本号（versionCode）
	private String versionNum;
	private String description;
	// 是否强制升级
	private boolean isForceUpdate;
	private int versionType;
	private String onlineTime;
	// 安装包地址
	private String fileURL;

	public AppGradeEntity(String id, String versionNum, String description, boolean isForceUpdate,
			int versionType, String onlineTime, String fileURL) {
		this.id = id;
		this.versionNum = versionNum;
		this.description = description;
		this.isForceUpdate = isForceUpdate;
		this.versionType = versionType;
		this.onlineTime = onlineTime;
		this.fileURL = fileURL;
	}

	/**
	 * versionNum is text, so comparing it with an integer versionCode needs parsing first, e.g.
	 * "12" becomes 12.
	 */
	public String getVersionNum() {
		return versionNum;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	public String getFileURL() {
		return fileURL;
	}

}
