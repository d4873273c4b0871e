/*
 * Parses a notice list response, read from data.rows, into GiftModel objects and stores them as
 * entity.data when the entity is completed. The callback's onSuccess is called either way, so
 * receivers must check entity.completed.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.GiftModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeListRequest extends JsonResultRequest {

    @Override
    protected void parseResponse(JSONObject jsonObj) {
        super.parseResponse(jsonObj);

        // A missing data or rows key is printed and skipped, and the callback still gets a
        // completed entity without list data from this parse.
        if (entity.completed) {
            WMLog.error("fucking");
            ArrayList<GiftModel> giftItems = null;
            JSONObject state;
            try {
                state = jsonObj.getJSONObject("data");
                WMLog.error(state.toString());
                JSONArray jsonArray = state.getJSONArray("rows");
                WMLog.error(jsonArray.toString());
                giftItems = parseNotices(jsonArray);
                entity.data = giftItems;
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
     * Maps id, title, content and descr per element; a null or empty array gives an empty list.
     * The first element that fails, for example with a non-numeric id, silently ends parsing with
     * the earlier items kept.
     */
    private static ArrayList<GiftModel> parseNotices(JSONArray jsonArray) {
        ArrayList<GiftModel> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int index = 0; index < jsonArray.length(); index++) {
                    GiftModel user = new GiftModel();
                    JSONObject obj = (JSONObject) jsonArray.get(index);
                    user.setId(Integer.valueOf(obj.getString("id")));
                    user.setTitle(String.valueOf(obj.getString("title")));
                    user.setContent(String.valueOf(obj.getString("content")));
                    user.setDescr(String.valueOf(obj.getString("descr")));
                    WMLog.error(user.toString());
                    list.add(user);
                }
            } catch (Exception ex) {
            }
        }
        return list;
    }
}
