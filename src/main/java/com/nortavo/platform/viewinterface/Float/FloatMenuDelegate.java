package com.nortavo.platform.viewinterface.Float;

/**
 * Same operations as FloatMenuController, for the side that carries them out.
 */
public interface FloatMenuDelegate {
	public void showItem(String tag);
	
	public void hideItem(String tag);
	
	public void selectItem(String tag);
	
	public void open();
	
	public void close();
	
	public void toggle();
}
