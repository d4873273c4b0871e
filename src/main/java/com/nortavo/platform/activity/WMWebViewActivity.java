package com.nortavo.platform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortavo.platform.common.ResourceUtil;

/**
 * Shows the page given in the extra "url" (the user agreement); links open in the same view.
 */
public class WMWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view are found by name, so both must exist in the host app's resources.
        // If either is missing its id is 0 and findViewById returns null.
        setContentView(ResourceUtil.getLayoutId(this, "wm_activity_webview"));
        WebView webView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));
        // Without a WebViewClient, a tapped link would leave this view for another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
