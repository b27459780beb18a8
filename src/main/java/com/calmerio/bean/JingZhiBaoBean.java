/*
 * Holds the JingZhiBao list reply; each row gives the product's link, name, labels, rate, term and
 * remaining amount as text, with its state as an int.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 净值宝列表 (/Trust/getJingZhiList).
 */
public class JingZhiBaoBean extends ResponseBean {

    public List<JingZhiBao> jingBaoList;

    public static class JingZhiBao {
        public String url;
        public String name;
        public String redTag;
        public String actLabel;
        public String baseLabel;
        public String intstRate;
        public String term;
        public String remainAmt;
        public int status;
    }
}
