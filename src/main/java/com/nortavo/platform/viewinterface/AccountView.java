package com.nortavo.platform.viewinterface;

import java.util.HashMap;
import java.util.List;

import com.nortavo.platform.model.WMAuthToken;

/**
 * Contract for the login screen: account prefill and dropdown, loading and messages, the
 * registration result and the switch between its forms.
 */
public interface AccountView {
	public void showLocalUser(boolean isFirst, WMAuthToken localUser);

	public void clearAutoLogin();

	public void setAccountList(List<HashMap<String, Object>> list, boolean showPopup);

	public void setAccount(String userName, String password, boolean hidePopup);

	public void showToast(String msg);

	public void showLoading(String msg);

	public void hideLoading();

	public void regenerateAccount(String msg);

	public void showRegisterResult(String msg);

	public void onCodeSent(String type);

	public void switchPage(String layoutKey);

	public void onLoginSuccess();
}
