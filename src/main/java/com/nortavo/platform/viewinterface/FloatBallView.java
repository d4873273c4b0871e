package com.nortavo.platform.viewinterface;

import android.view.View;

/**
 * Contract for a float ball whose sub-views are looked up by tag so their hints can be toggled.
 */
public interface FloatBallView {
	public void addView(View view);

	public void addViewWithTag(View subView, String tag);

	public void setHint(String tag, boolean display);

	public void setVisible(boolean cutOut, boolean isFullscreen);

	public void show();

	public void hide();

	public void destroy();

	public void refresh();
}
