/*
 * Shows a list of hot replies in a pull-to-refresh list, with an ad image as a header view and a
 * footer that shows loading progress and status text. Loads start from onResume, from a pull at
 * the top, or from scrolling until the footer is the last visible row. Each runs initData, which
 * fetches on a new thread and posts the result to mHandler. The handler is the only place that
 * replaces mDatas, feeds the adapter and resets the footer. The listeners and the handler share
 * state, isFreshing and the page counters, which keep loads from overlapping and decide the footer
 * text.
 */
package com.calmerio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.adapter.SlideHotAdapter;
import com.calmerio.app.AppContent;
import com.calmerio.bean.AD;
import com.calmerio.bean.HotReplyBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.Utils;
import com.calmerio.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;

/**
 * 滑动-热门
 */
@SuppressLint("ValidFragment")
public class SlidingTabHot extends Fragment {

    private int newsType = 1;
    private DisplayImageOptions options;
    private PullToRefreshListView mListView;
    private SlideHotAdapter mAdapter;
    /**
     * Each request asks for itemNum * pageNum items, so a load after scrolling asks for every page
     * so far rather than only the next one.
     */
    private int itemNum = HttpsUtil.PAGE_ITEM;
    /**
     * pageNum is how many pages the list should hold. oldPageNum keeps its value from before the
     * latest footer load, and the handler compares the list size with it to tell when nothing more
     * came.
     */
    private int pageNum = 1;
    private int oldPageNum = pageNum;
    private View lv_footer;
    private TextView lv_foot_more;
    private ImageView lv_foot_progress;
    private View headView;
    private AD ad;
    private HotReplyBean mDatas;
    /**
     * One of LIST_VIEW_STOP, LIST_VIEW_TOP_REFRESH or LIST_VIEW_BOTTOM_REFRESH. The handler calls
     * onRefreshComplete only in the top-refresh state and sets it back to stop after every load.
     */
    private int state = HttpsUtil.LIST_VIEW_STOP;
    /**
     * Set when a load starts and cleared by the handler. Footer loads are skipped while it is
     * true.
     */
    private boolean isFreshing = false;

