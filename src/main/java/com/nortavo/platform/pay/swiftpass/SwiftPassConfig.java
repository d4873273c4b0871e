/*
 * Holds one lazily created instance, returned by getInstance on every call.
 */
package com.nortavo.platform.pay.swiftpass;

public final class SwiftPassConfig {
	private static SwiftPassConfig instance;
	
	public static SwiftPassConfig getInstance() {
		if (instance == null) {
			instance = new SwiftPassConfig();
		}
		return instance;
	}
}
