package com.telroto.ORBA;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Twitter authorization page (extra "uri") and hands the oauth:// redirect to the
 * screen that asked for it: oauth://menuview to MenuActivity, oauth://t4jsample to
 * VotingFormActivity. Both get it in onNewIntent.
 */
public class VotingFormCallBack extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL loads in the WebView as usual.
				if (!url.startsWith("oauth://")) return false;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.setClass(VotingFormCallBack.this, url.startsWith("oauth://menuview")
						? MenuActivity.class : VotingFormActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses the waiting instance, which gets the URI in
				// onNewIntent, and removes screens above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				// Finishing here keeps Back from returning to the authorization page.
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("uri"));
	}
}
