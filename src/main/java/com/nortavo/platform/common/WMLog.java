/*
 * Writes logs under the WMPlatformSDK tag: error and info are switched by the enabled field, and
 * debug by ServerConfig.enableLog.
 */
package com.nortavo.platform.common;

import android.util.Log;

public final class WMLog{
	public static boolean enabled = false;
	
	public static void error(String message){
		if(enabled){
			Log.e("WMPlatformSDK", message);
		}
	}
	
	public static void info(String message){
		if(enabled){
			Log.i("WMPlatformSDK", message);
		}
	}

	public static void debug(String message){
		if(ServerConfig.enableLog){
			Log.d("WMPlatformSDK", message);
		}
	}
}
