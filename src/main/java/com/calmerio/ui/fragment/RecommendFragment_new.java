/*
 * Shows recommendation content: two activity banners and two groups of three entries with remote
 * images, titles and descriptions, plus a scrolling notice bar and a draggable floating icon that
 * shakes on a timer. onCreateView inflates and binds the views, starts a notice request and may
 * lay a two-step guide overlay over the window; onActivityCreated wires pull-to-refresh, scroll
 * tracking, the shake loop and the click targets, then calls refreshInfo. Worker threads fetch
 * data, store it in fields and post to Handlers, which update views on the looper thread that
 * built the fragment. Taps open web pages from the application-wide recommendation data, some only
 * after login, and the icon's dragged position persists in the "config" preferences.
 */
package com.calmerio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.GonggaoHuoDongBean;
import com.calmerio.bean.RecommendBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.ToastUtil;
import com.calmerio.util.UserSharedPreferenceUtils;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.AlwaysMarqueeTextView;
import com.calmerio.view.ObservableScrollView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Implements OnClickListener so that all ten tap targets registered in onActivityCreated go
 * through one onClick that dispatches on the view id.
 */
public class RecommendFragment_new extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    private static final String TAG = RecommendFragment.class.getSimpleName();

    private View view;
    /**
     * True only while the scroll view sits at its top (y <= 0); the pull-to-refresh handler reads
     * it, so pulling down mid-page scrolls instead of refreshing. It starts true because the page
     * begins unscrolled.
     */
    private boolean isCanRefresh = true;
    private PtrClassicFrameLayout pcfl_refresh_rem;
    private ObservableScrollView sv_main_recommend;
    /**
     * Last non-null recommendation response; a request that returns null leaves the previous bean
     * here.
     */
    private RecommendBean recommendBean;
    private ImageView im_rem_activity, im_rem_activity1, iv_rem_dcb, iv_rem_xtb, iv_rem_xr, iv_rem_zdtb, iv_rem_hb, iv_rem_lb;
    /**
     * Created in initData with file caching off and the cache directory set; onCreateView creates
     * it before refreshInfo can start any request whose handler uses it.
     */
    private AsyncImageLoader loader = null;
    private boolean inTouch=false;
    /**
     * Handles only what == 2, which LoadRecommendThread posts after each request. A
     * Handler binds to the looper of the thread that constructs the fragment, so the view updates
     * below run there. It indexes rel_act up to 1 and rel_pro and rel_rel up to 2. The response
     * must carry at least two activities and three entries in each of the other lists, or get()
     * throws.
     */
    Handler recommendHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, when getActivity() is null and
            // the findViewById calls below would fail, so such messages are dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 2) {
                // Dismissed before the state check so that a null or failed response still closes
                // the dialog and retracts the pull-to-refresh header.
                loadDialog.dismiss();
                pcfl_refresh_rem.refreshComplete();
                // Any state other than 200 leaves every image and text as it was. If the latest
                // request returned null, the older bean is still here and its content is drawn
                // again.
                if (recommendBean != null && recommendBean.state == 200) {
                    // Each download falls back to a bundled drawable when the callback gets a null
                    // bitmap; both activity banners share one placeholder while each entry slot
                    // has its own.
                    loader.downloadImage(recommendBean.data.rel_act.get(0).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                im_rem_activity.setImageBitmap(bitmap);
                            } else {
                                im_rem_activity.setImageResource(R.drawable.cd_bg);
                            }
                        }
                    });
                    loader.downloadImage(recommendBean.data.rel_act.get(1).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                im_rem_activity1.setImageBitmap(bitmap);
                            } else {
                                im_rem_activity1.setImageResource(R.drawable.cd_bg);
                            }
                        }
                    });
                    loader.downloadImage(recommendBean.data.rel_pro.get(0).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                iv_rem_dcb.setImageBitmap(bitmap);
                            } else {
                                iv_rem_dcb.setImageResource(R.drawable.iv_rem_dcb);
                            }
                        }
                    });
                    loader.downloadImage(recommendBean.data.rel_pro.get(1).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                iv_rem_xtb.setImageBitmap(bitmap);
                            } else {
                                iv_rem_xtb.setImageResource(R.drawable.iv_rem_xtb);
                            }
                        }
                    });
                    loader.downloadImage(recommendBean.data.rel_pro.get(2).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                iv_rem_xr.setImageBitmap(bitmap);
                            } else {
                                iv_rem_xr.setImageResource(R.drawable.iv_rem_xr);
                            }
                        }
                    });
                    loader.downloadImage(recommendBean.data.rel_rel.get(0).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                iv_rem_zdtb.setImageBitmap(bitmap);
                            } else {
                                iv_rem_zdtb.setImageResource(R.drawable.iv_rem_zdtb);
                            }
                        }
                    });
                    loader.downloadImage(recommendBean.data.rel_rel.get(1).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                iv_rem_hb.setImageBitmap(bitmap);
                            } else {
                                iv_rem_hb.setImageResource(R.drawable.iv_rem_hb);
                            }
                        }
                    });
                    loader.downloadImage(recommendBean.data.rel_rel.get(2).logo_url, false, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                iv_rem_lb.setImageBitmap(bitmap);
                            } else {
                                iv_rem_lb.setImageResource(R.drawable.iv_rem_llb);
                            }
                        }
                    });
                    ((TextView) getActivity().findViewById(R.id.tv_title1_ll1_tv1)).setText(recommendBean.data.rel_pro.get(0).title);
                    ((TextView) getActivity().findViewById(R.id.tv_title1_ll2_tv1)).setText(recommendBean.data.rel_pro.get(1).title);
                    ((TextView) getActivity().findViewById(R.id.tv_title1_ll3_tv1)).setText(recommendBean.data.rel_pro.get(2).title);
                    ((TextView) getActivity().findViewById(R.id.tv_title1_ll1_tv2)).setText(recommendBean.data.rel_pro.get(0).desc);
                    ((TextView) getActivity().findViewById(R.id.tv_title1_ll2_tv2)).setText(recommendBean.data.rel_pro.get(1).desc);
                    ((TextView) getActivity().findViewById(R.id.tv_title1_ll3_tv2)).setText(recommendBean.data.rel_pro.get(2).desc);
                    ((TextView) getActivity().findViewById(R.id.tv_title2_ll1_tv1)).setText(recommendBean.data.rel_rel.get(0).title);
                    ((TextView) getActivity().findViewById(R.id.tv_title2_ll2_tv1)).setText(recommendBean.data.rel_rel.get(1).title);
                    ((TextView) getActivity().findViewById(R.id.tv_title2_ll3_tv1)).setText(recommendBean.data.rel_rel.get(2).title);
                    ((TextView) getActivity().findViewById(R.id.tv_title2_ll1_tv2)).setText(recommendBean.data.rel_rel.get(0).desc);
                    ((TextView) getActivity().findViewById(R.id.tv_title2_ll2_tv2)).setText(recommendBean.data.rel_rel.get(1).desc);
                    ((TextView) getActivity().findViewById(R.id.tv_title2_ll3_tv2)).setText(recommendBean.data.rel_rel.get(2).desc);
                }
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in the field because the close button and showGonggaoAndHuoDong
        // look views up in it later.
        view = inflater.inflate(R.layout.fragment_recommend_new,container,false);
        initView(view);
        initData();
        UserSharedPreferenceUtils preferenceUtils=new UserSharedPreferenceUtils(getActivity());
        // The guide overlay appears while the stored flag for "MaskLayouer1" is true; the first
        // overlay's button clears it, so the guide keeps returning until the user steps past it
        // once.
        if (preferenceUtils.getMaskLayer("MaskLayouer1")){
            addMaskLayer();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is shown only when a network is present; offline, refreshInfo below takes its
        // dismiss branch, so both paths end with the dialog closed until a response arrives.
        if (Utils.isNetworkConnected(getActivity())) {
            loadDialog.show();
        }
        // Both views are looked up through the activity. pcfl_refresh_rem must be assigned before
        // the refreshInfo call below, whose offline branch calls refreshComplete on it, and before
        // recommendHandler can run.
        pcfl_refresh_rem= (PtrClassicFrameLayout) getActivity().findViewById(R.id.pcfl_recom_refresh);
        sv_main_recommend= (ObservableScrollView) getActivity().findViewById(R.id.sv_main_recommend);
        //下拉刷新，仅在滚动到顶部时允许
        pcfl_refresh_rem.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isCanRefresh;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull restarts both requests; recommendHandler later dismisses the dialog and
                // calls refreshComplete to retract the header.
                loadDialog.show();
                refreshInfo();
            }
        });
        sv_main_recommend.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Any positive offset disables pull-to-refresh, and scrolling back to y = 0
                // enables it again.
                if (y <= 0) {
                    isCanRefresh = true;
                } else {
                    isCanRefresh = false;
                }
            }
        });
        // First load: starts the recommendation and notice requests. The notice request also ran
        // from initData, so two notice responses can arrive and the later one is the one left on
        // screen.
        refreshInfo();
        // The shake keyframes move the icon horizontally through 0, +10, -10, +5, -5 and 0 pixels
        // over 1000 ms; with the 1500 ms repeat in tuBiaoHandler, this leaves about 500 ms of rest
        // between shakes.
        animatorSet.playTogether(ObjectAnimator.ofFloat(getActivity().findViewById(R.id.iv_tubiao), "translationX", 0.0f, 10.0f, -10.0f, 5.0f, -5.0f,0.0f));
        animatorSet.setDuration(1000);
        // One empty message starts the repeating shake loop, which onDestroyView stops by removing
        // all pending messages.
        tuBiaoHandler.sendEmptyMessage(0);
        getActivity().findViewById(R.id.iv_title_item1).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_title_item2).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_rem_activity).setOnClickListener(this);
        getActivity().findViewById(R.id.rl_rem_activity1).setOnClickListener(this);
        getActivity().findViewById(R.id.lile_title1_ll1).setOnClickListener(this);
        getActivity().findViewById(R.id.lile_title1_ll2).setOnClickListener(this);
        getActivity().findViewById(R.id.lile_title1_ll3).setOnClickListener(this);
        getActivity().findViewById(R.id.lile_title2_ll1).setOnClickListener(this);
        getActivity().findViewById(R.id.lile_title2_ll2).setOnClickListener(this);
        getActivity().findViewById(R.id.lile_title2_ll3).setOnClickListener(this);
    }

    private void initData() {
        // Uses the activity as context and its cache directory, so this must run while attached,
        // as it does from onCreateView.
        loader = new AsyncImageLoader(getActivity());
        loader.setCache2File(false);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
        // First notice and activity request; its result reaches showGonggaoAndHuoDong through
        // gonggaoHuodongHandler.
        new GetGonggaoHuodongThread().start();
    }

    /**
     * 加载推荐数据
     */
    class LoadRecommendThread extends Thread {
        @Override
        public void run() {
            // The request runs on this worker thread; only the field write and the message post
            // below touch state the UI thread reads.
            RecommendBean recommend = HttpsUtils.getrecommend();
            if (recommend != null) {
                // This field is written on the worker thread and read by recommendHandler. The assignment
                // comes before sendEmptyMessage, so the handler reads the new bean. A null result
                // stores nothing, which leaves the previous content on screen.
                recommendBean = recommend;
            }
            // Posted even when the request returned null, so the dialog and the refresh header are
            // always released.
            recommendHandler.sendEmptyMessage(2);
        }
    }

    //刷新界面，及重新请求数据
    public void refreshInfo() {
        // Offline, no thread starts and no message will arrive, so this branch closes the dialog
        // and the refresh header itself and tells the user to check the network.
        if (Utils.isNetworkConnected(getActivity())) {
            new LoadRecommendThread().start();
            new GetGonggaoHuodongThread().start();
        } else {
            loadDialog.dismiss();
            pcfl_refresh_rem.refreshComplete();
            Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases read the recommendation data from GsbApplication rather than recommendBean
        // and open ShowWebActivity by action string, passing the entry's url as "url" and its
        // title as "type". If the data or the url is null, a toast asks the user to restart the
        // app instead.
        switch (v.getId()) {
            case R.id.iv_title_item1:
                // Signed-out users are sent to login; signed-in users open the invite-reward page
                // from the app config data.
                if (GsbApplication.getUserId_2() == null) {
                    Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                    startActivity(intent);
                } else {
                    if (GsbApplication.getCnfData() != null && GsbApplication.getCnfData().INVITE_REWARD_URL != null) {
                        Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                        intent.putExtra("url", GsbApplication.getCnfData().INVITE_REWARD_URL);
                        intent.putExtra("type", "邀请有奖");
                        intent.putExtra("addId", true);
                        startActivity(intent);
                    } else {
                        ToastUtil.toast(getActivity(),"APP数据获取失败,请重启APP");
                    }
                }
                break;
            case R.id.iv_title_item2:
                // Also open to signed-out users; "addId" tells the web screen whether a user id is
                // present.
                if (GsbApplication.getCnfData() != null && GsbApplication.getCnfData().MY_MESSAGE_URL != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getCnfData().MY_MESSAGE_URL);
                    intent.putExtra("type", "消息");
                    if (GsbApplication.getUserId_2() != null) {
                        intent.putExtra("addId", true);
                    } else {
                        intent.putExtra("addId", false);
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_rem_activity:
                // Banner indexes 0 and 1 match the order in which recommendHandler filled
                // im_rem_activity and im_rem_activity1.
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_act.get(0).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_act.get(0).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_act.get(0).title);
                    intent.putExtra("addId", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_rem_activity1:
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_act.get(1).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_act.get(1).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_act.get(1).title);
                    intent.putExtra("addId", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lile_title1_ll1:
                // Entries of the first group also pass "share" and "pro_type" as true, which the
                // second group's cases do not.
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_pro.get(0).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_pro.get(0).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_pro.get(0).title);
                    intent.putExtra("addId", true);
                    intent.putExtra("share", true);
                    intent.putExtra("pro_type", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lile_title1_ll2:
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_pro.get(1).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_pro.get(1).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_pro.get(1).title);
                    intent.putExtra("addId", true);
                    intent.putExtra("share", true);
                    intent.putExtra("pro_type", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lile_title1_ll3:
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_pro.get(2).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_pro.get(2).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_pro.get(2).title);
                    intent.putExtra("addId", true);
                    intent.putExtra("share", true);
                    intent.putExtra("pro_type", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lile_title2_ll1:
                // Each of the second group's three entries requires login; without it the case
                // opens login and returns before reading any data.
                if (GsbApplication.getUserId_2() == null) {
                    Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                    startActivity(intent);
                    return;
                }
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_rel.get(0).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_rel.get(0).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_rel.get(0).title);
                    intent.putExtra("addId", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lile_title2_ll2:
                if (GsbApplication.getUserId_2() == null) {
                    Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                    startActivity(intent);
                    return;
                }
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_rel.get(1).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_rel.get(1).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_rel.get(1).title);
                    intent.putExtra("addId", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lile_title2_ll3:
                if (GsbApplication.getUserId_2() == null) {
                    Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                    startActivity(intent);
                    return;
                }
                if (GsbApplication.getrecommendData() != null && GsbApplication.getrecommendData().data.rel_rel.get(2).url != null) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getrecommendData().data.rel_rel.get(2).url);
                    intent.putExtra("type", GsbApplication.getrecommendData().data.rel_rel.get(2).title);
                    intent.putExtra("addId", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    private void initView(View view) {
        // The display size sets the drag bounds below; the usable height is the display height
        // minus the common_measure_101dp dimension.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        iv_tubiao = (ImageView) view.findViewById(R.id.iv_tubiao);
        im_rem_activity = (ImageView) view.findViewById(R.id.im_rem_activity);
        im_rem_activity1 = (ImageView) view.findViewById(R.id.im_rem_activity1);
        iv_rem_dcb = (ImageView) view.findViewById(R.id.imaview_title1_ll1);
        iv_rem_xtb = (ImageView) view.findViewById(R.id.imaview_title1_ll2);
        iv_rem_xr = (ImageView) view.findViewById(R.id.imaview_title1_ll3);
        iv_rem_zdtb = (ImageView) view.findViewById(R.id.imaview_title2_ll1);
        iv_rem_hb = (ImageView) view.findViewById(R.id.imaview_title2_ll2);
        iv_rem_lb = (ImageView) view.findViewById(R.id.imaview_title2_ll3);
        // Closing the bar sets isHiddenGongGao, which keeps showGonggaoAndHuoDong from showing the
        // notice again for the life of this fragment instance.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.rl_notification_bar).setVisibility(View.GONE);
                isHiddenGongGao = true;
            }
        });
        screenWidth = display.getWidth();
        screenHeight =display.getHeight()-(int)getActivity().getResources().getDimension(R.dimen.common_measure_101dp);
        // The "config" preferences hold the icon's last left and top, written on each release of a
        // touch.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Must run after sp and iv_tubiao are assigned, since it reads both.
        initTuBiao();//初始化图标位置
        iv_tubiao.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state: lastX and lastY are the raw position of the last applied move, x
            // and y the raw press point, and isTouch decides whether the current event is
            // consumed.
            int lastX, lastY;
            int x = 0, y = 0;
            boolean isTouch = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start and last positions are both set to the press point; returning
                        // false from DOWN lets the view keep its normal press handling.
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        inTouch=true;
                        isTouch = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets are measured from the last applied position. Example: with the
                        // icon at left 1000 and right 1070 and screenWidth 1080, dx = 20 gives
                        // newr 1090 > 1080, so the move is skipped.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int l = iv_tubiao.getLeft();
                        int r = iv_tubiao.getRight();
                        int t = iv_tubiao.getTop();
                        int b = iv_tubiao.getBottom();
                        int newt = t + dy;
                        int newb = b + dy;
                        int newl = l + dx;
                        int newr = r + dx;
                        // A rejected step leaves lastX and lastY unchanged, so the next MOVE's
                        // delta also includes the travel that was rejected.
                        if (newl < 0 || newt < 0 || newr > screenWidth || newb > screenHeight) {
                            break;
                        }
                        iv_tubiao.layout(newl, newt, newr, newb);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The final left and top are saved on every release, taps included; commit
                        // writes them before returning.
                        int lastx = iv_tubiao.getLeft();
                        int lasty = iv_tubiao.getTop();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("lastx", lastx);
                        editor.putInt("lasty", lasty);
                        editor.commit();
                        inTouch=false;
                        // 移动距离很小时视为点击，不消费事件
                        if (Math.abs(x - event.getRawX()) < 6 && Math.abs(y - event.getRawY()) < 6) {
                            // Less than 6 px of travel on both axes counts as a tap: a press at
                            // (300, 500) released at (304, 497) differs by 4 and 3, so UP is not
                            // consumed and the view's click listener can fire.
                            isTouch = false;
                        } else {
                            isTouch = true;
                        }
                        break;
                }
                // DOWN and MOVE are not consumed, so the view sees the press; UP is consumed only
                // after a drag, which is therefore no click.
                return isTouch;
            }
        });
    }
    /**
     * Drag bounds in pixels, set once in initView from the display size at view creation.
     */
    int screenWidth, screenHeight;
    private SharedPreferences sp;

    private void initTuBiao() {
        // -1 marks a position that was never saved; only lastx is checked because both keys are
        // always written together.
        int lastx = sp.getInt("lastx", -1);
        int lasty = sp.getInt("lasty", -1);
        if (lastx != -1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_tubiao.getLayoutParams();
            // Saved coordinates come back as left and top margins, which requires iv_tubiao's
            // layout params to be RelativeLayout.LayoutParams.
            params.leftMargin = lastx;
            params.topMargin = lasty;
            iv_tubiao.setLayoutParams(params);
        }
    }

    private ImageView iv_tubiao;
    /**
     * Holds the shake animation for iv_tubiao; onDestroyView replaces it with a fresh set.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    /**
     * 循环播放图标的抖动动画
     */
    private Handler tuBiaoHandler = new Handler() {
        // Each message starts one shake and schedules the next after 1500 ms, so a single message
        // begins a loop that runs until removeCallbacksAndMessages clears it. Every further
        // message sent here, such as the one from GetOperAdList, starts a chain of its own.
        public void handleMessage(android.os.Message msg) {
            animatorSet.start();
            tuBiaoHandler.sendMessageDelayed(new android.os.Message(), 1500);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing all messages ends the repeat loop, which would otherwise keep restarting the
        // animation after the view is gone.
        tuBiaoHandler.removeCallbacksAndMessages(null);
        animatorSet.cancel();
        // A new set lets the next onActivityCreated add its animator to an empty set rather than
        // to one that still holds the old view's animator.
        animatorSet = new AnimatorSet();
    }

    /**
     * Empty implementations required by AdapterView.OnItemSelectedListener; selection events
     * change nothing here.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //显示公告和活动
    private GonggaoHuoDongBean gonggaoHuoDongBean;
    private void showGonggaoAndHuoDong() {
        // The icon and the bar are both hidden first, so they stay hidden when there is no bean,
        // no data or only expired entries.
        getActivity().findViewById(R.id.iv_tubiao).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rl_notification_bar).setVisibility(View.GONE);
        if (gonggaoHuoDongBean == null) {
            return;
        }
        // end_time is compared in seconds, hence the division of the millisecond clock by 1000.
        // Example: end_time 1000 and a clock of 2000500 ms give 1000 < 2000, so the entry counts
        // as expired.
        long time=System.currentTimeMillis();
        if (gonggaoHuoDongBean.data==null){
            return;
        }
        if (gonggaoHuoDongBean.data.huodong != null) {
            if (new Long(gonggaoHuoDongBean.data.huodong.end_time) < time / 1000) {
                getActivity().findViewById(R.id.iv_tubiao).setVisibility(View.GONE);
            } else {
                getActivity().findViewById(R.id.iv_tubiao).setVisibility(View.VISIBLE);
                // The listener reads gonggaoHuoDongBean at tap time, so a later response changes
                // the target url without registering the listener again.
                getActivity().findViewById(R.id.iv_tubiao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                        intent.putExtra("url", gonggaoHuoDongBean.data.huodong.url);
                        intent.putExtra("addId", true);
                        intent.putExtra("isShowWebTitle", true);
                        startActivity(intent);
                    }
                });
            }

        }
        // Only the first notice entry is shown; later entries are ignored.
        if (gonggaoHuoDongBean.data.gonggao!=null && gonggaoHuoDongBean.data.gonggao.size()!=0){
            if (new Long(gonggaoHuoDongBean.data.gonggao.get(0).end_time) < time/ 1000){
                getActivity().findViewById(R.id.rl_notification_bar).setVisibility(View.GONE);
            }else {//发布标题的滚动条
                // A bar the user closed stays closed across refreshes for this fragment instance.
                if (!isHiddenGongGao) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    AlwaysMarqueeTextView item_title = (AlwaysMarqueeTextView) view.findViewById(R.id.item_title);
                    // The marquee is sized to 120dp high and the display width less 60dp, starts
                    // at an offset of 20dp and scrolls at speed 2 in AlwaysMarqueeTextView's
                    // units.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(item_title.getLayoutParams()));
                    layoutParams.height = (int) getActivity().getResources().getDimension(R.dimen.common_measure_120dp);
                    layoutParams.width = display.getWidth() - (int) getResources().getDimension(R.dimen.common_measure_60dp);
                    item_title.setLayoutParams(layoutParams);
                    item_title.setCurrentPosition((int) getResources().getDimension(R.dimen.common_measure_20dp));
                    item_title.setSpeed(2);
                    item_title.setText(gonggaoHuoDongBean.data.gonggao.get(0).desc);
                    getActivity().findViewById(R.id.rl_notification_bar).setVisibility(View.VISIBLE);
                    // A null or blank url registers no click listener on the title.
                    if (gonggaoHuoDongBean.data.gonggao.get(0).url != null && !"".equals(gonggaoHuoDongBean.data.gonggao.get(0).url)) {
                        item_title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                                intent.putExtra("url", gonggaoHuoDongBean.data.gonggao.get(0).url);
                                intent.putExtra("addId", true);
                                intent.putExtra("isShowWebTitle", true);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Public entry point to request notice data again; the result is shown through the same
     * handler path as the first load.
     */
    public void shuaXinGongGao() {
        new GetGonggaoHuodongThread().start();
    }

    //公告和活动
    class GetGonggaoHuodongThread extends Thread {
        public void run() {
            GonggaoHuoDongBean bean = HttpsUtils.getGongHuoInfo();
            // A response with no data, or with neither a non-empty notice list nor an activity, is
            // dropped and posts nothing, so the screen keeps what it shows now.
            if (bean != null && bean.data!=null &&
                    ( (bean.data.gonggao!=null && bean.data.gonggao.size()!=0) || bean.data.huodong != null)) {
                gonggaoHuoDongBean = bean;
                gonggaoHuodongHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 连续获取失败后已重新获取的次数，至多三次
     */
    private int operAdRetries = 0;

    /**
     * 从后台获取数据
     */
    class GetOperAdList extends Thread {
        @Override
        public void run() {
            int flag = HttpsUtils.getOperAdList("XTB");
            if (flag == 200) {
                operAdRetries = 0;
                // A success sends a message to tuBiaoHandler, which starts a shake and its own
                // 1500 ms repeat chain.
                tuBiaoHandler.sendMessage(new Message());
            } else if (++operAdRetries <= 3) {
                new GetOperAdList().start();
            }
        }
    }

    /**
     * 显示公告和活动
     */
    private Handler gonggaoHuodongHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The update is skipped when detached, since showGonggaoAndHuoDong calls getActivity()
            // without a null check.
            if (getActivity() == null) {
                return;
            }
            showGonggaoAndHuoDong();
        }
    };

    /**
     * Set only by the notice bar's close button and never reset within this fragment.
     */
    private boolean isHiddenGongGao=false;


    /**
     * 添加新手引导蒙版，第一个.
     */
    private void addMaskLayer() {
        // The overlay is added through the WindowManager as a full-screen translucent application
        // window, so it covers the whole activity and not just this fragment's view.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.mask_layer_1, null);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, 1000,
                PixelFormat.TRANSLUCENT);

        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, lp);
        Button nextBtn = (Button) view.findViewById(R.id.btn_recommend_first);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first overlay is removed before the second is added. The flag is cleared
                // only here, so a user who leaves before pressing this button sees the guide again
                // next time.
                windowManager.removeView(view);
                addMaskLayer2();

                UserSharedPreferenceUtils preferenceUtils=new UserSharedPreferenceUtils(getActivity());
                preferenceUtils.setMaskLayer(false,"MaskLayouer1");

            }
        });
    }

    /**
     * 添加新手引导蒙版，第二个.
     */
    private void addMaskLayer2() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.mask_layer_2, null);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, 1000,
                PixelFormat.TRANSLUCENT);

        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, lp);
        Button nextBtn = (Button) view.findViewById(R.id.btn_recommend_first_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second step has no flag of its own and shows only as the follow-up to the
                // first.
                windowManager.removeView(view);
            }
        });
    }
}
