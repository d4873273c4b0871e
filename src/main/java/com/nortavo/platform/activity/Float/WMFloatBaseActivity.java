/*
 * Base class for the pop-up pages of a floating panel, each shown as a shrunken window. A subclass
 * sets layoutName and then calls super.onCreate, which inflates that layout, binds the shared back
 * button and title view, and logs a page-view event under the layout name. The back button calls
 * goBack, which finishes the page. When the window is attached, it is sized as a fraction of the
 * display that depends on the SDK's orientation, and the dim behind it is turned off.
 */
package com.nortavo.platform.activity.Float;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavo.platform.activity.WMBaseActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.presenter.BasePresenter;

/**
 * 浮动面板二级页面的基类
 */

abstract class WMFloatBaseActivity<V, T extends BasePresenter<V>> extends WMBaseActivity<V, T> {
    /**
     * Subclasses must assign this before calling super.onCreate, because onCreate reads it both to
     * inflate the page and to name the statistics reporter.
     */
    protected String layoutName = "wm_activity_float_kefu";
    protected ImageView backButton;
    protected TextView titleView;
    protected StatisticsReporter pageTracker;


    /**
     * Needs titleView, which is only bound in onCreate, so it must not be called before
     * super.onCreate.
     */
    protected final void setTitle(String string) {
        titleView.setText(string);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * The back button's only action; subclasses can override it to step back inside a page instead
     * of closing it.
     */
    protected void goBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, layoutName));
        backButton = (ImageView) findViewById(ResourceUtil.getId(this, "wm_title_back"));
        titleView = (TextView) findViewById(ResourceUtil.getId(this, "wm_title_name"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // The reporter is keyed by the layout name, so each page, and each orientation variant of
        // it, reports under its own name.
        pageTracker = new StatisticsReporter(layoutName);
        pageTracker.trackEvent("activity_view");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Portrait on a 1080x1920 display gives width 972 and height 1632; landscape on 1920x1080
        // gives width 1536 and height 864, with the casts dropping any fraction.
        if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait) {
            params.height = (int) (display.getHeight() * 0.85);
            params.width = (int) (display.getWidth() * 0.9);
        } else {
            params.height = (int) (display.getHeight() * 0.8);
            params.width = (int) (display.getWidth() * 0.8);
        }
        params.alpha = 1.0f;    //设置透明度
        params.dimAmount = 0.0f; //设置黑暗度
        getWindow().setAttributes(params);
    }
}