    public SlidingTabHot(int type) {
        newsType = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_hot_head_default)
                .showImageForEmptyUri(R.drawable.ic_hot_head_default)
                .showImageOnFail(R.drawable.ic_hot_head_default)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_tab_hot, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list_hot);
        // The adapter starts with null data and receives mDatas each time the handler runs.
        mAdapter = new SlideHotAdapter(getActivity(), options, null);
        headView = inflater.inflate(R.layout.list_head_ad, null);
        mListView.addHeaderView(headView);
        lv_footer = getLayoutInflater(savedInstanceState).inflate(R.layout.item_footer, null);
        lv_foot_more = (TextView) lv_footer.findViewById(R.id.footer_tipsTextView);
        lv_foot_progress = (ImageView) lv_footer.findViewById(R.id.footer_progressBar);
        // The footer is added with isSelectable false, after the ad head view, so list rows sit
        // between the two.
        mListView.addFooterView(lv_footer, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are read this way: 0 opens nothing, 1 is the ad head view, and rows of
                // mDatas.lists start at 2. For example, position 4 opens lists.get(2).
                if (position == 0) return;
                if (position == 1) {// 广告
                    if (ad != null) {
                        if (ad.getType() == 1) {
                            // 静态页面，网页直接打开
                            Intent intent = new Intent(getActivity(), WebViewH5.class);
                            intent.putExtra("uri", ad.getDest());
                            startActivity(intent);
                        } else {
                            ((SlideMainActivity) getActivity()).openJBP();
                        }
                        return;
                    }
                    return;
                }
                if (null == mDatas || null == mDatas.lists) return;
                Intent intent = new Intent(getActivity(), WebViewH5.class);
                intent.putExtra("uri", mDatas.lists.get(position - 2).uri);
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both branches set the top-refresh state. While a load is running no new one
                // starts, and that load's handler run finishes the pull because it finds this
                // state. Otherwise it reloads pageNum * itemNum items, everything already shown.
                if (isFreshing) {
                    state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
                } else {
                    state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
                    int itemCount = pageNum * itemNum;
                    initData(true, itemCount);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mListView.onScrollStateChanged(view, scrollState);
                // Any scroll state change clears a bottom-refresh state left from an earlier
                // footer load, before the checks below run.
                if (state == HttpsUtil.LIST_VIEW_BOTTOM_REFRESH) {
                    state = HttpsUtil.LIST_VIEW_STOP;
                }
                int len;
                try {
                    if (null == mDatas || null == mDatas.lists)
                        return;
                    len = mDatas.lists.size();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (len == 0 || isFreshing)
                    return;
                boolean enable = false;
                try {
                    // The footer must be the last visible row; if getPositionForView throws,
                    // enable stays false and no load starts.
                    enable = view.getPositionForView(lv_footer) == view.getLastVisiblePosition();
                } catch (Exception e) {
                }
                if (!enable) {
                    return;
                }
                startFrame();
                // Example with an itemNum of 10: pageNum 2 becomes 3 and 30 items are requested,
                // while oldPageNum keeps 2 for the handler's end-of-list check.
                oldPageNum = pageNum;
                state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
                int itemCount = itemNum * ++pageNum;
                initData(true, itemCount);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // The ad comes from the application's AD map under this key; without an entry no image is
        // fetched, and a click at position 1 does nothing.
        ad = AppContent.getGSBApplication().getAD().get("gsb_hot_answer_01");
        if (ad != null) new DownloadImageTask().execute(ad.getImgUrl());
        return view;
    }

    /**
     * When fromUser is true, state becomes 2 and initData skips the first getHotReply(false, ...)
     * call. Otherwise state is 0 and that call is tried first.
     */
    private void bottomRefresh(boolean fromUser) {
        startFrame();
        if (fromUser) {
            state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
        } else {
            state = HttpsUtil.LIST_VIEW_STOP;
        }
        int itemCount = pageNum * itemNum;
        initData(fromUser, itemCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list loads with fromUser true, so initData goes straight to getHotReply(true,
        // ...); a list that already has rows tries getHotReply(false, ...) first.
        if (mDatas == null || mDatas.lists == null || mDatas.lists.size() <= 0) {
            bottomRefresh(true);
        } else {
            bottomRefresh(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData(final boolean fromUser, final int itemCount) {

        // Set on the calling thread before the worker starts, so a scroll or pull that arrives
        // right after already sees a load in progress.
        isFreshing = true;
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                AppContent ac = (AppContent) getActivity().getApplication();
                // The result goes to the handler in msg.obj; only the UI thread sets mDatas.
                HotReplyBean datas;
                if (fromUser) {
                    datas = null;
                } else {
                    datas = ac.getHotReply(false, itemCount);
                }
                if (datas != null) {
                    msg.what = 0;
                } else {
                    datas = ac.getHotReply(true, itemCount);
                    if (datas != null) {
                        String state = datas.getState();
                        if (state.equals("200")) {
                            msg.what = 0;
                        } else {
                            // A reply whose state is not "200" is replaced by the
                            // getHotReply(false, ...) result, and arg1 carries that state as a
                            // number for the toast.
                            datas = ac.getHotReply(false, itemCount);
                            msg.what = -1;
                            msg.arg1 = Integer.valueOf(state);
                        }
                    } else {
                        // No reply: the cached list stays and the status text is shown.
                        datas = ac.getHotReply(false, itemCount);
                        msg.arg1 = -3;
                        msg.what = -1;
                    }
                }
                msg.obj = datas;
                // The result reaches the handler 500 ms after the fetch ends, so the loading
                // footer stays up that much longer.
                mHandler.sendMessageDelayed(msg, 500);
            }
        }.start();
    }

    /**
     * Built with a Callback and no Looper, so it runs on the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A load that ends after the fragment left its activity has nothing to show.
            if (getActivity() == null) return true;
            mDatas = (HotReplyBean) msg.obj;
            if (msg.what == -1) {
                // A failure still shows whatever list came back with it; the toast only adds the
                // parsed status text.
                Toast.makeText(getActivity(), HttpsUtil.statesParse(msg.arg1), Toast.LENGTH_LONG).show();
            }
            mAdapter.setData(mDatas);
            if (state == HttpsUtil.LIST_VIEW_TOP_REFRESH) {
                mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                        + new Date().toLocaleString());
            }
            // stopFrame resets the footer text to load_more, which the checks below may replace
            // with load_empty or load_full.
            stopFrame();
            isFreshing = false;
            state = HttpsUtil.LIST_VIEW_STOP;
            if (mDatas == null || mDatas.lists == null || mDatas.lists.size() <= 0) {
                lv_foot_more.setText(R.string.load_empty);
            } else {
                if (mDatas != null || mDatas.lists != null) {
                    double length = mDatas.lists.size();
                    if ((itemNum * pageNum) < length) {
                        // If the server returns more rows than pageNum pages hold, pageNum catches
                        // up. With itemNum 10, pageNum 1 and 25 rows, 10 < 25, so pageNum becomes
                        // ceil(2.5) = 3.
                        pageNum = (int) Math.ceil(length / (itemNum));
                    }
                    // load_full shows when the list is no longer than oldPageNum pages. For
                    // example, oldPageNum 2, itemNum 10 and 20 rows means the last footer load
                    // brought nothing new.
                    if (!(mDatas.lists.size() > itemNum * oldPageNum)) {
                        lv_foot_more.setText(R.string.load_full);
                    }
                }
            }
            return true;
        }
    });

    public PullToRefreshListView getListView() {
        return mListView;
    }

    private void startFrame() {
        // Both footer views are set in onCreateView, so before that these calls change nothing.
        // The progress view's background must be an AnimationDrawable or the cast throws.
        if (lv_foot_progress != null && lv_foot_more != null) {
            lv_foot_progress.setVisibility(View.VISIBLE);
            lv_foot_more.setText(R.string.load_ing);
            AnimationDrawable anim = (AnimationDrawable) lv_foot_progress.getBackground();
            if (anim != null) {
                anim.start();
            }
        }
    }

    private void stopFrame() {
        if (lv_foot_progress != null && lv_foot_more != null) {
            lv_foot_progress.setVisibility(View.INVISIBLE);
            lv_foot_more.setText(R.string.load_more);
            AnimationDrawable anim = (AnimationDrawable) lv_foot_progress.getBackground();
            if (anim != null && anim.isRunning()) {
                anim.stop();
            }
        }
    }

    /**
     * Fetches the ad image with Utils.getBitmap off the main thread, then sets the result into the
     * head view's ad_img on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        protected Bitmap doInBackground(String... urls) {
            return Utils.getBitmap(urls[0]);
        }

        protected void onPostExecute(Bitmap result) {
            ImageView bmImage = (ImageView) headView.findViewById(R.id.ad_img);
            bmImage.setImageBitmap(result);
        }
    }

}
