/*
 * Builds the app's API requests, sends them, and turns the replies into state codes, string maps
 * or beans. Almost every call starts from getJsonObject, which adds the app id, version name, a
 * time value and, when known, the user id. Each method then adds its own fields, passes the JSON
 * text through Des3.encode, and hands it to HttpPost, which posts it as the form field "param" to
 * a path under AppConfig.API_V4. Replies are read with Gson or org.json. Many successful replies
 * are also stored whole through GsbApplication.saveDataForSharedPreferences under keys that start
 * with "3.1.0_". The synchronous methods block their caller, while doPost runs the same steps on a
 * three-thread pool and reports back through a Handler Message.
 */
package com.calmerio.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calmerio.app.AppConfig;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.ActivityBean;
import com.calmerio.bean.CalenderBean;
import com.calmerio.bean.DepositBean;
import com.calmerio.bean.FindBean;
import com.calmerio.bean.GonggaoHuoDongBean;
import com.calmerio.bean.HotQstnBean;
import com.calmerio.bean.JingZhiBaoBean;
import com.calmerio.bean.KeywordBean;
import com.calmerio.bean.LatestQstnBean;
import com.calmerio.bean.LatestVerBean;
import com.calmerio.bean.LoginBean;
import com.calmerio.bean.MasterArticleBean;
import com.calmerio.bean.MyCollectBean;
import com.calmerio.bean.MyNewMsgBean;
import com.calmerio.bean.MyQstnBean;
import com.calmerio.bean.ProductBean;
import com.calmerio.bean.QianDaoBean;
import com.calmerio.bean.RecommendBean;
import com.calmerio.bean.ResponseBean;
import com.calmerio.bean.SearchBean;
import com.calmerio.bean.SelfBean;
import com.calmerio.bean.TrustgetIndexBean;
import com.calmerio.bean.Tuser;
import com.calmerio.bean.XinTuoBaoBean;
import com.calmerio.bean.YinPiaoBean;
import com.calmerio.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsUtils {

	public static int httpsResponseCode;
	private static String mCookie;

	private static final int READ_TIMEOUT = 8000;
	private static final int CONNECT_TIMEOUT = 8000;

	// 系统默认的TrustManager
	static TrustManager[] trustManagers = defaultTrustManagers();
	// 使用系统默认方式校验主机名
	static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
		private final HostnameVerifier platformVerifier =
				HttpsURLConnection.getDefaultHostnameVerifier();

		public boolean verify(String hostname, SSLSession session) {
			return platformVerifier.verify(hostname, session);
		}

	};

	/**
	 * Initialising the factory with a null KeyStore makes it use the system's installed
	 * certificate authorities. Any GeneralSecurityException is printed and turned into null, so
	 * class loading does not fail.
	 */
	private static TrustManager[] defaultTrustManagers() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			return tmf.getTrustManagers();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the given text as the single form field "param" to AppConfig.API_V4 + act, for example
	 * act "/Reg/doReg". A new DefaultHttpClient is made for each call and waits at most 20000 ms
	 * to connect and 20000 ms per socket read. The result is the body only when the status is HTTP
	 * 200. Any other status and any caught exception give the empty string, so this method never
	 * returns null.
	 */
	public static String HttpPost(String act, String param) {
		// 创建httppost
		HttpPost httppost = new HttpPost(AppConfig.API_V4
				+ act);
		HttpResponse response;
		String ret = "";
		// 通过post的method设置键值对
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", param));
		// 设置请求实体
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 创建默认的httpClient实例
			HttpClient httpclient = new DefaultHttpClient();
			// These Apache client parameters are in milliseconds. They are separate from the 8000
			// ms constants above, which this method does not read.
			httpclient.getParams().setParameter("http.connection.timeout",
					20000);
			httpclient.getParams()
					.setParameter("http.socket.timeout", 20000);
			response = httpclient.execute(httppost);
			// A non-200 status, for example 500, leaves ret as "" even when the server sent an
			// error body.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				ret = EntityUtils.toString(response.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		// Logs every call's path and body at error level, including failed calls, where the body
		// part is empty.
		Log.e("GSB", act + "\n" + "========" + "\n" + ret);
		return ret;
	}

