/*
 * Shows a real-name certification dialog with an ID-card form and a mobile-code form, driven by
 * AccountVerifyPresenter. onCreate picks a landscape or portrait layout from the SDK direction,
 * opens on the ID-card tab and passes the launch "src" extra to the presenter. One click listener
 * sends close, tab, send-code and commit taps to the presenter, and the presenter's type decides
 * which check commit runs. The presenter calls back through MainPanelView to toggle the close
 * button, show progress or toasts, start the SMS resend countdown and finish on success.
 */
package com.nortavo.platform.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.presenter.AccountVerifyPresenter;
import com.nortavo.platform.viewinterface.MainPanelView;

public class WMCertActivity extends WMBaseActivity<MainPanelView, AccountVerifyPresenter> implements MainPanelView {
    /**
     * Static and shared by every instance; it is cleared once it has been called, so it reaches
     * only the certification it was set for.
     */
    public static CertCallback callback;

    /**
     * 120 means no countdown is running. During a countdown it falls to 0, then resets to 120.
     */
    private int countdownSeconds = 120;

    private TextView titleText;
    private ImageView closeButton;
    private LinearLayout idCardLayout;
    private LinearLayout mobileLayout;
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText mobileEdit;
    private EditText mobileCodeEdit;
    private TextView changeToIdCardText;
    private TextView changeToMobileText;
    private TextView countdownText;
    private Button getCodeButton;
    private Button commitButton;

    @Override
    protected final AccountVerifyPresenter createPresenter() {
        return new AccountVerifyPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WMLog.error("WMCertActivityaaaaa");
        if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Landscape) {
            setContentView(ResourceUtil.getLayoutId(this, "wm_activity_certificate"));
        } else {
            setContentView(ResourceUtil.getLayoutId(this, "wm_activity_certificate_portrait"));
        }

