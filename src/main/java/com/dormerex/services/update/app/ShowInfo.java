/*
 * A serializable settings object for the update screens, carried in Intent extras. The dialogs
 * shown read downloadUrl, title, content, okText, cancelText, showModel and isShowCheckBox, and
 * fall back to defaults when a text is absent.
 */
package com.dormerex.services.update.app;

import java.io.Serializable;

public class ShowInfo implements Serializable {
	/**
	 * Kept fixed so the serialized form written into an Intent matches the class that reads it
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 当前应用的包名
	 */
	public String currentPackageName;
	/**
	 * 推荐应用的包名
	 */
	public String promotePackageName;
	/**
	 * 推荐应用的VersionCode
	 */
	public int promoteVersionCode;
	/**
	 * 下载url
	 */
	public String downloadUrl;
	/**
	 * 是否存在指定应用
	 */
	public boolean hasSpecialApp;
	/**
	 * 是否需要弹出过期对话框
	 */
	public long expired;
	/**
	 * 是否绝对过期
	 */
	public long forceExpired;
	/**
	 * 当前版本是否过期
	 */
	public boolean absoluteExpire;
	/**
	 * 是否强制更新
	 */
	public boolean isForceUpdate;
	/**
	 * 版本中弹框使用的图标
	 */
	public String iconUrl;
	/**
	 * 版本中弹框的标题
	 */
	public String title;
	/**
	 * 版本中弹框的内容
	 */
	public String content;
	/**
	 * 对话框频率
	 */
	public String frequency;
	/**
	 * 对话框次数
	 */
	public int limitTimes;
	/**
	 * 确定升级按键的文字
	 */
	public String okText;
	/**
	 * 取消更新的按键文字
	 */

	public String cancelText;
	/**
	 * 当前应用的显示模式
	 */
	public String showModel;
	/**
	 * 是否显示checkbox
	 */
	public boolean isShowCheckBox;
}
