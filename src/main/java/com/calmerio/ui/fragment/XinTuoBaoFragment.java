/*
 * Shows a pull-to-refresh list of trust products under a fixed header, fetched page by page from
 * HttpsUtils.getTrustBaoList on worker threads. A refresh restarts at page 1 and is skipped within
 * a minute of the last one; stopping at the list bottom asks for the next page. The worker updates
 * the shared list on the UI thread, then sends an outcome code to the handler, which closes the
 * dialog and pull indicator, shows messages and undoes the page step on failure. Offline, an empty
 * list is filled from application-cached data or covered by a retry panel.
 */
package com.calmerio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.OperAdListBean;
import com.calmerio.bean.XinTuoBaoBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class XinTuoBaoFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private PtrFrameLayout pcfl_refresh;
    private ListView lv_product;
    /**
     * Minimum gap between accepted refreshes: 60 * 1000 = 60000 ms.
     */
    private static final long INTERVALTIME = 60 * 1000;

    /**
     * One-based number of the page most recently asked for: refresh sets it to 1, onBottom raises
     * it before fetching, and the handler lowers it again when a later page fails.
     */
    private int page = 1;
    /**
     * Items asked for per request; passed with the page number to getTrustBaoList.
     */
    private final int pageSize = 10;
    /**
     * Backing list shared with the adapter; ListView row p shows element p - 1, since the header
     * takes row 0.
     */
    private List<XinTuoBaoBean.XinTuoBao> tuoBaos = new ArrayList<>();
    private XinTuoBaoAdapter adapter;

    /**
     * Created on the thread that builds the fragment, so handleMessage runs on the UI thread.
     * Worker threads report 200 for data loaded, 1 for an empty page, -200 for no response, and
     * otherwise the server state. While the fragment is attached, every message closes the dialog
     * and the pull indicator.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After the fragment is detached getActivity is null and its views can't be used, so
            // late results from a worker are dropped here.
            if (getActivity() == null) {
                return;
            }
            loadDialog.dismiss();
            pcfl_refresh.refreshComplete();
            // On 200 the worker has already put the items into the list, so the closing steps
            // above are all that is needed.
            if (msg.what == 200) {
            } else if (msg.what == 1) {
                // Code 1 marks an empty page; its text comes from RequestCoedeUtil and the page
                // number is kept as is.
                Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what),
                        Toast.LENGTH_SHORT).show();
            } else {
                // A next page that failed is asked for again at the next bottom.
                if (page > 1) {
                    // Example: onBottom raised page from 2 to 3 and the request returned -200;
                    // page goes back to 2. Page 1 is never lowered.
                    page--;
                }
                Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Written by the list's onScroll and read by checkCanDoRefresh, so a pull only starts while
     * the list sits at its top.
     */
    private boolean isCanRefresh = false;
    private AsyncImageLoader loader = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xintuobao, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Images are kept in memory only: file caching is turned off, though a directory under the
        // app cache is still set.
        loader = new AsyncImageLoader(getActivity());
        loader.setCache2File(false);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
        lv_product = (ListView) getActivity().findViewById(R.id.lv_product);
        // The header becomes list row 0, which is why item clicks and the bottom check count one
        // row more than there are items. It is added before setAdapter, which older platform
        // versions require.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.product_top, null, false);
        TextView title = ((TextView) view.findViewById(R.id.tv_title));
        title.setText("低门槛高收益，3到90天超灵活期限");
        lv_product.addHeaderView(view);
        // The header's extra label and link are enabled only when the app config holds a non-empty
        // GSB_XTB_INFO, which is also the address the link opens.
        if (GsbApplication.getCnfData() != null && GsbApplication.getCnfData().GSB_XTB_INFO != null
                && !"".equals(GsbApplication.getCnfData().GSB_XTB_INFO)) {
            view.findViewById(R.id.tv_define).setVisibility(View.VISIBLE);
            lv_product.findViewById(R.id.rl_dcb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getCnfData().GSB_XTB_INFO);
                    intent.putExtra("type", "信托宝优势");
                    startActivity(intent);
                }
            });
        }
        lv_product.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more once scrolling stops with the last row on screen; with the header and
                // 10 items the count is 11, so row 10 must be visible.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    onBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // With non-zero row heights, the estimate is zero or less only when row 0 is first
                // and its top is not above the list top, which is where a pull may begin.
                if (getScrollY() <= 0) {
                    isCanRefresh = true;
                } else {
                    isCanRefresh = false;
                }
            }

            public int getScrollY() {
                int scrollY = 0;
                if (lv_product.getChildAt(0) != null) {
                    View childAt = lv_product.getChildAt(0);
                    int firstVisiblePosition = lv_product.getFirstVisiblePosition();
                    int top = childAt.getTop();
                    int itemHeight = childAt.getHeight();
                    // Treats every row above as the height of the first visible one: first
                    // position 2, top -10, height 200 gives 10 + 400 = 410.
                    scrollY = (-top) + firstVisiblePosition * itemHeight;
                }
                return scrollY;
            }

        });
        lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header and is ignored; row n opens item n - 1, whose relative url
                // is appended to a fixed host.
                if (position != 0) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", "http://app.example" + tuoBaos.get(position - 1).url);
                    intent.putExtra("type", "信托宝");
                    intent.putExtra("addId", true);
                    intent.putExtra("share", true);
                    startActivity(intent);
                }
            }
        });
        // The adapter keeps tuoBaos itself, so items added to that list appear once
        // notifyDataSetChanged runs.
        adapter = new XinTuoBaoAdapter(tuoBaos, getActivity());
        lv_product.setAdapter(adapter);

        pcfl_refresh = (PtrFrameLayout) getActivity().findViewById(R.id.pcfl_refresh);
        // The first load runs here, after pcfl_refresh is found, because refresh and the handler
        // both call refreshComplete on it.
        refresh();
        pcfl_refresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isCanRefresh;
            }
        });
        // A mostly sideways drag is left to the content instead of starting a pull.
        pcfl_refresh.disableWhenHorizontalMove(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Time of the last accepted refresh in milliseconds; starting at 0 lets the first refresh
     * through.
     */
    private long refreshTime = 0;

    /**
     * Each start makes one request for the page number read at that moment and ends with at most
     * one message to the handler.
     */
    class GetTrustBaoListThread extends Thread {
        @Override
        public void run() {
            // The page is read once so that the UI step below clears the list only for a page-1
            // result, even if page changes while the request runs.
            final int pageIndex = page;
            final XinTuoBaoBean xinTuoBaoBean = HttpsUtils.getTrustBaoList(pageIndex, pageSize);
            // A missing response object is reported as -200.
            if (xinTuoBaoBean == null) {
                handler.sendEmptyMessage(-200);
            } else {
                if (xinTuoBaoBean.state == 200) {
                    // A state-200 reply with a null or empty list is reported as 1.
                    if (xinTuoBaoBean.trustBaoList != null && xinTuoBaoBean.trustBaoList.size() != 0) {
                        // The list shared with the adapter is cleared for page 1, appended to and
                        // the adapter notified together on the UI thread.
                        Activity activity = getActivity();
                        // If the fragment is gone, neither the list update nor a message is
                        // posted; the handler would ignore the message anyway.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Page 1 replaces what is shown, as after a refresh; later pages
                                // are appended.
                                if (pageIndex == 1) {
                                    tuoBaos.clear();
                                }
                                tuoBaos.addAll(xinTuoBaoBean.trustBaoList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Sent after the list update has been handed to the UI thread.
                        handler.sendEmptyMessage(200);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // Any other server state is passed on as the message code, so the handler
                    // shows its text and undoes a next-page step.
                    handler.sendEmptyMessage(xinTuoBaoBean.state);
                }
            }
        }
    }

    private ImageView getImageView(final OperAdListBean.OperAdList operAdList) {
        final ImageView imageView = new ImageView(getActivity());
        loader.downloadImage(operAdList.imgUrl, false, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    InputStream is = getActivity().getResources().openRawResource(R.drawable.cd_bg);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    Bitmap defaultBitmap = BitmapFactory.decodeStream(is, null, options);
                    imageView.setImageBitmap(defaultBitmap);
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operAdList.destUrl != null && !"".equals(operAdList.destUrl)) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("type", operAdList.title);
                    intent.putExtra("url", operAdList.destUrl);
                    intent.putExtra("addId", true);
                    startActivity(intent);
                }
            }
        });
        return imageView;
    }

    /**
     * Called when scrolling stops at the last row; each call starts a new fetch thread and shows
     * the dialog that the handler later closes.
     */
    public void onBottom() {
        // The page number advances before the fetch, and the handler rolls it back if the fetch
        // fails.
        page++;
        new GetTrustBaoListThread().start();
        loadDialog.show();
    }

    public void refresh() {
        // Example: last accepted refresh at 100000 ms, pull at 130000 ms: 100000 + 60000 > 130000,
        // so the pull is just closed and nothing is fetched.
        if (refreshTime + INTERVALTIME > System.currentTimeMillis()) {
            loadDialog.dismiss();
            pcfl_refresh.refreshComplete();
        } else {
            // The time is recorded before the network check, so an offline attempt also starts the
            // one-minute window.
            refreshTime = System.currentTimeMillis();
            page = 1;
            if (Utils.isNetworkConnected(getActivity())) {
                new GetTrustBaoListThread().start();
                loadDialog.show();
            } else {
                loadDialog.dismiss();
                pcfl_refresh.refreshComplete();
                // Offline with items already shown: they stay and only a network hint appears.
                if (tuoBaos != null && tuoBaos.size() > 0) {
                    Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    // Offline with nothing shown: items from the application's cached bean are
                    // used, and a 200 message is sent so the handler runs its usual closing steps.
                    XinTuoBaoBean cachedBean = GsbApplication.getXinTuoBaoData();
                    if (cachedBean != null) {
                        tuoBaos.addAll(cachedBean.trustBaoList);
                        adapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(200);
                        Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                    } else {
                        // With no cache, a no-network panel covers the list; its button fetches
                        // again with the current page and hides the panel only when a connection
                        // exists. This retry does not consult refreshTime.
                        getActivity().findViewById(R.id.rl_xintuo_notnet).setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.tv_xintuo_refresh).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utils.isNetworkConnected(getActivity())) {
                                    new GetTrustBaoListThread().start();
                                    loadDialog.show();
                                    getActivity().findViewById(R.id.rl_xintuo_notnet).setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Offsets come from ViewPager: 0 is the centred page, -1 one page to the left, 1 one to the
     * right. A page moving left slides normally, while a page on the right is held in place
     * behind, fading and shrinking, which gives a sense of depth.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: position 0.5 gives alpha 0.5, a translation of minus half the width and
                // scale 0.75 + 0.25 * 0.5 = 0.875; at position 1 the page is invisible at 0.75
                // scale.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Lays out one row per element of the shared list, reading the list on each call so counts
     * follow tuoBaos as it changes.
     */
    class XinTuoBaoAdapter extends BaseAdapter {
        private List<XinTuoBaoBean.XinTuoBao> list;
        private LayoutInflater inflater;
        /**
         * True while no notifyDataSetChanged call is running; used as a re-entry guard below.
         */
        private boolean isChangeOver = true;

        public XinTuoBaoAdapter(List<XinTuoBaoBean.XinTuoBao> list, Context context) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay with an item when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            XinTuoBaoBean.XinTuoBao item = list.get(position);
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from layout defaults and only fields that are present need setting; nothing
            // has to be reset.
            View view = inflater.inflate(R.layout.item_xintuobao, parent, false);
            if (item.name != null) {
                TextView textView = (TextView) view.findViewById(R.id.tv_name);
                textView.setText(item.name);
            }
            // Each label is shown only for a non-null, non-empty value; otherwise it keeps the
            // layout's visibility.
            if (item.redTag != null && !"".equals(item.redTag)) {
                TextView textView = (TextView) view.findViewById(R.id.tv_redTag);
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.redTag);
            }
            if (item.actLabel != null && !"".equals(item.actLabel)) {
                TextView textView = (TextView) view.findViewById(R.id.tv_actLabel);
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.actLabel);
            }
            if (item.baseLabel != null && !"".equals(item.baseLabel)) {
                TextView textView = (TextView) view.findViewById(R.id.tv_baseLabel);
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.baseLabel);
            }
            // The amount is written only when it is not null, a single space, "0" or "-1"; in
            // those cases the layout's text stays.
            if (item.remainAmt != null && !" ".equals(item.remainAmt) && !"0".equals(item.remainAmt) && !"-1".equals(item.remainAmt)) {
                TextView textView = (TextView) view.findViewById(R.id.tv_remainAmt);
                textView.setText(item.remainAmt + "元");
            }
            if (item.intstRate != null) {
                TextView textView = (TextView) view.findViewById(R.id.tv_intstRate);
                textView.setText(item.intstRate);
            }
            if (item.term != null) {
                TextView textView = (TextView) view.findViewById(R.id.tv_term);
                textView.setText(item.term);
            }
            // Status picks the row style: 0 and unlisted values add nothing, 2 shows the iv_yure
            // mark, 1 sets the amount caption, and 3, 4 and 5 also show the sold-out mark, grey
            // the texts with #aaaaaa and force the amount to 0元.
            if (item != null && item.status != 0) {
                if (item.status == 2) {
                    view.findViewById(R.id.iv_yure).setVisibility(View.VISIBLE);
                } else if (item.status == 1) {
                    ((TextView) view.findViewById(R.id.tv_remainAmt_type)).setText("剩余可投");
                } else if (item.status == 3 || item.status == 4 || item.status == 5) {
                    ((TextView) view.findViewById(R.id.tv_remainAmt_type)).setText("剩余可投");
                    view.findViewById(R.id.iv_soldout).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_name)).setTextColor(Color
                            .parseColor("#aaaaaa"));
                    ((TextView) view.findViewById(R.id.tv_intstRate)).setTextColor(Color
                            .parseColor("#aaaaaa"));
                    ((TextView) view.findViewById(R.id.tv_term)).setTextColor(Color
                            .parseColor("#aaaaaa"));
                    ((TextView) view.findViewById(R.id.tv_remainAmt)).setTextColor(Color
                            .parseColor("#aaaaaa"));
                    ((TextView) view.findViewById(R.id.tv_remainAmt)).setText("0元");
                }
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // A call made while super.notifyDataSetChanged is still running, for example from an
            // observer, returns without notifying.
            if (isChangeOver) {
                isChangeOver = false;
                super.notifyDataSetChanged();
                isChangeOver = true;
            }
        }
    }

    /**
     * Every scroll started through either startScroll overload lasts mDuration milliseconds, 1500
     * unless changed, whatever duration the caller asks for.
     */
    public class FixedSpeedScroller extends Scroller {
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Takes effect for scrolls started after the call; one already running keeps the length it
         * began with.
         */
        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }
}
