package com.nortavo.platform.viewinterface;

import android.view.View;

/**
 * Contract for the pay screen: what PayPresenter asks of its view.
 */
public interface FloatBallView {
	public void showMessage(String msg, boolean isfinished);

	public void showCertifyDialog();

	public void onPayParamsLoaded(View view, String params);

	public void onPayParamsFailed(View view);

	public void showRedPacketOption(boolean canUse, boolean isUse);

	public void showFloatBall();

	public void showCardInput();

	public void showWumingbConfirm();
}
