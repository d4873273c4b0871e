package com.nortavo.platform.viewinterface.Float;

/**
 * Listener told when the float view is shown or hidden.
 */
public interface FloatStateListener {
	/**
	 * 当显示时
	 */
	public void onShow();
	/**
	 * 当隐藏时
	 */
	public void onHide();
}
