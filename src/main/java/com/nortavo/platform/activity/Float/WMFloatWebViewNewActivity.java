/*
 * Shows a floating web page from the title, url and blank extras, with an optional help button and
 * an added appkey parameter. When the ext_url extra is non-empty, the question icon in the title
 * opens the help URL in a new instance of this activity with the same title. helpClickLocked keeps
 * repeated taps from stacking instances until this screen resumes. Before loading, the page URL is
 * rebuilt from the login parameters, its own query and the SDK appkey. Followed links open
 * externally or in place, following the blank setting.
 */
package com.nortavo.platform.activity.Float;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.WMWebViewHelper;
import com.nortavo.platform.presenter.Float.DefaultFloatPresenter;
import com.nortavo.platform.presenter.BasePresenter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class WMFloatWebViewNewActivity extends WMFloatBaseActivity {

    protected WebView webView;

    Boolean openExternally = true;

    /**
     * Set by a help tap and cleared in onResume, so taps made between launching the help page and
     * returning here are ignored.
     */
    private Boolean helpClickLocked = false;

    private String targetUrl;
    private String pageTitle;
    private String extUrl;

    @Override
    protected final BasePresenter createPresenter() {
        return new DefaultFloatPresenter();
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
    protected void onResume() {
        super.onResume();
        // the help page opened by the last tap has closed, so the button takes taps again
        helpClickLocked = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutName = "wm_activity_float_webview_new";

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        pageTitle = intent.getStringExtra("title");
        setTitle(pageTitle);

        targetUrl = intent.getStringExtra("url");
        extUrl = intent.getStringExtra("ext_url");
        openExternally = intent.getBooleanExtra("blank",true);

        ImageView helpBtn = (ImageView) findViewById(ResourceUtil.getId(this,"wm_title_question"));

        // A null or empty ext_url leaves the help icon as the layout sets it and gives it no
        // listener.
        if(extUrl!=null && !"".equals(extUrl)){
            helpBtn.setVisibility(View.VISIBLE);
            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!helpClickLocked) {
                        helpClickLocked = true;
                        // The child gets an empty ext_url, so it shows no help button of its own
                        // and nesting stops at one level. The blank extra is not passed, so the
                        // child's links open externally by default.
                        Intent intent = new Intent(WMFloatWebViewNewActivity.this,WMFloatWebViewNewActivity.class);
                        intent.putExtra("url", extUrl);
                        intent.putExtra("ext_url","");
                        intent.putExtra("title", pageTitle);
                        WMFloatWebViewNewActivity.this.startActivity(intent);
                    }
                }
            });
        }

        // The URL's own query parameters override login parameters with the same key. A malformed
        // URL is printed and only the login parameters are kept.
        HashMap<String,String> loginParams = PlatformUtils.getLoginParams();
        try {
            URL url = new URL(targetUrl);
            HashMap<String,String> urlParams = PlatformUtils.parseQueryString(url.getQuery(),true);
            if(urlParams!=null){
                loginParams.putAll(urlParams);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Put last, so the SDK appkey replaces any appkey from the login parameters or the URL's
        // query.
        loginParams.put("appkey", SdkContext.getInstance().appKey);
        WMLog.error("URL start:" +targetUrl);

        // Everything after the first '?' is dropped and replaced by the merged query including
        // appkey; an empty URL is left unchanged.
        if(targetUrl.length()>0) {
            String[] tmp = targetUrl.split("[?]");
            targetUrl = tmp[0] + "?" + PlatformUtils.buildQueryString(loginParams, true);
        }
        WMLog.error("URL finish:" +targetUrl);

        webView = (WebView) findViewById(ResourceUtil.getId(this, "wm_float_webview"));
        ProgressBar progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this, "wm_float_webview_progressbar"));

        WMWebViewHelper.setupWebView(webView, progressBar, targetUrl, new WebViewClient() {
            // Both branches return true, so the WebView never loads the link on its own. An
            // external launch that throws, for example when no app handles the link, shows a toast
            // instead.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(openExternally) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }catch (Exception e){
                        PlatformUtils.showToast("未发现对应的方法");
                    }
                }else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    protected final void goBack() {
        // Back walks the WebView's history first and falls through to the base class's back only
        // when no earlier page exists.
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            super.goBack();
        }
    }
}
