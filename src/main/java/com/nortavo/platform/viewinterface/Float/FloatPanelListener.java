package com.nortavo.platform.viewinterface.Float;

/**
 * View of the gift list.
 */
public interface FloatPanelListener {
	/**
	 * 刷新礼包列表
	 */
	public void refresh();
	
	/**
	 * 关闭加载框
	 */
	public void hideLoading();
	
	/**
	 * 显示错误信息
	 */
	public void showError(String message);
	
	/**
	 * 领取成功，显示礼包卡号
	 */
	public void showSuccess(String code);
}
