/*
 * Drives the floating panel's menu, user info and news-read flag. loadMenu fills the public
 * menuItems from the server and, in portrait orientation, appends one locally built entry before
 * refreshing the view. loadUserInfo stores the fetched user info in the shared SdkContext and then
 * tells the view to redraw it. markNewsRead only logs its outcome. Both load methods ignore
 * failures, leaving earlier data and the view as they were.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.ErrorHandler;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.ActivityItem;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUserInfo;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.ActivityListRequest;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.request.UserInfoRequest;
import com.nortavo.platform.viewinterface.Float.FloatStateListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * menuItems is public and null until loadMenu succeeds.
 */
public final class NewsPresenter extends BasePresenter<FloatStateListener> {
    public List<ActivityItem> menuItems;

    /**
     * 获取用户名
     *
     * @return 名称
     */
    public static String getUserName() {
        // Starts as the empty string, so when the lookup throws, for example because no user is
        // set, the method returns "" after passing the exception to ErrorHandler.
        String userName = "";
        try {
            userName = SdkContext.getInstance().user.getUserName();
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }
        return userName;
    }

    /**
     * 加载悬浮窗菜单
     */
    public void loadMenu() {
        Map<String, String> params = PlatformUtils.getLoginParams();
        new ActivityListRequest().get(ServerConfig.FLOAT_PANEL_MENU_URL, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                if (data.completed) {
                    // The payload is cast to a raw List. The portrait entry below is added to this
                    // same list, so the list must accept additions.
                    menuItems = (List) data.data;
                    WMLog.error(menuItems.toString());
                    //竖屏时追加“我的红包”入口
                    if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait) {
                        // The extra entry is built locally with a fixed id, image, a 60 by 60 size
                        // and a name, and it always goes at the end, after the server items.
                        ActivityItem item = new ActivityItem();
                        item.setId(999);
                        item.setImageUrl("http://www.sdk-platform.example/static/redpack.png");
                        item.setHeight(60);
                        item.setWidth(60);
                        item.setName("我的红包");
                        menuItems.add(item);
                    }
                    try {
                        getView().refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(WMError error) {

            }
        });
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        Map<String, String> params = PlatformUtils.getLoginParams();
        String url = ServerConfig.FLOAT_PANEL_USER_INFO_URL;
        // The payload is cast to WMUserInfo below, so any other payload type would throw
        // ClassCastException inside the callback.
        new UserInfoRequest().get(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                if (data.completed) {
                    // The user info is stored in the shared SdkContext, not in this presenter, so
                    // other screens reading userInfo see it.
                    SdkContext.getInstance().userInfo = (WMUserInfo) data.data;
                    WMLog.error(SdkContext.getInstance().userInfo.toString());
                    try {
                        // The view refreshes only after userInfo has been replaced.
                        getView().refreshUserInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(WMError error) {

            }
        });
    }

    /**
     * 标记消息已读
     */
    public void markNewsRead() {
        // Sends only the login parameters; unlike the email read request, no id is appended to the
        // URL.
        HashMap<String, String> args = PlatformUtils.getLoginParams();
        String nUrl = ServerConfig.USER_NEWS_READ_URL;
        new SimpleRequest().post(nUrl, args, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                WMLog.info("readNews success");
            }

            @Override
            public void onFailed(WMError error) {
                WMLog.info("readNews error," + error.toString());
            }
        });
    }
}
