/*
 * Shows the stored page in a WebView with JavaScript on and a progress bar that hides at 100. The
 * back arrow and the back key both step back through the page history before leaving the screen.
 * Clicks first run clickAnimation, and the action itself happens in clickCallback.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.interfaces.WebAppInterface;

/**
 * 夺宝: the page whose address the server sends as "uri" with the messages (saved by
 * AppContent.saveXSDBUri). Without an address the empty notice shows.
 */
public class DuoBao extends SwipeBackActivity implements View.OnClickListener {

	private WebView webview;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duobao);

		ImageView back = (ImageView) findViewById(R.id.title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.duobao_progress);
		progressBar.setMax(100);
		webview = (WebView) findViewById(R.id.duobao_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Pages can call WebAppInterface methods under the JavaScript name android_share.
		webview.addJavascriptInterface(new WebAppInterface(this), "android_share");
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden once loading reaches 100, shown again while a new page loads.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});

		String uri = AppContent.getXSDBUri();
		// A blank or whitespace-only address counts as missing, so nothing is loaded and only the
		// empty notice shows.
		if (uri == null || uri.trim().equals("")) {
			webview.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.duobao_empty).setVisibility(View.VISIBLE);
		} else {
			webview.loadUrl(uri);
		}
	}

	@Override
	public void onClick(View v) {
		// Only starts the click animation; the action itself is in clickCallback.
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		// Only the back arrow has an action, and it goes the same way as the back key.
		if (view.getId() == R.id.title_left) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first, so the screen closes only from the first page.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
