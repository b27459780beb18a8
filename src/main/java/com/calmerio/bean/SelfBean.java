/*
 * Gson target for the user's own profile: self holds identity, contact, account and balance
 * fields, and grade nests the rank, title and sign-in flag.
 */
package com.calmerio.bean;

/**
 * 我的信息 (/User/getMyself).
 */
public class SelfBean extends ResponseBean {

    public Self self;

    public static class Self {
        public String uid;
        public String nickname;
        public String phone;
        public String trueName;
        /** 1 = UMP account opened */
        public int hasOpenUmp;
        /** unread messages, as MeFragment reads it */
        public int newMsgCnt;
        /** unread messages, as MeFragment_new reads it */
        public int newMessage;
        /**
         * accumInIntst and bal parse as numbers, while the other amounts below stay strings.
         */
        public double accumInIntst;
        public String totalAsset;
        public double bal;
        public String faceUrl;
        /** 2 = automatic bidding on */
        public int hasOpenAutoBid;
        public String contacts;
        public String cash;
        public String borrowCount;
        public String inVote;
        /** "1" male, "2" female, empty when not set */
        public String gender;
        public String qq;
        public String email;
        public Grade grade;
    }

    public static class Grade {
        public String rank;
        public String title;
        /** 1 = may sign in today */
        public int sign;
    }
}
