package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;

/**
 * 类 名  : WMPayListener
 * <p>
 * 描 述  : 充值回调接口
 */
public abstract class WMPayListener {

	public abstract void onPayCompleted();

	public abstract void onPayFailed(WMError error);

}
