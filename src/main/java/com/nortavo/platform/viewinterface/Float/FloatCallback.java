package com.nortavo.platform.viewinterface.Float;

/**
 * Callback fired by the float ball with no arguments.
 */
public interface FloatCallback {
	/**
	 * 悬浮球回调
	 */
	public void onCallback();
}
