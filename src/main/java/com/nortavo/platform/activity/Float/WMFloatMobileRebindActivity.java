/*
 * Drives a two-stage phone-verification screen backed by RebindPresenter. onCreate picks the
 * layout by screen direction and stores the "mobile" intent extra on the presenter. It then enters
 * the "check" state, which shows that number locked. The two buttons send the typed values to the
 * presenter's sendCode and submitCode. The presenter-facing delegate methods show progress, toasts
 * and closing, switch the state through setViewState, and start the resend countdown through
 * onCodeSent. The countdown runs on countdownHandler, which re-posts itself once a second while
 * updateCountdown returns true.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.RebindPresenter;
import com.nortavo.platform.viewinterface.Float.FloatMenuDelegate;

public class WMFloatMobileRebindActivity extends WMFloatBaseActivity implements FloatMenuDelegate{
	EditText mobileInput;
	EditText mobileCodeInput;
	private TextView countdownText;
	private Button getCodeButton;
	private Button submitButton;
	/**
	 * 120 means idle: the next updateCountdown call starts a countdown; 0 means the next call ends
	 * it and restores the get-code button.
	 */
	private int countdownSeconds = 120;
	/**
	 * Message 292 schedules one tick a second later; the tick re-sends 292 only while
	 * updateCountdown returns true, so the loop stops itself at zero.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 292:
					countdownHandler.postDelayed( new Runnable() {
						@Override
						public final void run() {
							if (updateCountdown()) {
								countdownHandler.sendEmptyMessage( 292 );
							}
						}
					}, 1000 );
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending tick runnable and any queued 292 message so no tick touches views
		// after the activity is gone.
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected final BasePresenter createPresenter() {
		return new RebindPresenter();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		layoutName = "wm_activity_float_mobile_rebind";
		if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait)
		{
			layoutName = "wm_activity_float_mobile_rebind_portrait";
		}
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		((RebindPresenter)presenter).oldMobile = intent.getStringExtra("mobile");
		setTitle("确认密保手机");
		mobileInput = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile"));
		mobileCodeInput = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_code"));
		countdownText = (TextView)findViewById(ResourceUtil.getId(this,"get_mobile_code_time"));
		submitButton = (Button)findViewById(ResourceUtil.getId(this,"set_btn"));
		// setViewState needs mobileInput and submitButton already found; getCodeButton is not touched
		// by setViewState, so finding it afterwards is fine.
		setViewState("check");
		getCodeButton = (Button) findViewById(ResourceUtil.getId(this, "wm_get_mobile_code"));

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mobileCodeInput.getWindowToken(), 0);
				// The event name carries the current state, e.g. "safe_check_click" before the
				// state changes.
				pageTracker.trackEvent("safe_"+((RebindPresenter)presenter).bindType+"_click");

				String mobile =  mobileInput.getText().toString();
				String code = mobileCodeInput.getText().toString();

				try {
					((RebindPresenter)presenter).submitCode(mobile, code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageTracker.trackEvent("safe_"+((RebindPresenter)presenter).bindType+"_send_click");

				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
				String mobile = mobileInput.getText().toString();

				try {
					((RebindPresenter)presenter).sendCode(mobile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public final void showLoading(String message) {
		PlatformUtils.showProgressDialog(this, message);
	}

	@Override
	public final void hideLoading() {
		PlatformUtils.dismissDialog(this);
	}

	@Override
	public final void showMessage(String msg) {
		PlatformUtils.showToast(msg);
	}

	@Override
	public final void onCodeSent() {
		// The first call hides the button and shows 120s right away; the message then starts the
		// one-second ticks.
		updateCountdown();
		countdownHandler.sendEmptyMessage(292);
	}

	@Override
	public final void setViewState(String type) {
		((RebindPresenter)presenter).bindType = type;
		// "check" locks the field to the old number; any other value clears both fields and
		// unlocks input for a new number.
		if("check".equals(type)){
			mobileInput.setText(((RebindPresenter)presenter).oldMobile);
			mobileInput.setEnabled(false);
			submitButton.setText("提交");
		}else{
			setTitle("修改密保手机");
			mobileInput.setText("");
			mobileCodeInput.setText("");
			mobileInput.setEnabled(true);
			mobileInput.setHint("新密保手机");
			submitButton.setText("修改密保手机");
			// Zeroing makes the next updateCountdown take the reset branch, so a running countdown
			// ends on its next tick and the get-code button comes back.
			countdownSeconds = 0;
		}
	}

	@Override
	public final void close() {
		finish();
	}

	/**
	 * Trace from 120: the first call shows 120s and sets 119; each later tick shows 119s down to
	 * 1s, decrementing; at 0 it resets to 120, shows the button and returns false to end the loop.
	 */
	private boolean updateCountdown() {
		boolean flag = true;
		if(countdownSeconds==120){
			countdownSeconds -= 1;
			getCodeButton.setVisibility(View.GONE);
			countdownText.setText("倒计时120s");// 更新TextView上的倒计时显示
			countdownText.setVisibility(View.VISIBLE);
		}
		else if (countdownSeconds == 0) {
			countdownSeconds = 120;
			getCodeButton.setVisibility(View.VISIBLE);
			countdownText.setVisibility(View.GONE);
			flag =  false;
		}
		else{

			countdownText.setText("倒计时"+countdownSeconds + "s");// 更新TextView上的倒计时显示
			countdownSeconds -= 1;
		}
		return flag;
	}


}
