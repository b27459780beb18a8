/*
 * Gson target for the banner list: each row pairs an image address with the page it opens and a
 * title.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 运营广告列表 (/Ad/getOperAdList): the banner pictures and the pages they open.
 */
public class OperAdListBean extends ResponseBean {

    public List<OperAdList> carouselList;

    public static class OperAdList {
        public String imgUrl;
        public String destUrl;
        public String title;
    }
}
