package com.nortavo.platform.viewinterface;

import java.util.HashMap;
import java.util.List;

import com.nortavo.platform.model.WMAuthToken;

/**
 * Contract for the account screen, which receives login results and shows the user's profile
 * fields one by one.
 */
public interface AccountView {
	public void bindAccount(String bindInfo, String bindType, boolean isBind);

	public void showModelList(List<HashMap<String, Object>> modelList,
							  boolean isWideScreen);

	/**
	 * When suc is false the token may not describe a logged-in user.
	 */
	public void onLoginResult(boolean suc, WMAuthToken token);

	public void showNickname(String name);

	public void showAvatar(String avatar);
	
	public void showUserId(String userId);
	
	public void showEmail(String email);
	
	public void showPhone(String phone);

	public void showLoading();
	
	public void showMessage(String message);
	
	public void hideLoading();

	public void showEmpty();
}
