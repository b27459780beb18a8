/*
 * Reply bean for the activity list. It adds the list to whatever ResponseBean carries.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 活动列表 (/Activity/getActivityList). The list comes under the key depositList and its rows are
 * named Deposit, as HuoDongActivity reads them.
 */
public class ActivityBean extends ResponseBean {

    public List<Deposit> depositList;

    public static class Deposit {
        public String title;
        /** 1 = running, anything else shows the ended label */
        public int status;
        public String img;
        public String url;
    }
}
