/*
 * Gson target for the financing product list; data holds rows with link, title, rate, term, tags,
 * buyer and remaining counts as text, sale flag and type as ints, and two timestamps.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 理财产品列表 (/Product/financing).
 */
public class ProductBean extends ResponseBean {

    public List<ProductData> data;

    public static class ProductData {
        public String url;
        public String title;
        public String rate;
        public String term;
        public String redTag;
        public String tag;
        public String tag2;
        /** sale state: 1, 3, 4 or 5 */
        public int flag;
        public int type;
        public String buyers;
        public String overplus;
        public long payTime;
        public long serverTime;
    }
}
