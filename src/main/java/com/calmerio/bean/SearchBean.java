/*
 * One bean parses either search reply: the list a server did not send stays null, so callers read
 * resultList or lists according to which server they asked.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 搜索结果, read from both servers: the Api_v4 search (/Search/doSearch) answers resultList, the
 * old act "search" answers lists. Both send state; the old screens read it as text through
 * getState().
 */
public class SearchBean extends ResponseBean {

    /** Api_v4 results */
    public List<Search> resultList;

    /** old-server results */
    public List<KeyList> lists;

    /**
     * Turns the numeric state into text for callers that compare strings; a state of 200 gives
     * "200".
     */
    public String getState() {
        return String.valueOf(state);
    }

    public static class Search {
        /** ARTICLE, MASTER, PROD or QSTN */
        public String type;
        public String url;
        public String title;
        public String faceUrl;
        public String nickname;
        public String content;
        public String createTime;
    }

    public static class KeyList {
        /** 1 product, 2 expert, 3 article, 4 question */
        public String type;
        public String name;
        public String title;
        public String desc;
        /** product sale state: 1, 2 on sale, 3 sold out */
        public String flag;
        public String rate;
        public String publish;
        public String uri;
    }
}
