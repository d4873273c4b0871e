package com.nortavo.platform.viewinterface.Float;

/**
 * Same operations as FloatMenuController, for the rebind mobile page.
 */
public interface FloatMenuDelegate {
	public void showMessage(String message);
	
	public void showLoading(String message);
	
	public void hideLoading();
	
	public void onCodeSent();
	
	public void setViewState(String state);
	
	public void refresh();
}
