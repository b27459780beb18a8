/*
 * Application object that also serves as a static store. onCreate records the instance in app, and
 * every static getter and setter reads or writes one private SharedPreferences file through it.
 * Flags and strings are kept under fixed keys, the password passes through Des3 first, and
 * interface replies are kept as raw JSON under json_ plus an interface name. Instance methods
 * forward to HttpsUtil. The ones that take a boolean either call the network or rebuild the bean
 * from that cached JSON with Gson. The object also holds the ad map, the MessageNotify hub, the
 * current SlideMainActivity and a per-user UserInfoDao.
 */
package com.calmerio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calmerio.R;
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
import com.calmerio.dao.UserInfoDao;
import com.calmerio.interfaces.MessageNotify;
import com.calmerio.net.Des3;
import com.calmerio.net.HttpsUtil;
import com.calmerio.ui.SlideMainActivity;
import com.calmerio.util.Utils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序（旧界面）：保存登录状态和各种标记，缓存接口返回的数据，封装 HttpsUtil 的接口调用。
 * 新界面的 GsbApplication 初始化由 super.onCreate() 完成。旧界面的登录状态（用户ID、手机号、密码）
 * 只保存在这里，与新界面的 3.1.0_loginData 分开。
 */
public class AppContent extends GsbApplication {

	/**
	 * Every key below lives in this one preferences file, so changing the name loses everything
	 * saved so far.
	 */
	private static final String PREF_NAME = "app_content";

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_PHONE = "user_phone";
	private static final String KEY_USER_PSW = "user_psw";
	private static final String KEY_NEED_STEP = "need_step";
	private static final String KEY_NEED_LOGIN = "need_login";
	/**
	 * Prefix only. setLoginLock and resetLoginLock append the phone number, so each number has its
	 * own lock flag and locking one leaves the others usable.
	 */
	private static final String KEY_LOGIN_LOCK = "login_lock_";
	private static final String KEY_LOCK_VIEW_DISABLE = "lock_view_disable";
	private static final String KEY_ALERT = "alert";
	private static final String KEY_FIRST_LOGIN = "first_login";
	private static final String KEY_PSW_FLAG = "psw_flag";
	private static final String KEY_REFRESH_JK = "refresh_jk";
	private static final String KEY_XSDB_URI = "xsdb_uri";
	/**
	 * Prefix only. saveAdUrl1 to saveAdUrl3 append 1, 2 or 3, giving ad_url_1 to ad_url_3.
	 */
	private static final String KEY_AD_URL = "ad_url_";
	private static final String KEY_ICON = "icon";
	/**
	 * Prefix for cached replies. saveJsonResult and getJsonByKey append the interface name, as in
	 * json_hot_replies.
	 */
	private static final String KEY_JSON = "json_";

	/**
	 * 接口 key 字段
	 */
	private static final String APP_KEY = "calmerio_android";

	/**
	 * Set in onCreate. The static helpers dereference it, so they can only run once the
	 * application has been created.
	 */
	private static AppContent app;

	/**
	 * One hub for the whole process. Screens register with it, and AppUpdateManager calls
	 * notifyAllObject on it.
	 */
	private MessageNotify mMessageNotify = new MessageNotify();

	private SlideMainActivity mSlideMain;

	/**
	 * Starts empty so getAD never returns null. setAD replaces the whole map.
	 */
	private Map<String, AD> mAD = new HashMap<String, AD>();