        titleText = (TextView) findViewById(ResourceUtil.getId(this, "wm_idcard_title"));
        closeButton = (ImageView) findViewById(ResourceUtil.getId(this, "wm_idcard_close"));
        idCardLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "idcard_layout"));
        mobileLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "mobile_layout"));
        nameEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_realname"));
        idCardEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_idcard"));
        mobileEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile"));
        mobileCodeEdit = (EditText) findViewById(ResourceUtil.getId(this, "wm_mobile_code"));
        changeToIdCardText = (TextView) findViewById(ResourceUtil.getId(this, "wm_changeto_idcard"));
        changeToMobileText = (TextView) findViewById(ResourceUtil.getId(this, "wm_changeto_mobile"));
        countdownText = (TextView) findViewById(ResourceUtil.getId(this, "wm_get_mobilecode_time"));
        getCodeButton = (Button) findViewById(ResourceUtil.getId(this, "wm_get_mobilecode"));
        commitButton = (Button) findViewById(ResourceUtil.getId(this, "wm_commit"));

        // Needs the presenter, which super.onCreate has already created, because switchTab sets
        // the presenter's type.
        switchTab(1);

        closeButton.setOnClickListener(clickListener);
        changeToIdCardText.setOnClickListener(clickListener);
        changeToMobileText.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);


        // Defaults to 0 when the launching intent has no "src" extra.
        int src = getIntent().getIntExtra("src", 0);
        presenter.init(src);

        // Created here and used only by the commit branch of the click listener.
        tracker = new StatisticsReporter("WMCertActivity");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //获得窗体
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Landscape) {//如果是横屏幕
            // The landscape window takes 80% of each side. For example, a 1920x1080 display gives
            // 1536x864.
            p.height = (int) (d.getHeight() * 0.8);
            p.width = (int) (d.getWidth() * 0.8);
        } else {
            // The portrait window is 47% of the height and 90% of the width. On a 1080x1920
            // display that is 972 wide and 902 high.
            p.height = (int) (d.getHeight() * 0.47);
            p.width = (int) (d.getWidth() * 0.9);
        }
        p.alpha = 1.0f;      //设置本身透明度
        // Half-dims whatever lies behind the dialog.
        p.dimAmount = 0.5f;      //设置黑暗度
        getWindow().setAttributes(p);     //设置生效
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                keyEvent.getRepeatCount() == 0) {
            // A first back press is kept from the default handling, so the dialog closes only
            // through the close button or when verification succeeds.
            return false;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each id is looked up by resource name on every click and compared in turn, since the
            // layout ids come from ResourceUtil rather than R.
            int viewId = v.getId();
            if (viewId == ResourceUtil.getId(WMCertActivity.this, "wm_idcard_close")) {
                // Closing without verifying reports cancel to whoever set the callback before the
                // screen finishes.
                if (callback != null) {
                    callback.cancel();
                    callback = null;
                }
                finish();
            } else if (viewId == ResourceUtil.getId(WMCertActivity.this, "wm_changeto_idcard")) {
                switchTab(1);
            } else if (viewId == ResourceUtil.getId(WMCertActivity.this, "wm_changeto_mobile")) {
                switchTab(0);
            } else if (viewId == ResourceUtil.getId(WMCertActivity.this, "wm_get_mobilecode")) {
                // The keyboard is hidden before the request, so it does not cover any toast or
                // loading dialog that follows.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);

                String mobile = mobileEdit.getText().toString();
                try {
                    // The presenter checks the number and, if it sends the code, calls
                    // startCountdown.
                    presenter.sendSmsCode(mobile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewId == ResourceUtil.getId(WMCertActivity.this, "wm_commit")) {
                // The type is the value last set by switchTab: 0 sends the mobile and code fields,
                // and anything else sends name and ID card.
                WMLog.error("type:" + presenter.getType());
                // type 0: mobile verification, otherwise ID card
                if (presenter.getType() == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mobileCodeEdit.getWindowToken(), 0);
                    tracker.trackEvent("bind_mobile_click");
                    String mobile = mobileEdit.getText().toString();
                    String mobileCode = mobileCodeEdit.getText().toString();
                    try {
                        presenter.verifyPhoneCode(mobile, mobileCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(idCardEdit.getWindowToken(), 0);
                    tracker.trackEvent("bind_idcard_click");
                    String name = nameEdit.getText().toString();
                    String idCard = idCardEdit.getText().toString();
                    try {
                        presenter.verifyIdCard(name, idCard);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Index 0 shows the mobile form with type 0. Any other index shows the ID-card form with type
     * 1.
     */
    private void switchTab(int index) {
        if (index == 0) {
            String title = getResources().getString(ResourceUtil.getStringId(this, "wmIDCardMobileTitle"));
            titleText.setText(title);

            idCardLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);

            presenter.setType(0);
        } else {
            // The ID-card tab hides both switch links, and the mobile tab leaves their visibility
            // as it is. Because onCreate opens on the ID-card tab, the links stay hidden unless
            // other code shows them.
            changeToMobileText.setVisibility(View.GONE);
            changeToIdCardText.setVisibility(View.GONE);
            String title = getResources().getString(ResourceUtil.getStringId(this, "wmIDCardTitle"));
            titleText.setText(title);

            idCardLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);

            presenter.setType(1);
        }
    }

    /**
     * Advances the countdown by one step and returns false only on the step that ends it. Trace:
     * at 120 it hides the button, shows "120s" and moves to 119. Each later step shows the current
     * value and decrements, from 119 down to 1. At 0 it restores the button, resets to 120 and
     * returns false.
     */
    private boolean tickCountdown() {
        boolean ret = true;
        if (countdownSeconds == 120) {
            countdownSeconds--;
            getCodeButton.setVisibility(View.GONE);
            countdownText.setText("倒计时120s");
            countdownText.setVisibility(View.VISIBLE);
        } else if (countdownSeconds == 0) {
            countdownSeconds = 120;
            getCodeButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
            ret = false;
        } else {
            countdownText.setText("倒计时" + countdownSeconds + "s");
            countdownSeconds--;
        }
        return ret;
    }

    /**
     * Message 0x123 schedules one tick a second later, and each tick that returns true sends 0x123
     * again. This loop gives one step per second until tickCountdown returns false.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x123:
                    WMCertActivity.this.handler.postDelayed(new Runnable() {
                        public final void run() {
                            if (WMCertActivity.this.tickCountdown()) {
                                WMCertActivity.this.handler.sendEmptyMessage(0x123);
                            }
                        }
                    }, 1000L);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so no tick touches the views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public final void showToast(String msg) {
        PlatformUtils.showToast(msg);
    }

    @Override
    public final void showLoading(String msg) {
        PlatformUtils.showProgressDialog(this, msg);
    }

    @Override
    public final void hideLoading() {
        PlatformUtils.dismissDialog(this);
    }

    @Override
    public final void startCountdown() {
        // The first tick runs at once so "120s" shows immediately. The message then starts the
        // one-second loop.
        tickCountdown();
        handler.sendEmptyMessage(0x123);
    }

    @Override
    public final void onVerifySuccess() {
        // Only closes the screen.
        finish();
    }

    @Override
    public final Context getContext() {
        return this;
    }
    /**
     * The close button invokes cancel and then clears the static field.
     */
    public interface CertCallback {
        void onComplete();

        void cancel();
    }
}
