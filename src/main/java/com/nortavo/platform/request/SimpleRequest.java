/*
 * Parses the common envelope, then hands the entity to onSuccess whatever errno says.
 */
package com.nortavo.platform.request;

import org.json.JSONObject;

public final class SimpleRequest extends JsonResultRequest {
    @Override
    final protected void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
        if (callback != null)
            callback.onSuccess(entity);
    }
}
