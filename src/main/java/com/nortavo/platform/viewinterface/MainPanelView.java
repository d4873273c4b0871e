package com.nortavo.platform.viewinterface;

import android.content.Context;

/**
 * Contract for the real-name certification screen: close button, loading and messages, the SMS
 * code countdown and the end of the check.
 */
public interface MainPanelView {
	public Context getContext();
	
	public void showCloseButton();
	
	public void hideCloseButton();
	
	public void showToast(String msg);
	
	public void showLoading(String msg);
	
	public void hideLoading();
	
	public void startCountdown();
	
	public void onVerifySuccess();
}
