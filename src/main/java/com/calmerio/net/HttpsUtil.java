/*
 * Wraps every call the app makes to its backend API. Most public methods build a small JSON object
 * from their arguments, the current user id from AppContent.getUserId_2 and an "endtime" value
 * from getTimeAdd30, encode it with Des3.encode, and send it through HttpPost as the form fields
 * act, data and key. The reply is parsed with Gson into one of two shapes. Action calls return the
 * "state" entry of a Map or the whole Map, and list or profile calls return a bean and usually
 * cache the raw reply through AppContent.saveJsonResult under the act name. Failures are printed
 * and reach callers as null rather than as exceptions. HttpsPost is a separate GET/POST helper for
 * any URL, and the static fields httpsResponseCode, isConnected and investRetries are state shared
 * by every caller.
 */
package com.calmerio.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.calmerio.R;
import com.calmerio.app.AppConfig;
import com.calmerio.app.AppContent;
import com.calmerio.bean.AD;
import com.calmerio.bean.BankBean;
import com.calmerio.bean.ExpertsBean;
import com.calmerio.bean.FundListBean;
import com.calmerio.bean.GetTypeBean;
import com.calmerio.bean.HotReplyBean;
import com.calmerio.bean.JBPBean;
import com.calmerio.bean.JKBean;
import com.calmerio.bean.NewQuestionBean;
import com.calmerio.bean.RedPacketBean;
import com.calmerio.bean.SearchBean;
import com.calmerio.bean.ShijiaoBean;
import com.calmerio.bean.TagsBean;
import com.calmerio.bean.TransactionBean;
import com.calmerio.bean.UserInfoBean;
import com.calmerio.bean.UserLogsBean;
import com.calmerio.bean.VersionBean;
import com.calmerio.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every mutable field below is shared by all callers and threads of
 * the class.
 */
public class HttpsUtil {
	private static final String TAG = "HttpsUtil";

	/**
	 * 状态
	 */
	public static final String STATE = "state";

	/**
	 * 接口地址
	 */
	public static final String ADDRESS = AppConfig.API_OLD;

	/**
	 * https连接超时时间
	 */
	private static final int CONNECT_TIMEOUT = 8000;

	/**
	 * https读取超时时间
	 */
	private static final int READ_TIMEOUT = 8000;

	/**
	 * https响应code
	 **/
	public static int httpsResponseCode;

	/**
	 * 存放Cookie
	 **/
	private static String mCookie;

	/**
	 * 信任验证
	 **/
	static TrustManager[] trustManagers = new MytmArray[] { new MytmArray() };

	/**
	 * Set on every HTTPS connection that HttpsPost opens; it adds no rule of its own and hands
	 * each host check to the default verifier of HttpsURLConnection.
	 */
	static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	/**
	 * The three list-view states and PAGE_ITEM are plain constants for callers; PAGE_ITEM is not
	 * final, so a change made by one caller is seen by all.
	 */
	public static final int LIST_VIEW_STOP = 0;

	public static final int LIST_VIEW_TOP_REFRESH = 1;

	public static final int LIST_VIEW_BOTTOM_REFRESH = 2;

	public static int PAGE_ITEM = 10;

