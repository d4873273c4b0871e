package com.nortavo.platform.viewinterface;

/**
 * Contract for a loading indicator whose title, info text and cancelability can be changed while
 * it is shown.
 */
public interface LoadingView {
	public void setCancelable(boolean flag);
	
	public void setTitle(String title);
	
	public void setInfo(String info);
	
	public void dismiss();
}
