/*
 * Gson target for the version check: ver gives the newest build's code, its description and how
 * pressing the update is.
 */
package com.calmerio.bean;

/**
 * 最新版本 (/App/getLatestVer).
 */
public class LatestVerBean extends ResponseBean {

    public Ver ver;

    public static class Ver {
        /** compared with the installed versionCode */
        public int code;
        public String desc;
        /** 1 = optional update, 2 = forced */
        public int updateType;
    }
}
