// Stand-in for ShareSDK (Mob) cn.sharesdk.wechat.moments.WechatMoments, the WeChat Moments platform, which is not served on Maven.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
