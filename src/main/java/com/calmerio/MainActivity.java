/*
 * Hosts the four-tab home screen: it builds the tab fragments, hands them to a MainFragmentAdapter
 * bound to the fl_main container, and keeps the bottom bar's icons and label colours in step with
 * the selected tab. On creation it acts on one-shot boolean extras from its launch intent (open a
 * web page, jump to the product tab, open login), clearing each so a re-created activity does not
 * repeat it. It then checks cached data for a newer app version and re-logs in with stored
 * credentials on a background thread. A static flag, the application's isActive flag and the time
 * recorded in onStop decide when the lock screen is shown: once per process at first creation, and
 * on return after more than five minutes in the background.
 */
package com.calmerio;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calmerio.adapter.MainFragmentAdapter;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.LatestVerBean;
import com.calmerio.bean.LoginBean;
import com.calmerio.bean.Tuser;
import com.calmerio.net.HttpsUtils;
import com.calmerio.ui.fragment.FindFragment;
import com.calmerio.ui.fragment.MeFragment_new;
import com.calmerio.ui.fragment.ProductFragment_new;
import com.calmerio.ui.fragment.RecommendFragment_new;
import com.calmerio.view.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成一般展现首页的方法 即首页展现
 */

public class MainActivity extends FragmentActivity {

    /**
     * Holds the tabs in bar order (recommend, product, find, me); the index passed to
     * adapter.onChange and barItemInit is a position in this list.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ImageView iv_main_item1, iv_main_item2, iv_main_item3, iv_main_item4;
    private TextView tv_main_item1, tv_main_item2, tv_main_item3, tv_main_item4;
    /**
     * Wall-clock time in milliseconds when onStop found the app no longer in the foreground; stays
     * 0 until that first happens.
     */
    private long time;
    private MainFragmentAdapter adapter;
    private FindFragment mfindFragment;
    private MeFragment_new meFragment;
    private ProductFragment_new mProductFragment;
    private RecommendFragment_new mRecommendFragment;
    /**
     * Time of the last Back press that showed the exit toast, used by onKeyUp to detect a second
     * press within 800 ms.
     */
    private long firstTime = 0;

