/*
 * Gson target for the XinTuoBao list; each row carries link, name, labels, remaining amount, rate
 * and term as text, with the sale state as an int.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 信托宝列表 (/Trust/getTrustBaoList).
 */
public class XinTuoBaoBean extends ResponseBean {

    public List<XinTuoBao> trustBaoList;

    public static class XinTuoBao {
        public String url;
        public String name;
        public String redTag;
        public String actLabel;
        public String baseLabel;
        public String remainAmt;
        public String intstRate;
        public String term;
        /** 1 on sale, 2 not started, 3..5 sold out */
        public int status;
    }
}
