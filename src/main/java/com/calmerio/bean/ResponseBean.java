/*
 * Shared by every reply bean here, so callers can test state before reading any payload.
 */
package com.calmerio.bean;

/**
 * Base of every Api_v4 reply parsed with Gson: state is 200 on success or a numeric error code,
 * msg the server's text for it.
 */
public class ResponseBean {
    public int state;
    public String msg;
}
