/*
 * Restores a saved account and, when allowed, logs in again with its stored token. restoreSession
 * must run first: it fills cachedAccount from UserDatabase and shows either the login form or an
 * auto-login prompt. performAutoLogin then sends that account's uid, client, tokenTime and token
 * to the auth login URL, and a successful reply makes it the SdkContext user. cancelAutoLogin
 * stops both the request and any response still on its way.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.common.ErrorHandler;
import com.nortavo.platform.common.HeartbeatSocket;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMAuthToken;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.statistics.StatisticsReporter;
import com.nortavo.platform.viewinterface.LoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoginPresenter extends BasePresenter<LoadingView> {
	/**
	 * Set only by restoreSession; performAutoLogin reads it without a null check, so calling that
	 * first throws a NullPointerException.
	 */
	private WMAuthToken cachedAccount;
	
	private boolean loginInProgress = false;
	
	/**
	 * Only cancelAutoLogin changes it, and only to false, so after a cancel this presenter never
	 * auto-logs in again.
	 */
	private boolean autoLoginEnabled = true;
	
	/**
	 * With a user already in SdkContext only that user's record is used; otherwise the first entry
	 * from queryAllUsers is taken. A database exception is handled and treated as no account.
	 */
	public final void restoreSession() throws Exception {
		WMUser user = SdkContext.getInstance().user;
		
		if (user != null) {
			WMLog.error("queryWithUserId");
			cachedAccount = null;
			try {
				cachedAccount = UserDatabase.getInstance().findUserById(user.userId);
			} catch (Exception ex) {
				cachedAccount = null;
				ErrorHandler.handle(ex);
			}
			if (cachedAccount == null) {
				getView().showLoginForm(true);
				return;
			}
		} else {
			List<WMAuthToken> list;
			try {
				list = UserDatabase.getInstance().queryAllUsers();
			} catch (Exception ex) {
				list = null;
				ErrorHandler.handle(ex);
			}
			
	    	if (list == null || list.size() == 0) {
				getView().showLoginForm(true);
				return;
			}
	    	
    		cachedAccount = list.get(0);
		}
		
		// With auto login off the form is shown without auto-login, even though an
		// account was found.
		if (!SdkContext.getInstance().autoLogin) {
			getView().showLoginForm(false);
		} else {
			getView().showAutoLogin(cachedAccount.userName);
		}
	}
	
	public final void cancelAutoLogin(boolean isAuto) {
		autoLoginEnabled = false;
	}
	
	public final void performAutoLogin() {
		if (!autoLoginEnabled) {
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", cachedAccount.userId);
		map.put("client", cachedAccount.client);
		map.put("tokenTime", cachedAccount.tokenTime);
		map.put("token", cachedAccount.token);
		map.put("autologin", "1");
		
		String url = ServerConfig.authLoginUrl;
		Map<String, String> statMap = new HashMap<String, String>();
		statMap.put("username", cachedAccount.userName);
		// A trylogin event is posted before the request, and a login event only after success.
		StatisticsReporter.postStatisticsSecondary("trylogin", statMap);
		SimpleRequest accountRequest = new SimpleRequest();
		accountRequest.sendRequest(url, map, new WMHttpCallback() {
			
			@Override
			public void onSuccess(WMHttpEntity httpEntity) {
				// Checked again because cancelAutoLogin may run while the request is in flight; a
				// late response is then dropped without touching the view or SdkContext.
				if (!autoLoginEnabled) {
					return;
				}
				
				if (httpEntity.completed) {
					WMUser user = new WMUser();
					user.setUserId(cachedAccount.userId);
					user.setUserName(cachedAccount.userName);
					user.setClient(cachedAccount.client);
					user.setTokenTime(cachedAccount.tokenTime);
					user.setToken(cachedAccount.token);
					
					// The user is built from the cached token, not the response, and stored before
					// the listener is called so the listener sees it as current.
					SdkContext.getInstance().user = user;
					WMLog.error("WMSocket.getInstance().login()");
					HeartbeatSocket.getInstance().reportAway();
					if (SdkContext.getInstance().baseLoginListener != null) {
						SdkContext.getInstance().baseLoginListener.onLoginCompleted(user);
					}
					Map<String, String> loginStatMap = new HashMap<String, String>();
					loginStatMap.put("username", user.userName);
					loginStatMap.put("uid", user.userId);
					StatisticsReporter.postStatisticsSecondary("login", loginStatMap);
					HeartbeatSocket.getInstance().reportAway();
					try {
						getView().onAutoLoginSuccess();
					} catch (Exception e) {
						e.printStackTrace();
						ErrorHandler.handle(e);
					}
				} else {
					// A rejected token shows the server message and falls back to the login form
					// with false.
					try {
						getView().showMessage(httpEntity.message);
						getView().showLoginForm(false);
					} catch (Exception e) {
						e.printStackTrace();
						ErrorHandler.handle(e);
					}
				}
			}
			
			@Override
			public void onFailed(WMError error) {
				if (!autoLoginEnabled) {
					return;
				}
				
				try {
					getView().showMessage(error.message);
					getView().showLoginForm(false);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}
			}
		});
	}
}
