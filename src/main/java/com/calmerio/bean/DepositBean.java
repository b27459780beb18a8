/*
 * Reply bean for the deposit product list, with one Deposit per product.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 定存宝列表 (/Trust/getDepositList).
 */
public class DepositBean extends ResponseBean {

    public List<Deposit> depositList;

    public static class Deposit {
        public String url;
        public String name;
        /**
         * Rate and term arrive as text and are kept as strings.
         */
        public String intstRate;
        public String term;
        /** unit shown after term */
        public String datePary;
        /** 1 = on sale, anything else shows sold out */
        public int status;
    }
}