	/**
	 * Requests a full URL and returns the body as text: a null data sends GET, and any other value
	 * sends POST with data as the request body. The body is returned whatever the status code.
	 * Lines are joined without separators, so a body of "{\"a\":1}" and "{\"b\":2}" on two lines
	 * comes back as "{\"a\":1}{\"b\":2}". Any exception is printed; the method then returns null,
	 * or the lines already read if the failure came mid-read.
	 */
	public static String HttpsPost(String httpsurl, String data) {

		HttpURLConnection http = null;
		String result = null;
		try {
			URL url = new URL(httpsurl);
			String protocol = url.getProtocol();
			// Only an https URL gets the verifier above; an http URL gets a plain
			// HttpURLConnection with the same timeouts and cookie handling.
			if (protocol.toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(HOSTNAME_VERIFIER);
				http = https;
			} else {
				http = (HttpURLConnection) url.openConnection();
			}
			// Both limits are 8000 ms, so a stalled connect or read raises SocketTimeoutException,
			// which the catch below turns into a null result.
			http.setConnectTimeout(CONNECT_TIMEOUT);
			http.setReadTimeout(READ_TIMEOUT);
			if (data == null) {
				http.setRequestMethod("GET");
				http.setDoInput(true);
				// For GET the cookie is sent whenever it is non-null; the POST branch also skips a
				// cookie that is blank after trimming.
				if (mCookie != null) {
					http.setRequestProperty("Cookie", mCookie);
				}
			} else {
				http.setRequestMethod("POST");
				http.setDoInput(true);
				http.setDoOutput(true);
				if (mCookie != null && mCookie.trim().length() > 0) {
					http.setRequestProperty("Cookie", mCookie);
				}
				// writeBytes keeps only the low byte of each char, so data must already be
				// single-byte text, for example URL-encoded, for the bytes sent to match the
				// string.
				DataOutputStream out = new DataOutputStream(
						http.getOutputStream());
				out.writeBytes(data);
				out.flush();
				out.close();
			}
			// Kept in a shared static so callers can read the status of the last request
			// afterwards; concurrent calls overwrite each other's value.
			httpsResponseCode = http.getResponseCode();
			BufferedReader in;
			// A non-200 reply is read from the error stream, so the server's error body still
			// reaches the caller as the result.
			if (httpsResponseCode == HttpURLConnection.HTTP_OK) {
				in = new BufferedReader(new InputStreamReader(
						http.getInputStream()));
			} else {
				in = new BufferedReader(new InputStreamReader(
						http.getErrorStream()));
			}
			// result starts as null and takes the first line as is, so an empty body returns null
			// rather than an empty string.
			String temp = in.readLine();
			while (temp != null) {
				if (result != null) {
					result += temp;
				} else {
					result = temp;
				}
				temp = in.readLine();
			}
			in.close();
			http.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * HttpPost sets this to true at its start and back to false before each return, so it reads
	 * true only while a request is in progress.
	 */
	public static boolean isConnected = false;

	public static synchronized boolean isConnected() {
		return isConnected;
	}

	/**
	 * Posts act, data and key as a UTF-8 URL-encoded form to ADDRESS, using a new
	 * DefaultHttpClient for each call, and returns the reply body for any status code. It returns
	 * null when the request cannot be executed (ClientProtocolException or IOException) or when
	 * the body cannot be read, so every wrapper below treats null as "no reply".
	 */
	public static String HttpPost(String act, String data, String key) {
		isConnected = true;
		String result = null;
		HttpPost httpRequest = new HttpPost(ADDRESS);

		// These three field names form the request shape that every wrapper below depends on, with
		// act naming the server operation and data carrying the encoded JSON.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", act));
		params.add(new BasicNameValuePair("data", data));
		params.add(new BasicNameValuePair("key", key));

		try {

			UrlEncodedFormEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");

			httpRequest.setEntity(httpentity);

		} catch (UnsupportedEncodingException e) {
			isConnected = false;
			e.printStackTrace();
		}
		HttpResponse httpResponse = null;
		try {
			// UrlEncodedFormEntity is string-backed and repeatable, so reading its content here
			// does not use up the body that execute sends below.
			String requestBody = null;
			// 读取请求体内容，结果未被使用
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpRequest.getEntity().getContent()));
			String temp = in.readLine();
			while (temp != null) {
				if (requestBody != null) {
					requestBody += temp;
				} else {
					requestBody = temp;
				}
				temp = in.readLine();
			}
			in.close();
		} catch (IllegalStateException e) {
			isConnected = false;
			e.printStackTrace();
		} catch (IOException e) {
			isConnected = false;
			e.printStackTrace();
		}
		try {
			// A fresh client per call means no connection, cookie or session state carries over
			// from one request to the next.
			httpResponse = new DefaultHttpClient().execute(httpRequest);

		} catch (ClientProtocolException e) {
			isConnected = false;
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			isConnected = false;
			e.printStackTrace();
			return result;
		}
		try {
			// Both branches read the entity, so a non-200 reply body is handed to callers exactly
			// like a 200 body, and callers tell them apart only by the parsed state.
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ParseException e) {
			isConnected = false;
			e.printStackTrace();
		} catch (IOException e) {
			isConnected = false;
			e.printStackTrace();
		}
		// Cleared on the normal path as well, so isConnected is false once this method has
		// returned a value.
		isConnected = false;
		return result;
	}

