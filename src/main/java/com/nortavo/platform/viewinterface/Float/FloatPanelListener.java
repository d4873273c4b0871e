package com.nortavo.platform.viewinterface.Float;

/**
 * Listener for clicks and open or close events of the float menu, where items are identified by
 * string tag.
 */
public interface FloatPanelListener {
	/**
	 * 当item被点击时
	 */
	public void onItemClick(String clickedTag);
	
	/**
	 * 当item被长按时
	 */
	public void onItemLongClick(String longClickedTag);
	
	/**
	 * 当展开悬浮菜单时
	 */
	public void onOpen();
	
	/**
	 * 当关闭悬浮菜单时
	 */
	public void onClose();
}
