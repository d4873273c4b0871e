/*
 * Sets up a WebView in one call. The caller's WebViewClient handles navigation, while the helper's
 * own WebChromeClient drives the progress bar, so callers keep control of page handling and the
 * helper owns the bar.
 */
package com.nortavo.platform.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页视图帮助类
 */
public final class WMWebViewHelper {

    /**
     * 打开 JS 和 DOM 存储，进度条随加载进度走，加载完成后隐藏，然后加载 url
     */
    public static void setupWebView(WebView webView, final ProgressBar progressBar, String url, WebViewClient client) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again, so starting a new page
                // load brings the bar back.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        WMLog.info("load url:" + url);
        webView.loadUrl(url);
    }
}
