/*
 * Parses the server's common JSON envelope into a WMHttpEntity: errno becomes code and decides
 * completed, errmsg or error becomes message, and a non-empty data object is kept. Subclasses call
 * this first and then report the shared entity themselves; a malformed envelope goes to onFailed
 * instead and clears the callback.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultRequest extends BaseRequest {
    protected WMHttpEntity entity = new WMHttpEntity();

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        try {

            int code = jsonObject.getInt("errno");

            entity.code = code + "";
            if (jsonObject.has("errmsg")) {
                entity.message = jsonObject.getString("errmsg");
            } else {
                // If neither key is present this throws, so the whole response counts as a parse
                // failure.
                entity.message = jsonObject.getString("error");
            }

            if (code == 0)
                entity.completed = true;
            else
                entity.completed = false;

            entity.jsonObject = jsonObject;

            if (!jsonObject.isNull("data") && !"[]".equals(jsonObject.getString("data"))) {
                entity.dataObject = jsonObject.getJSONObject("data");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure onFailed is sent here, and the callback is dropped so that a
            // subclass does not report onSuccess as well.
            if (callback != null) {
                callback.onFailed(WMError.getRequestParseError());
                callback = null;
            }
        }
    }
}
