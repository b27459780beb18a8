// Stand-in for ShareSDK's OnekeyShare module cn.sharesdk.onekeyshare.ShareContentCustomizeCallback,
// which is not served on Maven: lets the caller fill the params for the platform chosen.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
