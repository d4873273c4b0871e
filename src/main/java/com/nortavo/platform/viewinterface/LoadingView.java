package com.nortavo.platform.viewinterface;

/**
 * Contract for the auto-login page: shows the stored account before auto-login, or hands over to
 * the login form.
 */
public interface LoadingView {
	public void showLoginForm(boolean isFirst);
	
	public void showAutoLogin(String userName);
	
	public void onAutoLoginSuccess();
	
	public void showMessage(String msg);
}
