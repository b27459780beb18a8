// Stand-in for ShareSDK's OnekeyShare module cn.sharesdk.onekeyshare.OnekeyShare, which is not
// served on Maven. show() lists the platforms in a dialog; the one picked gets the text, the
// customize callback fills its params, and it shares them, reporting to the callback.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};

    private String text;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private AlertDialog dialog;

    /** Icon and title of the progress notification; the stand-in shows none. */
    public void setNotification(int icon, String title) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // A plain dialog of five fixed platforms, unlike OnekeyShare's own grid of the platforms
        // configured for the app.
        dialog = new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        share(ShareSDK.getPlatform(PLATFORMS[which]));
                    }
                }).create();
        dialog.show();
    }

    /** Closes the platform list; false if it was not showing. */
    public boolean hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        // Only the text goes in before the callback; OnekeyShare also passes the title, links and
        // image set on it.
        params.setText(text);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
