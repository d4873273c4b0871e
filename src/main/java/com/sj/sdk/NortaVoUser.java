/*
 * Adapts SJ user calls to NortaVoSDK and passes along the activity given at construction. Building
 * it also binds that activity and registers the lifecycle callbacks, so an instance must exist
 * before login.
 */
package com.sj.sdk;

import android.app.Activity;

import com.ktgame.sj.bean.SJUserExtraData;
import com.ktgame.sj.callinterfaceimpl.SJUserAdapter;
import com.ktgame.sj.log.Log;
import com.ktgame.sj.utils.Util;

/**
 * User module whose calls all go through the NortaVoSDK singleton.
 */
public class NortaVoUser extends SJUserAdapter {

	// 此模块支持的功能函数名
	private String[] supportedMethods = {"login","logout","switchLogin","submitExtraData"};

	// 保存需要SDK中调用的参数
	private Activity context;

	public NortaVoUser(Activity context) {
		this.context = context;
		Log.e("NortaVoUser","NortaVoUser-=---NortaVoUser_context"+context);
		NortaVoSDK.getInstance().initCallbackForUser(context);
	}



	@Override
	public void login() {
		NortaVoSDK.getInstance().login(context);
	}

	@Override
	public void logout() {
		NortaVoSDK.getInstance().logout(context);
	}

	@Override
	public void switchLogin() {
		NortaVoSDK.getInstance().switchLogin();
	}

	@Override
	public void submitExtraData(SJUserExtraData data) {
		NortaVoSDK.getInstance().submitGameData(data, context);
	}

	// 根据supportedMethods判断是否支持此功能函数
	@Override
	public boolean isSupportMethod(String methodName) {
		// Supports only the four names in supportedMethods, checked by membership through
		// Util.contain.
		return Util.contain(supportedMethods, methodName);
	}
}
