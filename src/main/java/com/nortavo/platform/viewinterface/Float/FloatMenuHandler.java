package com.nortavo.platform.viewinterface.Float;

/**
 * View of the password page: "set" (bound mobile) or "change" mode.
 */
public interface FloatMenuHandler {
	public void showMessage(String message);
	
	public void showLoading(String message);
	
	public void hideLoading();
	
	public void startCountdown();
	
	public void showPasswordMode(String mode);
	
	public void onBindMobileFailed();
}
