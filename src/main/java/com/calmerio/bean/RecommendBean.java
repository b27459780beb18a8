/*
 * Gson target for the recommend page; all three lists reuse one Rel row of logo, title,
 * description and link.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 推荐页 (/Rel/index): activities, products and articles.
 */
public class RecommendBean extends ResponseBean {

    public Data data;

    public static class Data {
        public List<Rel> rel_act;
        public List<Rel> rel_pro;
        public List<Rel> rel_rel;
    }

    public static class Rel {
        public String logo_url;
        public String title;
        public String desc;
        public String url;
    }
}
