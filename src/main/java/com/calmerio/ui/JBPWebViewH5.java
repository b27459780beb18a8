/*
 * Shows a web page given by the "uri" extra in a WebView, with a progress bar while it loads and
 * an error panel when the device is offline or the load fails. Links tapped inside the page are
 * not followed by the WebView itself; each is loaded through loadPage after a short delay, so the
 * network check runs again. The top-right recharge button fetches till data in the background and
 * opens either GiveCash or a web page for the till's reg_uri. It also sets goRecharge, so
 * returning to this screen reloads the starting page.
 */
package com.calmerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.JKBean;
import com.calmerio.net.HttpsUtil;

public class JBPWebViewH5 extends SwipeBackActivity implements View.OnClickListener {

	private boolean needFresh = false;
	private WebView webview;
	private ProgressBar progressBar;

	private View loadingErr;
	private ImageView mExpertPage;
	private String startUri = null;
	boolean goRecharge = false;
	private JKBean jkBean;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setExitAnim(false);
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.webview_h5_jbp);

		ImageView back = (ImageView) findViewById(R.id.title_left2);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(this);
		
		String type = getIntent().getStringExtra("type");
		ImageView title_im = (ImageView) findViewById(R.id.title_center2);
		// A "type" of "2" picks the new-item title, and anything else, including a missing extra,
		// picks the detail title.
		if(type!=null&&type.equals("2")){
			title_im.setImageResource(R.drawable.title_new_item);
		}else{
			title_im.setImageResource(R.drawable.title_jbp_detail);
		}
		
		//设值右上角充值按钮
		ImageView right_im = (ImageView) findViewById(R.id.title_right2);
		right_im.setImageResource(R.drawable.ic_chongzhi);
		right_im.setOnClickListener(this);

		loadingErr = findViewById(R.id.webview_no_result1_jbp);
		progressBar = (ProgressBar) findViewById(R.id.webview_pb_jbp);
		progressBar.setMax(100);
		webview = (WebView) findViewById(R.id.h5_webview_jbp);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setFocusable(true);

		needFresh = getIntent().getBooleanExtra("fresh", false);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Returning true keeps the WebView from loading the url itself, and the Handler on
				// this thread loads it through loadPage 200 ms later.
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						loadPage(url);
						return true;
					}
					
				}).sendEmptyMessageDelayed(0, 200);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Errors are routed through mHandler, which hides the page and the progress bar
				// and shows the error panel.
				mHandler.sendEmptyMessage(0);
			}
		});
		webview.setWebChromeClient(new MyWebViewClient());
		
		startUri = getIntent().getStringExtra("uri");
		loadPage(startUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// goRecharge is set when the recharge button is tapped. Coming back to this screen reloads the
		// original uri once and then clears the flag.
		if (goRecharge) {
			loadPage(startUri);
			goRecharge = false;
		}
	}

	@SuppressWarnings("deprecation")
	private void loadPage(String uri) {
		// When offline, the page is not requested at all and only the error panel is shown.
		if (AppContent.getGSBApplication().isNetworkConnected()) {
			loadingErr.setVisibility(View.GONE);
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			webview.setVisibility(View.VISIBLE);
			webview.loadUrl(uri);
		} else {
			loadingErr.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The message content is ignored, so any message sent here switches the screen to the error
	 * state.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			webview.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			loadingErr.setVisibility(View.VISIBLE);
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		clickAnimation.setAnim(Techniques.Tada);
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		// goRecharge is set before the task starts, so onResume reloads the start page when the
		// user comes back from whichever screen the task opens.
		if (view.getId() == R.id.title_right2) {
			goRecharge = true;
			new GetJKData().execute("");
		}else {
			onBackPressed();
		}
	}

	private class GetJKData extends AsyncTask<Object, Object, Message>{
		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}
		@Override
		protected Message doInBackground(Object... params) {
			// msg.what is 0 only when the fresh till fetch returns state "200". Otherwise jkBean
			// is replaced by getTill(false) and what is -1, with a message to show.
			Message msg = new Message();
			AppContent ac = (AppContent) getApplication();
			jkBean = ac.getTill(true);
			if (jkBean != null) {
				String state = jkBean.getState();
				if (state.equals("200")) {
					msg.what = 0;
				} else {
					jkBean = ac.getTill(false);
					msg.what = -1;
					msg.obj = HttpsUtil.statesParse(Integer.valueOf(state));
				}
			} else {
				jkBean = ac.getTill(false);
				msg.obj = HttpsUtil.statesParse(-3);
				msg.what = -1;
			}
			return msg;
		}
		@Override
		protected void onPostExecute(Message result) {
			hideProgress();
			// A failed fresh fetch still shows its toast and then carries on with the fallback
			// jkBean when that holds a till.
			if (result.what == -1) {
				Toast.makeText(JBPWebViewH5.this, (String) result.obj, Toast.LENGTH_LONG).show();
			}
			if (jkBean != null&&jkBean.till!=null) {
				String regStr = jkBean.till.reg_uri;
				// A reg_uri that is null, empty or the text "null" opens GiveCash, and any other
				// value is opened in WebViewH5.
				if (regStr == null || regStr.equals("")|| regStr.equals("null")) {
					Intent intent = new Intent(JBPWebViewH5.this,GiveCash.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(JBPWebViewH5.this,WebViewH5.class);
					intent.putExtra("uri", jkBean.till.reg_uri);
					startActivity(intent);
				}
				AppContent.setReFreshJK();
			} else {
				Toast.makeText(JBPWebViewH5.this 
						, R.string.socket_exception_error
						, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	private class MyWebViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			JBPWebViewH5.this.progressBar.setProgress(newProgress);

			// newProgress runs from 0 to 100 and the bar's max is 100, so the value is used
			// directly. At 100 the bar is hidden.
			if (newProgress == 100) {
				JBPWebViewH5.this.progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
}
