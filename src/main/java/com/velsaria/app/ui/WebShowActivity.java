/*
 * Loads the strUrl extra into the WebView with JavaScript enabled and a bar that follows the load
 * progress.
 */
package com.velsaria.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velsaria.app.AppManager;
import com.velsaria.app.R;

/** Shows a link of the result page (extra strUrl) with its loading progress. */
public class WebShowActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webshow);
		AppManager.getAppManager().addActivity(this);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webpb);
		WebView webView = (WebView) findViewById(R.id.webshowView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again when a new page starts loading.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("strUrl"));
	}
}
