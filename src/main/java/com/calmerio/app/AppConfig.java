package com.calmerio.app;

/**
 * 全局config
 */
public class AppConfig {

	/**
	 * 接口服务器，由系统属性 calmerio.api 指定（例如 http://127.0.0.1:8899），新旧两套接口都指向它；
	 * 未指定时使用代码中原有的主机
	 */
	private static final String API_HOST = System.getProperty("calmerio.api");

	/**
	 * 旧接口地址（act 接口，HttpsUtil）
	 */
	public static final String API_OLD = (API_HOST != null ? API_HOST
			: "https://api.service.example") + "/Interface/api";

	/**
	 * 新接口地址前缀（HttpsUtils），后接 "/Login/doLogin" 等路径
	 */
	public static final String API_V4 = (API_HOST != null ? API_HOST
			: "https://api.example") + "/Api_v4/";

	/**
	 * 网页主机，产品页等相对 url 拼在它后面
	 */
	public static final String APP_HOST = API_HOST != null ? API_HOST : "http://app.example";
}
