/*
 * Decides whether a URL marks the end of a withdraw, recharge, invest or card-binding flow by
 * substring matching against result URLs from GsbApplication.getCnfData() and against fixed
 * service markers.
 */
package com.calmerio.util;

import com.calmerio.app.GsbApplication;

public class UrlUtils {
    /**
     * 判斷 URL 是否有結束跳轉
     * @param url
     * @return
     */
    public static boolean isFinish(String url) {
        // Null counts as finished, so the indexOf calls below never run on a null URL.
        if(url==null){
            return true;
        }
        //点击提现 结束
        if (GsbApplication.getCnfData().WD_RESULT_URL != null && !"".equals(GsbApplication.getCnfData().WD_RESULT_URL)
                && url.indexOf(GsbApplication.getCnfData().WD_RESULT_URL) != -1) {
            // This is reached only for a non-empty configured URL: indexOf("") is 0, so without
            // the empty check any URL would end here.
            return true;
        }
        if (url.indexOf("service=withdraw_apply_notify") != -1) {
            return true;
        }
        //点击充值 结束
        if (GsbApplication.getCnfData().RCHG_RESULT_URL != null && !"".equals(GsbApplication.getCnfData().RCHG_RESULT_URL)
                && url.indexOf(GsbApplication.getCnfData().RCHG_RESULT_URL) != -1) {
            return true;
        }
        if (url.indexOf("service=recharge_notify") != -1) {
            return true;
        }
        //点击投资 结束
        if (GsbApplication.getCnfData().INV_RESULT_URL != null && !"".equals(GsbApplication.getCnfData().INV_RESULT_URL)
                && url.indexOf(GsbApplication.getCnfData().INV_RESULT_URL) != -1) {
            return true;
        }
        if (url.indexOf("service=project_tranfer_notify") != -1) {
            return true;
        }
        //绑卡 结束
        if (GsbApplication.getCnfData().UMP_BIND_BANK_CARD_RESULT_URL != null
                && !"".equals(GsbApplication.getCnfData().UMP_BIND_BANK_CARD_RESULT_URL)
                && url.indexOf(GsbApplication.getCnfData().UMP_BIND_BANK_CARD_RESULT_URL) != -1) {
            return true;
        }
        // The checks give the same outcome in any order, since each match just returns true; false
        // means no marker or result URL occurs in the URL.
        return false;
    }
}
