package com.calmerio.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对JSONObject进程工具封装
 */
public class BetterJSONObject {
    
    /**
     * The wrapped object is stored as passed, not copied, so later changes to it show up in every
     * read here.
     */
    private JSONObject jsonObject;
    
    /**
     * Passing null makes every getter throw NullPointerException.
     */
    public BetterJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
    
    /**
     * 根据name获取值，值为空或不存在，返回0.0
     * 
     * @param name
     * @return
     * @throws JSONException
     */
    public double getDouble(String name) throws JSONException {
        // The default is returned when the object has no such key.
        if (this.jsonObject.has(name)) {
            // An empty-string value also yields 0.0. A non-empty value that is not numeric makes
            // getDouble throw JSONException.
            if (!"".equals(jsonObject.getString(name))) {
                return this.jsonObject.getDouble(name);
            }
        }
        return 0.0;
    }
    
    /**
     * 根据name获取值，值为空或不存在，返回false
     * 
     * @param name
     * @return
     * @throws JSONException
     */
    public boolean getBoolean(String name) throws JSONException {
        if (this.jsonObject.has(name)) {
            if (!"".equals(jsonObject.getString(name))) {
                return this.jsonObject.getBoolean(name);
            }
        }
        return false;
    }
    
    /**
     * 根据name获取值，值为空或不存在，返回0
     * 
     * @param name
     * @return
     * @throws JSONException
     */
    public int getInt(String name) throws JSONException {
        if (this.jsonObject.has(name)) {
            if (!"".equals(jsonObject.getString(name))) {
                return this.jsonObject.getInt(name);
            }
        }
        return 0;
    }
    
    /**
     * 根据name获取值，值为空或不存在，返回0
     * 
     * @param name
     * @return
     * @throws JSONException
     */
    public long getLong(String name) throws JSONException {
        if (this.jsonObject.has(name)) {
            if (!"".equals(jsonObject.getString(name))) {
                return this.jsonObject.getLong(name);
            }
        }
        return 0L;
    }
    
    /**
     * 根据name获取值，不存在，返回""
     * 
     * @param name
     * @return
     * @throws JSONException
     */
    public String getString(String name) throws JSONException {
        // Returns "" when the object has no such key.
        if (!this.jsonObject.has(name)) {
            return "";
        } else {
            return this.jsonObject.getString(name);
        }
    }
    
    /**
     * 根据name获取值
     * 
     * @param name
     * @return
     * @throws JSONException
     */
    public Object get(String name) throws JSONException {
        // No default here: a missing key throws JSONException.
        return this.jsonObject.get(name);
    }
    
    /**
     * 根据name获取jsonObject
     * 
     * @param name
     * @return
     * @throws JSONException
     */
    public BetterJSONObject getJSONObject(String name) throws JSONException {
        // Throws JSONException when the key is missing or not an object.
        return new BetterJSONObject(this.jsonObject.getJSONObject(name));
    }
}
