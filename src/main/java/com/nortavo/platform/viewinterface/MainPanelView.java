package com.nortavo.platform.viewinterface;

import android.content.Context;

/**
 * Contract for the main panel screen, which switches between login and account panels and shows
 * loading and hints.
 */
public interface MainPanelView {
	public Context getContext();
	
	public void showHint(String msg);
	
	public void dismissLoading();
	
	public void showLoading(String message);
	
	public void showLoginPanel();
	
	public void showAccountPanel();
	
	public void showAccount();
	
	public void finish();
}
