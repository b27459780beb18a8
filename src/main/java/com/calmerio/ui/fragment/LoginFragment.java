/*
 * Drives the login screen, with a phone and password form plus third-party sign-in through
 * ShareSDK for WeChat, Weibo and QQ. Icon taps call authorize, whose ShareSDK callbacks post to
 * handler, and on success handler starts LoginThread; the login button validates the form and
 * starts PasswordLoginThread. Both threads call HttpsUtils.shortcutLogin off the UI thread and
 * send the server state code as the what of a message to loginHandler. loginHandler then saves
 * credentials, sets the push alias, opens the binding screen or shows an error. The fields
 * partnerCode, tuser and loginType are written by clicks and worker threads and read later by
 * loginHandler.
 */
package com.calmerio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.LoginBean;
import com.calmerio.bean.Tuser;
import com.calmerio.net.HttpsUtils;
import com.calmerio.ui.BinDingActivity;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.view.ClearEditText;
import com.calmerio.view.MobileNumberEditText;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Set;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {
    /**
     * Values for loginType; loginHandler uses them to choose which credentials to save after a
     * successful login.
     */
    public final static int GENERAL_LOGIN = 1,// 普通
            TUSER_LOGIN = 2;// 第三方

    private ClearEditText et_pwd;
    private MobileNumberEditText et_phone;

    /**
     * Set by onClick just before authorize; LoginThread reads it to build the Tuser and to decide
     * how the icon is taken.
     */
    private String partnerCode;

    /**
     * Static flag that is read and cleared here. When true, a successful login opens the lock
     * screen with type 1, then resets the flag so this happens once.
     */
    public static boolean isSetLock = false;
    /**
     * Message codes for handler, posted from the ShareSDK listener methods below.
     */
    private static final int MSG_SMSSDK_CALLBACK = 1, MSG_AUTH_CANCEL = 2, MSG_AUTH_ERROR = 3, MSG_AUTH_COMPLETE = 4;

    /**
     * Receives ShareSDK authorization outcomes, so Toasts and dialog changes run on the handler's
     * thread rather than the SDK callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The fragment may be detached by the time a message arrives; without an activity the
            // Toasts below cannot be shown.
            if (getActivity() == null) {
                return;
            }
            loadDialog.dismiss();
            switch (msg.what) {
                case MSG_AUTH_CANCEL: {//取消授权
                    Toast.makeText(getActivity(), "授权操作已取消", Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_AUTH_ERROR: {//授权失败
                    Toast.makeText(getActivity(), "授权操作遇到错误，请阅读Logcat输出; \n 如微信登录，需要微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_AUTH_COMPLETE: {//授权成功
                    Toast.makeText(getActivity(), "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
                    // obj is the {platformName, res} array built in onComplete; only the name is
                    // used, and the platform is fetched again by that name.
                    Object[] objs = (Object[]) msg.obj;
                    String platformName = (String) objs[0];

                    Platform platform = ShareSDK.getPlatform(platformName);

                    // Set before the thread starts, so loginHandler saves the partner identifiers
                    // instead of the phone and password.
                    loginType = TUSER_LOGIN;
                    new LoginThread(platform).start();

                    // The dialog was dismissed at the top of handleMessage; it is shown again to
                    // cover the server login.
                    loadDialog.show();
                }
                break;
            }
        }

    };
    /**
     * Built by LoginThread. It is passed to BinDingActivity when the account is not bound, and
     * read to save the partner identifiers.
     */
    private Tuser tuser;
    private int loginType = 0;

    /**
     * Reads the server state from msg.what: 4006001 opens the binding screen, 200 completes login,
     * and any other code shows a message.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            loadDialog.dismiss();

            if (msg.what == 4006001) {
                Intent intent = new Intent(getActivity(), BinDingActivity.class);
                intent.putExtra("tuser", tuser);
                startActivity(intent);
            } else if (msg.what == 200) {
                Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();

                // The saved JSON holds phone and password for form login, or partnerCode, openid
                // and unionid for third-party login.
                if (loginType == GENERAL_LOGIN) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("phone", et_phone.getTextForString());
                    jsonObject.addProperty("password", et_pwd.getText().toString());
                    GsbApplication.saveUserNamePwdData(jsonObject.toString());
                } else if (loginType == TUSER_LOGIN) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("partnerCode", tuser.getPartnerCode());
                    jsonObject.addProperty("openid", tuser.getOpenid());
                    jsonObject.addProperty("unionid", tuser.getUnionid());
                    GsbApplication.saveUserNamePwdData(jsonObject.toString());
                }

                // The push alias is set only when a user id is available; the callback logs only
                // when responseCode is 0.
                if (GsbApplication.getUserId_2() != null) {
                    // 设置推送别名
                    JPushInterface.setAlias(getActivity(), GsbApplication.getUserId_2(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                            if (responseCode == 0) {
                                Log.i("login", "jpush success");
                            }
                        }
                    });
                }

                // The lock screen, if needed, is started after the host activity is told to
                // finish.
                getActivity().finish();

                if (isSetLock) {
                    Intent intent = new Intent("com.calmerio.ui.LockActivity");
                    intent.putExtra("type", 1);
                    startActivity(intent);

                    isSetLock = false;
                }
            } else {
                if (msg.what == 4106003) {// 账号或密码错误
                    Toast.makeText(getActivity(), "帐号或密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    // PasswordLoginThread sends -4004 when hasOpenPnrButUmp is 2. Both stored
                    // login entries are cleared, so no saved credentials remain.
                    if (msg.what == -4004) {
                        GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", null);
                        GsbApplication.saveDataForSharedPreferences("3.1.0_userNamePwdData", null);

                        Toast.makeText(getActivity(), "请到高搜易官网进行升级", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what + ""),
                                Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity, so this needs the inflated layout attached, which
        // is why it runs here rather than in onCreateView.
        getActivity().findViewById(R.id.iv_sina).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_wechat).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_qq).setOnClickListener(this);
        getActivity().findViewById(R.id.tv_findpwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.calmerio.ui.FindPwdActivity");
                startActivity(intent);
            }
        });
        et_phone = (MobileNumberEditText) getActivity().findViewById(R.id.et_phone);
        et_phone.setIvClear(getActivity().findViewById(R.id.iv_clear_login_phone));
        et_pwd = (ClearEditText) getActivity().findViewById(R.id.et_pwd);
        et_pwd.setIvClear(getActivity().findViewById(R.id.iv_clear_login_pwd));

        getActivity().findViewById(R.id.tv_item_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wechat:
                partnerCode = "WECHAT";
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

                authorize(wechat);
                break;
            case R.id.iv_sina:
                partnerCode = "WEIBO";
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(sina);
                break;
            case R.id.iv_qq:
                partnerCode = "QQ";
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                authorize(qq);
                break;
        }
    }

    /**
     * 授权并获取第三方用户信息
     */
    private void authorize(Platform plat) {
        // Clearing the stored account forces a fresh authorization on each tap. showUser(null)
        // then fetches the user's profile, which reports back through onComplete, onError or
        // onCancel with ACTION_USER_INFOR.
        plat.removeAccount();

        plat.setPlatformActionListener(this);
        plat.showUser(null);
        loadDialog.show();
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action is forwarded; other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every failed action, not just user-info requests.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Checks run in order: exactly 11 characters from getTextForString, then Utils.isMobileNO,
        // where any non-null return counts as invalid, then a password of at least 6 characters.
        // For example, a 10-character number stops at the first check.
        if (et_phone.getTextForString().length() != 11) {
            Toast.makeText(getActivity(), "手机号码错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Utils.isMobileNO(getActivity(), et_phone.getTextForString()) != null) {
            Toast.makeText(getActivity(), "手机号码错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (et_pwd.getText().toString().length() < 6) {
            Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog shown here is dismissed by loginHandler when the result arrives, or in
        // onResume.
        new PasswordLoginThread().start();
        loadDialog.show();
    }

    class PasswordLoginThread extends Thread {
        @Override
        public void run() {
            loginType = GENERAL_LOGIN;

            LoginBean loginBean = HttpsUtils.shortcutLogin(null, et_phone.getTextForString(), et_pwd.getText().toString());
            // A missing response or empty state becomes -200, which loginHandler passes to
            // RequestCoedeUtil for its text.
            if (loginBean == null || loginBean.state == null || "".equals(loginBean.state))
                loginHandler.sendEmptyMessage(-200);
            else {
                int hasOpenPnr = loginBean.hasOpenPnrButUmp;

                // A value of 2 overrides the state, even a successful 200.
                if (hasOpenPnr == 2) {
                    loginHandler.sendEmptyMessage(-4004);
                } else
                    loginHandler.sendEmptyMessage(Integer.parseInt(loginBean.state));
            }
        }
    }

    class LoginThread extends Thread {
        private Platform platform;

        public LoginThread(Platform platform) {
            this.platform = platform;
        }

        @Override
        public void run() {
            // platform.getDb() holds the profile fetched by showUser. getUserId supplies the
            // openid and the "unionid" entry supplies the union id.
            tuser = new Tuser(partnerCode, platform.getDb().getUserId(), platform.getDb().get("unionid"));

            // Third-party login sends the Tuser with an empty phone and password.
            LoginBean loginBean = HttpsUtils.shortcutLogin(tuser, "", "");
            if (loginBean == null || loginBean.state == null || "".equals(loginBean.state)) {
                loginHandler.sendEmptyMessage(-200);
                return;
            }
            // 没绑定 4006001
            if ("4006001".equals(loginBean.state)) {
                // For QQ, the icon's last two characters are replaced with "100", so ".../40"
                // becomes ".../100"; other platforms keep the icon unchanged.
                if (partnerCode == "QQ")
                    tuser.setIcon(platform.getDb().getUserIcon().substring(0, platform.getDb().getUserIcon().length() - 2) + "100");
                else
                    tuser.setIcon(platform.getDb().getUserIcon());
                tuser.setUserName(platform.getDb().getUserName());

                // Gender mapping: "m" gives 1, any other non-null value gives 2, and null gives 0.
                if (platform.getDb().getUserGender() != null) {
                    if ("m".equals(platform.getDb().getUserGender())) {
                        tuser.setUserGender(1);
                    } else {
                        tuser.setUserGender(2);
                    }
                } else {
                    tuser.setUserGender(0);
                }

                // The profile is filled in before the message is sent, so BinDingActivity receives
                // a complete tuser.
                loginHandler.sendEmptyMessage(Integer.parseInt(loginBean.state));
            } else {
                if ("200".equals(loginBean.state))
                    loginHandler.sendEmptyMessage(200);
                else
                    loginHandler.sendEmptyMessage(Integer.parseInt(loginBean.state));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a dialog left showing when the user comes back, for example from an authorization
        // app or the binding screen.
        loadDialog.dismiss();
    }
}
