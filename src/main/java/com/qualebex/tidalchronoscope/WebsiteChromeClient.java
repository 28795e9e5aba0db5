package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows page load progress in the activity's window and restores the app name as title once
 * loading reaches 100.
 */
final class WebsiteChromeClient extends WebChromeClient {
    final Activity activity;

    WebsiteChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        activity.setTitle(R.string.general_dialog_loading_stations);
        // Scales 0 to 100 onto the window progress range of 0 to 10000; for example, 42 becomes
        // 4200.
        activity.setProgress(progress * 100);
        if (progress == 100) {
            activity.setTitle(R.string.app_name);
        }
    }
}
