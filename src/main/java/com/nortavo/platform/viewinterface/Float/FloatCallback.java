package com.nortavo.platform.viewinterface.Float;

/**
 * View of the message list.
 */
public interface FloatCallback {
	/**
	 * 刷新消息列表
	 */
	public void refresh();
}
