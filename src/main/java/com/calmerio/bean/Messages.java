package com.calmerio.bean;

import com.calmerio.app.AppContent;

import java.util.Map;

/**
 * 高手帮消息推送
 */
public class Messages {
    /** @点击左上角 */
    public static final String s100 = "s100";
    /** @点击jbp忽略 */
    public static final String s200 = "s200";
    /** @ 点击点击导师 忽略 */
    public static final String s300 = "s300";
    /** @点击金库忽略 */
    public static final String s400 = "s400";
    /** @点击是否红包*/
    public static final String s401 = "s401";
    /** @点击设置忽略 */
    public static final String s500 = "s500";
    /** @点击更新忽略 */
    public static final String s501 = "s501";

    /**
     * Stored flag values: "2" means a pending badge, "1" a cleared one.
     */
    private static final String VISIBLE = "2";
    private static final String INVISIBLE = "1";

    // 保存信息
    public static void saveMessages(Map<String, String> map) {
        // A null or empty map is ignored. Otherwise all seven keys must be present, or get returns
        // null and equals throws. "uri" is saved first when present. A key is stored only when its
        // value is "2", so a "1" from the server never clears a badge; only the reset methods do.
        if (map != null && map.size() > 0) {
            // 如果包含uri 优先保存uri
            if (map.containsKey("uri")) {
                AppContent.saveXSDBUri(map.get("uri"));
            }
           if(map.get(s100).equals(VISIBLE)){
               AppContent.saveString(s100,map.get(s100));
           }
           if(map.get(s200).equals(VISIBLE)){
               AppContent.saveString(s200,map.get(s200));
           }
           if(map.get(s300).equals(VISIBLE)){
               AppContent.saveString(s300,map.get(s300));
           }
           if(map.get(s400).equals(VISIBLE)){
               AppContent.saveString(s400,map.get(s400));
           }
           if(map.get(s401).equals(VISIBLE)){
               AppContent.saveString(s401,map.get(s401));
           }
           if(map.get(s500).equals(VISIBLE)){
               AppContent.saveString(s500,map.get(s500));
           }
           if(map.get(s501).equals(VISIBLE)){
               AppContent.saveString(s501,map.get(s501));
           }
        }
    }
    /**
     * Each has method is true only when the stored flag is "2".
     */
    public static boolean hasGRZXMessages(){
        return   AppContent.getString(s100).equals(VISIBLE);
    }

    public static boolean hasJBPMessages(){
        return   AppContent.getString(s200).equals(VISIBLE);
    }

    public static boolean hasDBMessages(){
        return   AppContent.getString(s300).equals(VISIBLE);
    }
    public static boolean hasJKMessages(){
        return   AppContent.getString(s400).equals(VISIBLE);
    }

    public static boolean hasRedPacketMessages(){
        return   AppContent.getString(s401).equals(VISIBLE);
    }
    public static boolean hasSettinsMessages(){
        return   AppContent.getString(s500).equals(VISIBLE);
    }

    public static boolean hasUpdateMessages(){
        return   AppContent.getString(s501).equals(VISIBLE);
    }


    /*****************************reset*********************************/
    public static void resetGRZXMessages(){
        // Writing "1" hides the badge until a later push reports "2" again.
        AppContent.saveString(s100,INVISIBLE);
    }

    public static void resetJBPMessages(){
        AppContent.saveString(s200,INVISIBLE);
    }

    public static void resetDBMessages(){
        AppContent.saveString(s300,INVISIBLE);
    }

    public static void resetJKMessages(){
        AppContent.saveString(s400,INVISIBLE);
    }

    public static void resetRedPacketMessages(){
        AppContent.saveString(s401,INVISIBLE);
    }
    public static void resetSettinsMessages(){
        AppContent.saveString(s500,INVISIBLE);
    }

    public static void resetUpdateMessages(){
        AppContent.saveString(s501,INVISIBLE);
    }
}
