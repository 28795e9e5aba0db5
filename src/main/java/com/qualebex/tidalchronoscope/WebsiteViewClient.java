package com.qualebex.tidalchronoscope;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the same WebView instead of handing URLs to another app.
 */
final class WebsiteViewClient extends WebViewClient {
    final WebsiteActivity activity;

    WebsiteViewClient(WebsiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true cancels the default navigation and uses this
        // load instead.
        view.loadUrl(url);
        return true;
    }
}
