/*
 * Makes a WebView the activity's whole content and loads the free apps address kept in the string
 * resources.
 */
package com.velmedex.dotsandcoloring;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The free apps page.
 */
public class MyWebView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getResources().getString(R.string.free_apps_url));
	}
}
