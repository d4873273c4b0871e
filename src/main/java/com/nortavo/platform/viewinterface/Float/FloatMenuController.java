package com.nortavo.platform.viewinterface.Float;

/**
 * View of the bind mobile page: "show" or "bind" state.
 */
public interface FloatMenuController {
	/**
	 * 显示提示
	 */
	public void showMessage(String message);
	/**
	 * 显示加载框
	 */
	public void showLoading(String message);
	/**
	 * 关闭加载框
	 */
	public void hideLoading();
	/**
	 * 验证码已发送
	 */
	public void onCodeSent();
	/**
	 * 切换界面状态
	 * @param state 状态
	 */
	public void setViewState(String state);
	/**
	 * 关闭界面
	 */
	public void close();
}
