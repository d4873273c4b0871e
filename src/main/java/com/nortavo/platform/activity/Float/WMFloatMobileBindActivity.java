/*
 * Lets the user bind a security phone number or, once bound, see a masked number and move on to a
 * rebind screen. Button taps pass the typed number and code to MobileBindPresenter. The page is
 * updated through FloatMenuController's showLoading, hideLoading, showMessage, onCodeSent,
 * setViewState and close. Both panels start hidden, and onResume asks the presenter for the bind
 * status each time. After a code is sent, a self-reposting Handler message ticks a countdown once
 * a second until it ends or onDestroy removes it.
 */
package com.nortavo.platform.activity.Float;

import android.content.Intent;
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
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.MobileBindPresenter;
import com.nortavo.platform.viewinterface.Float.FloatMenuController;

public class WMFloatMobileBindActivity extends WMFloatBaseActivity implements FloatMenuController {

    private LinearLayout bindLayout;
    private LinearLayout mobileInfoLayout;
    EditText mobileEdit;
    EditText mobileCodeEdit;
    private Button sendCodeButton;
    private TextView mobileDisplayView;
    private TextView rebindMobileView;

    //在可以发送验证码的界面显示倒计时
    private TextView codeCountdownView;
    /**
     * A value of 120 means no countdown is running. While one runs, the value falls to 0, and the
     * tick that finds 0 resets it to 120.
     */
    private int countdownSeconds = 120;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }


    protected void onCreate(Bundle savedInstanceState) {
        layoutName = "wm_activity_float_mobilebind";

        if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait)
            layoutName = "wm_activity_float_mobilebind_portrait";

        super.onCreate(savedInstanceState);

        setTitle("密保手机");

        mobileEdit = (EditText) findViewById(ResourceUtil.getId(this,"wm_mobile"));
        mobileCodeEdit = (EditText) findViewById(ResourceUtil.getId(this,"wm_mobile_code"));
        codeCountdownView = (TextView) findViewById(ResourceUtil.getId(this,"get_mobile_code_time"));

        bindLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,"wm_bind_mobile_layout"));
        mobileInfoLayout = (LinearLayout) findViewById(ResourceUtil.getId(this,"wm_show_mobile_layout"));
        mobileDisplayView = (TextView) findViewById(ResourceUtil.getId(this,"wm_bind_mobile"));

        //解绑状态，默认为GONE，加载成功后控制显示或隐藏
        setViewState("gone");

        Button bindButton = (Button) findViewById(ResourceUtil.getId(this,"set_btn"));
        sendCodeButton = (Button) findViewById(ResourceUtil.getId(this,"wm_get_mobile_code"));
        
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mobileCodeEdit.getWindowToken(), 0);

                pageTracker.trackEvent("safe_bind_click");

                // Both fields are passed as typed, even when empty. Any exception from the
                // presenter is printed and the tap ends with no feedback from this page.
                String mobile = mobileEdit.getText().toString();
                String code = mobileCodeEdit.getText().toString();
                try{
                    ((MobileBindPresenter) presenter).bindMobile(mobile,code);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //发送验证码
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pageTracker.trackEvent("safe_send_click");

                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
                // The number goes to the presenter unchecked; a failure is printed and otherwise
                // ignored.
                String mobile = mobileEdit.getText().toString();

                try {
                    ((MobileBindPresenter) presenter).sendBindCode(mobile);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Runs once at create. It runs again each time setViewState shows the info panel.
        refreshMobileInfo();
    }

    @Override
    protected BasePresenter createPresenter() {
        return new MobileBindPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        WMLog.error("WMFloatMobileBindActivity:onResume");

        //激活的时候刷新绑定状态
        ((MobileBindPresenter) presenter).loadBindStatus();
    }

    private void refreshMobileInfo() {
        // Reads whatever number the presenter holds now; a null number leaves the display text as
        // it was.
        String mobile = ((MobileBindPresenter) presenter).getMobile();

        WMLog.error("init,bind,"+mobile);

        // The view is looked up and given a fresh listener on every call. The listener captures
        // this call's number, which may be null.
        rebindMobileView = (TextView) findViewById(ResourceUtil.getId(this,"wm_bind_rebindmobile"));

        if (mobile!=null) {
            // Masks characters 3 to 7 and needs at least 11 characters, or substring throws. For
            // example, "12345678901" shows as "123*****901".
            String mobileDisplay = mobile.substring(0,3)+"*****"+mobile.substring(8, 11);
            mobileDisplayView.setText("您的手机号："+mobileDisplay);
        }

        //解绑后重新绑定
        rebindMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新绑定手机号 密保手机
                Intent intent = new Intent(WMFloatMobileBindActivity.this, WMFloatMobileRebindActivity.class);
                intent.putExtra("mobile",mobile);
                startActivity(intent);
            }
        });
    }

    /**
     * 发送验证码的倒计时
     * @return true：继续倒计时 false：倒计时结束
     */
    private boolean tickCountdown(){
        //发送倒计时 120s
        if(countdownSeconds == 120){
            // On the first tick, at 120, the send button is hidden and 120s is shown. Later ticks
            // show the current value and then decrement, so the display runs 120, 119, down to 1.
            // The tick that finds 0 restores the button, resets to 120 and returns false, which
            // ends the loop.
            countdownSeconds--;
            sendCodeButton.setVisibility(View.GONE);
            codeCountdownView.setText("倒计时"+120+"s");
            codeCountdownView.setVisibility(View.VISIBLE);

            return true;
        }else if(countdownSeconds == 0){
            countdownSeconds = 120;
            sendCodeButton.setVisibility(View.VISIBLE);
            codeCountdownView.setVisibility(View.GONE);

            return false;
        }else{
            codeCountdownView.setText("倒计时"+countdownSeconds+"s");
            countdownSeconds--;

            return true;
        }
    }

    /**
     * Bound to the Looper of the thread that creates the activity. Each message 292 schedules one
     * tick a second later, and that tick re-sends 292 only while tickCountdown returns true.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(tickCountdown()) {
                                timerHandler.sendEmptyMessage(292);
                            }
                        }
                    },1000l);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending 292 message and posted tick, so no tick touches views
        // after the activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showLoading(String message) {
        PlatformUtils.showProgressDialog(WMFloatMobileBindActivity.this,message);
    }

    @Override
    public void hideLoading() {
        PlatformUtils.dismissDialog(WMFloatMobileBindActivity.this);
    }

    @Override
    public void showMessage(String tip) {
        PlatformUtils.showToast(tip);
    }

    @Override
    public void onCodeSent() {
        // The first tick runs immediately so 120s appears at once, and message 292 then starts the
        // once-a-second chain.
        tickCountdown();
        timerHandler.sendEmptyMessage(292);
    }

    @Override
    public void setViewState(String bindStatus) {
        // "bind" shows the form, and "gone" hides both panels. Any other value, null included,
        // shows the info panel and reloads the masked number and rebind link.
        if("bind".equals(bindStatus)){
            bindLayout.setVisibility(View.VISIBLE);
            mobileInfoLayout.setVisibility(View.GONE);
        }else if("gone".equals(bindStatus)){
            mobileInfoLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.GONE);
        }else{
            mobileInfoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);

            refreshMobileInfo();
        }
    }

    @Override
    public void close() {
        finish();
    }
}
