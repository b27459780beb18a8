/*
 * Integer states for gesture-unlock points: normal 0, selected 1, wrong 2.
 */
package com.calmerio.util;

public class Constants{
	//手势解锁状态
	//普通
	public static final int POINT_STATE_NORMAL = 0;
	//选定
	public static final int POINT_STATE_SELECTED = 1 ;
	//错误状态
	public static final int POINT_STATE_WRONG = 2;
}
