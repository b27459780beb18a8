/*
 * Shares one web link through ShareSDK. The constructor starts the SDK, initShareContent stores
 * the four values, and sharePlatform turns a numeric code into a platform, fills the share
 * parameters that platform reads and starts the share. This object is its own
 * PlatformActionListener, so the result comes back to onComplete, onError or onCancel. Each of
 * those posts a short toast to the main thread. initShareContent must run before sharePlatform,
 * otherwise the fields are still null when the parameters are filled.
 */
package cn.sharesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 分享: shares one link (title, text, page url, picture url) to the platform picked by its code
 * (0 微信好友, 1 微信朋友圈, 2 QQ, 3 新浪微博) and tells the user how it went.
 */
public class ShareContent implements PlatformActionListener {
    private Context context;
    private String title;
    private String content;
    private String url;
    private String imageUrl;

    public ShareContent(Context context) {
        this.context = context;
        // Runs on every construction, so the SDK is started before any getPlatform call in
        // sharePlatform.
        ShareSDK.initSDK(context);
    }

    public void initShareContent(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    /**
     * Codes 0 and 1 share one branch and differ only in the platform name. QQ gets the link
     * through setTitleUrl instead of setUrl.
     */
    public void sharePlatform(int platform) {
        Platform plat;
        Platform.ShareParams sp = new Platform.ShareParams();
        switch (platform) {
            case 0:
            case 1:
                plat = ShareSDK.getPlatform(platform == 0 ? Wechat.NAME : WechatMoments.NAME);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                sp.setText(content);
                sp.setImageUrl(imageUrl);
                sp.setUrl(url);
                break;
            case 2:
                plat = ShareSDK.getPlatform(QQ.NAME);
                sp.setTitle(title);
                sp.setTitleUrl(url);
                sp.setText(content);
                sp.setImageUrl(imageUrl);
                break;
            case 3:
                // 微博 has no link field: the page url goes at the end of the text
                plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                // For content "abc" and url "u" the text becomes "abc u". No title is set for this
                // platform.
                sp.setText(content + " " + url);
                sp.setImageUrl(imageUrl);
                break;
            default:
                // Any other code returns before a listener is set, so nothing is shared and no
                // toast appears.
                return;
        }
        // Set before share so that every result reaches this object's callbacks.
        plat.setPlatformActionListener(this);
        plat.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        showToast("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        showToast("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        showToast("分享已取消");
    }

    /** The platforms may answer on another thread. */
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