    /**
     * Set to the latest created instance in onCreate and never cleared here, so other code reaches
     * the current home screen through getMainActivity, for example to call
     * refreshGongGaoAndHuoDong.
     */
    private static MainActivity mainActivity = null;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Created as a field initialiser, so it is bound to the thread constructing the activity, the
     * main thread; login's background thread posts here so the toast is shown on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message shows the expired-login toast; the only sender is login, with what = -1
            // after a rejected re-login.
            Toast.makeText(MainActivity.this, "登录信息失效,请重新登录", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Static, so it survives activity re-creation: only the first onCreate in the process checks
     * the lock screen, and later returns rely on onResume.
     */
    private static boolean isStar = true;       //是否是加载起来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题栏
        setContentView(R.layout.activity_main);

        mRecommendFragment = new RecommendFragment_new();
        mProductFragment = new ProductFragment_new();
        mfindFragment = new FindFragment();
        meFragment = new MeFragment_new();

        fragmentList.add(mRecommendFragment);
        fragmentList.add(mProductFragment);
        fragmentList.add(mfindFragment);
        fragmentList.add(meFragment);
        // The adapter must exist before the showProduct branch below calls onChange.
        adapter = new MainFragmentAdapter(this, fragmentList, R.id.fl_main);

        //第一项
        iv_main_item1 = (ImageView) findViewById(R.id.iv_main_item1);
        //第二项
        iv_main_item2 = (ImageView) findViewById(R.id.iv_main_item2);
        //第三项
        iv_main_item3 = (ImageView) findViewById(R.id.iv_main_item3);
        //第四项
        iv_main_item4 = (ImageView) findViewById(R.id.iv_main_item4);

        //第一项
        tv_main_item1 = (TextView) findViewById(R.id.tv_main_item1);
        //第二项
        tv_main_item2 = (TextView) findViewById(R.id.tv_main_item2);
        //第三项
        tv_main_item3 = (TextView) findViewById(R.id.tv_main_item3);
        //第四项
        tv_main_item4 = (TextView) findViewById(R.id.tv_main_item4);

        boolean isOpen = getIntent().getBooleanExtra("isOpen", false);
        //打开传入的网页
        if (isOpen) {
            Intent webIntent = new Intent("com.calmerio.ui.ShowWebActivity");
            webIntent.putExtra("isShowWebTitle", true);
            webIntent.putExtra("url", getIntent().getStringExtra("url"));
            webIntent.putExtra("addId", true);
            startActivity(webIntent);
            // Clearing the extra on the activity's own intent stops the web page from opening
            // again if the activity is re-created with the same intent.
            getIntent().putExtra("isOpen", false);
        }

        //跳转到产品页面
        if (getIntent().getBooleanExtra("showProduct", false)) {
            getIntent().putExtra("showProduct", false);
            adapter.onChange(1);
            // barItemInit dereferences all eight views looked up above, so this branch must stay
            // after those lookups.
            barItemInit(1);
        }

        // The version check runs synchronously on cached data and may show a dialog; login only
        // starts a thread and returns at once.
        checkVer();
        login();

        //跳转到登录页面
        if (getIntent().getBooleanExtra("isGoToLogin", false)) {
            getIntent().putExtra("isGoToLogin", false);
            Intent loginIntent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
            startActivity(loginIntent);
        }

        if (isStar) {
            isStar = false;
            // When stored lock data exists for the current user id, the lock screen is opened with
            // type 2.
            if (GsbApplication.getLockData(GsbApplication.getUserId_2()) != null) {
                Intent lockIntent = new Intent("com.calmerio.ui.LockActivity");
                lockIntent.putExtra("type", 2);
                startActivity(lockIntent);
            }
        }
    }

