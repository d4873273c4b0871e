/*
 * Loads the gift list for the current app and lets the user claim a gift, reporting the result
 * through the view. loadGifts keys the request only on the app key in the URL and sends no login
 * parameters. claimGift sends the login parameters and puts the gift id in the URL. The list is
 * replaced and the view refreshed only on a completed response, so gifts stays null until then.
 */
package com.nortavo.platform.presenter.Float;

import android.util.Log;

import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.GiftModel;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.NoticeListRequest;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.viewinterface.Float.FloatPanelListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包presenter
 */

public final class GiftPresenter extends BasePresenter<FloatPanelListener> {

    /**
     * 礼包列表
     */
    private List<GiftModel> gifts;

    public List<GiftModel> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftModel> wmGiftList) {
        this.gifts = wmGiftList;
    }

    /**
     * 加载礼包
     */
    public void loadGifts() {
        Map<String, String> params = new HashMap<>();
        String url = ServerConfig.GIFT_LIST_URL + SdkContext.getInstance().appKey;
        new NoticeListRequest().get(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                if (data.completed) {
                    // The response payload is cast to a raw List, so element types are not checked
                    // here.
                    setGifts((List) data.data);
                    WMLog.error(getGifts().toString());
                    try {
                        getView().refresh();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailed(WMError error) {
                Log.i("", "");
            }
        });
    }

    /**
     * 领取礼包
     * @param giftId 礼包id
     */
    public void claimGift(int giftId) {
        // claimGift never shows the loading indicator itself, yet both callbacks hide it, so the
        // caller is expected to show it before calling.
        Map<String, String> params = PlatformUtils.getLoginParams();
        String url = ServerConfig.GET_GIFT_URL + giftId;
        new SimpleRequest().get(url, params, new WMHttpCallback() {

            @Override
            public void onFailed(WMError error) {
                // A transport failure hides loading and shows the message carried by the WMError.
                try {
                    getView().hideLoading();
                    getView().showError(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity data) {
                // A response can reach onSuccess with completed false. That case is shown as an
                // error, so both outcomes display the server's data.message.
                try {
                    getView().hideLoading();
                    if (data.completed) {
                        WMLog.error("isCompleted");
                        getView().showSuccess(data.message);
                    } else {
                        WMLog.error("isCompleted  no");
                        getView().showError(data.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
