/*
 * Holder for one ad: a picture url, an action type and a destination, read through the getters.
 */
package com.calmerio.bean;

/**
 * One advertisement slot, built by hand in utils.JsonUtils.getAD from the ad reply. type 1 opens
 * dest in the web view, any other value opens the JBP screen.
 */
public class AD {
    private String key;
    private String imgUrl;
    private int type;
    private String dest;

    /**
     * All four values are fixed at construction, because the class has no setters.
     */
    public AD(String key, String imgUrl, int type, String dest) {
        this.key = key;
        this.imgUrl = imgUrl;
        this.type = type;
        this.dest = dest;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public String getDest() {
        return dest;
    }
}
