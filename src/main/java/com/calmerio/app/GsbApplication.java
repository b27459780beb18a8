/*
 * Sets up app-wide services once per process and keeps a static reference to itself, which the
 * static helpers use as their context for the default SharedPreferences. When the network is
 * connected, onCreate starts background threads that fetch the configuration, share configuration,
 * latest version and ad list over HTTPS, then starts push and configures two image loaders. Most
 * getters read a JSON string under a fixed key and parse it with Gson, returning null when the key
 * is missing, empty or cannot be parsed. All static helpers need onCreate to have run first,
 * because they take their context from gsbApplication.
 */
package com.calmerio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.calmerio.bean.CalenderBean;
import com.calmerio.bean.CnfListBean;
import com.calmerio.bean.DepositBean;
import com.calmerio.bean.FindBean;
import com.calmerio.bean.JingZhiBaoBean;
import com.calmerio.bean.LatestVerBean;
import com.calmerio.bean.LoginBean;
import com.calmerio.bean.OperAdListBean;
import com.calmerio.bean.OperAdListBean1;
import com.calmerio.bean.ProductBean;
import com.calmerio.bean.QianDaoBean;
import com.calmerio.bean.RecommendBean;
import com.calmerio.bean.ResponseBean;
import com.calmerio.bean.SelfBean;
import com.calmerio.bean.ShareCnfListBean;
import com.calmerio.bean.TrustgetIndexBean;
import com.calmerio.bean.XinTuoBaoBean;
import com.calmerio.net.Des3;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.JsonUtils;
import com.calmerio.util.LocalDisplay;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Type;

public class GsbApplication extends Application{
	/**
	 * The "3.1.0_" prefix is part of each stored preference key, so renaming any of these
	 * constants makes values saved under the old name unreachable.
	 */
	public static final String HOME_DATA_NAME = "3.1.0_HomeData";
	public static final String XTB_DATA_NAME = "3.1.0_XtbData";
	public static final String JZB_DATA_NAME = "3.1.0_JzbData";
	
	//定存宝本地缓存
	public static final String DCB_DATA_NAME = "3.1.0_DcbData";
	
	/**
	 * 配置表
	 */
	public static final String CNFLIST_DATA_NAME = "3.1.0_CnfListData";
	public static final String LOGIN_DATA_NAME = "3.1.0_loginData";
	public static final String USERNAMEPWD_DATA_NAME = "3.1.0_userNamePwdData";
	public static final String VER_DATA_NAME = "3.1.0_VerData";
	public static final String SHARECNFLIST_DATA_NAME = "3.1.0_ShareCnfListData";
	public static final String SELF_DATA_NAME = "3.1.0_selfData";
	public static final String FIND_DATA = "3.1.0_findData";
	public static final String RECOMMEND_DATA = "3.1.0_RecommendData";
	public static final String PRODUCT_DATA = "3.1.0_productData";
	public static final String QIANDAO_DATA = "3.1.0_qiandaoData";
	public static final String CALENDER_DATA = "3.1.0_CalenderData";
	public static final String LOCK_DATA_NAME = "3.1.0_LockData";
	public static final String FIRST = "FIRST";
	/**
	 * 首次标记，通过 getFirst / putFirst 读写
	 */
	public static final String FIRST_MAIN = "30FIRST_MAIN";
	/**
	 * The FIRST_* keys hold booleans rather than strings, so reading them with getString instead
	 * of getFirst would fail with a type error on a stored value.
	 */
	public static final String FIRST_ME = "30FIRST_ME";
	public static final String FIRST_ME2 = "30FIRST_ME2";
	public static final String FIRST_ME3 = "30FIRST_ME3";

	
	public static final String KEYWORDLIST_DATA_NAME = "3.1.0_keywordListData";
	public static final String OPERADLIST_DATA_NAME = "3.1.0_OperAdListData";
	public static final String OPERADLIST_DATA_NAME1 = "3.1.0_OperAdListData1";
	
	/**
	 * Returns null until onCreate has assigned the instance.
	 */
	public static GsbApplication getGsbApplication() {
		return gsbApplication;
	}
	
	private AsyncImageLoader mLoader;
	
	public static boolean isActive = true;
	
	/**
	 * Shared by every static helper below; reading preferences through it before onCreate would
	 * pass a null context.
	 */
	public static GsbApplication gsbApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before initApp and the image-loader setup, so the threads started there and any
		// helper they call can already reach the instance.
		gsbApplication = this;
		initApp();
		JPushInterface.init(this);
		
