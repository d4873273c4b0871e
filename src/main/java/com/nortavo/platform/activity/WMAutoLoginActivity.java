/*
 * Shows the remembered account while an automatic login is pending, and lets LoginPresenter carry
 * it out. onCreate wires the change-account button and asks the presenter to restore the session.
 * The presenter then calls back into this view, either through showAutoLogin, which waits three
 * seconds before performAutoLogin, or through showLoginForm, which opens WMLoginActivity and
 * closes this screen. Tapping change-account cancels the pending login before opening the form.
 */
package com.nortavo.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavo.platform.common.ErrorHandler;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.presenter.LoginPresenter;
import com.nortavo.platform.utils.AntiAddictionHelper;
import com.nortavo.platform.viewinterface.LoadingView;

public class WMAutoLoginActivity extends WMBaseActivity<LoadingView, LoginPresenter> implements LoadingView {
    private TextView accountText;
    /**
     * Created on the main thread, so the delayed auto-login runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected final LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "wm_activity_auto_login"));
        accountText = (TextView) findViewById(ResourceUtil.getId(this, "accountShow"));
        ImageView changeAccountButton = (ImageView) findViewById(ResourceUtil.getId(this, "changeAccount"));
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The pending login is cancelled first so the delayed run cannot log in after the
                // user has chosen another account.
                presenter.cancelAutoLogin(false);
                showLoginForm(false);
            }
        });
        try {
            presenter.restoreSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)decorView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        // Places the window 50 pixels below the top edge, centred horizontally.
        layoutParams.y = 50;
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }

    @Override
    public final void showLoginForm(boolean isFirst) {
        Intent intent = new Intent(SdkContext.getInstance().mContext, WMLoginActivity.class);
        intent.putExtra("isFirst", isFirst);
        SdkContext.getInstance().mContext.startActivity(intent);
        finish();
    }

    @Override
    public final void showAutoLogin(String account) {
        accountText.setText(account);
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The base class nulls presenter in onDestroy, so a delayed run after the
                    // screen has closed does nothing.
                    if (presenter != null) {
                        presenter.performAutoLogin();
                    }
                }
            }, 3000L);
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }
    }

    @Override
    public final void onAutoLoginSuccess() {
        finish();
        // Obtains the helper only after the login has finished.
        AntiAddictionHelper.getInstance(this.getApplicationContext());
    }

    @Override
    public final void showMessage(String msg) {
        PlatformUtils.showToast(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                keyEvent.getRepeatCount() == 0) {
            // Returning without calling super keeps a first back press from reaching the
            // activity's default back handling, so this screen stays open.
            return false;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }
}
