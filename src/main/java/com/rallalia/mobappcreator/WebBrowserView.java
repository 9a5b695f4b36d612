/*
 * Loads the extra's URL into a WebView with JavaScript on. It uses the same pause and resume timer
 * pair as the other screens, so a return from the background fetches the configuration again.
 */
package com.rallalia.mobappcreator;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the extra html_url.
 */
public class WebBrowserView extends Activity {

	private MainConfig appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept only for the timer calls in onResume and onPause.
		appState = Utils.getAppConfig(this);

		setContentView(R.layout.web_browser_view);
		WebView webView = (WebView) findViewById(R.id.webview);
		// Links open in this view, not in another browser
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("html_url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set only if no screen resumed within two seconds of the last pause.
		if (appState.wasInBackground) {
			new AsyncConfRetrieve(this).execute();
		}
		// Clears the flag after it is read, ready for the next pause.
		appState.stopActivityTransitionTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.startActivityTransitionTimer();
	}
}