	/**
	 * 协议返回的状态，做简单处理 表示对应的返回资讯，方便定位。
	 */
	public static String statesParse(int state) {
		// Turns a numeric state into a fixed message. Codes 107 and 400 share one text, -2 and -3
		// share another, and any other code falls to the default, so 999 gives "错误代码999". The
		// methods below return state as a String, so callers must parse it to an int before
		// calling this.
		String msg = null;
		switch (state) {
		case 200:
			msg = "连接成功";
			break;
		case 201:
			msg = "操作成功，服务器无返回";
			break;
		case 0:
			msg = "提交的数据已过有效期";
			break;
		case 100:
			msg = "参数不全";
			break;
		case 101:
			msg = "必选参数有空值";
			break;
		case 102:
			msg = "手机号码已经存在，";
			break;
		case 103:
			msg = "验证码下发失败";
			break;
		case 104:
			msg = "验证码已经过期";
			break;
		case 105:
			msg = "登录密码错误";
			break;
		case 106:
			msg = "登录错误数超过5次，帐号已被锁定，需要申请解锁";
			break;
		case 107:
			msg = "距上次修改未满30天";
			break;
		case 400:
			msg = "距上次修改未满30天";
			break;
		case 401:
			msg = "领取失败";
			break;
		case 402:
			msg = "旧密码不对";
			break;
		case 500:
			msg = "服务故障，暂时不可用";
			break;
		case 301:
			msg = "验证码已经被使用过 ";
			break;
		case 302:
			msg = "验证码错误";
			break;
		case 303:
			msg = "验证码已过期";
			break;
		case -3:
			msg = "没有网络或数据解析错误";
			break;
		case -2:
			msg = "没有网络或数据解析错误";
			break;
		case -1:
			msg = "服务器故障";
			break;
		default:
			// The default branch makes the result non-null for every int input.
			msg = "错误代码" + state;
			break;
		}
		return msg;
	}

