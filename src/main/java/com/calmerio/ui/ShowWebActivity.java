/*
 * Hosts one WebView whose behaviour is set by intent extras read in onCreate. The chrome client
 * drives the progress bar and, optionally, the title. The view client watches each starting URL
 * for an end page. buildUrl assembles the first URL. Back presses and finish() are overridden so
 * that history navigation and the post-registration return to MainActivity apply on every exit
 * path, including the automatic close. onDestroy releases the WebView.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.interfaces.WebAppInterface;
import com.calmerio.util.UrlUtils;

/**
 * 展示H5界面. Extras: "url" the page; "type" the title; "isShowWebTitle" takes the title from the
 * page instead; "addId" appends the user id as uid; "extra" is appended after it as given;
 * "share" shows the share button; "isBack" makes back return through the page history;
 * "isRegister" (the bonus page after registering) returns to MainActivity when the page closes.
 * The page closes by itself when it reaches a withdraw, recharge, invest or bind-card result URL
 * (UrlUtils.isFinish).
 */
public class ShowWebActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Kept as fields because onBackPressed and finish() read them after onCreate.
	 */
	private boolean isBack;
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web);

		final Intent intent = getIntent();
		final String url = intent.getStringExtra("url");
		// Final so the anonymous chrome client can read it when a title arrives.
		final boolean isShowWebTitle = intent.getBooleanExtra("isShowWebTitle", false);
		isBack = intent.getBooleanExtra("isBack", false);
		isRegister = intent.getBooleanExtra("isRegister", false);
		if (!isShowWebTitle) {
			setTitleText(intent.getStringExtra("type"));
		}

		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The same object serves the share button and the page's android_share.toShare(url).
		final WebAppInterface webAppInterface = new WebAppInterface(this);
		View share = findViewById(R.id.tv_share);
		if (intent.getBooleanExtra("share", false)) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webAppInterface.toShare(url);
				}
			});
		} else {
			share.setVisibility(View.GONE);
		}

		progressBar = (ProgressBar) findViewById(R.id.pb_show_web);
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.wv_show_web);
		// JavaScript must be on for the page to call the android_share bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// "android_share" is the name under which the page sees this object.
		webView.addJavascriptInterface(webAppInterface, "android_share");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Fires for every navigation, redirects included, so an end URL closes the screen
				// before that page renders; the config check comes first and short-circuits
				// isFinish.
				super.onPageStarted(view, url, favicon);
				// The result pages need the config; without it no URL ends the page.
				if (GsbApplication.getCnfData() != null && UrlUtils.isFinish(url)) {
					// Goes through the overridden finish(), so the isRegister return still
					// happens.
					finish();
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden only at exactly 100 and shows again as soon as a new load
				// reports less.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// When false, the title set from "type" stays unchanged.
				if (isShowWebTitle) {
					setTitleText(title);
				}
			}
		});

		// With no url the WebView stays blank.
		if (url != null) {
			webView.loadUrl(buildUrl(url, intent));
		}
	}

	/**
	 * url, then "uid=<id>" when addId is set and a user is logged in (joined with '?' or '&'),
	 * then the "extra" text unchanged, e.g. "&flag=2".
	 */
	private String buildUrl(String url, Intent intent) {
		StringBuilder sb = new StringBuilder(url);
		String uid = GsbApplication.getUserId_2();
		// Needs both the flag and a logged-in id; "/p" becomes "/p?uid=42" and "/p?a=1" becomes
		// "/p?a=1&uid=42".
		if (intent.getBooleanExtra("addId", false) && uid != null) {
			sb.append(url.indexOf('?') == -1 ? '?' : '&').append("uid=").append(uid);
		}
		String extra = intent.getStringExtra("extra");
		// Appended raw with no separator added, so the extra must carry its own '&' or '?'.
		if (extra != null) {
			sb.append(extra);
		}
		return sb.toString();
	}

	@Override
	public void onBackPressed() {
		// When there is no history left, the normal back closes the screen through finish().
		if (isBack && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * After registering, leaving the bonus page lands on MainActivity, closing the screens above
	 * it.
	 */
	@Override
	public void finish() {
		if (isRegister) {
			// CLEAR_TOP closes the activities above an existing MainActivity, and SINGLE_TOP hands
			// it the intent instead of creating a new instance.
			Intent intent = new Intent("com.calmerio.MainActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notTransitionStartActivity(intent);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super so the WebView is released while the activity is still being torn
		// down.
		webView.destroy();
		super.onDestroy();
	}
}
