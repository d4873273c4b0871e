/*
 * Parses a user info response: when the entity is completed, the single object data.rows becomes a
 * WMUserInfo stored as entity.data. Most fields are copied as strings, showPay becomes a boolean
 * and sign an int. The callback's onSuccess gets the entity whether or not it is completed.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public final class UserInfoRequest extends JsonResultRequest {

    @Override
    protected void parseResponse(JSONObject jsonObj) {
        super.parseResponse(jsonObj);

        if (entity.completed) {
            WMLog.error("fucking");
            WMUserInfo notesItem = null;
            JSONObject state;
            try {
                // Every field is read with a throwing getter, so one missing key aborts the whole
                // object. The exception is printed, entity.data is not set here, and the callback
                // still runs with completed true.
                state = jsonObj.getJSONObject("data");
                WMLog.error(state.toString());
                // Here rows is a single object, not the array used by the list requests.
                JSONObject jsonObject = state.getJSONObject("rows");
                WMLog.error(jsonObject.toString());
                notesItem = new WMUserInfo();
                notesItem.setUid(String.valueOf(jsonObject.getString("uid")));
                notesItem.setFace(String.valueOf(jsonObject.getString("face")));
                notesItem.setUsername(String.valueOf(jsonObject.getString("username")));
                notesItem.setMoney(String.valueOf(jsonObject.getString("money")));
                notesItem.setRedpacketValue(String.valueOf(jsonObject.getString("redpacketValue")));
                notesItem.setKefuMobile(String.valueOf(jsonObject.getString("kefuMobile")));
	      		notesItem.setKefuQQ(String.valueOf(jsonObject.getString("kefuQQ")));
	      		notesItem.setKefuWechat(String.valueOf(jsonObject.getString("kefuWechat")));
	      		notesItem.setTips1(String.valueOf(jsonObject.getString("tips1")));
	      		notesItem.setTips2(String.valueOf(jsonObject.getString("tips2")));
                notesItem.setVipLevel(String.valueOf(jsonObject.getString("vipLevel")));
                notesItem.setVipNextLevel(String.valueOf(jsonObject.getString("nextVipLevel")));
                notesItem.setVipProgress(String.valueOf(jsonObject.getString("nextProcess")));

                String showPay = String.valueOf(jsonObject.getString("showPay"));
                // Only the exact string "1" turns pay on; "0", "true" and "" all give false.
                if ("1".equals(showPay)) {
                    notesItem.setShowPay(true);
                }else {
                    notesItem.setShowPay(false);
                }
                // sign is read with getInt, so a non-numeric value throws and drops the whole user
                // object.
                notesItem.setSign(jsonObject.getInt("sign"));
                String pay_channel = jsonObject.getString("pay_channel");
                notesItem.setMbPayChannel(pay_channel);
                entity.data = notesItem;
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
}
