/*
 * Parses a login response. After the shared envelope parse, when errno is 0 it builds a WMUser
 * from the data object's uid, username, tokenTime, client and token strings and stores it in
 * entity.data. Both success and server-side errors reach the caller through onSuccess, so callers
 * must check entity.completed; only a malformed envelope reaches onFailed, through the base class.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.model.WMUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends JsonResultRequest {
    @Override
    final protected void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);

        if (entity.completed) {

            try {
                // Same "[]" guard as the base class; entity.data stays unset when data is empty.
                if (!jsonObject.isNull("data") && !"[]".equals(jsonObject.getString("data"))) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    WMUser user = new WMUser();
                    user.userId = dataJsonObject.getString("uid");
                    user.userName = dataJsonObject.getString("username");
                    user.tokenTime = dataJsonObject.getString("tokenTime");
                    user.client = dataJsonObject.getString("client");
                    user.token = dataJsonObject.getString("token");
                    entity.data = user;
                }
            } catch (JSONException e) {
                // A missing user field leaves entity.data unset, yet onSuccess below still fires.
                e.printStackTrace();
            }

            if (callback != null) {
                callback.onSuccess(entity);
            }
        } else {

            // A nonzero errno also goes to onSuccess, with entity.data unset and the server text
            // in entity.message.
            if (callback != null) {
                callback.onSuccess(entity);
            }
        }

    }

}