	private UserInfoDao mUserInfoDao;
	/**
	 * The user id that the current mUserInfoDao was built for; getUserInfoDao compares against it.
	 */
	private String mUserInfoDaoUid;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so any use of the static helpers during the parent's
		// startup already finds the instance.
		app = this;
		super.onCreate();
	}

	public static AppContent getGSBApplication() {
		return app;
	}

	private static SharedPreferences getPreferences() {
		return app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static void putString(String key, String value) {
		SharedPreferences.Editor e = getPreferences().edit();
		e.putString(key, value);
		// commit writes to disk before returning, so the value is kept even when the process ends
		// right after, as it does in killSelf.
		e.commit();
	}

	private static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor e = getPreferences().edit();
		e.putBoolean(key, value);
		e.commit();
	}

	/******************************* 用户 *******************************/

	/**
	 * 旧接口登录得到的用户ID，未登录为 null
	 */
	public static String getUserId_2() {
		return getPreferences().getString(KEY_USER_ID, null);
	}

	public static void savaUserId(String uid) {
		putString(KEY_USER_ID, uid);
	}

	public static String getUserPhone() {
		return getPreferences().getString(KEY_USER_PHONE, null);
	}

	public static void savaUserPhone(String phone) {
		putString(KEY_USER_PHONE, phone);
	}

	public static String getUserPsw() {
		// The stored text is Des3 output. Any decode failure returns null, the same as when no
		// password was saved.
		String psw = getPreferences().getString(KEY_USER_PSW, null);
		try {
			return psw == null ? null : Des3.decode(psw);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 密码加密后保存
	 */
	public static void savaUserPsw(String psw) {
		try {
			// A null password is passed through without encoding. If encoding throws, nothing is
			// written and the previous value stays.
			putString(KEY_USER_PSW, psw == null ? null : Des3.encode(psw));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 密码已修改的标记
	 */
	public static void setPSWFlag(boolean flag) {
		putBoolean(KEY_PSW_FLAG, flag);
	}

	/******************************* 标记 *******************************/

	/**
	 * 是否需要进入投资问卷
	 */
	public static boolean isNeedStep() {
		return getPreferences().getBoolean(KEY_NEED_STEP, false);
	}

	public static void setNeedStep() {
		putBoolean(KEY_NEED_STEP, true);
	}

	public static void delNeedStep() {
		putBoolean(KEY_NEED_STEP, false);
	}

	/**
	 * 下次启动是否进入密码登录
	 */
	public static boolean isNeedLogin() {
		return getPreferences().getBoolean(KEY_NEED_LOGIN, false);
	}

	public static void setNeedLogin(boolean needLogin) {
		putBoolean(KEY_NEED_LOGIN, needLogin);
	}

	public static void resetNeedLogin() {
		putBoolean(KEY_NEED_LOGIN, false);
	}

	/**
	 * 帐号因登录错误过多被服务器锁定
	 */
	public static void setLoginLock(String phone) {
		putBoolean(KEY_LOGIN_LOCK + phone, true);
	}

	public static void resetLoginLock(String phone) {
		putBoolean(KEY_LOGIN_LOCK + phone, false);
	}

	/**
	 * 手势密码输错次数用完后不能再用手势登录
	 */
	public static boolean isLockViewDisable() {
		return getPreferences().getBoolean(KEY_LOCK_VIEW_DISABLE, false);
	}

	public static void setLockViewDisable() {
		putBoolean(KEY_LOCK_VIEW_DISABLE, true);
	}

	public static void resetLockView() {
		putBoolean(KEY_LOCK_VIEW_DISABLE, false);
	}

	/**
	 * 是否提示设置手势密码
	 */
	public static boolean alert() {
		// Defaults to true, so the prompt keeps showing until setNoalert is called.
		return getPreferences().getBoolean(KEY_ALERT, true);
	}

	public static void setalert() {
		putBoolean(KEY_ALERT, true);
	}

	public static void setNoalert() {
		putBoolean(KEY_ALERT, false);
	}

	/**
	 * 首次登录的引导
	 */
	public static boolean isFirstLogin() {
		// Defaults to true until delFirstLogin has run once.
		return getPreferences().getBoolean(KEY_FIRST_LOGIN, true);
	}

	public static void delFirstLogin() {
		putBoolean(KEY_FIRST_LOGIN, false);
	}

	/**
	 * 金库需要刷新
	 */
	public static void setReFreshJK() {
		putBoolean(KEY_REFRESH_JK, true);
	}

	/**
	 * 消息标记等字符串，没有时为 ""
	 */
	public static void saveString(String key, String value) {
		putString(key, value);
	}

	public static String getString(String key) {
		// A missing key reads as "", not null, unlike the other getters here.
		return getPreferences().getString(key, "");
	}

	/**
	 * 夺宝地址（推送和登录返回的 uri）
	 */
	public static void saveXSDBUri(String uri) {
		putString(KEY_XSDB_URI, uri);
	}

	public static String getXSDBUri() {
		return getPreferences().getString(KEY_XSDB_URI, null);
	}

	public static void saveAdUrl1(String url) {
		putString(KEY_AD_URL + 1, url);
	}

	public static void saveAdUrl2(String url) {
		putString(KEY_AD_URL + 2, url);
	}

	public static void saveAdUrl3(String url) {
		putString(KEY_AD_URL + 3, url);
	}

	/******************************* 缓存 *******************************/

	/**
	 * 按接口名缓存返回的 JSON。只保存 state 为 200 的结果，失败时调用方读取的仍是上一次成功的数据。
	 */
	public static void saveJsonResult(String json, String key) {
		// A null reply is dropped, so the previously cached JSON stays.
		if (json == null) {
			return;
		}
		try {
			// Example: a reply whose state field reads "200" is stored, whether the value was text
			// or a number, because optString turns both into text. A reply reading "500", or text
			// that is not a JSON object, returns before anything is written.
			if (!"200".equals(new JSONObject(json).optString(HttpsUtil.STATE))) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		putString(KEY_JSON + key, json);
	}

	public static String getJsonByKey(String key) {
		return getPreferences().getString(KEY_JSON + key, null);
	}

	private static <T> T getCache(String key, Class<T> clazz) {
		// Returns null both when nothing was cached under that name and when Gson cannot parse the
		// stored text into clazz.
		String json = getJsonByKey(key);
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 头像，没有时为 null
	 */
	public static Bitmap getIconBitMap() {
		String icon = getPreferences().getString(KEY_ICON, null);
		if (icon == null) {
			return null;
		}
		// The icon is kept as Base64 text in preferences. BitmapFactory returns null when the
		// decoded bytes are not an image.
		byte[] data = Base64.decode(icon, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static void saveIconBitMap(byte[] data) {
		putString(KEY_ICON, Base64.encodeToString(data, Base64.DEFAULT));
	}

	/**
	 * 等级图标
	 */
	public static int getLevelResBig(String level) {
		// Example: "3" gives ic_lever_3, while "1", null, "6" or any other text falls through to
		// ic_lever_1.
		if ("2".equals(level)) {
			return R.drawable.ic_lever_2;
		} else if ("3".equals(level)) {
			return R.drawable.ic_lever_3;
		} else if ("4".equals(level)) {
			return R.drawable.ic_lever_4;
		} else if ("5".equals(level)) {
			return R.drawable.ic_lever_5;
		}
		return R.drawable.ic_lever_1;
	}

	/**
	 * 结束进程
	 */
	public static void killSelf() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/******************************* 实例 *******************************/

	/**
	 * 接口有效时间，当前时间加30秒（毫秒）
	 */
	public String getTimeAdd30() {
		// Example: at 1000 ms the result is "31000".
		return String.valueOf(System.currentTimeMillis() + 30 * 1000);
	}

	public String getKey() {
		return APP_KEY;
	}

	public boolean isNetworkConnected() {
		return Utils.isNetworkConnected(this);
	}

	public MessageNotify getMessageNotify() {
		return mMessageNotify;
	}

	public void registerMessageNotify(MessageNotify.NotifyObject object) {
		mMessageNotify.registerNotify(object);
	}

	public void unRegisterMessageNotify(MessageNotify.NotifyObject object) {
		mMessageNotify.unRegisterNotify(object);
	}

	public SlideMainActivity getSlideMain() {
		return mSlideMain;
	}

	public void setSlideMain(SlideMainActivity slideMain) {
		mSlideMain = slideMain;
	}

	/**
	 * 广告，没有取到时为空表
	 */
	public Map<String, AD> getAD() {
		return mAD;
	}

	public void setAD(Map<String, AD> ad) {
		// A null map is ignored, so the previous ads stay.
		if (ad != null) {
			mAD = ad;
		}
	}

	/**
	 * 当前用户的资料库，换了用户就重新建立
	 */
	public UserInfoDao getUserInfoDao() {
		String uid = getUserId_2();
		// Rebuilt on first use and whenever the logged-in id differs from the one it was built
		// for, which includes logging in or out. For example, a dao built for "a" is replaced once
		// the id reads null.
		if (mUserInfoDao == null || (uid == null ? mUserInfoDaoUid != null
				: !uid.equals(mUserInfoDaoUid))) {
			mUserInfoDao = new UserInfoDao(this);
			mUserInfoDaoUid = uid;
		}
		return mUserInfoDao;
	}

	/******************************* 接口 *******************************/
	// 带 boolean 参数的方法：true 从网络获取（成功时写入缓存），false 读取缓存

	public Map<String, String> login(String phone, String psw) {
		// This call and the other methods without a boolean have no cache branch. They always go
		// to HttpsUtil with this application as the context.
		return HttpsUtil.login(this, phone, psw);
	}

	public String register(String phone) {
		return HttpsUtil.register(this, phone);
	}

	public String checkCode(String phone, String code) {
		return HttpsUtil.checkCode(this, phone, code);
	}

	/**
	 * With net false, count plays no part: the result is whatever was last cached under
	 * hot_replies, or null if nothing was cached. The methods below follow the same pattern, each
	 * with its own interface name.
	 */
	public HotReplyBean getHotReply(boolean net, int count) {
		if (net) {
			return HttpsUtil.getHotReply(this, count);
		}
		return getCache("hot_replies", HotReplyBean.class);
	}

	public NewQuestionBean getNewReply(boolean net, int count) {
		if (net) {
			return HttpsUtil.getNewReply(this, count);
		}
		return getCache("new_questions", NewQuestionBean.class);
	}

	public ShijiaoBean getShijiao(boolean net, int size) {
		if (net) {
			return HttpsUtil.getShijiao(this, size);
		}
		return getCache("gs_articles", ShijiaoBean.class);
	}

	public JBPBean getJBPList(boolean net, int count) {
		if (net) {
			return HttpsUtil.getJBPList(this, count);
		}
		return getCache("gs_projects", JBPBean.class);
	}

	public ExpertsBean getExpertsList(boolean net, int size) {
		if (net) {
			return HttpsUtil.getExpertList(this, size);
		}
		return getCache("gs_lists", ExpertsBean.class);
	}

	public TransactionBean getTransactionLists(boolean net, int size) {
		if (net) {
			return HttpsUtil.getTransactionLists(this, size);
		}
		return getCache("transaction_lists", TransactionBean.class);
	}

	public FundListBean getFoundLists(boolean net, int size) {
		if (net) {
			return HttpsUtil.getFoundLists(this, size);
		}
		return getCache("fund_lists", FundListBean.class);
	}

	public RedPacketBean getRedPacketList(boolean net) {
		if (net) {
			return HttpsUtil.getRedPacketList(this);
		}
		return getCache("gifts", RedPacketBean.class);
	}

	public String getRedPacket(String id) {
		return HttpsUtil.getRedPacket(this, id);
	}

	public GetTypeBean getQuestionType(boolean net) {
		if (net) {
			return HttpsUtil.getQuestionType(this);
		}
		return getCache("get_type", GetTypeBean.class);
	}

	public TagsBean getTagLists(boolean net) {
		if (net) {
			return HttpsUtil.getTags(this);
		}
		return getCache("get_keywords", TagsBean.class);
	}

	public UserLogsBean getLogs(boolean net) {
		if (net) {
			return HttpsUtil.getLogs(this);
		}
		return getCache("get_logs", UserLogsBean.class);
	}

	public UserInfoBean getSelf(boolean net) {
		if (net) {
			return HttpsUtil.getSelf(this);
		}
		return getCache("get_self", UserInfoBean.class);
	}

	public JKBean getTill(boolean net) {
		if (net) {
			return HttpsUtil.getTill(this);
		}
		return getCache("till", JKBean.class);
	}

	public SearchBean getSearch(String word, int count) {
		return HttpsUtil.search(this, word, count);
	}

	public String getXCode(String phone) {
		return HttpsUtil.getXCode(this, phone);
	}

	public String resetPsw(String phone, String code, String newPsw) {
		return HttpsUtil.resetPassword(this, phone, code, newPsw);
	}

	public String getUnlockCode(String phone) {
		return HttpsUtil.getUnlockCode(this, phone);
	}

	public String unlock(String phone, String code) {
		return HttpsUtil.unlock(this, phone, code);
	}

	public Map<String, String> getCash(String fund) {
		return HttpsUtil.getCash(this, fund);
	}

	public Map<String, String> giveCash(String fund, int bankId) {
		return HttpsUtil.giveCash(this, fund, bankId);
	}

	public BankBean get_banks() {
		return HttpsUtil.get_banks(this);
	}

	public String putEmail(String email) {
		return HttpsUtil.putEmail(this, email);
	}

	public String putEmailCode(String code) {
		return HttpsUtil.putEmailCode(this, code);
	}

	public String putGender(String gender) {
		return HttpsUtil.putGender(this, gender);
	}

	public String modifyPassword(String old, String newPsw) {
		return HttpsUtil.modifyPassword(this, old, newPsw);
	}

	public String sendQuestion(String content, String channel, String tags) {
		return HttpsUtil.putQuestion(this, content, channel, tags);
	}

	public String used_action_check() {
		return HttpsUtil.used_action_check();
	}

	/**
	 * 检查新版本
	 */
	public VersionBean getVersion() {
		// Sends the installed versionName. AppUpdateManager compares the returned code with
		// versionCode.
		return HttpsUtil.getVersion(this, getPackageInfo().versionName);
	}
}
