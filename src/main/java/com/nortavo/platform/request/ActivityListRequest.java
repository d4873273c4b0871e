/*
 * Turns an activity list response into ActivityItem objects. After the base parser runs, a
 * completed entity has data.rows parsed and stored as entity.data. The callback's onSuccess runs
 * whether or not the entity is completed, so receivers must check entity.completed.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.ActivityItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityListRequest extends JsonResultRequest {

    @Override
    protected void parseResponse(JSONObject jsonObj) {
        super.parseResponse(jsonObj);

        // If data or rows is missing, the JSONException is printed, entity.data is left as it was,
        // and the callback still fires with completed true.
        if (entity.completed) {
            WMLog.error("fucking");
            ArrayList<ActivityItem> activityItems = null;
            JSONObject state;
            try {
                state = jsonObj.getJSONObject("data");
                WMLog.error(state.toString());
                JSONArray jsonArray = state.getJSONArray("rows");
                WMLog.error(jsonArray.toString());
                activityItems = parseActivities(jsonArray);
                entity.data = activityItems;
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
     * Builds one item per element, in order; a null or empty array gives an empty list, never
     * null. Any exception stops the loop silently and returns the items parsed so far: if element
     * 2 of 5 lacks "icon", only elements 0 and 1 come back.
     */
    private static ArrayList<ActivityItem> parseActivities(JSONArray jsonArray) {
        String packageName = "com.nortavo.platform.activity.";
        ArrayList<ActivityItem> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int index = 0; index < jsonArray.length(); index++) {
                    ActivityItem user = new ActivityItem();
                    JSONObject obj = (JSONObject) jsonArray.get(index);
                    // The id arrives as a string and is parsed, so "12" works but "12a" throws and
                    // ends the loop; width, height and hasNew are read as JSON ints instead.
                    user.setId(Integer.valueOf(obj.getString("id")));
                    user.setName(String.valueOf(obj.getString("title")));
                    user.setIcon(String.valueOf(obj.getString("icon")));
                    user.setPath(String.valueOf(obj.getString("webUrl")));
                    // The server sends a short activity name, which is prefixed here to form a
                    // class name in the platform's activity package; an empty name stays empty.
                    String activity = obj.getString("activity");
                    user.setActivity(activity.isEmpty() ? activity : packageName + activity);
                    user.setWidth(Integer.valueOf(obj.getInt("width")));
                    user.setHeight(Integer.valueOf(obj.getInt("height")));
                    user.setHasNew(Integer.valueOf(obj.getInt("hasNew")));
                    list.add(user);
                }
            } catch (Exception ex) {
            }
        }
        return list;
    }
}
