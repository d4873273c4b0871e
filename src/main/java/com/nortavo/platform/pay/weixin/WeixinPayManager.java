/*
 * Holds one lazily created instance, returned by getInstance on every call.
 */
package com.nortavo.platform.pay.weixin;

public final class WeixinPayManager {
	private static WeixinPayManager instance;
	
	public static WeixinPayManager getInstance() {
		if (instance == null) {
			instance = new WeixinPayManager();
		}
		return instance;
	}
}
