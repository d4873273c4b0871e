/*
 * Turns a message list response into WMMessage objects. After the base parser runs, a completed
 * entity has data.list parsed and stored as entity.data. The callback's onSuccess runs for
 * completed and not-completed entities alike, so receivers must check entity.completed.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageListRequest extends JsonResultRequest {

    @Override
    protected void parseResponse(JSONObject jsonObj) {
        super.parseResponse(jsonObj);

        // If data or list is missing, the exception is printed, entity.data stays unset by this
        // method, and the callback still receives a completed entity.
        if (entity.completed) {
            WMLog.error("fucking");
            ArrayList<WMMessage> messageItems = null;
            JSONObject state;
            try {
                state = jsonObj.getJSONObject("data");
                WMLog.error(state.toString());
                JSONArray jsonArray = state.getJSONArray("list");
                WMLog.error(jsonArray.toString());
                messageItems = parseMessages(jsonArray);
                entity.data = messageItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        if (callback != null) {
            callback.onSuccess(entity);
        }
        } else {
            if (callback != null) {
                callback.onSuccess(entity);
            }
        }

    }

    /**
     * Returns an empty list for a null or empty array. Any bad element stops parsing silently,
     * keeping only the items before it.
     */
    private static ArrayList<WMMessage> parseMessages(JSONArray jsonArray) {
        ArrayList<WMMessage> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int index = 0; index < jsonArray.length(); index++) {
                    WMMessage user = new WMMessage();
                    JSONObject obj = (JSONObject) jsonArray.get(index);
                    user.setId(Integer.valueOf(obj.getString("id")));
                    user.setTitle(String.valueOf(obj.getString("title")));
                    user.setContent(String.valueOf(obj.getString("content")));
                    // has_read arrives as a string and is parsed like id, so a non-numeric value
                    // ends the loop at this element.
                    user.setHasRead(Integer.valueOf(obj.getString("has_read")));
                    user.setAddTime(String.valueOf(obj.getString("add_time")));
                    WMLog.error(user.toString());
                    list.add(user);
                }
            } catch (Exception ex) {
            }
        }
        return list;
    }
}
