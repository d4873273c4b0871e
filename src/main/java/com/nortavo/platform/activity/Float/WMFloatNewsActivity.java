/*
 * Float-menu screen that supplies a PlaceholderPresenter and otherwise relies on
 * WMFloatBaseActivity, since both overrides only call super.
 */
package com.nortavo.platform.activity.Float;

import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.PlaceholderPresenter;

public class WMFloatNewsActivity extends WMFloatBaseActivity {


	@Override
	protected final BasePresenter createPresenter() {
		return new PlaceholderPresenter();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}
}
