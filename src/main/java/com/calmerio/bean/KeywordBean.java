/*
 * Gson target for the hot search words: a list of rows holding one string each.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 热门搜索关键字 (/Search/getKeywordList).
 */
public class KeywordBean extends ResponseBean {

    public List<Keyword> keywordList;

    public static class Keyword {
        public String keyword;
    }
}
