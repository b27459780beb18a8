/*
 * Gson target for the discovery page's grade reply: the inherited state and msg give the outcome,
 * and data holds the user's name, rank names, sign-in flag and amounts, all as text except rank
 * and sign.
 */
package com.calmerio.bean;

/**
 * 发现页用户等级信息 (/Grade/self).
 */
public class FindBean extends ResponseBean {

    public Data data;

    public static class Data {
        public String nickname;
        public int rank;
        public String rankname;
        public String nextname;
        public String uid;
        /** 1 = may sign in today, 2 = already signed in */
        public int sign;
        public String cash;
        public String ones;
        public String money;
        public String signDesc;
        public String faceUrl;
        public String myRelUrl;
    }
}
