package com.calmerio.bean;

/**
 * 签到结果: only the state is read.
 */
public class QianDaoResultBean extends ResponseBean {
}
