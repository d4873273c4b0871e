/*
 * Customer service page that shows contact details and two tip texts, using a portrait or
 * landscape layout. onCreate picks the layout before the base class inflates it, then copies the
 * phone, QQ, WeChat and tip strings from the SDK's shared user info into their views. The message
 * entry opens a fixed notice dialog whose only button closes it.
 */
package com.nortavo.platform.activity.Float;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.EmptyPresenter;

/**
 * 客服中心界面
 */
public class WMFloatKeFuActivity extends WMFloatBaseActivity {
    /**
     * Nothing on this page is loaded through a presenter; all text comes from SdkContext.
     */
    @Override
    protected final BasePresenter createPresenter() {
        return new EmptyPresenter();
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
        // Must be set before super.onCreate, which inflates the layout named here.
        layoutName = "wm_activity_float_kefu";
        if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait) {
            layoutName = "wm_activity_float_kefu_portrait";
        }
        super.onCreate(savedInstanceState);
        setTitle("客服");

        // Both layout variants must contain all six ids, because every view found here is used
        // without a null check.
        TextView telView = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_tel"));
        TextView qqView = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_qq"));
        TextView wechatView = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_wechat"));
        TextView messageView = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_message"));

        TextView content1View = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_content1"));
        TextView content2View = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_content2"));

        // Contact details come from the shared SDK user info; they are read once at creation and do
        // not refresh while the page is open.
        String tel = SdkContext.getInstance().userInfo.getKefuMobile();
        String qq = SdkContext.getInstance().userInfo.getKefuQQ();
        String wechat = SdkContext.getInstance().userInfo.getKefuWechat();

        String content1 = SdkContext.getInstance().userInfo.getTips1();
        String content2 = SdkContext.getInstance().userInfo.getTips2();

        telView.setText(tel);
        qqView.setText(qq);
        wechatView.setText(wechat);
        content1View.setText(content1);
        content2View.setText(content2);


        // Tapping the message entry only shows a notice, and its button just dismisses the dialog.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                PlatformUtils.showAlertDialogWithTitle(WMFloatKeFuActivity.this, "提示", "建设中，近期开放！",
                        listen);
            }
        });
    }
}
