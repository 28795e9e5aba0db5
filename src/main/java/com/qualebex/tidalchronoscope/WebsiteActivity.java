/*
 * Shows a full-screen web page in a WebView with an indeterminate progress indicator. The back key
 * steps through page history before leaving the activity, and the shared application context is
 * paused and resumed with the activity.
 */
package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.qualebex.tidalchronoscope.context.MyContext;

public class WebsiteActivity extends Activity {
    
	private WebView webView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        setContentView(R.layout.website);
        
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebsiteChromeClient(this));
        webView.setWebViewClient(new WebsiteViewClient(this));
        // Enable javascript    
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.loadUrl("http://www.watchmaker.example");
    }
	
	@Override
	// Capture the Android device's Back button and let the WebView go back in its history
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back leaves the activity only when the WebView has no earlier page; otherwise the key is
	    // consumed by going back one page.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
	    {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The application context is paused here and resumed in onResume, following the activity's
		// lifecycle.
		MyContext context = (MyContext) getApplicationContext();
		context.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyContext context = (MyContext) getApplicationContext();
		context.resume();
	}
	
}
