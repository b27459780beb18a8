/*
 * Parses a login response string into a LoginBean, using the full constructor when the text
 * contains "uid" and a bare bean otherwise; any JSONException yields null.
 */
package com.calmerio.util;

import com.calmerio.bean.LoginBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具类
 */
public class JsonUtils {
    /**
     * 解析登录数据
     * 
     * @param jsonStr
     * @return
     */
    public static LoginBean getLoginDataForJson(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        LoginBean data = null;
        try {
            BetterJSONObject jo = new BetterJSONObject(new JSONObject(jsonStr));
            // This tests the raw text, so "uid" anywhere, even inside a value, picks this branch;
            // a missing "ver" object then throws, and data stays null.
            if (jsonStr.indexOf("uid") != -1) {
                data = new LoginBean(jo.getString("state"), jo.getString("msg"), jo.getString("uid"),
                        jo.getInt("hasOpenPnrButUmp"), jo.getInt("isAppMustUpdate"), new LoginBean.Ver(jo.getJSONObject("ver").getString("id"), jo
                                .getJSONObject("ver").getString("appId"), jo.getJSONObject("ver").getString("verNum"), jo.getJSONObject("ver")
                                .getInt("code"), jo.getJSONObject("ver").getString("name"), jo.getJSONObject("ver").getString("createTime")));
            } else {
                // Here "uid" is absent from the text, so uid becomes "" through
                // BetterJSONObject.getString.
                data = new LoginBean();
                data.state = jo.getString("state");
                data.uid = jo.getString("uid");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
