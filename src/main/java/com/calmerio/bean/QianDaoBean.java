/*
 * Extends the sign-in result so the same state check applies, adding only the week number.
 */
package com.calmerio.bean;

/**
 * 签到 (/Grade/signIn). data is null when the sign-in did not happen; week is the day of the week
 * (1..7) just signed.
 */
public class QianDaoBean extends QianDaoResultBean {

    public Data data;

    public static class Data {
        public int week;
    }
}
