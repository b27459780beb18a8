/*
 * Builds a home screen from four network-fed parts: an ad banner, a cover flow of deposit items
 * with a row of indicator bars, a scrolling notice bar, and a floating activity icon that can be
 * dragged. onCreateView runs initView, initListener and initData in that order. Background work
 * reports back through handlers: mHandler gets the index data, bannerHandler gets the ad list and
 * gonggaoHuodongHandler gets the notice and activity, and each handler updates the views.
 * Pull-to-refresh starts all three requests again, and the icon's dropped position is kept in the
 * "config" preferences and put back whenever the banner changes page.
 */
package com.calmerio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.adapter.RecommendAdapter;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.GonggaoHuoDongBean;
import com.calmerio.bean.OperAdListBean;
import com.calmerio.bean.TrustgetIndexBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.LocalDisplay;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.AlwaysMarqueeTextView;
import com.calmerio.view.NumberIndicatorPhotoPager;
import com.calmerio.view.fancycoverflow.FancyCoverFlow;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the banner's click callback and as the cover flow's selection listener, which keeps the
 * indicator bars in step with the selected item.
 */
public class RecommendFragment extends BaseFragment implements NumberIndicatorPhotoPager.BannerItemClick
        , AdapterView.OnItemSelectedListener{
    private View view;
    /**
     * One list instance kept for the fragment's life; each successful index response clears it and
     * refills it in place before a new adapter wraps it.
     */
    private List<TrustgetIndexBean.depositItem> mDepositList = new ArrayList<>();

    private NumberIndicatorPhotoPager mVpRemBanner;

    private FancyCoverFlow mVpRemTreasure;
    private RecommendAdapter mRecommendAdapter;
    private AsyncImageLoader loader = null;
    private LinearLayout mLlFancyPoint;
    private PtrFrameLayout mPtrFrameLayout;
    private OperAdListBean mOperAdListBean;
    /**
     * Holds the application's carousel list, so banner positions map straight onto it; it stays
     * null until an ad list has been loaded.
     */
    private List<OperAdListBean.OperAdList> mOperAdList;

    /**
     * Looks up the clicked ad by banner position and opens the web activity with the ad's title as
     * "type"; only an empty-string destUrl is skipped.
     */
    @Override
    public void onBannerItemClick(int point) {
        Log.e("ww", "point=" + point);

        OperAdListBean.OperAdList ad = mOperAdList.get(point);
        if (ad != null && !"".equals(ad.destUrl)) {
            Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
            intent.putExtra("type", ad.title);
            intent.putExtra("url", ad.destUrl);
            intent.putExtra("addId", true);
            startActivity(intent);
        }
    }

    /**
     * initView must run first because initListener and initData use the views it looks up, and
     * request in initData may also use the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recommend, container, false);
        initView(view);        //初始化控件
        initListener();
        initData();
        return view;
    }

    /**
     * Ties the banner's clicks to this fragment and sets how pull-to-refresh starts and what it
     * reloads.
     */
    private void initListener() {
        //设置广告轮播监听
        mVpRemBanner.setOnBannerItemClick(this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            // Refresh is refused while the floating icon is held, so dragging the icon downward
            // doesn't also pull the list.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !inTouch;
            }

            // Reloads the index, the ad list and the notice together; the pull indicator is closed
            // only in mHandler, so it stays open until the index response (or its error) arrives.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadDialog.show();
                HttpsUtils.getIndex(mHandler);
                new GetOperAdList().start();
                new GetGonggaoHuodongThread().start();

            }
        });
        // Lets horizontal swipes on the banner and the cover flow pass through instead of being
        // read as a pull.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
    }

    /**
     * Sets up the cover flow, fills the banner from the ad list the application already holds,
     * then asks for index data and starts the notice thread; the ad list itself is only fetched on
     * refresh.
     */
    private void initData() {
        loader = new AsyncImageLoader(getActivity());
        loader.setCache2File(false);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());

        // Setting alpha, saturation and scale to 1 and rotation to 0 makes every item look the
        // same, so the cover flow shows a flat row of cards with 12dp gaps.
        mVpRemTreasure.setUnselectedAlpha(1.0f);//未选中项目的透明度
        mVpRemTreasure.setUnselectedSaturation(1.0f);//未选中的饱和度
        mVpRemTreasure.setUnselectedScale(1.0f);//设置选中项目与未选中项目的缩放比例
        mVpRemTreasure.setSpacing(LocalDisplay.designedDP2px(12));//项目间距
        mVpRemTreasure.setMaxRotation(0);//设置最大旋转角度
        mVpRemTreasure.setScaleDownGravity(0.2f);//收缩的重心
        mVpRemTreasure.setActionDistance(Integer.MAX_VALUE);//将活动全程设置为每一个都允许散景效果
        mVpRemTreasure.setOnItemSelectedListener(this);
        // May be null when no ad list has been loaded yet; the banner then stays empty until a
        // refresh makes bannerHandler fill it.
        mOperAdListBean = GsbApplication.getOperAdList();
        if (mOperAdListBean != null) {
            mOperAdList = mOperAdListBean.carouselList;
            mVpRemBanner.setUrls(mOperAdListBean.carouselList);
        }
        request();
        new GetGonggaoHuodongThread().start();
        mPtrFrameLayout.disableWhenHorizontalMove(true);
    }

    //请求网络
    private void request() {
        if (!Utils.isNetworkConnected(getActivity())) {
            if (mDepositList == null || mDepositList.size() == 0) {
                // A true result means home data can still be shown, so only a toast reports the
                // lost connection.
                if (GsbApplication.getHomeData(mHandler)) {
                    Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    view.findViewById(R.id.rl_recommend_notnet).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_recommend_refresh).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry button checks the connection again; the panel is hidden
                            // only once a real request has been sent.
                            if (Utils.isNetworkConnected(getActivity())) {
                                loadDialog.show();
                                HttpsUtils.getIndex(mHandler);
                                view.findViewById(R.id.rl_recommend_notnet).setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } else {
                Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
            }
        } else {
            HttpsUtils.getIndex(mHandler);
        }

    }


    //创建handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A response can arrive after the fragment is detached; without this check
            // getResources and the toast would fail with no activity.
            if (getActivity() == null) {
                return;
            }
            loadDialog.dismiss();
            mPtrFrameLayout.refreshComplete();
            switch (msg.what) {

                case 200:

                    // Cleared even when the response has no body, so a 200 with no deposit list
                    // leaves the cover flow empty rather than stale.
                    mDepositList.clear();
                    TrustgetIndexBean trustgetIndexBean = (TrustgetIndexBean) msg.obj;
                    if (trustgetIndexBean != null) {
                        List<TrustgetIndexBean.depositItem> depositList = trustgetIndexBean.depositList;
                        if (depositList != null) {

                            for (TrustgetIndexBean.depositItem depositItem : depositList) {
                                depositItem.setStartTime(depositItem.getStartTime());
                            }
                            mDepositList.addAll(depositList);
                        }
                    }
                    // A new adapter over the same list is set each time, which resets the cover
                    // flow to the fresh data.
                    mRecommendAdapter = new RecommendAdapter(mDepositList, getActivity());
                    mVpRemTreasure.setAdapter(mRecommendAdapter);
                    mVpRemTreasure.setSelection(2);
                    mVpRemTreasure.setSelection(0);
                    // Builds one gray 24dp by 4dp bar per item, each after the first with a 15dp
                    // left margin; for 3 items that is 3 bars with 2 gaps. onItemSelected later
                    // recolours them.
                    if (mRecommendAdapter != null && mRecommendAdapter.getCount() != 0) {
                        mLlFancyPoint.removeAllViews();
                        for (int i = 0; i < mRecommendAdapter.getCount(); i++) {
                            ImageView iv_point = new ImageView(getActivity());
                            iv_point.setBackgroundColor(getResources().getColor(R.color.color_ececec));
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.common_measure_24dp),
                                    (int) getResources().getDimension(R.dimen.common_measure_4dp));
                            if (i != 0) {
                                layoutParams.setMargins((int) getResources().getDimension(R.dimen.common_measure_15dp), 0, 0, 0);
                            }
                            iv_point.setLayoutParams(layoutParams);
                            mLlFancyPoint.addView(iv_point);
                        }
                    }
                    break;
                default:
                    Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Shows the loading dialog only when online, then sets a one-second side-to-side shake on the
     * activity icon, found through the activity's view tree, and starts its repeating loop.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Utils.isNetworkConnected(getActivity())) {
            loadDialog.show();
        }
        //控制智能图标
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(getActivity().findViewById(R.id.iv_tubiao), "translationX", 0, 10, -10, 5, -5, 0)
        );
        // With tuBiaoHandler firing every 1500 ms, each 1000 ms shake is followed by a 500 ms
        // pause.
        animatorSet.setDuration(1000);
        tuBiaoHandler.sendEmptyMessage(0);
    }

    /**
     * Stops the shake loop and swaps in an empty AnimatorSet, so the next onActivityCreated adds
     * its animator to a fresh set instead of one still holding an animator for the old icon view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tuBiaoHandler.removeCallbacksAndMessages(null);
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
    }

    AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Self-repeating loop: each message starts the shake and queues the next one 1500 ms later,
     * until onDestroyView removes the pending messages.
     */
    private Handler tuBiaoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            animatorSet.start();
            tuBiaoHandler.sendMessageDelayed(new Message(), 1500);
        }
    };

    /**
     * Posted by GetOperAdList after a 200 result; it rereads the list from GsbApplication because
     * the message itself carries nothing.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mOperAdListBean = GsbApplication.getOperAdList();
            if (mOperAdListBean != null) {
                mOperAdList = mOperAdListBean.carouselList;
                mVpRemBanner.setUrls(mOperAdListBean.carouselList);
            }
        }
    };


    private ImageView iv_tubiao;

    /**
     * Moves notice and activity display onto the handler's thread after GetGonggaoHuodongThread
     * has stored the bean, and does nothing once the fragment is detached.
     */
    private Handler gonggaoHuodongHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            showGonggaoAndHuoDong();

        }
    };

    int lastX, lastY; // 记录移动的最后的位置

    /**
     * Screen size used as drag bounds; the height leaves out 101dp so the icon can't be dropped
     * into that bottom strip.
     */
    int screenWidth; // 屏幕宽
    int screenHeight; //屏幕高

    /**
     * True from the icon's ACTION_DOWN to its ACTION_UP; checkCanDoRefresh reads it to block
     * pull-to-refresh during a drag.
     */
    private boolean inTouch = false;


    /**
     * Looks up the views, fixes the cover flow's top margin once it is measured, restores the
     * icon's saved position and sets up dragging and the notice close button.
     */
    private void initView(View view) {
        mVpRemBanner = (NumberIndicatorPhotoPager) view.findViewById(R.id.vp_rem_banner);
        mVpRemTreasure = (FancyCoverFlow) view.findViewById(R.id.vp_rem_treasure);
        mLlFancyPoint = (LinearLayout) view.findViewById(R.id.ll_fancy_point);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.pcfl_recom_refresh);
        ViewTreeObserver vto = mVpRemTreasure.getViewTreeObserver();
        // Runs once before the first draw: if the cover flow is shorter than 590dp, the shortfall
        // becomes its top margin when below 34dp, otherwise the margin is 0. For example, a 20dp
        // shortfall gives a 20dp margin and a 90dp shortfall gives none.
        ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = mVpRemTreasure.getMeasuredHeight();
                mVpRemTreasure.getMeasuredWidth();
                int maxTopMargins = (int) getResources().getDimension(R.dimen.common_measure_34dp);
                int minHeight = (int) getResources().getDimension(R.dimen.common_measure_590dp);
                if (height < minHeight) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVpRemTreasure.getLayoutParams();
                    if (minHeight - height < maxTopMargins) {
                        layoutParams.setMargins(0, minHeight - height, 0, 0);
                    } else {
                        layoutParams.setMargins(0, 0, 0, 0);
                    }
                    mVpRemTreasure.setLayoutParams(layoutParams);
                }
                //移除监听
                mVpRemTreasure.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this frame's draw, so the first frame drawn already uses
                // the new margin; the listener has removed itself, so this happens only once.
                return false;
            }
        };

        vto.addOnPreDrawListener(onPreDrawListener);
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        iv_tubiao = (ImageView) view.findViewById(R.id.iv_tubiao);
        // Hiding the bar also sets isHiddenGongGao, so later notice refreshes in this fragment
        // instance won't bring it back.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.rl_notification_bar).setVisibility(View.GONE);
                isHiddenGongGao = true;
            }
        });
        screenWidth = display.getWidth();
        screenHeight = display.getHeight() - (int) getActivity().getResources().getDimension(R.dimen.common_measure_101dp);

        // Must be set before initTuBiao, which reads the saved position from it.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        initTuBiao();

        // A layout pass places the icon by its margins, not by the layout() calls made while
        // dragging, so the saved margins are applied again on each banner page change to keep the
        // icon where it was dropped.
        mVpRemBanner.setNumberIndicatorPhotoPagerOnPageChangeListener(new NumberIndicatorPhotoPager.NumberIndicatorPhotoPagerOnPageChangeListener() {
            @Override
            public void onPageChange() {
                initTuBiao();
            }
        });

        // Drags the icon by the raw-coordinate distance moved since the last accepted event, keeps
        // it inside the screen bounds, and on release saves its position and decides whether the
        // gesture was a tap.
        iv_tubiao.setOnTouchListener(new View.OnTouchListener() {

            int startX, startY, x = 0, y = 0;
            boolean isTouch = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        // Banner autoplay is paused during the drag and resumed on ACTION_UP.
                        mVpRemBanner.stop();
                        inTouch = true;
                        break;
                    case MotionEvent.ACTION_MOVE:


                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();

                        int dx = newX - startX;
                        int dy = newY - startY;

                        int l = iv_tubiao.getLeft();
                        int r = iv_tubiao.getRight();
                        int t = iv_tubiao.getTop();
                        int b = iv_tubiao.getBottom();

                        int newt = t + dy;
                        int newb = b + dy;
                        int newl = l + dx;
                        int newr = r + dx;

                        // A step that would push any edge off-screen is dropped without updating
                        // startX/startY, so the next event's distance is measured from the last
                        // accepted point; for example, left 5 with dx -8 gives -3 and is ignored.
                        if (newl < 0 || newt < 0 || newr > screenWidth || newb > screenHeight) {
                            break;
                        }

                        iv_tubiao.layout(newl, newt, newr, newb);
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:

                        int lastx = iv_tubiao.getLeft();
                        int lasty = iv_tubiao.getTop();
                        // Stores left and top as lastx and lasty, which initTuBiao later turns
                        // into margins.
                        SharedPreferences.Editor editor = sp.edit();
                        // 存储控件最后的位置
                        editor.putInt("lastx", lastx);
                        editor.putInt("lasty", lasty);
                        editor.commit();
                        mVpRemBanner.start();
                        inTouch = false;
                        // Moving under 6 px on both axes counts as a tap: returning false lets the
                        // view's own click handling run, which opens the activity page set in
                        // showGonggaoAndHuoDong.
                        if (Math.abs(x - event.getRawX()) < 6 && Math.abs(y - event.getRawY()) < 6) {
                            isTouch = false;
                        } else {
                            isTouch = true;
                        }
                        break;
                }

                return isTouch;

            }
        });
    }

    private SharedPreferences sp;

    /**
     * -1 means the icon has never been dragged, so it keeps the layout's position; only lastx is
     * checked because both values are written together.
     */
    private void initTuBiao() {
        int lastx = sp.getInt("lastx", -1);
        int lasty = sp.getInt("lasty", -1);
        if (lastx != -1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_tubiao
                    .getLayoutParams();

            params.leftMargin = lastx;
            params.topMargin = lasty;
            iv_tubiao.setLayoutParams(params);
        }
    }

    /**
     * Turns every bar gray, then turns the bar at the selected position blue; the null check
     * covers a position that has no bar yet.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        for (int i = 0; i < mLlFancyPoint.getChildCount(); i++) {
            mLlFancyPoint.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.color_ececec));
        }
        View childPoint = mLlFancyPoint.getChildAt(position);
        if (childPoint != null) {
            childPoint.setBackgroundColor(getResources().getColor(R.color.color_7abaed));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //获取公告和活动的线程
    class GetGonggaoHuodongThread extends Thread {
        public void run() {

            GonggaoHuoDongBean gonggaoHuoDongBean = HttpsUtils.getGongHuoInfo();
            if (gonggaoHuoDongBean == null || gonggaoHuoDongBean.data == null
                    || ((gonggaoHuoDongBean.data.gonggao == null || gonggaoHuoDongBean.data.gonggao.size() == 0)
                    && gonggaoHuoDongBean.data.huodong == null)) {
                return;
            } else {
                // Written on this background thread and read by the handler afterwards; the
                // handler message is sent only after the field is set.
                RecommendFragment.this.gonggaoHuoDongBean = gonggaoHuoDongBean;
                gonggaoHuodongHandler.sendEmptyMessage(0);
            }
        }
    }

    private GonggaoHuoDongBean gonggaoHuoDongBean;

    //控制智能图标是否显示
    private void showGonggaoAndHuoDong() {
        getActivity().findViewById(R.id.iv_tubiao).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rl_notification_bar).setVisibility(View.GONE);
        if (gonggaoHuoDongBean != null) {
            long time = System.currentTimeMillis();
            if (gonggaoHuoDongBean.data != null) {
                if (gonggaoHuoDongBean.data.huodong != null) {
                    if (new Long(gonggaoHuoDongBean.data.huodong.end_time) < time / 1000) {
                        getActivity().findViewById(R.id.iv_tubiao).setVisibility(View.GONE);
                    } else {
                        getActivity().findViewById(R.id.iv_tubiao).setVisibility(View.VISIBLE);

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
                if (gonggaoHuoDongBean.data.gonggao != null && gonggaoHuoDongBean.data.gonggao.size() != 0) {
                    if (new Long(gonggaoHuoDongBean.data.gonggao.get(0).end_time) < time / 1000) {
                        getActivity().findViewById(R.id.rl_notification_bar).setVisibility(View.GONE);
                    } else {
                        // The early return skips only the notice part; the activity icon has
                        // already been handled above.
                        if (isHiddenGongGao) {
                            return;
                        }
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        AlwaysMarqueeTextView item_title = (AlwaysMarqueeTextView) view.findViewById(R.id.item_title);

                        // The marquee is 120dp high and the screen width minus 60dp wide, starting
                        // 20dp in and scrolling at speed 2.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(item_title.getLayoutParams()));
                        layoutParams.height = (int) getActivity().getResources().getDimension(R.dimen.common_measure_120dp);
                        layoutParams.width = display.getWidth() - (int) (getResources().getDimension(R.dimen.common_measure_60dp));
                        item_title.setLayoutParams(layoutParams);
                        item_title.setCurrentPosition((int) getResources().getDimension(R.dimen.common_measure_20dp));
                        item_title.setSpeed(2);
                        item_title.setText(gonggaoHuoDongBean.data.gonggao.get(0).desc);
                        getActivity().findViewById(R.id.rl_notification_bar).setVisibility(View.VISIBLE);
                        // The first notice becomes clickable only when its url is non-null and not
                        // empty.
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
    }

    /**
     * Kept only for this fragment instance; it is never saved, so a new instance shows the notice
     * again.
     */
    private boolean isHiddenGongGao = false;

    //刷新公告
    public void shuaXinGongGao() {
        new GetGonggaoHuodongThread().start();
    }


    /**
     * 连续获取失败后已重新获取的次数，至多三次
     */
    private int operAdRetries = 0;

    /**
     * Fetches the ad list with "XTB"; on a non-200 result it starts a new thread at once, up to
     * three retries, and only a success resets the counter and posts to bannerHandler. For
     * example, four failures in a row push the counter from 1 to 4, and the fourth failure starts
     * no further thread.
     */
    class GetOperAdList extends Thread {
        @Override
        public void run() {
            if (HttpsUtils.getOperAdList("XTB") != 200) {
                if (++operAdRetries <= 3) {
                    new GetOperAdList().start();
                }
            } else {
                operAdRetries = 0;
                bannerHandler.sendMessage(new Message());
            }
        }
    }

}
