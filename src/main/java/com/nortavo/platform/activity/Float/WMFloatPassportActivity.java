/*
 * Runs a floating-window screen with two password forms. One form changes the password using the
 * old one. The other sets a new password from an SMS code sent to the account's bound mobile.
 * onCreate wires the views and buttons, hides both forms and asks the AccountSecurityPresenter for
 * the bound mobile. The FloatMenuHandler methods below are how the screen is driven after that:
 * switching forms, loading dialogs, toasts, starting the SMS countdown and closing. The countdown
 * state is shared by startCountdown, updateCountdown and countdownHandler, which reschedules
 * itself each second until updateCountdown reports the end.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.AccountSecurityPresenter;
import com.nortavo.platform.viewinterface.Float.FloatMenuHandler;

public class WMFloatPassportActivity extends WMFloatBaseActivity implements FloatMenuHandler {

    private LinearLayout passportLayout;
    private LinearLayout passportMobileLayout;
    private Button getMobileCodeButton;
    EditText oldPassInput;
    EditText newPassInput;
    EditText checkNewPassInput;
    EditText mobilePassInput;
    EditText mobileCodeInput;
    private TextView bindMobileText;
    private TextView mobileCodeTimerText;

    /**
     * Seconds left in the SMS countdown. 120 means idle or about to start; updateCountdown walks
     * it down to 0 and then back to 120.
     */
    private int countdownSeconds = 120;

    /**
     * Each 292 message schedules one runnable a second later, which calls updateCountdown and
     * sends 292 again only while that returns true, so the chain stops by itself when the
     * countdown ends.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // ticks the SMS countdown once per second until it ends
                case 292:
                    countdownHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (updateCountdown()) {
                                countdownHandler.sendEmptyMessage(292);
                            }
                        }
                    }, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick runnable or 292 message so no tick touches the views after the
        // screen is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new AccountSecurityPresenter();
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

        // layoutName is chosen before super.onCreate is called; in portrait orientation the
        // portrait layout replaces the default.
        layoutName = "wm_activity_float_passport";

        if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait) {
            layoutName = "wm_activity_float_passport_portrait";
        }

        super.onCreate(savedInstanceState);

        setTitle("修改密码");

        // Views are looked up by resource name through ResourceUtil, and only after super.onCreate
        // has run.
        oldPassInput = (EditText) findViewById(ResourceUtil.getId(this, "wm_old_pass"));
        newPassInput = (EditText) findViewById(ResourceUtil.getId(this, "wm_new_pass"));
        checkNewPassInput = (EditText) findViewById(ResourceUtil.getId(this, "wm_new_pass_check"));

        bindMobileText = (TextView) findViewById(ResourceUtil.getId(this, "wm_bind_mobile"));
        mobilePassInput = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_pass"));
        mobileCodeInput = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_code"));
        mobileCodeTimerText = (TextView) findViewById(ResourceUtil.getId(this,"get_mobile_code_time"));
        passportLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "wm_layout_passport"));
        passportMobileLayout = (LinearLayout)findViewById(ResourceUtil.getId(this, "wm_layout_passport_mobile"));

        // Both forms stay hidden until showPasswordMode is called with another state, and then the
        // bound mobile is requested from the presenter.
        showPasswordMode("gone");
        ((AccountSecurityPresenter)presenter).fetchBoundMobile();

        Button chgPassBtn = (Button) findViewById(ResourceUtil.getId(this, "wm_changepass_btn"));
        chgPassBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Change-password flow: hides the keyboard, then passes the old, new and repeated
                // new password to the presenter as typed; any exception is printed and swallowed
                // so the click cannot crash the screen.
                pageTracker.trackEvent("pass_change_click");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(checkNewPassInput.getWindowToken(), 0);

                String oldPass = oldPassInput.getText().toString();
                String newPass = newPassInput.getText().toString();
                String checkNewPass = checkNewPassInput.getText().toString();

                try {
                    ((AccountSecurityPresenter)presenter).changePassword(oldPass,newPass,checkNewPass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button setPassBtn = (Button) findViewById(ResourceUtil.getId(this, "set_pass_btn"));

        getMobileCodeButton = (Button) findViewById(ResourceUtil.getId(this, "wm_get_mobile_code"));

        setPassBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // SMS reset flow: the new password and the received code go to resetPassword, with
                // the same keyboard hiding and exception swallowing.
                pageTracker.trackEvent("pass_set_click");
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mobileCodeInput.getWindowToken(), 0);

                String newPass = mobilePassInput.getText().toString();
                String mobileCode = mobileCodeInput.getText().toString();

                try {
                    ((AccountSecurityPresenter)presenter).resetPassword(newPass,mobileCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        getMobileCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageTracker.trackEvent("pass_set_send_click");
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mobileCodeInput.getWindowToken(), 0);

                // The code is sent to the mobile held by the presenter, not to a number typed on
                // this screen.
                String mobile = ((AccountSecurityPresenter)presenter).getBoundMobile();

                try {
                    ((AccountSecurityPresenter)presenter).sendSmsCode(mobile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Shows the masked number if the presenter already holds it at this point;
        // showPasswordMode repeats this whenever the SMS form is shown.
        showBoundMobile();
    }

    /**
     * Masks the bound mobile by keeping characters 0 to 2 and 8 to 10 around five asterisks, so it
     * assumes at least 11 characters; for example abcdefghijk becomes abc*****ijk. A null mobile
     * leaves the label unchanged.
     */
    private void showBoundMobile() {
        String mobile = ((AccountSecurityPresenter)presenter).getBoundMobile();
        WMLog.error("initpassport,bind," + mobile);
        if(mobile!=null) {
            String mobileDisplay = mobile.substring(0,3) + "*****" + mobile.substring(8,11);
            bindMobileText.setText("您的手机号：" + mobileDisplay);
        }
    }

    /**
     * Advances the countdown one step and returns whether another tick is needed. At 120 it
     * starts: it hides the send button, shows 120s and drops to 119. In between it shows the
     * current value and then decrements, so 119 down to 1 appear a second apart. At 0 it resets to
     * 120, restores the button, hides the timer and returns false.
     */
    private boolean updateCountdown(){
        if(countdownSeconds==120) {
            countdownSeconds--;
            getMobileCodeButton.setVisibility(View.GONE);
            mobileCodeTimerText.setText("倒计时120s");
            mobileCodeTimerText.setVisibility(View.VISIBLE);
            return true;
        }else if(countdownSeconds==0){
            countdownSeconds = 120;
            getMobileCodeButton.setVisibility(View.VISIBLE);
            mobileCodeTimerText.setVisibility(View.GONE);
            return false;
        }else{
            mobileCodeTimerText.setText("倒计时"+countdownSeconds+"s");
            countdownSeconds--;
            return true;
        }
    }

    /**
     * Loading, hiding and messages are delegated to PlatformUtils progress dialogs and toasts.
     */
    @Override
    public final void showLoading(String msg) {
        PlatformUtils.showProgressDialog(this, msg);
    }

    @Override
    public final void hideLoading() {
        PlatformUtils.dismissDialog(this);
    }

    @Override
    public final void showMessage(String msg) {
        PlatformUtils.showToast(msg);
    }

    /**
     * The first step runs at once so 120s appears without delay. The 292 message then starts the
     * one-second chain, and the send button returns after 120 seconds.
     */
    @Override
    public final void startCountdown(){
        updateCountdown();
        countdownHandler.sendEmptyMessage(292);
    }

    @Override
    public final void showPasswordMode(String state) {
        // "change" shows the old-password form and "gone" hides both. Any other value, null
        // included, shows the SMS form and refreshes the masked mobile.
        if("change".equals(state)) {
            passportLayout.setVisibility(View.VISIBLE);
            passportMobileLayout.setVisibility(View.GONE);
        }else if("gone".equals(state)){
            passportMobileLayout.setVisibility(View.GONE);
            passportLayout.setVisibility(View.GONE);
        }else {
            passportMobileLayout.setVisibility(View.VISIBLE);
            passportLayout.setVisibility(View.GONE);
            showBoundMobile();
        }
    }

    @Override
    public final void onBindMobileFailed() {
        // Closes the screen when binding the mobile fails.
        finish();
    }
}
