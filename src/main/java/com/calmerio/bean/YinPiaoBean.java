/*
 * Gson target for the YinPiao list; each row carries link, name, labels, remaining amount, rate,
 * term and bank as text, with the sale state as an int.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 银票宝列表 (/Trust/getYinPiaoList).
 */
public class YinPiaoBean extends ResponseBean {

    public List<YinPiao> yinBaoList;

    public static class YinPiao {
        public String url;
        public String name;
        public String label;
        public String actLabel;
        public String baseLabel;
        public String remainAmt;
        public String intstRate;
        public String term;
        public String bank;
        /** 1 on sale, 2 not started, 3..5 sold out */
        public int status;
    }
}