    /**
     * 从新登录
     */
    private void login() {
        // Network login runs off the main thread; the only UI effect goes through handler.
        new Thread() {
            public void run() {
                String userNamePwdData = GsbApplication.getUserNamePwdData();
                if (userNamePwdData != null) {
                    try {
                        // Text that is not valid JSON throws here and is only logged, so the
                        // stored credentials stay untouched.
                        JSONObject jsonObject = new JSONObject(userNamePwdData);
                        LoginBean loginBean;
                        //如果有手机号  手机号登录
                        if (userNamePwdData.indexOf("phone") != -1) {
                            // The branch is chosen by a substring search on the raw text, with
                            // phone tested before partnerCode; a missing password or other field
                            // makes getString throw into the catch.
                            loginBean = HttpsUtils.shortcutLogin(null, jsonObject.getString("phone"), jsonObject.getString("password"));
                            // A state of "200" means success; the push alias is then set to the
                            // current user id when one is present, and the callback only logs a
                            // zero response code.
                            if (loginBean != null && "200".equals(loginBean.state)) {
                                if (GsbApplication.getUserId_2() != null) {
                                    JPushInterface.setAlias(MainActivity.this, GsbApplication.getUserId_2(), new TagAliasCallback() {
                                        @Override
                                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                                            if (responseCode == 0) {
                                                Log.i("gsb_push", "jpush success");
                                            }
                                        }
                                    });
                                }
                            } else if (loginBean != null) {
                                // Any other non-null reply clears the saved credentials and login
                                // data so the re-login is not retried, then asks handler to show
                                // the toast; a null reply changes nothing and the credentials are
                                // kept for the next start.
                                GsbApplication.saveDataForSharedPreferences("3.1.0_userNamePwdData", null);
                                GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", null);
                                handler.sendEmptyMessage(-1);
                            }
                        } else if (userNamePwdData.indexOf("partnerCode") != -1) {
                            // Third-party login path, building a Tuser from the partner code,
                            // openid and unionid; success and failure are handled the same way as
                            // the phone path.
                            loginBean = HttpsUtils.shortcutLogin(new Tuser(jsonObject.getString("partnerCode"),
                                    jsonObject.getString("openid"), jsonObject.getString("unionid")), null, null);
                            if (loginBean != null && "200".equals(loginBean.state)) {
                                if (GsbApplication.getUserId_2() != null) {
                                    JPushInterface.setAlias(MainActivity.this, GsbApplication.getUserId_2(), new TagAliasCallback() {
                                        @Override
                                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                                            if (responseCode == 0) {
                                                Log.i("gsb_push", "jpush success");
                                            }
                                        }
                                    });
                                }
                            } else if (loginBean != null) {
                                GsbApplication.saveDataForSharedPreferences("3.1.0_userNamePwdData", null);
                                GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", null);
                                handler.sendEmptyMessage(-1);
                            }
                        } else {
                            // Data with neither marker is dropped so it is not parsed again; the
                            // login data entry is left as it is.
                            GsbApplication.saveDataForSharedPreferences("3.1.0_userNamePwdData", null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus == true) {
            boolean showDialog = getIntent().getBooleanExtra("showDialog", false);
            if (showDialog) {
                getIntent().putExtra("showDialog", false);
            }
        }
    }

    /**
     * 首页底部导航条点击事件
     */
    public void onBottomBarClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_item1:
                adapter.onChange(0);
                barItemInit(0);
                // Selecting the first tab also refreshes the recommend fragment's announcement
                // each time, even when it is already selected.
                mRecommendFragment.shuaXinGongGao();
                break;
            case R.id.ll_item2:
                adapter.onChange(1);
                barItemInit(1);
                break;
            case R.id.ll_item3:
                // The find tab needs a logged-in user; without a user id the login screen opens
                // and the current tab and bar state stay unchanged.
                if (GsbApplication.getUserId_2() == null) {
                    Intent loginIntent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                    startActivity(loginIntent);
                } else {
                    adapter.onChange(2);
                    barItemInit(2);
                }
                break;
            case R.id.ll_item4:
                adapter.onChange(3);
                barItemInit(3);
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this activity, including the lock, login, web and update-URL intents,
        // gets the right-to-left slide transition.
        super.startActivity(intent);
        //左右滑动的切换方式
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Resets all four icons and labels to their normal state, then highlights the one at position;
     * a value outside 0 to 3 leaves none highlighted.
     */
    private void barItemInit(int position) {
        //初始化图片
        iv_main_item1.setImageResource(R.drawable.iv_rem);
        iv_main_item2.setImageResource(R.drawable.iv_product);
        iv_main_item3.setImageResource(R.drawable.iv_find);
        iv_main_item4.setImageResource(R.drawable.iv_me);
        //初始化图片注释
        tv_main_item1.setTextColor(Color.parseColor("#666666"));
        tv_main_item2.setTextColor(Color.parseColor("#666666"));
        tv_main_item3.setTextColor(Color.parseColor("#666666"));
        tv_main_item4.setTextColor(Color.parseColor("#666666"));

        switch (position) {
            case 0:
                iv_main_item1.setImageResource(R.drawable.iv_rem_prs);
                tv_main_item1.setTextColor(Color.parseColor("#eb413d"));
                break;
            case 1:
                iv_main_item2.setImageResource(R.drawable.iv_product_prs);
                tv_main_item2.setTextColor(Color.parseColor("#eb413d"));
                break;
            case 2:
                iv_main_item3.setImageResource(R.drawable.iv_find_prs);
                tv_main_item3.setTextColor(Color.parseColor("#eb413d"));
                break;
            case 3:
                iv_main_item4.setImageResource(R.drawable.iv_me_prs);
                tv_main_item4.setTextColor(Color.parseColor("#eb413d"));
                break;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and consumed, so Back never finishes the activity; e.g. a
        // first press at 10000 ms with firstTime 0 shows the toast and stores 10000, a press at
        // 10500 (gap 500) moves the task to the background, while one at 10900 (gap 900) shows the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 800) {
                Toast.makeText(this, "再按一次返回桌面", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            } else {
                this.moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 检查版本，更新
     */
    private void checkVer() {

        //获取版本数据
        final LatestVerBean latestVerBean = GsbApplication.getVerData();

        // Nothing happens when no version data is cached.
        if (latestVerBean != null) {
            try {

                //获取当前APP版本数据
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                String verName = pi.versionName;
                int verCode = pi.versionCode;

                // A code of 0 is treated as no version info; otherwise a dialog appears only when
                // the server code is higher, e.g. 12 against an installed 11, while equal or lower
                // codes show nothing.
                if (latestVerBean.ver.code != 0) {
                    if (latestVerBean.ver.code > verCode) {
                        //升级
                        String message = "暂无说明";
                        if (latestVerBean.ver.desc != null && !"".equals(latestVerBean.ver.desc)) {
                            message = latestVerBean.ver.desc;
                        }
                        //如果不强制升级 点击取消需要隐藏对话框
                        OnClickListener cancelClickListener = null;
                        // With updateType 1 the cancel action dismisses the dialog; for any other
                        // type no cancel listener is passed to the builder.
                        if (latestVerBean.ver.updateType == 1) {
                            cancelClickListener = new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                        }

                        OnClickListener defineClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // Opens the configured download address with a VIEW intent; with
                                // updateType 2 the dialog is not dismissed, so it is still on
                                // screen after returning.
                                Uri content_url = Uri.parse(GsbApplication.getCnfData().APP_URL);
                                intent.setData(content_url);
                                startActivity(intent);

                                //如果不强制升级 点击修改需要隐藏对话框
                                if (latestVerBean.ver.updateType == 1) {
                                    dialog.dismiss();
                                }
                            }
                        };

                        PromptDialog.Builder builder = new PromptDialog.Builder(MainActivity.this, cancelClickListener, defineClickListener, message, "更新提示");

                        PromptDialog dialog = builder.create();
                        //如果强制升级 点击返回按钮时不隐藏对话框
                        if (latestVerBean.ver.updateType == 2) {
                            // Forced updates cannot be closed with Back.
                            dialog.setCancelable(false);
                        }
                        //弹框
                        dialog.show();
                    }
                }

            } catch (NameNotFoundException e) {
                // Only reached if this app's own package is not found; it is logged and no dialog
                // is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActive is cleared by onStop when the app leaves the foreground, so this block runs
        // once per return, not on every resume.
        if (!GsbApplication.isActive) {
            GsbApplication.isActive = true;
            if (GsbApplication.getLockData(GsbApplication.getUserId_2()) != null) {
                // Locks when more than 300000 ms (five minutes) passed since onStop recorded time;
                // e.g. time 1000000 locks from 1300001 on, and while time is still 0 the test
                // holds for any current clock.
                if (time + 1000 * 60 * 5 < System.currentTimeMillis()) {          //5分钟
                    Intent lockIntent = new Intent("com.calmerio.ui.LockActivity");
                    lockIntent.putExtra("type", 2);
                    startActivity(lockIntent);
                }
            }
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call so the analytics agent can measure the page session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only leaving the foreground, not merely covering this activity with another of the app,
        // marks the app inactive and records the time used by the five-minute check in onResume.
        if (!isAppOnForeground()) {
            GsbApplication.isActive = false;
            time = System.currentTimeMillis();
        }
    }

    /**
     * 程序是否在前台运行
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null list is treated as not in the foreground.
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        // Only a process named like the package with importance IMPORTANCE_FOREGROUND counts; any
        // other state, such as visible or service, is reported as background.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public hook reached through getMainActivity; it refreshes only the recommend fragment's
     * announcement, not other content.
     */
    public void refreshGongGaoAndHuoDong() {
        mRecommendFragment.shuaXinGongGao();
    }
}
