/*
 * Holds one parsed server response: its code and message, a completion flag, the raw payload, and
 * the full and data JSON objects.
 */
package com.nortavo.platform.model;

import org.json.JSONObject;

public final class WMHttpEntity {

	public String code;
	public String message;
	public boolean completed;
	public Object data;
	public JSONObject jsonObject;
	public JSONObject dataObject;
	
	@Override
	public String toString() {
		// Includes every field, so logging an entity prints the whole JSON body as well.
		return "WMHttpEntity{" +
				"code='" + code + '\'' +
				", message='" + message + '\'' +
				", isCompleted=" + completed +
				", data=" + data +
				", jsonObject=" + jsonObject +
				", dataObject=" + dataObject +
				'}';
	}
}
