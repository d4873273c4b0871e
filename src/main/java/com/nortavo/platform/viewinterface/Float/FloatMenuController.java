package com.nortavo.platform.viewinterface.Float;

/**
 * Controls float menu items by tag and opens, closes or toggles the menu.
 */
public interface FloatMenuController {
	/**
	 * 设置某个元素显示
	 */
	public void showItem(String tag);
	/**
	 * 设置某个元素消失
	 */
	public void hideItem(String tag);
	/**
	 * 设置某个元素为选中状态
	 * @param tag 需要设置的元素tag
	 */
	public void selectItem(String tag);
	/**
	 * 打开菜单
	 */
	public void open();
	/**
	 * 关闭菜单
	 */
	public void close();
	/**
	 * 切换菜单
	 */
	public void toggle();
}