		initImageLoader(this);
	}
	
	/**
	 * Creates the AsyncImageLoader on first call only, with file caching under the internal cache
	 * directory. Later calls return that same instance.
	 */
	public AsyncImageLoader getImageLoader() {
		
		if (this.mLoader != null) {
			return mLoader;
		}
		this.mLoader = new AsyncImageLoader(this);
		this.mLoader.setCache2File(true);
		this.mLoader.setCachedDir(this.getCacheDir().getAbsolutePath());
		return this.mLoader;
	}
	
	/**
	 * Configures the process-wide Universal Image Loader singleton. It keeps one size per image in
	 * memory, uses four worker threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) and names disk
	 * files by MD5 hash. The LIFO queue loads the most recently requested images first.
	 */
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.denyCacheImageMultipleSizesInMemory();
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.threadPoolSize(4);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// getExternalCacheDir returns null when external storage is unavailable, and then the
		// library's default disk cache is kept. When an explicit UnlimitedDiskCache is set, the
		// library ignores the size set above.
		if (getExternalCacheDir() != null) {
			config.diskCache(new UnlimitedDiskCache(getExternalCacheDir())); 			
		}
		// ImageLoader is a singleton, so this configuration applies to every later
		// ImageLoader.getInstance() call in the process.
		ImageLoader.getInstance().init(config.build());
	}
	/**
	 * 获取包信息
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// A failed lookup yields an empty PackageInfo instead of null, so callers can read fields
		// without a null check. They then see defaults such as 0 or null.
		if (packageInfo == null) {
			packageInfo = new PackageInfo();
		}
		return packageInfo;
	}
	
	public String getIMEI(){
		// Returns whatever TelephonyManager.getDeviceId reports, which can be null on devices
		// without a device id.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
		
	}
	/**
	 * commit writes synchronously, so the caller blocks until the value is on disk. The boolean
	 * result is ignored.
	 */
	public static void saveDataForSharedPreferences(String key,String value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		SharedPreferences.Editor e = settings.edit();
		e.putString(key, value);
		e.commit();
	}
	/**
	 * Lock values live in the same default preferences but carry their own prefix. For example,
	 * key "abc" is stored as "3.1.0_LockData_abc", the same key that getLockData builds.
	 */
	public static void saveLockDataForSharedPreferences(String key,String value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		SharedPreferences.Editor e = settings.edit();
		e.putString(LOCK_DATA_NAME+"_"+key, value);
		e.commit();
	}
	public static String getLockData(String key){
		// Without this check, concatenation would look up the literal key "3.1.0_LockData_null".
		if(key==null){
			return null;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		return preferences.getString(LOCK_DATA_NAME+"_"+key, null);
	}
	/**
	 * When cached home JSON exists, it is parsed as TrustgetIndexBean and posted to the handler
	 * with what = 200, and the method returns true. With nothing cached it posts nothing and
	 * returns false, so the caller knows whether cached data was delivered. Parse exceptions are
	 * not caught here.
	 */
	public static boolean getHomeData(Handler handler){
		boolean isCache = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(HOME_DATA_NAME, null);
		if(json!=null){
			isCache = true;
			Message msg = new Message();
			Gson gson = new Gson();
			// Parsing runs on the calling thread. The handler only receives the finished object on
			// its own looper.
			ResponseBean responseBean = gson.fromJson(json, TrustgetIndexBean.class);
			msg.what = 200;
			msg.obj = responseBean;
			handler.sendMessage(msg);
			isCache = true;	
		}
		return isCache;
	}
	/**
	 * Returns null when the key is absent. Unlike the getters further down, this one and the next
	 * two catch no Gson exception, so malformed JSON propagates to the caller.
	 */
	public static XinTuoBaoBean getXinTuoBaoData(){
		XinTuoBaoBean xinTuoBaobean = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(XTB_DATA_NAME, null);
		if(json!=null){
			Gson gson = new Gson();
			Type listType = new TypeToken<XinTuoBaoBean>() {
			}.getType();
			xinTuoBaobean = gson.fromJson(json, listType);	
		}
		return xinTuoBaobean;
	}
	public static JingZhiBaoBean getJingZhiBaoData(){
		JingZhiBaoBean jingZhiBaoBean= null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(JZB_DATA_NAME, null);
		if(json!=null){
			Gson gson = new Gson();
			Type listType = new TypeToken<JingZhiBaoBean>() {
			}.getType();
			jingZhiBaoBean = gson.fromJson(json, listType);	
		}
		return jingZhiBaoBean;
	}
	public static DepositBean getDingCunBaoData() {
		DepositBean dcbBean = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(DCB_DATA_NAME, null);
		if(json!=null){
			Gson gson = new Gson();
			Type listType = new TypeToken<DepositBean>() {}.getType();
			dcbBean = gson.fromJson(json, listType);	
		}
		return dcbBean;
	}
	/**
	 * Null handling and parsing are left entirely to JsonUtils.getLoginDataForJson.
	 */
	public static LoginBean getLoginData(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(LOGIN_DATA_NAME, null);
		return JsonUtils.getLoginDataForJson(json);	
	}
	public static String getUserNamePwdData(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String data = preferences.getString(USERNAMEPWD_DATA_NAME, null);
		try {
			// The stored value is Des3-encoded. Any decode failure returns null, which looks the
			// same to callers as no saved value.
			return data == null ? null : Des3.decode(data);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 登录的帐号密码加密后保存
	 */
	public static void saveUserNamePwdData(String json){
		// If Des3.encode throws, nothing is written and any previously saved value stays in place.
		try {
			saveDataForSharedPreferences(USERNAMEPWD_DATA_NAME, Des3.encode(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static CnfListBean.CnfList getCnfData(){
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(CNFLIST_DATA_NAME, null);
		CnfListBean cnfListBean;
		CnfListBean.CnfList cnfList = null;
		
		// An empty string is treated like a missing key.
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<CnfListBean>() {
			}.getType();
			// Any exception here leaves cnfList null. For example, stored text "null" makes
			// fromJson return null, and reading cnfListBean.cnfList then throws
			// NullPointerException, which this catch absorbs.
			try {
				cnfListBean = gson.fromJson(json, userType);
				cnfList = cnfListBean.cnfList;
			} catch (Exception e) {
				
			}

		}
		return cnfList;
		
	}
	public static ShareCnfListBean getShareCnfListData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(SHARECNFLIST_DATA_NAME, null);
		ShareCnfListBean  shareCnfListBean = null;
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<ShareCnfListBean>() {
			}.getType();
			try {
				shareCnfListBean = gson.fromJson(json, userType);
			} catch (Exception e) {
			}

		}
		return shareCnfListBean;
	}
	public static LatestVerBean getVerData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(VER_DATA_NAME, null);
		LatestVerBean verBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<LatestVerBean>() {
			}.getType();
			try {
				verBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return verBean;
	}
	/**
	 * Self data is stored per user under SELF_DATA_NAME plus the uid; uid "42" gives
	 * "3.1.0_selfData42". getUserId_2 is called twice, and each call reads and parses the login
	 * data again.
	 */
	public static SelfBean getSelfData() {
		SelfBean selfBean;
		// With no stored login, or a login without uid, no lookup happens and null is returned.
		if(getUserId_2()==null){
			selfBean = null;
		}else{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
			String json = preferences.getString(SELF_DATA_NAME+getUserId_2(), null);
			if (json != null && !"".equals(json)) {
				Gson gson = new Gson();
				Type userType = new TypeToken<SelfBean>() {
				}.getType();
				try {
					// A parse failure yields null, the same result as a missing or empty value.
					selfBean = gson.fromJson(json, userType);
				} catch (Exception e) {	
					selfBean = null;
				}
			}else{
				selfBean = null;
			}
		}
		return selfBean;
	}
	/**
	 * This getter and the following ones (recommend, product, sign-in, calendar, both ad lists)
	 * share one pattern. Each returns null for a missing or empty key, and any Gson exception is
	 * swallowed, which also gives null.
	 */
	public static FindBean getfindData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(FIND_DATA, null);
		FindBean findBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<FindBean>() {
			}.getType();
			try {
				findBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return findBean;
	}
	public static RecommendBean getrecommendData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(RECOMMEND_DATA, null);
		RecommendBean recommendBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<RecommendBean>() {
			}.getType();
			try {
				recommendBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return recommendBean;
	}
	public static ProductBean getproductData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(PRODUCT_DATA, null);
		ProductBean productBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<ProductBean>() {
			}.getType();
			try {
				productBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return productBean;
	}
	public static QianDaoBean getqiandaoData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(QIANDAO_DATA, null);
		QianDaoBean qiandaoBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<QianDaoBean>() {
			}.getType();
			try {
				qiandaoBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return qiandaoBean;
	}
	public static CalenderBean getcalenderData() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(CALENDER_DATA, null);
		CalenderBean calenderBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<CalenderBean>() {
			}.getType();
			try {
				calenderBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return calenderBean;
	}
	public static OperAdListBean getOperAdList() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(OPERADLIST_DATA_NAME, null);
		OperAdListBean operAdListBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<OperAdListBean>() {
			}.getType();
			try {
				operAdListBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return operAdListBean;
	}
	public static OperAdListBean1 getOperAdList1() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		String json = preferences.getString(OPERADLIST_DATA_NAME1, null);
		OperAdListBean1 operAdListBean = null;
		
		if (json != null && !"".equals(json)) {
			Gson gson = new Gson();
			Type userType = new TypeToken<OperAdListBean1>() {
			}.getType();
			try {
				operAdListBean = gson.fromJson(json, userType);
			} catch (Exception e) {	
			}
		}
		return operAdListBean;
	}
	/**
	 * Returns null when no login JSON is stored or JsonUtils returns null for it.
	 */
	public static String getUserId_2() {
		LoginBean loginBean = getLoginData();
		if(loginBean==null){
			return null;
		}
		return loginBean.uid;
	}
	/**
	 * The four fetch threads start only when Utils reports a connection, while LocalDisplay.init
	 * always runs. Each thread runs independently, so their results arrive in no fixed order.
	 */
	public void initApp() {
		if (Utils.isNetworkConnected(this)) {
			new GetCnsThread().start();
			new GetVerThread().start();
			new GetShareCnfListThread().start();
			new GetOperAdList().start();
		}
		LocalDisplay.init(this);
	}
	
	/**
	 * Any status other than 200 immediately starts a fresh thread that repeats the call. There is
	 * no delay or count limit, so retries continue until HttpsUtils.getCnfList returns 200.
	 */
	class GetCnsThread extends Thread {
		public void run(){
			if(HttpsUtils.getCnfList()!=200){
				new GetCnsThread().start();
			}
		}
	}
	/**
	 * Same retry rule as GetCnsThread, applied to HttpsUtils.getShareCnfList.
	 */
	class GetShareCnfListThread extends Thread {
		public void run(){
			if(HttpsUtils.getShareCnfList()!=200){
				new GetShareCnfListThread().start();
			}
		}
	}
	/**
	 * Retries when no bean comes back or when its state field is anything other than 200.
	 */
	class GetVerThread extends Thread {
		public void run(){
			LatestVerBean verBean=HttpsUtils.getLatestVer();
			if(verBean==null){
				new GetVerThread().start();
			}else if(verBean.state!=200){
				new GetVerThread().start();
			}
		}
	}
	/**
	 * 广告列表连续获取失败后已重新获取的次数，至多三次
	 */
	private int operAdRetries = 0;
	/**
	 * The first call plus at most three retries gives four calls in the worst case. The counter
	 * goes 1, 2, 3 after successive failures, and at 4 the check fails and retrying stops. The
	 * counter is a field of the application, shared by every GetOperAdList thread, and success
	 * resets it to 0.
	 */
	class GetOperAdList extends Thread {
		public void run(){
			if(HttpsUtils.getOperAdList("XTB")!=200){
				if(++operAdRetries <= 3){
					new GetOperAdList().start();
				}
			}else{
				operAdRetries = 0;
			}
		}
	}
	/**
	 * Returns false for a key that was never stored.
	 */
	public static boolean getFirst(String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		return preferences.getBoolean(key, false);
	}

	public static void putFirst(String key, boolean v) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GsbApplication.getGsbApplication());
		SharedPreferences.Editor e = settings.edit();
		e.putBoolean(key, v);
		e.commit();
	}
	
	/**
	 * Reads the "UMENG_CHANNEL" string from the application's manifest meta-data. Returns null if
	 * onCreate has not yet set gsbApplication.
	 */
	public static String getChannelCode() {
		String channel = null;
		if (gsbApplication == null) {
			return null;
		}
		ApplicationInfo appInfo = null;
		try {
		    // GET_META_DATA is required, because without it ApplicationInfo.metaData is not filled
		    // in.
		    appInfo = gsbApplication.getPackageManager()
		       .getApplicationInfo(gsbApplication.getPackageName(),
		         PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		channel = appInfo.metaData.getString("UMENG_CHANNEL");
		return channel;
	}
	
}
