/*
 * Builds request parameters and sends GET and POST calls through HttpClient, under one fixed API
 * base URL, using a lazily created singleton. requestProduct puts uid, page and page size into
 * RequestParams and sends them as a GET to the financing action. The response goes straight to the
 * caller's AsyncHttpResponseHandler. checkLoadFailReason is static and shows a toast that tells a
 * missing network apart from a server failure, using HttpConfig.isNetworkAvailable.
 */
package com.calmerio.net;

import android.content.Context;
import android.util.Log;

import com.calmerio.util.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpServer {

	private static final String TAG = HttpServer.class.getSimpleName();
	private static HttpServer instance = null;

	private HttpServer() {
	}

	public static HttpServer getInstance() {
		// Double-checked creation: the outer test skips the lock once the instance exists. The
		// inner test stops a thread that waited on the lock from building a second instance.
		if (instance == null) {
			synchronized (HttpServer.class) {// 多线程同步
				if (instance == null)
					instance = new HttpServer();
			}
		}
		return instance;
	}

	/**
	 * 融资记录
	 * 
	 * @param uid
	 *            int 用户ID
	 * @param p
	 *            int 请求页码 0 为第一页
	 * @param pageSize
	 *            int 每页条数
	 */
	public void requestProduct(int uid, int p, int pageSize,
			AsyncHttpResponseHandler httpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("p", p);
		params.put("pageSize", pageSize);
		requestGET("/Product/financing", params, httpResponseHandler);
	}

	private void requestGET(String action, RequestParams params,
			AsyncHttpResponseHandler httpResponseHandler) {
		// The base URL ends in a slash and action is appended exactly as given, so the two strings
		// are simply joined.
		HttpClient.get("http://api.app.example/Api_v4/" + action, params, httpResponseHandler);
		Log.i(TAG, "链接：http://api.app.example/Api_v4/" + action + " 参数：" + params);
	}

	private void requestPOST(String action, RequestParams params,
			AsyncHttpResponseHandler httpResponseHandler) {
		HttpClient.post("http://api.app.example/Api_v4/" + action, params, httpResponseHandler);
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return HttpClient.getAsyncHttpClient();
	}

	/**
	 * 检查请求失败的原因
	 * 
	 * @param context
	 *            上下文环境
	 * @param statusCode
	 *            失败代码
	 * @param faile
	 *            失败原因
	 */
	public static void checkLoadFailReason(Context context, int statusCode,
			String faile) {
		// With a null context the method does nothing at all, not even logging.
		if (context != null) {
			if (!HttpConfig.isNetworkAvailable(context)) {
				ToastUtil.toast(context, "网络连接不可用，请检查网络设置");
			} else {
				ToastUtil.toast(context, "服务器故障");
				// Only the server-failure branch logs the status code and the reason.
				Log.i(TAG, statusCode + "--" + faile);
			}
		}
	}
}
