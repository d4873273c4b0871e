/*
 * Shows the game news page in a centred popup over an activity. showNews dismisses any popup that
 * is still showing, inflates the news layout sized to a fraction of the screen, loads the news URL
 * for the app key into its WebView, and sends every link the page follows to an external viewer.
 * The activity window is dimmed while the popup is up and restored on dismiss, and dismissal also
 * reports login completion to the optional listener. The popup appears 100 ms later through a
 * Handler; loaded, failed and pendingUrl are never touched here.
 */
package com.nortavo.platform.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nortavo.platform.common.ErrorHandler;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMWebViewHelper;
import com.nortavo.platform.listener.WMLoginListener;

/**
 * 新闻通告
 */
public final class WMNewsPopup {

    /**
     * Holds the current popup so that a later showNews call and the close button can reach it.
     */
    public PopupWindow popupWindow;
    public boolean loaded = false;
    public boolean failed = false;
    public String pendingUrl = null;
    /**
     * 通知显示
     */
    public WebView newsWebView;

    public final void showNews(final Activity context, final WMLoginListener mLoginListener) {
        // Only a visible popup is dismissed, and dismissing it runs its own dismiss listener; a
        // popup that exists but is hidden is simply overwritten below.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
        // 实例化取消按钮的监听动作
        View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭
                popupWindow.dismiss();
            }
        };

        final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Halving the window alpha dims the activity behind the popup; the change takes effect
        // only when the attributes are applied further down.
        lp.alpha = 0.5f;//透明度

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        final View mView = mLayoutInflater.inflate(
                ResourceUtil.getLayoutId(context, "wm_game_news_view"), null);

        int mWidth;
        int mHeight;
        WindowManager mWindowManager = context.getWindowManager();
        // Width is 80% of the display in both orientations, and height is 60% in portrait or 80%
        // in landscape; a 1080x1920 portrait screen gives an 864x1152 popup.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.80);
            mHeight = (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.60);
        } else {
            mWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.80);
            mHeight = (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.80);
        }
        // The minimum sizes keep the inflated content at least as large as the popup window, which
        // is built from the same numbers.
        mView.setMinimumWidth(mWidth);
        mView.setMinimumHeight(mHeight);
        ImageView mBtn_close = (ImageView) mView.findViewById(ResourceUtil.getId(context, "btn_close"));
        mBtn_close.setOnClickListener(cancelOnClickListener);

        //上网络上获取
        newsWebView = (WebView) mView.findViewById(ResourceUtil.getId(context, "wm_notice_webview"));
        ProgressBar progressBar = (ProgressBar) mView.findViewById(ResourceUtil.getId(context, "wm_notice_webview_progressbar"));
        // The app key is appended straight onto the configured news URL; no separator is added
        // here.
        WMWebViewHelper.setupWebView(this.newsWebView, progressBar, ServerConfig.newsUrl + SdkContext.getInstance().appKey, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link followed in the page goes to an ACTION_VIEW intent, and returning true
                // stops the WebView from loading it itself.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                return true;
            }
        });

        popupWindow = new PopupWindow(mView, mWidth, mHeight, false);
        // A focusable popup receives key presses such as back while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity on the same attributes object that was dimmed.
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
                //登录返回通知
                if (mLoginListener != null) {
                    mLoginListener.onLoginCompleted(SdkContext.getInstance().user);
                }
            }
        });
        context.getWindow().setAttributes(lp);
        popupWindow.setAnimationStyle(ResourceUtil.getStyleId(context,
                "PopupAnimation"));
        popupWindow.update();

        try {
            // A Handler created here posts to the calling thread's looper, so showNews needs a
            // thread with one, normally the UI thread; without one the constructor throws and the
            // outer catch hands the error to ErrorHandler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // mView supplies the window token; Gravity.CENTER with zero offsets
                        // centres the popup on screen.
                        popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        ErrorHandler.handle(e);
                    }
                }
            }, 100);
        } catch (Exception e) {
            ErrorHandler.handle(e);
        }
    }
}