//=======通用接口代码==========

	/**
	 * 重置密码
	 * @param mobile  手机号
	 * @param mobileVerifyCode 短信验证码
	 * @param passwd 新的密码
	 */
	public static String doResetPasswd(String mobile, String mobileVerifyCode, String passwd) {
		// Returns the reply's "state" as a string, or null when encoding or the post throws.
		// Because the map is typed String to String, {"state":200} is read as "200".
		JsonObject joResult = getJsonObject();
		joResult.addProperty("mobile", mobile);
		joResult.addProperty("mobileVerifyCode", mobileVerifyCode);
		joResult.addProperty("passwd", passwd);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Passwd/doResetPasswd", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			// An empty reply makes Gson return null, so map.get throws and state stays null. A
			// reply holding an object or array value also fails the whole String-to-String parse
			// and leaves null.
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 获取忘记密码短信验证码接口
	 * @param mobile 手机号码
	 * @param strMethod 获取验证码的方式，值：1：表示手机短信；2：表示语音电话
	 */
	public static String getMobileVerifyCodeByFindPwd(String mobile, String strMethod) {
		// Handles the request and reply the same way as doResetPasswd. The request goes to the
		// password-reset verify-code path, not the registration path that getMobileVerifyCode
		// uses.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("mobile", mobile);
		joResult.addProperty("method", strMethod);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Passwd/getMobileVerifyCode", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 获取手机短信验证码接口
	 * @param mobile 手机号码
	 * @param strMethod 获取验证码的方式，值：1：表示手机短信；2：表示语音电话
	 */
	public static String getMobileVerifyCode(String mobile, String strMethod) {
		// Same as getMobileVerifyCodeByFindPwd but posts to the /Reg path. Returns the state
		// string, or null on failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("mobile", mobile);
		joResult.addProperty("method", strMethod);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Reg/getMobileVerifyCode", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * <pre>
	 * 已注册手机号接口
	 * hasRegMobile = 0 未绑定
	 * 			= 1 已绑定
	 * </pre>
	 * @param mobile
	 */
	public static int doCheckMobile(String mobile) {
		// Returns -200 when the request fails, the number in "hasRegMobile" when state is 200, and
		// the state itself otherwise. For example, {"state":200,"hasRegMobile":1} gives 1 and
		// {"state":500} gives 500, so callers must tell the server state apart from the 0 or 1
		// flag by its value.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("mobile", mobile);

		String json = joResult.toString();
		JSONObject jo = null;
		String rs = null;
		
		int state = -200;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Reg/doCheckMobile", json);
			if (rs == null) {
				return state;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}

		try {
			jo = new JSONObject(rs);

			// A missing key or a non-integer value throws JSONException. The catch then keeps
			// whatever state held last: -200 if the first getInt failed, or the parsed state if
			// only hasRegMobile was missing.
			state = jo.getInt("state");
			if (200 == state) {
				state = jo.getInt("hasRegMobile");
			} else{
				state = jo.getInt("state");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 登录接口，快捷登录（密码与短信验证码二选一）
	 *
	 * @param tuser
	 * @param mobile
	 * @param passwd
	 */
	public static LoginBean shortcutLogin(Tuser tuser, String mobile, String passwd) {
		// Sends the login request, parses the raw reply with JsonUtils.getLoginDataForJson, and
		// returns that bean, or null if encoding or parsing throws.
		JsonObject joResult = getJsonObject();
		JsonObject joTuser = new JsonObject();
		// 第三方登录用户信息
		joResult.addProperty("imei", GsbApplication.getGsbApplication().getIMEI());
		if (tuser != null) {
			joTuser.addProperty("openid", tuser.getOpenid());
			joTuser.addProperty("partnerCode", tuser.getPartnerCode());
			joTuser.addProperty("unionid", tuser.getUnionid());
			// The third-party user is added as a JSON string value, so the server receives escaped
			// text such as "tuser":"{\"openid\":...}" and not a nested object.
			joResult.addProperty("tuser", joTuser.toString());
		}
		// 手机验证码注册信息
		if (mobile != null && !"".equals(mobile)) {
			joResult.addProperty("mobile", mobile);
		}
		if (passwd != null && !"".equals(passwd)) {
			joResult.addProperty("passwd", passwd);
		}

		String json = joResult.toString();
		String rs = null;

		LoginBean bean = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Login/doLogin", json);
			bean = JsonUtils.getLoginDataForJson(rs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// 是否保存数据到本地
		if (bean != null && "200".equals(bean.state)) {
			GsbApplication.saveDataForSharedPreferences(
					"3.1.0_loginData", rs);
		}
		return bean;
	}

	/**
	 * 获取客户端配置信息列表
	 */
	public static int getCnfList() {
		// Returns -200 when the post throws, when the reply has no "state" text, or when JSON
		// parsing fails; otherwise it returns the server's state. A reply with state 200 is cached
		// under "3.1.0_CnfListData".
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		JSONObject jo = null;
		String rs = null;

		int state = -200;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/App/getCnfList", json);
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}

		// 是否保存数据到本地
		try {
			// The substring check skips parsing for the empty reply HttpPost gives on failure,
			// because JSONObject would throw on it.
			if (rs != null && rs.indexOf("state") != -1) {
				jo = new JSONObject(rs);
				state = jo.getInt("state");
				if (state == 200) {
					GsbApplication.saveDataForSharedPreferences(
							"3.1.0_CnfListData", rs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 获取操作类广告列表
	 * @param type 广告类型
	 * <pre>
	 * <b>1</b>-启动页广告；
	 * <b>2</b>-首页顶部广告；
	 * <b>3</b>-商品页广告；
	 * <b>4</b>-发现页广告；
	 * <b>5</b>-二级页顶部广告；
	 * </pre>
	 */
	public static int getOperAdList(String type) {

		// All ad types share one cache key, so a successful call for type "2" replaces a reply
		// stored earlier for type "1". The return value follows the same -200 rules as getCnfList.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("type", type);
		String json = joResult.toString();
		JSONObject jo = null;
		String rs = null;

		int state = -200;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Ad/getOperAdList", json);
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}

		// 是否保存数据到本地
		try {
			if (rs != null && rs.indexOf("state") != -1) {
				jo = new JSONObject(rs);
				state = jo.getInt("state");
				if (state == 200) {
					GsbApplication.saveDataForSharedPreferences(
							"3.1.0_OperAdListData", rs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}


	/**
	 * 获取分享配置列表
	 */
	public static int getShareCnfList() {

		// Same flow as getCnfList. The request carries only the common fields, and the reply is
		// cached under "3.1.0_ShareCnfListData".
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		JSONObject jo = null;
		String rs = null;

		int state = -200;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Share/getShareCnfList", json);
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}

		// 是否保存数据到本地
		try {
			if (rs != null && rs.indexOf("state") != -1) {
				jo = new JSONObject(rs);
				state = jo.getInt("state");
				if (state == 200) {
					GsbApplication.saveDataForSharedPreferences(
							"3.1.0_ShareCnfListData", rs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}


	/**
	 * 检测（第三方推荐）邀请码是否存在
	 * @param code 推荐码
	 */
	public static int doAuthRcmderCode(String code) {
		// Built like doCheckMobile. It returns -200 on a failed request, "existRcmderCode" when
		// state is 200, and the state otherwise.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("rcmderCode", code);

		String json = joResult.toString();
		JSONObject jo = null;
		String rs = null;

		int state = -200;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/doAuthRcmderCode", json);
			if (rs == null) {
				return state;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}

		try {
			jo = new JSONObject(rs);

			state = jo.getInt("state");
			if (200 == state) {
				state = jo.getInt("existRcmderCode");
			} else{
				state = jo.getInt("state");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 注册或者保存用户设置资料
	 */
	public static String doReg(Context context, String mobile, String nickname,
			String passwd, String gender, Tuser tuser, String rcmderCode,
			boolean isLogin) {
		// Registers a user or saves their settings. With isLogin true the reply is read as a login
		// and cached like shortcutLogin; otherwise only its "state" string is returned. Returns
		// null when encoding or the post throws.
		JsonObject joResult = getJsonObject();
		// 手机终端号与手机号
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Android only lets these TelephonyManager calls run when the app holds the phone-state
		// permission, and they sit outside the try block.
		String deviceId = tm.getDeviceId();
		String imsi = tm.getSubscriberId();
		joResult.addProperty("imei", deviceId);
		joResult.addProperty("imsi", imsi);
		// The channel comes from the Umeng analytics configuration for this context.
		joResult.addProperty("promoterCode",
				AnalyticsConfig.getChannel(context));
		// 第三方登录用户信息
		if (tuser != null) {
			JsonObject joTuser = new JsonObject();
			joTuser.addProperty("partnerCode", tuser.getPartnerCode());
			joTuser.addProperty("openid", tuser.getOpenid());
			joTuser.addProperty("unionid", tuser.getUnionid());
			joTuser.addProperty("nickname", tuser.getUserName());
			// Integer.valueOf converts the gender so it is sent as a JSON number, while the gender
			// argument further down is sent as a string.
			joTuser.addProperty("gender", Integer.valueOf(tuser.getUserGender()));
			joTuser.addProperty("faceUrl", tuser.getIcon());
			joResult.addProperty("tuser", joTuser.toString());
		}
		// 手机验证码注册信息
		joResult.addProperty("mobile", mobile);
		joResult.addProperty("passwd", passwd);
		// 个人设置信息
		if (nickname != null && !"".equals(nickname)) {
			joResult.addProperty("nickname", nickname);
		}
		if (gender != null && !"".equals(gender)) {
			joResult.addProperty("gender", gender);
		}
		if (rcmderCode != null && !"".equals(rcmderCode)) {
			joResult.addProperty("rcmderCode", rcmderCode);
		}
		// The flag goes out as 2 when registering through the login path and 1 otherwise. The same
		// flag also decides below how the reply is parsed.
		if (isLogin) { // 注册通过登录接口
			joResult.addProperty("isLogin", 2);
		} else {
			joResult.addProperty("isLogin", 1);
		}
		// getJsonObject may have added the current user's uid, and this call removes it so the
		// registration request is sent without one.
		joResult.remove("uid");

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Reg/doReg", json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (rs != null) {
			if (isLogin) {
				// 获取登录返回信息
				LoginBean bean = JsonUtils.getLoginDataForJson(rs);
				// A null bean gives a null state, so nothing is cached and null is returned.
				state = bean == null ? null : bean.state;
				if ("200".equals(state)) {
					GsbApplication.saveDataForSharedPreferences(
							"3.1.0_loginData", rs);
				}
			} else{
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String,String>>(){}.getType();
				try {
					Map<String,String> map = gson.fromJson(rs, type);
					state = map.get("state");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return state;
	}

	/**
	 * 手机验证码校验接口
	 */
	public static String checkCode(Context context, String mobile, String code) {
		// Sends the mobile number and the code to be checked. Returns the reply's state string, or
		// null if encoding, posting or parsing fails.
		JsonObject joResult = getJsonObject();
		// 手机验证码注册信息
		joResult.addProperty("mobile", mobile);
		joResult.addProperty("mobileVerifyCode", code);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Reg/checkMobileVerifyCode", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// 验证码验证
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 设置和修改用户昵称
	 * @param nickname 昵称
	 */
	public static String doSetNickname(String nickname) {
		// Also logs the raw reply under the "dev" tag. State parsing works as in doResetPasswd, so
		// null means the request or the parse failed.
		JsonObject joResult = getJsonObject();
		// 昵称
		joResult.addProperty("nickname", nickname);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/doSetNickname", json);
			if (rs == null) {
				return null;
			}
			Log.e("dev", rs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}
	/**
	 * 设置Q Q
	 * @param qq val QQ
	 */
	public static String doSetQq(String qq) {
		// Same flow as doSetNickname, with the value sent under "qq".
		JsonObject joResult = getJsonObject();
		// qq
		joResult.addProperty("qq", qq);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/doSetQq", json);
			if (rs == null) {
				return null;
			}
			Log.e("dev", rs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}	
	
	/**
	 * 获取邮箱验证码
	 * @param email 邮箱
	 */
	public static String getEmailVerifyCode(String email) {
		// Requests a verification code for the given address. Returns the reply's state string, or
		// null on any failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("email", email);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/getEmailVerifyCode", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 设置Email
	 * @param email 邮箱
	 * @param verifyCode 验证码
	 */
	public static String doSetEmail(String email, String verifyCode) {
		// Sends the address together with the code obtained through getEmailVerifyCode. Returns
		// the state string, or null.
		JsonObject joResult = getJsonObject();

		joResult.addProperty("email", email);
		joResult.addProperty("verifyCode", verifyCode);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/doSetEmail", json);
			if (rs == null) {
				return null;
			}
			Log.e("dev", rs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 设置用户性别
	 * @param gender 性别
	 * 男：1
	 * 女：2
	 */
	public static String doSetGender(String gender) {
		// The gender goes out as the string given, for example "1", with no check. Returns the
		// state string, or null.
		JsonObject joResult = getJsonObject();
		// 性别
		joResult.addProperty("gender", gender);

		String json = joResult.toString();
		String rs = null;

		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/doSetGender", json);
			if (rs == null) {
				return null;
			}
			Log.e("dev", rs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 回答问题
	 *
	 * @param qstnId
	 * @param content
	 */
	public static String doAnsQstn(String qstnId, String content) {
		// Posts an answer to the question with the given id. Returns the reply's state string, or
		// null on failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("qstnId", qstnId);
		joResult.addProperty("content", content);

		String json = joResult.toString();
		String rs = null;
		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Qstn/doAnsQstn", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 发布问题
	 * @param content 问题描述
	 */
	public static Map<String, String> doPutQstn(String content) {
		// Returns the whole reply as a String-to-String map so callers can read fields other than
		// state. It is null when the request fails, the reply is empty, or any value in it is not
		// a plain value.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("content", content);

		String json = joResult.toString();
		String rs = null;
		
		Map<String,String> map = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Qstn/doPutQstn", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			map = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}
	
	/**
	 * 获取我的信息
	 */
	public static SelfBean getMyself() {
		// With no user id known, this returns null before any request is made. Successful replies
		// are cached under a key ending in that uid, so each account keeps its own copy.
		SelfBean selfBean = null;
		String uid = GsbApplication.getUserId_2();
		if (uid == null) {
			return null;
		}
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/getMyself", json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		Gson gson = new Gson();
		Type type = new TypeToken<SelfBean>(){}.getType();
		try {
			selfBean = gson.fromJson(rs, type);
			// An empty reply makes Gson return null, and reading state then throws. The catch
			// turns that, and any parse error, into a null result.
			if (selfBean.state == 200) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_selfData" + uid, rs);
			}
		} catch (Exception e) {
			selfBean = null;
		}

		return selfBean;
	}
	
	/**
	 * Sends the same request as getMyself but through doPost, so it returns at once. The new
	 * Handler() binds to the calling thread's Looper, so this must be called from a thread that
	 * has one.
	 */
	public static void getMyselfAsync() {
		GsbApplication.getUserId_2();
		JsonObject joResult = getJsonObject();
		
		doPost("/User/getMyself", joResult, SelfBean.class, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case 200:
					SelfBean bean = (SelfBean) msg.obj;
					break;
				}
			}
		});
	}

	/**
	 * Runs asynchronously. The handler gets what 200 with a TrustgetIndexBean in obj, or the
	 * server state and message otherwise, and doPost caches a successful reply as
	 * "3.1.0_HomeData".
	 */
	public static void getIndex(Handler handler) {
		JsonObject joResult = getJsonObject();
		doPost("Trust/getIndex", joResult, TrustgetIndexBean.class, handler);
	}


	/**
	 * 修改头像
	 * @param context 上下文
	 * @param image 图片，可以是资源图片的资源id、图片URI或Bitmap
	 */
	public static int modifyFace(Context context, Object image) {
		// Uploads a new avatar through IconUtil together with the common fields, tagged with path
		// "face". Returns the reply's state as an int, or -200 when the upload fails or returns
		// null.
		JsonObject joResult = getJsonObject();
		// 图片地址
		joResult.addProperty("path", "face");

		String json = joResult.toString();
		String rs = null;
		
		int state = -200;
		try {
			json = Des3.encode(json);
			// 添加*加密参数
			Map<String, String> textParams = new HashMap<String, String>();
			textParams.put("param", json);
			// 对文件的封装
			Object file = null;
			// An Integer is decoded from resources into a Bitmap, a URI becomes a File, and a
			// Bitmap is used as it is. Any other type leaves file null, and null is passed on to
			// the upload.
			if (image instanceof Integer) {
				int resID = (Integer) image;
				file = BitmapFactory.decodeResource(context.getResources(), resID);
			} else if (image instanceof URI) {
				file = new File((URI) image);
			} else if (image instanceof Bitmap) {
				file = image;
			}
			
			rs = IconUtil.getInstance().toUploadFile(AppConfig.API_V4 + "/User/doSetFace", textParams, file);
			if (rs == null) {
				return -200;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -200;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			// The state arrives as a string and is parsed to an int. A missing or empty state
			// keeps -200, and a non-numeric one throws NumberFormatException, which the catch also
			// turns into -200.
			String strState = map.get("state");
			if (strState != null && !"".equals(strState)) {
				state = Integer.parseInt(strState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}
	
	/**
	 * 提交反馈
	 * @param images 反馈图片
	 * @param description 描述
	 */
	public static int getCustomerBack(Object[] images, String description, Context context) {
		// Uploads the feedback images with the description and returns an int code, -200 on
		// failure. images must not be null, because its length is read before the try block.
		JsonObject joResult = getJsonObject();
		// 图片数量
		joResult.addProperty("number", "" + images.length);
		joResult.addProperty("description", description);

		String json = joResult.toString();
		String rs = null;
		
		int state = -200;
		try {
			json = Des3.encode(json);
			// 添加*加密参数
			Map<String, String> textParams = new HashMap<String, String>();
			textParams.put("param", json);
			
			rs = IconUtil.getInstance().uploadFile(images, AppConfig.API_V4 + "/Problem/getCustomerBack", textParams, context);
			if (rs == null) {
				return -200;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -200;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			String strState = map.get("state");
			// A non-empty "saveProblem" wins over "state". For example,
			// {"state":"200","saveProblem":"1"} returns 1, and {"state":"500"} returns 500.
			String strSaveProblem = map.get("saveProblem");
			if (strSaveProblem != null && !"".equals(strSaveProblem)) {
				state = Integer.parseInt(strSaveProblem);
			} else {
				if (strState != null && !"".equals(strState)) {
					state = Integer.parseInt(strState);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 获取关键字列表接口
	 */
	public static KeywordBean getKeywordList() {
		// An empty reply makes Gson return null, so nothing is cached and null is returned. Only a
		// bean with state 200 is stored under "3.1.0_keywordListData".
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		KeywordBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Search/getKeywordList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<KeywordBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (bean != null && 200 == bean.state) {
			GsbApplication.saveDataForSharedPreferences(
					"3.1.0_keywordListData", rs);
		}
		return bean;
	}

	/**
	 * 执行搜索接口
	 *
	 * @param keyword
	 * @param pageIndex
	 * @param pageSize
	 */
	public static SearchBean doSearch(String keyword, int pageIndex,
			int pageSize) {
		// Sends the page index under the key "p". The result is not cached, and any encode or
		// parse error gives null.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("keyword", keyword);
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		SearchBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Search/doSearch", json);
			Gson gson = new Gson();
			Type type = new TypeToken<SearchBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 信托宝列表接口
	 */
	public static XinTuoBaoBean getTrustBaoList(int pageIndex, int pageSize) {
		// Caches only the first page, and only when it holds at least one item, so "3.1.0_XtbData"
		// always keeps page 1 and is not overwritten by later pages or empty results. The fixed
		// "status" value is sent as a string.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);
		joResult.addProperty("status", "10");

		String json = joResult.toString();
		XinTuoBaoBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Trust/getTrustBaoList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<XinTuoBaoBean>(){}.getType();
			bean = gson.fromJson(rs, type);
			if (pageIndex == 1 && bean != null && bean.state == 200 &&
					bean.trustBaoList != null && bean.trustBaoList.size() > 0 ) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_XtbData", rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 净值宝列表接口
	 */
	public static JingZhiBaoBean getJingZhiBaoList(int pageIndex, int pageSize) {
		// Same rules as getTrustBaoList: only a non-empty first page is stored, under
		// "3.1.0_JzbData".
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);
		joResult.addProperty("status", "10");

		String json = joResult.toString();
		JingZhiBaoBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Trust/getJingZhiList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<JingZhiBaoBean>(){}.getType();
			bean = gson.fromJson(rs, type);
			if (pageIndex == 1 && bean != null && bean.state == 200 &&
					bean.jingBaoList != null && bean.jingBaoList.size() > 0 ) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_JzbData", rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return bean;
	}

	/**
	 * 定存宝列表接口
	 */
	public static DepositBean getDepositList() {
		// This list has no paging. Its status is added as a number, so the JSON holds "status":10
		// where the other list calls send "status":"10".
		JsonObject joResult = getJsonObject();
		joResult.addProperty("status", 10);

		String json = joResult.toString();
		DepositBean depositBean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Trust/getDepositList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<DepositBean>(){}.getType();
			depositBean = gson.fromJson(rs, type);
			if (depositBean != null && depositBean.state == 200 &&
					depositBean.depositList != null && depositBean.depositList.size() > 0 ) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_DcbData", rs);

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return depositBean;
	}

	/**
	 * 理财产品列表接口
	 */
	public static ProductBean getProductList(int pageIndex, int pageSize) {
		// Unlike the trust lists, this caches any non-empty page, so loading page 2 replaces the
		// stored "3.1.0_productData".
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);
		joResult.addProperty("status", "10");

		String json = joResult.toString();
		ProductBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Product/financing", json);
			Gson gson = new Gson();
			Type type = new TypeToken<ProductBean>(){}.getType();
			bean = gson.fromJson(rs, type);
			if (bean != null && bean.state == 200 && bean.data != null
					&& bean.data.size() > 0 ) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_productData", rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 银票列表接口
	 */
	public static YinPiaoBean getYinPiaoList(int pageIndex, int pageSize) {
		// Sends page index and size without a status field and caches nothing. Returns null on any
		// failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		YinPiaoBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Trust/getYinPiaoList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<YinPiaoBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 热门问答列表接口
	 * @param pageIndex 当前页码
	 * @param pageSize 当前页条数
	 */
	public static HotQstnBean getHotQstnList(int pageIndex, int pageSize) {
		// Pages through the hot question list. Nothing is cached, and a null result means the
		// request or the parse failed.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		HotQstnBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Qstn/getHotQstnList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<HotQstnBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 我的问答 列表接口
	 * @param pageIndex 当前页码
	 * @param pageSize 当前页条数
	 */
	public static MyQstnBean getMyQstnList(int pageIndex, int pageSize) {
		// Same paging as getHotQstnList, for the current user's questions, which the server picks
		// from the uid that getJsonObject adds.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		MyQstnBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Qstn/getMyQstnList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<MyQstnBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 公告与活动列表接口
	 */
	public static GonggaoHuoDongBean getGongHuoInfo() {
		// Returns the notice and activity bean, or null when parsing fails.
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		GonggaoHuoDongBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/GongHuo/info", json);
			// 去掉值为空字符串的公告与活动字段
			rs = rs.replace("\"gonggao\":\"\",", "");
			rs = rs.replace(",\"huodong\":\"\"", "");
			rs = rs.replace("\"huodong\":\"\"", "");
			Gson gson = new Gson();
			Type type = new TypeToken<GonggaoHuoDongBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 最新问答 列表接口
	 * @param pageIndex 当前页码
	 * @param pageSize 当前页条数
	 */
	public static LatestQstnBean getLatestQstnList(int pageIndex, int pageSize) {
		// Pages through the latest questions, with no caching. Returns null on failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		LatestQstnBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Qstn/getLatestQstnList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<LatestQstnBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 投顾专栏列表 列表接口
	 * @param pageIndex 当前页码
	 * @param pageSize 当前页条数
	 */
	public static MasterArticleBean getMasterArticleList(int pageIndex, int pageSize) {
		// Pages through the article column list, with no caching. Returns null on failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		MasterArticleBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/MasterPers/getMasterArticleList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<MasterArticleBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}
	/**
	 * 获取我的消息
	 * @param pageIndex 当前页码
	 * @param pageSize 当前页条数
	 */
	public static MyNewMsgBean getMyNewMsgList(int pageIndex, int pageSize) {
		// Pages through the user's messages, identified by the uid from getJsonObject. Returns
		// null on failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		MyNewMsgBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Msg/getMyNewMsgList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<MyNewMsgBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bean;
	}

	/**
	 * 我的收藏列表接口
	 * @param pageIndex 当前页码
	 * @param pageSize 当前页条数
	 */
	public static MyCollectBean getMyCollectList(int pageIndex, int pageSize) {
		// Pages through the user's saved items. Returns null on failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		MyCollectBean bean = null;
		String rs = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Collect/getMyCollectList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<MyCollectBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 活动列表接口
	 * @param pageIndex 当前页码
	 * @param pageSize 当前页条数
	 */
	public static ActivityBean getActivityList(int pageIndex, int pageSize) {
		// Pages through the activity list, with no caching. Returns null on failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("p", pageIndex);
		joResult.addProperty("pageSize", pageSize);

		String json = joResult.toString();
		ActivityBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Activity/getActivityList", json);
			Gson gson = new Gson();
			Type type = new TypeToken<ActivityBean>(){}.getType();
			bean = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 获取最新版本接口
	 */
	public static LatestVerBean getLatestVer() {
		// The reply is cached only when state is 200 and a ver object is present, so a reply with
		// no version never replaces the stored "3.1.0_VerData".
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		LatestVerBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/App/getLatestVer", json);
			Gson gson = new Gson();
			Type type = new TypeToken<LatestVerBean>(){}.getType();
			bean = gson.fromJson(rs, type);
			if (bean != null && bean.ver != null && bean.state == 200) {
				GsbApplication.saveDataForSharedPreferences("3.1.0_VerData", rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 签到
	 */
	public static QianDaoBean qianDao() {
		// An empty reply gives a null bean, so reading state throws and the method returns null.
		// Only state 200 is cached.
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		QianDaoBean bean = null;
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Grade/signIn", json);
			Gson gson = new Gson();
			Type type = new TypeToken<QianDaoBean>(){}.getType();
			bean = gson.fromJson(rs, type);
			if (bean.state == 200) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_qiandaoData", rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 取消关注人
	 *
	 * @param collectId
	 */
	public static String doUnFocusUser(String collectId) {
		// The argument is sent under the key "focusId". Returns the reply's state string, or null.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("focusId", collectId);

		String json = joResult.toString();
		String rs = null;
		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Focus/doUnFocusUser", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 删除我的收藏
	 *
	 * @param collectId
	 */
	public static String doDelMyCollect(String collectId) {
		// Sends the saved item's id under "collectId". Returns the state string, or null on
		// failure.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("collectId", collectId);

		String json = joResult.toString();
		String rs = null;
		
		String state = null;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/Collect/doDelMyCollect", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		try {
			Map<String,String> map = gson.fromJson(rs, type);
			state = map.get("state");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * 账户管理
	 */
	public static Map<String, String> accountMment() {
		// Returns the full reply as a String-to-String map, or null when the request fails or any
		// value is not a plain value.
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/accountMment", json);
			if (rs == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		Map<String,String> map = null;
		try {
			map = gson.fromJson(rs, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}
	/**
	 * 修改密码
	 * @param oldPasswd 旧的密码
	 * @param newPasswd 新的密码
	 */
	public static int doSetPasswd(String oldPasswd, String newPasswd) {
		// Returns -200 when the post throws, when the reply has no "state" text, or when JSON
		// parsing fails; otherwise it returns the server's state.
		JsonObject joResult = getJsonObject();
		joResult.addProperty("oldPasswd", oldPasswd);
		joResult.addProperty("newPasswd", newPasswd);
		
		String json = joResult.toString();
		JSONObject jo = null;
		String rs = null;

		int state = -200;
		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/doSetPasswd", json);
		} catch (Exception e) {
			e.printStackTrace();
			return state;
		}

		try {
			if (rs != null && rs.indexOf("state") != -1) {
				jo = new JSONObject(rs);
				state = jo.getInt("state");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return state;
	}

	/**
	 * 获取我的发现接口
	 */
	public static FindBean getfind() {
		// Needs a known user id, like getMyself. Its cache key "3.1.0_findData" has no uid suffix,
		// though, so a later user's data replaces an earlier user's.
		FindBean findBean = null;
		String uid = GsbApplication.getUserId_2();
		if (uid == null) {
			return null;
		}
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Grade/self", json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<FindBean>(){}.getType();
		try {
			findBean = gson.fromJson(rs, type);
			if (findBean.state == 200) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_findData", rs);
			}
		} catch (Exception e) {
			findBean = null;
		}

		return findBean;
	}

	// 获取帮我赚接口
	public static RecommendBean getrecommend() {
		// Makes no uid check before posting. A null bean or a parse error makes the method return
		// null, and only state 200 is cached.
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/Rel/index", json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<RecommendBean>(){}.getType();
		RecommendBean recommendBean = null;
		try {
			recommendBean = gson.fromJson(rs, type);
			if (recommendBean.state == 200) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_RecommendData", rs);
			}
		} catch (Exception e) {
			recommendBean = null;
		}

		return recommendBean;
	}

	// 获取回款日历接口
	public static CalenderBean getcalender() {
		// Same flow as getrecommend, with the reply cached under "3.1.0_CalenderData".
		JsonObject joResult = getJsonObject();
		String json = joResult.toString();
		String rs = null;

		try {
			json = Des3.encode(json);
			rs = HttpPost("/User/recMoneyDay", json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<CalenderBean>(){}.getType();
		CalenderBean calenderBean = null;
		try {
			calenderBean = gson.fromJson(rs, type);
			if (calenderBean.state == 200) {
				GsbApplication.saveDataForSharedPreferences(
						"3.1.0_CalenderData", rs);
			}
		} catch (Exception e) {
			calenderBean = null;
		}
		return calenderBean;
	}

	/**
	 * Creates the common request body that every call builds on, so a field added here reaches all
	 * requests, including doPost's. doReg later removes "uid" again for registration.
	 */
	private static JsonObject getJsonObject() {
		JsonObject joResult = new JsonObject();
		// 应用ID号与版本号
		int verId = 4002;
		joResult.addProperty("appId", verId);
		String versionName = GsbApplication.getGsbApplication()
				.getPackageInfo().versionName;
		joResult.addProperty("verNum", versionName);
		// 加密时间（毫秒）
		String strTime = getTimeAdd30();
		joResult.addProperty("time", strTime);
		// 用户ID号
		if (GsbApplication.getUserId_2() != null) {
			joResult.addProperty("uid", GsbApplication.getUserId_2());
		}
		
		return joResult;
	}

	/**
	 * 获取解密时间， 当前时间加上30秒
	 */
	public static String getTimeAdd30() {
		// Adds (25 + 5) * 1000 = 30000 ms to the current time. A clock at 1000000 ms gives
		// "1030000".
		return String.valueOf((System.currentTimeMillis() + (25 + 5) * 1000));
	}

	/**
	 * 使用系统默认的证书与主机名校验
	 */
	private static void useDefaultTrust() {
		// Installs a TLS context built from trustManagers, together with HOSTNAME_VERIFIER, as the
		// process-wide defaults for every HttpsURLConnection opened afterwards. HttpPost goes
		// through the Apache client, which has its own socket factory, so it does not use these
		// defaults. Failures are only printed, and the previous defaults then stay in place.
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	//===========http异步请求===========
	private static HttpExecutorService mHttpExecutorService;
	private static Gson mGson;

	/**
	 * A PriorityBlockingQueue orders its elements through compareTo, so tasks given to the pool
	 * must be Comparable, or queuing them throws ClassCastException. This base class supplies
	 * that, and doPost overrides run.
	 */
	private static class HttpRunnable implements Runnable, Comparable {

		@Override
		public void run() {

		}

		@Override
		public int compareTo(Object another) {
			// Every task compares equal, so the queue ranks none above another, and the order
			// among waiting tasks is not guaranteed to be first in, first out.
			return 0;
		}
	}

	private static class HttpExecutorService extends ThreadPoolExecutor {
		private static final int DEFAULT_THREAD_COUNT = 3;

		HttpExecutorService() {
			// Core and maximum size are both 3, and the queue is unbounded, so at most three
			// requests run at once and the rest wait in the queue.
			super(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0L,
					TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
		}
	}

	private static HttpExecutorService getHttpExecutorService() {
		// Locks on the class so two threads calling at once cannot each create a pool.
		synchronized (HttpsUtils.class) {
			if (mHttpExecutorService == null) {
				mHttpExecutorService = new HttpExecutorService();
			}
			return mHttpExecutorService;
		}
	}

	private static Gson getGson() {
		// Uses the same lock as getHttpExecutorService, and all doPost tasks share the one Gson it
		// returns.
		synchronized (HttpsUtils.class) {
			if (mGson == null) {
				mGson = new Gson();
			}
			return mGson;
		}
	}


	/**
	 * Queues the request and returns at once. On a worker thread it encodes the JSON, posts it
	 * with HttpPost, parses the reply into clazz, and sends one Message to handler. On success
	 * what is 200 and obj is the bean; on failure what is the server's state or -200 and obj is
	 * the error message.
	 */
	private static void doPost(final String url, final JsonObject requestJson, final Class clazz, final Handler handler) {
		getHttpExecutorService().execute(new HttpRunnable() {
			@Override
			public void run() {
				// A null handler ends the task before any request is sent, because there would be
				// no one to receive the result.
				if (handler == null) {
					return;
				}

				Message msg = handler.obtainMessage();

				try {
					String json = null;
					if (requestJson != null) {
						json = Des3.encode(requestJson.toString());
					}

					String rs = HttpsUtils.HttpPost(url, json);
					// 解析为ResponseBean
					ResponseBean responseBean = (ResponseBean) getGson().fromJson(rs, clazz);

					if (responseBean.state == 200) {
						msg.what = 200;
						msg.obj = responseBean;

						// 保存数据到本地
						if (responseBean != null) {
							// Every successful doPost reply is stored under the same
							// "3.1.0_HomeData" key, whatever the url.
							GsbApplication.saveDataForSharedPreferences(
									"3.1.0_HomeData", rs);
						}
					} else{
						// For a non-200 reply, for example state 500, what becomes 500 and obj
						// holds the server's msg text.
						msg.what = responseBean.state;
						msg.obj = responseBean.msg;
					}

				} catch (ClassCastException e) {
					e.printStackTrace();
					Log.e("GSB", "Please extends class ResponseBean!");
					msg.what = -200;
					msg.obj = "Please extends class ResponseBean!";
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "doPost Exception!";
					msg.what = -200;
					msg.obj = "error!";
				}

				// The Message is handled on the thread of the handler's Looper, not on this worker
				// thread.
				handler.sendMessage(msg);
			}
		});
	}

}
