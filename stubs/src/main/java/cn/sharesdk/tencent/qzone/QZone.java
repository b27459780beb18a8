// Stand-in for ShareSDK (Mob) cn.sharesdk.tencent.qzone.QZone, the QQ zone platform, which is not served on Maven.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
