/*
 * Gson target for the hot-question list: each row has the asker's name and picture, the question
 * text, its best answer's text, and view and answer counts kept as strings.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 热门问题 (/Qstn/getHotQstnList).
 */
public class HotQstnBean extends ResponseBean {

    public List<HotQstn> qstnList;

    public static class HotQstn {
        public String url;
        public String askerFaceUrl;
        public String askerNickname;
        /** epoch seconds */
        public long askTime;
        public String content;
        public BestAns bestAns;
        public String pv;
        public String ansCnt;
    }

    public static class BestAns {
        public String content;
    }
}
