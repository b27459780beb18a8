/*
 * Holds the share settings reply and looks one entry up by its code, never returning null.
 */
package com.calmerio.bean;

import java.util.List;

/**
 * 分享配置列表 (/Share/getShareCnfList): one entry per share purpose, found by its code (e.g.
 * "INVITE").
 */
public class ShareCnfListBean extends ResponseBean {

    public List<ShareCnf> shareCnfList;

    /**
     * The entry with the given code, or an empty entry when there is none.
     */
    public ShareCnf getShareCnf(String code) {
        // A reply without the list falls straight through to the empty entry.
        if (shareCnfList != null) {
            for (ShareCnf shareCnf : shareCnfList) {
                // code must be non-null because equals is called on it; entries whose code is null
                // never match, and with duplicates the first one wins.
                if (code.equals(shareCnf.code)) {
                    return shareCnf;
                }
            }
        }
        // Callers get a ShareCnf with every field null instead of null itself.
        return new ShareCnf();
    }

    public static class ShareCnf {
        public String code;
        public String title;
        public String content;
        public String imgUrl;
        public String destUrl;
    }
}
