// Stand-in for ShareSDK (Mob) cn.sharesdk.framework.Platform, which is not served on Maven. The
// sign-in and sharing service is not rebuilt: showUser authorises at once with a user derived from
// the platform name, and share reports success, both through the PlatformActionListener.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Forgets the signed-in user. */
    public void removeAccount() {
        db.clear();
    }

    /**
     * Authorises and reads the user's profile: the PlatformDb then holds the platform's user and
     * the listener gets onComplete(ACTION_USER_INFOR) with the profile.
     */
    public void showUser(String account) {
        // The account argument is ignored and no sign-in page opens; ShareSDK authorises through
        // the platform's client or web page and calls the listener from its own thread, with
        // onError or onCancel on failure.
        String name = getName();
        db.put("userID", "openid-" + name);
        db.put("unionid", "unionid-" + name);
        db.put("nickname", name + "用户");
        db.put("icon", "http://face.example/" + name + "/40");
        db.put("gender", "m");
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("id", db.getUserId());
            res.put("nickname", db.getUserName());
            res.put("icon", db.getUserIcon());
            res.put("gender", db.getUserGender());
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    /** Shares the params; the listener gets onComplete(ACTION_SHARE). */
    public void share(ShareParams params) {
        // The params are ignored and onComplete always follows; ShareSDK sends them to the
        // platform.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        public String text;
        private String title;
        private String titleUrl;
        private String imageUrl;
        private String siteUrl;
        private String url;
        private Bitmap imageData;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
