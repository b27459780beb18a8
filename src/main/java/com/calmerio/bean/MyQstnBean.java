/*
 * Gson target for the user's own questions: each row has a link, answer count, text and ask time.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 我的提问 (/Qstn/getMyQstnList).
 */
public class MyQstnBean extends ResponseBean {

    public List<MyQstn> qstnList;

    public static class MyQstn {
        public String url;
        public String ansCnt;
        public String content;
        /** epoch seconds */
        public long askTime;
    }
}
