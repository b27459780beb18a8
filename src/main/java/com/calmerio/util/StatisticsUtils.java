package com.calmerio.util;

/**
 * 统计工具类
 */
public class StatisticsUtils {
    /**
     * 用户注册/登录注册
     */
    public static final String REGISTER_CODE = "01";
    /**
     * 用户登录
     */
    public static final String LOGIN_CODE = "02";
}
