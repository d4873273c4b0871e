package com.nortavo.platform.viewinterface.Float;

/**
 * View of the float main panel: the menu grid and the user info.
 */
public interface FloatStateListener {
	/**
	 * 刷新菜单列表
	 */
	public void refresh();
	/**
	 * 刷新用户信息
	 */
	public void refreshUserInfo();
}
