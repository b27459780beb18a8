/*
 * Keeps one notice flag per key in AppContent's string storage. saveMessages copies the flags that
 * the heartbeat response marks "2". The has methods test a stored flag against "2", and the reset
 * methods write "1". A flag therefore stays set until its reset method runs, whatever later
 * heartbeats send.
 */
package com.calmerio.bean;

import com.calmerio.app.AppContent;

import java.util.Map;

/**
 * 高手帮消息推送
 */
public class Messages {
    /** @点击左上角 */
    public static final String KEY_GRZX = "s100";
    /** @点击jbp忽略 */
    public static final String KEY_JBP = "s200";
    /** @ 点击点击导师 忽略 */
    public static final String KEY_DB = "s300";
    /** @点击金库忽略 */
    public static final String KEY_JK = "s400";
    /** @点击是否红包*/
    public static final String KEY_RED_PACKET = "s401";
    /** @点击设置忽略 */
    public static final String KEY_SETTINGS = "s500";
    /** @点击更新忽略 */
    public static final String KEY_UPDATE = "s501";

    /**
     * "2" marks a flag as set, "1" as cleared.
     */
    private static final String VISIBLE = "2";
    private static final String INVISIBLE = "1";

    // 保存信息
    public static void saveMessages(Map<String, String> map) {
        // A null or empty map is ignored and nothing is saved.
        if (map != null && map.size() > 0) {
            // 如果包含uri 优先保存uri
            if (map.containsKey("uri")) {
                AppContent.saveXSDBUri(map.get("uri"));
            }
           // All seven keys must be present in a non-empty map: a missing key makes get return
           // null and equals throw. Only "2" is saved, so a "1" leaves the stored flag as it was.
           // Example: s100 "2" and s200 "1" set KEY_GRZX and leave KEY_JBP unchanged.
           if(map.get(KEY_GRZX).equals(VISIBLE)){
               AppContent.saveString(KEY_GRZX,map.get(KEY_GRZX));
           }
           if(map.get(KEY_JBP).equals(VISIBLE)){
               AppContent.saveString(KEY_JBP,map.get(KEY_JBP));
           }
           if(map.get(KEY_DB).equals(VISIBLE)){
               AppContent.saveString(KEY_DB,map.get(KEY_DB));
           }
           if(map.get(KEY_JK).equals(VISIBLE)){
               AppContent.saveString(KEY_JK,map.get(KEY_JK));
           }
           if(map.get(KEY_RED_PACKET).equals(VISIBLE)){
               AppContent.saveString(KEY_RED_PACKET,map.get(KEY_RED_PACKET));
           }
           if(map.get(KEY_SETTINGS).equals(VISIBLE)){
               AppContent.saveString(KEY_SETTINGS,map.get(KEY_SETTINGS));
           }
           if(map.get(KEY_UPDATE).equals(VISIBLE)){
               AppContent.saveString(KEY_UPDATE,map.get(KEY_UPDATE));
           }
        }
    }
    public static boolean hasGRZXMessages(){
        // True from the time saveMessages stores "2" for this key until resetGRZXMessages runs.
        return   AppContent.getString(KEY_GRZX).equals(VISIBLE);
    }

    public static boolean hasJBPMessages(){
        return   AppContent.getString(KEY_JBP).equals(VISIBLE);
    }

    public static boolean hasDBMessages(){
        return   AppContent.getString(KEY_DB).equals(VISIBLE);
    }
    public static boolean hasJKMessages(){
        return   AppContent.getString(KEY_JK).equals(VISIBLE);
    }

    public static boolean hasRedPacketMessages(){
        return   AppContent.getString(KEY_RED_PACKET).equals(VISIBLE);
    }
    public static boolean hasSettingsMessages(){
        return   AppContent.getString(KEY_SETTINGS).equals(VISIBLE);
    }

    public static boolean hasUpdateMessages(){
        return   AppContent.getString(KEY_UPDATE).equals(VISIBLE);
    }


    /*****************************reset*********************************/
    public static void resetGRZXMessages(){
        // Writing "1" makes hasGRZXMessages return false until a heartbeat saves "2" again.
        AppContent.saveString(KEY_GRZX,INVISIBLE);
    }

    public static void resetJBPMessages(){
        AppContent.saveString(KEY_JBP,INVISIBLE);
    }

    public static void resetDBMessages(){
        AppContent.saveString(KEY_DB,INVISIBLE);
    }

    public static void resetJKMessages(){
        AppContent.saveString(KEY_JK,INVISIBLE);
    }

    public static void resetRedPacketMessages(){
        AppContent.saveString(KEY_RED_PACKET,INVISIBLE);
    }
    public static void resetSettingsMessages(){
        AppContent.saveString(KEY_SETTINGS,INVISIBLE);
    }

    public static void resetUpdateMessages(){
        AppContent.saveString(KEY_UPDATE,INVISIBLE);
    }
}