	/**
	 * 登录，返回服务器的 Map 数据，并保存手机号、密码和广告地址
	 */
	public static Map<String, String> login(Context context, String phone,
			String psw) {
		// The payload carries the phone, the password, the device IMEI and endtime; the same key
		// from getGSBApplication is passed to HttpPost as in every other call.
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("password", psw);
		jo.addProperty("imei", AppContent.getGSBApplication().getIMEI());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();

		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("login", data, AppContent
					.getGSBApplication().getKey());
			// The phone, password and the three ad URLs are saved whenever the reply parses into a
			// map, whatever its state value; a missing adN_uri key saves null. If the reply is
			// empty, fromJson returns null, map.get throws, and the inner catch returns null
			// before anything is saved.
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					AppContent.savaUserPhone(phone);
					AppContent.savaUserPsw(psw);
					AppContent.saveAdUrl1(map.get("ad1_uri"));
					AppContent.saveAdUrl2(map.get("ad2_uri"));
					AppContent.saveAdUrl3(map.get("ad3_uri"));
					return map;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 注册，传递参数：手机号，返回状态码
	 */
	public static String register(Context context, String phone) {
		// Returns only the "state" entry. When a JSON number is read into a String-typed map, Gson
		// keeps its text, so a state of 200 arrives as "200". The result is null when there is no
		// reply, when the reply does not parse, or when it has no state key.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("register", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 校验验证码，传递参数：手机号、验证码，返回状态码
	 */
	public static String checkCode(Context context, String phone, String code) {
		// Works like register, adding the code to the payload; the three failure cases all
		// collapse into a null state.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("code", code);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("check_code", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 设置密码，传递参数：手机号、旧密码、新密码，返回状态码
	 */
	public static String setPsw(Context context, String phone, String old,
			String newPsw) {
		// Sends the old password under "old" and the new one under "password", with the phone as
		// the account key instead of the user id.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("old", old);
		jo.addProperty("password", newPsw);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("setting_password", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 获得热门回复
	 */
	public static HotReplyBean getHotReply(Context context, int count) {
		// count is sent as "size", while q_nums and r_nums are fixed at 2000 on every call.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("size", count);
		jo.addProperty("q_nums", 2000);
		jo.addProperty("r_nums", 2000);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("hot_replies", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<HotReplyBean>() {
			}.getType();
			try {
				// A null reply makes fromJson return null, and that null is still handed to
				// saveJsonResult before the method returns it. JSON fields with no matching bean
				// field are ignored, and bean fields absent from the reply keep their defaults.
				HotReplyBean map = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "hot_replies");
				return map;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得最新提问问题
	 */
	public static NewQuestionBean getNewReply(Context context, int count) {
		// Like getHotReply but without the two fixed counts; the raw reply is cached under
		// "new_questions".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("size", count);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("new_questions", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<NewQuestionBean>() {
			}.getType();
			try {
				NewQuestionBean map = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "new_questions");
				return map;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 红包列表
	 */
	public static RedPacketBean getRedPacketList(Context context) {
		// Sends only the user id and endtime; the reply is parsed into RedPacketBean and cached
		// under "gifts".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("gifts", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<RedPacketBean>() {
			}.getType();
			try {
				RedPacketBean map = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "gifts");
				return map;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 领取红包，传递红包ID，返回状态码
	 */
	public static String getRedPacket(Context context, String redPacketID) {
		// Claims one gift by its id and returns the raw state string, which statesParse can turn
		// into a message once it is parsed to an int.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("id", redPacketID);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("get_gift", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 交易记录
	 */
	public static TransactionBean getTransactionLists(Context context, int size) {
		// size limits how many records are requested; the reply is cached under
		// "transaction_lists".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("size", size);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("transaction_lists", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<TransactionBean>() {
			}.getType();
			try {
				TransactionBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "transaction_lists");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 基金列表
	 */
	public static FundListBean getFoundLists(Context context, int size) {
		// Same request shape as getTransactionLists, sent with act "fund_lists" and cached under
		// that name.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("size", size);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("fund_lists", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<FundListBean>() {
			}.getType();
			try {
				FundListBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "fund_lists");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 提交问题，cc 为问题内容
	 */
	public static String putQuestion(Context context, String cc,
			String channelid, String keywords) {
		// Besides the user id it sends the question text (cc), the channel id and the keywords,
		// and it returns only the state.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("cc", cc);
		jo.addProperty("channelid", channelid);
		jo.addProperty("keywords", keywords);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("put_question", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 提问类型
	 */
	public static GetTypeBean getQuestionType(Context context) {
		// Fetches the question categories; the reply is cached under "get_type".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("get_type", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<GetTypeBean>() {
			}.getType();
			try {
				GetTypeBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "get_type");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文章列表
	 */
	public static ShijiaoBean getShijiao(Context context, int size) {
		// Parses the "gs_articles" reply into ShijiaoBean and caches it under the same name.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("size", size);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("gs_articles", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<ShijiaoBean>() {
			}.getType();
			try {
				ShijiaoBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "gs_articles");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 项目列表
	 */
	public static JBPBean getJBPList(Context context, int count) {
		// count is sent as "size"; the reply is parsed into JBPBean and cached under
		// "gs_projects".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("size", count);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("gs_projects", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<JBPBean>() {
			}.getType();
			try {
				JBPBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "gs_projects");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 专家列表
	 */
	public static ExpertsBean getExpertList(Context context, int size) {
		// Parses the "gs_lists" reply into ExpertsBean and caches it under the same name.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("size", size);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("gs_lists", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<ExpertsBean>() {
			}.getType();
			try {
				ExpertsBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "gs_lists");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 找回密码第一步
	 */
	public static String getXCode(Context context, String phone) {
		// Keyed by phone, not user id, because it runs before the user is signed in; it returns
		// the state of the "get_xcode" request.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("get_xcode", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 找回密码第二步
	 */
	public static String resetPassword(Context context, String phone,
			String code, String newPsw) {
		// The code from the previous step is sent as "xcode", together with the new password.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("xcode", code);
		jo.addProperty("password", newPsw);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("forget_password", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 申请解锁第一步
	 */
	public static String getUnlockCode(Context context, String phone) {
		// Keyed by phone like getXCode; the state tells whether the unlock code was sent.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("apply_unlock", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 申请解锁第2步
	 */
	public static String unlock(Context context, String phone, String code) {
		// Sends the phone and code under act "unlocked" and returns only the state.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("phone", phone);
		jo.addProperty("code", code);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("unlocked", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 我的金库
	 */
	public static JKBean getTill(Context context) {
		// Parses the "till" reply into JKBean and caches it under "till".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("till", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<JKBean>() {
			}.getType();
			try {
				JKBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "till");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 提现第一步
	 */
	public static Map<String, String> getCash(Context context, String fund) {
		// Returns the whole reply map instead of just the state, so callers can read any extra
		// fields the server sends; the result is null when there is no reply or it does not parse.
		String json = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("fund", fund);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		json = jo.toString();

		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("gs_cash", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					return map;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 提现第二步
	 */
	public static Map<String, String> giveCash(Context context, String fund,
			int bankId) {
		// bankId is sent as a JSON number under "bank_id", alongside fund, and the whole reply map
		// is returned as in getCash.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("fund", fund);
		jo.addProperty("bank_id", bankId);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("paypal", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					return map;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 修改邮箱
	 */
	public static String putEmail(Context context, String email) {
		// Submits the new email and returns the state; putEmailCode then sends the code under the
		// same user id.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("email", email);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("put_email", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 验证邮箱
	 */
	public static String putEmailCode(Context context, String code) {
		// Sends only the code and the user id, so it depends on the email already submitted
		// through putEmail for this user.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("code", code);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("put_email_code", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 修改性别
	 */
	public static String putGender(Context context, String gender) {
		// gender is sent as the caller's string, and no check is made on its value.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("gender", gender);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("put_gender", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 修改昵称
	 */
	public static String modifyNick(Context context, String nick) {
		// Returns the state of "modify_nick"; the nick is sent unchanged.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("nick", nick);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("modify_nick", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 修改身份证
	 */
	public static String modifyID(Context context, String id_card) {
		// The id_card argument is sent under the key "idno" with act "put_idno".
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("idno", id_card);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("put_idno", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 修改密码
	 */
	public static String modifyPassword(Context context, String old,
			String newPsw) {
		// Unlike setPsw, the current password goes under "password" and the new one under
		// "n_password", and the account is the user id, not a phone.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("password", old);
		jo.addProperty("n_password", newPsw);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("modify_password", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					state = map.get(STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 修改头像，图片可为资源ID、URI 或 Bitmap
	 */
	public static String modifyFace(Context context, Object imageUri) {
		// Uploads a new avatar through IconUtil.toUploadFile rather than HttpPost, with the same
		// act, data and key fields put into a map. The payload's type 2 and path "upload_image"
		// are fixed for every call.
		String state = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("type", 2);
		jo.addProperty("path", "upload_image");
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			File file = null;
			Bitmap bitmap = null;
			data = Des3.encode(json);
			Map<String, String> map = new HashMap<String, String>();
			map.put("act", "modify_face");
			map.put("data", data);
			map.put("key", AppContent.getGSBApplication().getKey());
			// An Integer is treated as a drawable resource id and decoded, a URI becomes a File,
			// and a Bitmap is used directly. Any other object leaves both bitmap and file null,
			// and that null is what gets uploaded.
			if (imageUri instanceof Integer) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						(Integer) imageUri);

			} else {
				if (imageUri instanceof URI) {
					file = new File((URI) imageUri);
				} else if (imageUri instanceof Bitmap) {
					bitmap = (Bitmap) imageUri;
				}
			}
			// The upload gets the bitmap when there is one and the file otherwise, so only one
			// source is ever sent.
			String result = IconUtil.getInstance().toUploadFile(ADDRESS, map,
					bitmap != null ? bitmap : file);
			if (result != null) {
				Gson gson = new Gson();
				Type gsonType = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> resultMap = gson.fromJson(result, gsonType);
					state = resultMap.get(STATE);
					// 上传成功后缓存头像，只有 Bitmap 可以直接缓存
					if (state.equals("200") && bitmap != null) {
						AppContent.saveIconBitMap(IconUtil.getBitmapByte(
								context, bitmap));
					}
				} catch (Exception e) {
					// A reply without a state key makes state.equals throw, so this catch resets
					// state to null and callers see the same result as for no reply.
					e.printStackTrace();
					state = null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 个人资料查询
	 */
	public static UserInfoBean getSelf(final Context context) {
		// Loads the profile, stores it in the user-info DAO, refreshes the cached avatar and
		// caches the raw reply under "get_self", in that order.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("get_self", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<UserInfoBean>() {
			}.getType();
			try {
				UserInfoBean bean = gson.fromJson(result, type);
				// The reply is compared with the JSON cached by the previous call, and the DAO is
				// told whether it is unchanged. If the reply is null, equals throws and the catch
				// below returns null without printing.
				if (result.equals(AppContent.getJsonByKey("get_self"))) {
					// 返回数据与缓存相同
					AppContent.getGSBApplication().getUserInfoDao().add(bean,
							true);
				} else {
					AppContent.getGSBApplication().getUserInfoDao().add(bean,
							false);
				}
				// When the profile has no self part, the default head image is saved only if no
				// icon is cached yet, so an avatar cached earlier is kept.
				if (bean == null || bean.self == null) {
					if (AppContent.getIconBitMap() == null) {
						AppContent.saveIconBitMap(IconUtil.getBitmapByteInRes(
								context, R.drawable.ic_head_default));
					}
				} else {
					// loadImage runs on its own, so these callbacks fire after getSelf has
					// returned and keep the captured context. A loaded image replaces the cached
					// icon, while a failure or a cancel stores the default drawable.
					ImageLoader.getInstance().loadImage(bean.self.face,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									AppContent
											.saveIconBitMap(IconUtil
													.getBitmapByteInRes(
															context,
															R.drawable.ic_head_default));
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									AppContent.saveIconBitMap(IconUtil
											.getBitmapByte(context, loadedImage));
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									AppContent
											.saveIconBitMap(IconUtil
													.getBitmapByteInRes(
															context,
															R.drawable.ic_head_default));
								}

							});
				}

				// The cache write comes after the comparison above, so the next call compares
				// against this reply.
				AppContent.saveJsonResult(result, "get_self");
				return bean;
			} catch (Exception e) {
				// Unlike the other methods, this catch does not print, so a null reply or a DAO
				// error here is silent.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 我的日志
	 */
	public static UserLogsBean getLogs(Context context) {
		// Parses the "get_logs" reply into UserLogsBean and caches it under that name.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("get_logs", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<UserLogsBean>() {
			}.getType();
			try {
				UserLogsBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "get_logs");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查找
	 */
	public static SearchBean search(Context context, String word, int count) {
		// Search results are parsed but not cached, so every search goes to the server; count is
		// sent as "size".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("word", word);
		jo.addProperty("size", count);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			String result = null;
			data = Des3.encode(json);
			result = HttpPost("search", data, AppContent.getGSBApplication()
					.getKey());

			Gson gson = new Gson();
			Type type = new TypeToken<SearchBean>() {
			}.getType();
			try {
				SearchBean bean = gson.fromJson(result, type);
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 银行列表
	 */
	public static BankBean get_banks(Context context) {
		// The bank list is parsed into BankBean but not cached, unlike most list calls above.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			String result = null;
			data = Des3.encode(json);
			result = HttpPost("get_banks", data, AppContent
					.getGSBApplication().getKey());

			Gson gson = new Gson();
			Type type = new TypeToken<BankBean>() {
			}.getType();
			try {
				BankBean bean = gson.fromJson(result, type);
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String used_action_check() {
		// Returns the raw reply string without parsing, or null if encoding or sending fails.
		String result = null;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			result = HttpPost("used_action_check", data, AppContent
					.getGSBApplication().getKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Map<String, String> push(Context context, String quit) {
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		// A null quit is sent as "1"; any other value is passed through unchanged.
		jo.addProperty("quit", quit == null?"1":quit);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("push", data, AppContent
					.getGSBApplication().getKey());
			if (result != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				try {
					Map<String, String> map = gson.fromJson(result, type);
					return map;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 检测版本
	 */
	public static VersionBean checkVersion(Context context, String version) {
		// Sends the caller's version under act "check_version" and returns the parsed VersionBean
		// without caching it.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("version", version);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			String result = null;
			data = Des3.encode(json);
			result = HttpPost("check_version", data, AppContent.getGSBApplication()
					.getKey());

			Gson gson = new Gson();
			Type type = new TypeToken<VersionBean>() {
			}.getType();
			try {
				VersionBean bean = gson.fromJson(result, type);
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 标签
	 */
	public static TagsBean getTags(Context context) {
		// Fetches keywords with act "get_keywords", parses them into TagsBean and caches the reply
		// under that name.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("get_keywords", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<TagsBean>() {
			}.getType();
			try {
				TagsBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "get_keywords");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 版本
	 */
	public static VersionBean getVersion(Context context, String version) {
		// Sends the same request as checkVersion, but also caches the reply under "check_version".
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("version", version);
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		try {
			data = Des3.encode(json);
			String result = HttpPost("check_version", data, AppContent
					.getGSBApplication().getKey());
			Gson gson = new Gson();
			Type type = new TypeToken<VersionBean>() {
			}.getType();
			try {
				VersionBean bean = gson.fromJson(result, type);
				AppContent.saveJsonResult(result, "check_version");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 广告
	 */
	public static Map<String, AD> getADs(Context context) {
		// Parsing is left to JsonUtils.getAD, so this method only turns an encode or send failure,
		// or a null reply, into a null map.
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", AppContent.getUserId_2());
		jo.addProperty("endtime", AppContent.getGSBApplication().getTimeAdd30());
		String json = jo.toString();
		String data = null;
		String result = null;
		try {
			data = Des3.encode(json);
			result = HttpPost("getAd", data, AppContent
					.getGSBApplication().getKey());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (result == null) {
			return null;
		}
		return JsonUtils.getAD(result);
	}

	/**
	 * 问卷答案已重新提交的次数
	 */
	private static int investRetries = 0;

	/**
	 * 提交问卷答案（用户属性），服务器未返回成功时重新提交，至多三次
	 */
	public static void saveInvestVentureProperty(final Context context,
			int next12monthInvestAmt, List<String> investedFinProd_list,
			List<String> property_list, String birthday) {

		// Sends the questionnaire answers and retries while the reply state is not 200. The
		// counter is a shared static, so calls from different places share one retry budget.
		JSONObject jo = new JSONObject();

		try {
			jo.put("uid", AppContent.getUserId_2());
			jo.put("next12monthInvestAmt", next12monthInvestAmt);
			jo.put("investedFinProd_list", investedFinProd_list);
			jo.put("property_list", property_list);
			jo.put("birthday", birthday);
			jo.put("endtime", AppContent.getGSBApplication().getTimeAdd30());

			String json = jo.toString();
			String data = null;

			try {
				data = Des3.encode(json);
				String result = HttpPost("saveInvestVentureProperty", data,
						AppContent.getGSBApplication().getKey());
				JSONObject object = new JSONObject(result);
				// investRetries is raised before each retry, allowing at most four requests in
				// all. For example, if every reply is 500, the counter goes 1, 2 and 3 through
				// three retries, and the fourth call reaches 4 and stops. A reply of 200
				// short-circuits the check and leaves the counter unchanged.
				if (object.getInt(STATE) != 200 && ++investRetries <= 3) {
					saveInvestVentureProperty(context, next12monthInvestAmt,
							investedFinProd_list, property_list, birthday);
				}
				// Every call resets the counter as it unwinds, so the next call starts with a full
				// budget. A reply that is not JSON, or has no integer state, throws before this
				// line, is printed, and is not retried.
				investRetries = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
