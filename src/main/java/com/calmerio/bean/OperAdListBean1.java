/*
 * Same banner shape as OperAdListBean under its own type; OperAdList1 adds no fields, so each row
 * is a complete OperAdList.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * Second banner list, read by NumberIndicatorPhotoPager1. Its rows are OperAdList rows, because
 * the pager hands them on as OperAdListBean.OperAdList.
 */
public class OperAdListBean1 extends ResponseBean {

    public List<OperAdList1> carouselList;

    public static class OperAdList1 extends OperAdListBean.OperAdList {
    }
}
