/*
 * Plain holder for a login reply, filled through the six-argument constructor rather than by Gson.
 * Its state stays a string, so success is tested against text, not a number. ver carries the
 * version record the reply included, also built by hand.
 */
package com.calmerio.bean;

/**
 * 登录结果, built by hand in util.JsonUtils from the /Login/doLogin reply kept in the preferences.
 * Unlike the Gson beans its state is the reply's text ("200" on success).
 */
public class LoginBean {
    public String state;
    public String msg;
    public String uid;
    /** 2 = opened a PnR account but not UMP */
    public int hasOpenPnrButUmp;
    public int isAppMustUpdate;
    public Ver ver;

    /**
     * Leaves every field at its default: null strings, zero ints and a null ver.
     */
    public LoginBean() {
    }

    public LoginBean(String state, String msg, String uid, int hasOpenPnrButUmp, int isAppMustUpdate, Ver ver) {
        this.state = state;
        this.msg = msg;
        this.uid = uid;
        this.hasOpenPnrButUmp = hasOpenPnrButUmp;
        this.isAppMustUpdate = isAppMustUpdate;
        this.ver = ver;
    }

    /**
     * Version record nested in the login reply; all six fields are set once through its only
     * constructor.
     */
    public static class Ver {
        public String id;
        public String appId;
        public String verNum;
        public int code;
        public String name;
        public String createTime;

        public Ver(String id, String appId, String verNum, int code, String name, String createTime) {
            this.id = id;
            this.appId = appId;
            this.verNum = verNum;
            this.code = code;
            this.name = name;
            this.createTime = createTime;
        }
    }
}
