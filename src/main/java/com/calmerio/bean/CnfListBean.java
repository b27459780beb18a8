/*
 * Reply bean holding one object of named page addresses.
 */
package com.calmerio.bean;

/**
 * 配置列表 (/App/getCnfList): the web page addresses the app opens, each under its own key.
 */
public class CnfListBean extends ResponseBean {

    public CnfList cnfList;

    /**
     * Filled by name, so a field receives a value only when its name matches a key of the reply
     * exactly.
     */
    public static class CnfList {
        public String APP_URL;
        public String AUTO_BID_URL;
        public String GSB_BONUS_BILL;
        public String GSB_BORROW_URL;
        public String GSB_DCB_INFO;
        public String GSB_INVEST_RECORD;
        public String GSB_INVEST_STREAM;
        public String GSB_JZB_INFO;
        public String GSB_XTB_INFO;
        public String INVITE_REWARD_URL;
        public String INV_RESULT_URL;
        public String MASTER_LIST_URL;
        public String MY_GRADE_URL;
        public String MY_MESSAGE_URL;
        public String RCHG_RESULT_URL;
        public String RCHG_URL;
        public String UMP_BIND_BANK_CARD_RESULT_URL;
        public String WD_RESULT_URL;
        public String WD_URL;
    }
}
