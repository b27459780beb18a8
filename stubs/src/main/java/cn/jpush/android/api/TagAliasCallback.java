// Stand-in for JPush (极光推送) cn.jpush.android.api.TagAliasCallback, which is not served on Maven.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** responseCode 0 = success */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
