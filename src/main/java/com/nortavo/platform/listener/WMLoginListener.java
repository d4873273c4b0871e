package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMUser;

/**
 * 类 名  : WMLoginListener
 * <p>
 * 描 述  : 登录回调接口
 */
public abstract class WMLoginListener {

    public abstract void onLoginCompleted(WMUser user);

    public abstract void onLoginFailed(WMError error);

}
