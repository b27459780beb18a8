// Stand-in for ShareSDK (Mob) cn.sharesdk.sina.weibo.SinaWeibo, the Sina Weibo platform, which is not served on Maven.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
