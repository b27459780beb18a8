/*
 * Serializable record of a third-party sign-in: the constructor fixes the platform code and the
 * two platform ids, which have only getters, while name, gender and picture are added later
 * through setters.
 */
package com.calmerio.bean;

import java.io.Serializable;

/**
 * A user signed in through a third-party platform (QQ, WECHAT, WEIBO), passed between the binding
 * screens in Intents.
 */
public class Tuser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String partnerCode;
    private String openid;
    private String unionid;
    private String userName;
    /** 0 unknown, 1 male, 2 female */
    private int userGender;
    private String icon;

    /**
     * userGender starts at 0, userName and icon at null, until their setters are called.
     */
    public Tuser(String partnerCode, String openid, String unionid) {
        this.partnerCode = partnerCode;
        this.openid = openid;
        this.unionid = unionid;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
