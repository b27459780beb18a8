/*
 * Holds the notices-and-activity reply: data carries a list of notices, each with a description,
 * link and end time, plus a single activity with its own end time and link.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 公告和活动 (/GongHuo/info). end_time is in epoch seconds.
 */
public class GonggaoHuoDongBean extends ResponseBean {

    public Data data;

    public static class Data {
        public List<Gonggao> gonggao;
        public Huodong huodong;
    }

    public static class Gonggao {
        public String end_time;
        public String desc;
        public String url;
    }

    public static class Huodong {
        public String end_time;
        public String url;
    }
}
