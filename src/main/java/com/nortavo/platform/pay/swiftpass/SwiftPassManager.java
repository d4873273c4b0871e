/*
 * Holds one lazily created instance, returned by getInstance on every call.
 */
package com.nortavo.platform.pay.swiftpass;

public final class SwiftPassManager {
	private static SwiftPassManager instance;
	
	public static SwiftPassManager getInstance() {
		if (instance == null) {
			instance = new SwiftPassManager();
		}
		return instance;
	}
}
