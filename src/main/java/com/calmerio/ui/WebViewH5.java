/*
 * Shows one web page named by the "uri" intent extra and switches among the WebView, a ProgressBar
 * and an error view. loadPage chooses which of the three is visible, and onReceivedError (through
 * mHandler) and MyWebChromeClient hide the page or the bar later. Tapped links are reloaded
 * through loadPage after a short delay, or close the screen when the "tag" extra is "finish". With
 * "show_expert", a title button swaps to the "site" page and back press returns to "uri". A page
 * can also close the screen through the Minterface bridge.
 */
package com.calmerio.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;

/**
 * 载入WebView
 */
public class WebViewH5 extends SwipeBackActivity implements View.OnClickListener {
    private WebView webview;
    private ProgressBar progressBar;
    /**
     * Read from the "fresh" extra; when set, the back button calls AppContent.setReFreshJK before
     * leaving.
     */
    private boolean needFresh = false; //返回时是否需要刷新
    /**
     * From the "show_info" extra; a local page still loads when loadPage finds no network.
     */
    private boolean isLocal = false;// 是否是本地的
    private View loadingErr;
    private ImageView mExpertPage;
    /**
     * True while the "site" page replaces "uri"; onBackPressed uses it to return to "uri" instead
     * of closing.
     */
    private boolean ondetail = false;

    /**
     * Built with the activity, so messages are handled on the main thread; any message replaces
     * the page and the bar with the error view.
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
    protected void onCreate(Bundle savedInstanceState) {

        setExitAnim(false);
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(WebViewH5.this);

        setContentView(R.layout.webview_h5);
        ImageView back = (ImageView) findViewById(R.id.title_left);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(this);

        isLocal = getIntent().getBooleanExtra("show_info", false);

        // The right title button is set up only with "show_expert"; otherwise a local page that is
        // not the agreement gets the info title image.
        if (getIntent().getBooleanExtra("show_expert", false)) {
            mExpertPage = (ImageView) findViewById(R.id.title_right);
            mExpertPage.setImageResource(R.drawable.shijiao_detail_edit);
            mExpertPage.setOnClickListener(this);
        } else {
            if (isLocal && !getIntent().getBooleanExtra("agreement", false)) {
                ImageView title = (ImageView) findViewById(R.id.title_center);
                title.setImageResource(R.drawable.title_info);
            }
        }

        loadingErr = findViewById(R.id.webview_no_result1);
        progressBar = (ProgressBar) findViewById(R.id.webview_pb_1);
        progressBar.setMax(100);

        webview = (WebView) findViewById(R.id.h5_webview);

        webview.getSettings().setJavaScriptEnabled(true);
        // Exposes Minterface to pages as the JavaScript object android_share, which depends on
        // JavaScript being enabled on the line above.
        webview.addJavascriptInterface(new Minterface(), "android_share");

        webview.setFocusable(true);

        needFresh = getIntent().getBooleanExtra("fresh", false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Handler h = new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        if (getIntent().getStringExtra("tag") != null && getIntent().getStringExtra("tag").equals("finish")) {
                            finish();
                        } else {
                            loadPage(url);
                        }
                        return true;
                    }

                });
                h.sendEmptyMessageDelayed(0, 200);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mHandler.sendEmptyMessage(0);
            }
        });

        webview.setWebChromeClient(new MyWebChromeClient());
        loadPage(getIntent().getStringExtra("uri"));
    }

    /**
     * A null or blank address always shows the error view; otherwise the error view appears only
     * when offline and the page is not local. Starting a load shows the bar again, and
     * MyWebChromeClient hides it at 100.
     */
    private void loadPage(String uri) {
        if (uri == null || uri.trim().equals("")) {
            loadingErr.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (!AppContent.getGSBApplication().isNetworkConnected() && !isLocal) {
            loadingErr.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            loadingErr.setVisibility(View.GONE);
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            webview.setVisibility(View.VISIBLE);
            webview.loadUrl(uri);
        }
    }

    @Override
    public void onClick(View v) {
        // Only starts the click animation; what each title button does is in clickCallback.
        clickAnimation.startClickAnim(v);
    }

    @Override
    public void clickCallback(View view) {
        // The right button shows "site" and hides itself until back press restores "uri". Any
        // other view acts as back, first requesting a refresh when needFresh is set.
        if (view.getId() == R.id.title_right) {
            ondetail = true;
            loadPage(getIntent().getStringExtra("site"));
            mExpertPage.setVisibility(View.GONE);
        } else {
            if (needFresh) {
                AppContent.setReFreshJK();
            }
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // mExpertPage is assigned only when "show_expert" is true, and this test checks that
        // before the else-free branch touches it.
        if (getIntent().getBooleanExtra("show_expert", false) && ondetail) {
            loadPage(getIntent().getStringExtra("uri"));
            ondetail = false;
            mExpertPage.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }


    // 网页回调结果：提示后关闭页面
    class Minterface {
        @JavascriptInterface
        public void toShare(String action){
            int code = Integer.valueOf(action);
            switch (code) {
                case -5:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "提现失败！", 3000).show();
                    break;
                case -4:
                    // -4 leaves the screen open.
                    return;
                case -3:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "绑卡失败！", 3000).show();
                    break;
                case -2:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "充值失败！", 3000).show();
                    break;
                case -1:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "注册失败！", 3000).show();
                    break;
                case 1:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "注册成功！", 3000).show();
                    break;
                case 2:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "充值成功！", 3000).show();
                    break;
                case 3:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "绑卡成功！", 3000).show();
                    break;
                case 4:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "投资成功！", 3000).show();
                    break;
                case 5:
                    Toast.makeText(WebViewH5.this.getApplicationContext(), "提现成功！", 3000).show();
                    break;

            }
            finish();
        }
    }

    /**
     * 处理进度条读取的内部类
     *
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
