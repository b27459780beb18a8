// Stand-in for Umeng analytics (友盟统计) com.umeng.analytics.MobclickAgent, which is not served on
// Maven. Page statistics are not collected: both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * This stub leaves out the SDK's other calls, such as onEvent.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
