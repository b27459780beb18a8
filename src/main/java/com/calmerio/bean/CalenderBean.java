/*
 * Reply bean with three nested levels. Each Calender holds its year and month, the days that have
 * repayments with their details, and the month totals in rel.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 回款日历 (/User/recMoneyDay): one entry per month, with the days that have repayments and the
 * month's totals.
 */
public class CalenderBean extends ResponseBean {

    public List<Calender> data;

    public static class Calender {
        public int year;
        public int month;
        public List<Day> day;
        public Rel rel;
    }

    public static class Day {
        public int date_day;
        public List<Details> details;
    }

    public static class Details {
        /** not sent by the server: CalendarActivity2 fills in the date string */
        public String day;
        public String name;
        public String amt;
    }

    public static class Rel {
        /**
         * Counts and amounts arrive as text and are kept as strings.
         */
        public String wait_nums;
        public String rec_nums;
        public String wait_amt;
        public String rec_amt;
    }
}
