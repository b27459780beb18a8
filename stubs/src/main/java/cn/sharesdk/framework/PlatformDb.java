// Stand-in for ShareSDK (Mob) cn.sharesdk.framework.PlatformDb, which is not served on Maven: the
// signed-in user of a platform, filled by the stand-in Platform.showUser.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    /**
     * Held only in memory for this run; ShareSDK's PlatformDb keeps the authorisation across
     * restarts.
     */
    private final HashMap<String, String> values = new HashMap<String, String>();

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    /** "m" or "f", null when unknown */
    public String getUserGender() {
        return get("gender");
    }
}
