// Stand-in for JPush (极光推送) cn.jpush.android.api.JPushInterface, which is not served on Maven.
// No push service is reached: init does nothing and setAlias reports success to its callback.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    /**
     * Sets the alias the push server knows this device by ("" clears it); reports 0 (success) with
     * the alias to the callback.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            // Calls back at once on this thread, always with 0; JPush calls back only after its
            // server answers.
            callback.gotResult(0, alias, null);
        }
    }
}
