/*
 * Shows a pull-to-refresh list of questions under an ad header, with a footer that loads more rows
 * when it scrolls into view. Every load goes through initData, which fetches on a worker thread
 * and posts the result to mHandler. The handler fills the adapter, stops the footer animation and
 * resets isFreshing and state. Paging re-fetches the whole list with a growing count, itemNum
 * times pageNum, rather than using an offset. state records whether a load came from the top pull
 * or the bottom footer, so the handler knows whether to close the pull header.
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
import com.calmerio.adapter.SlideNewAdapter;
import com.calmerio.app.AppContent;
import com.calmerio.bean.AD;
import com.calmerio.bean.NewQuestionBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.Utils;
import com.calmerio.view.PullToRefreshListView;

import java.util.Date;

@SuppressLint("ValidFragment")
public class SlidingTabNew extends Fragment {

    /**
     * Any code can set this public static switch; the next onResume clears it and runs one top
     * refresh.
     */
    public static boolean REFRESH = false;
    @SuppressWarnings("unused")
    private int newsType = 0;

    @Override
    public void onResume() {
        super.onResume();
        if(REFRESH)
        {
            REFRESH = false;
            topRefresh(true);
        }
    }
    /**
     * 0,初始
     * 1,下拉
     * 2,上拉
     */
    private int state = HttpsUtil.LIST_VIEW_STOP;

    private SlideNewAdapter mAdapter;
    private PullToRefreshListView mListView;
    private NewQuestionBean mDatas ;

    /**
     * True from the start of initData until the handler runs; while it is set, the scroll listener
     * and onRefresh start no further load.
     */
    private boolean isFreshing = false;


    /**
     * itemNum*pageNum is the row count requested. oldPageNum keeps the page count from before the
     * last bottom load, so the handler can tell whether that load added rows.
     */
    private int itemNum = HttpsUtil.PAGE_ITEM;
    private int pageNum = 1;
    private int oldPageNum = pageNum;

    // 最后一个item
    private ImageView lv_foot_progress;
    private TextView lv_foot_more;
    private View lv_footer;
    private View headView;
    private AD ad;

    public SlidingTabNew(int newsType) {
        this.newsType = newsType;
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * fragment. initData's worker threads hand their results here, and the views are updated from
     * this thread rather than from the worker.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A load that ends after the fragment left its activity has nothing to show.
            if (getActivity() == null) return true;
            // The result is stored and shown even when what is -1, because initData then carries
            // the data from the fallback fetch.
            mDatas = (NewQuestionBean) msg.obj;
            if (msg.what == -1) {
                Toast.makeText(getActivity(), HttpsUtil.statesParse(msg.arg1),
                        Toast.LENGTH_LONG).show();
            }
            mAdapter.setData(mDatas);

            // Only a top refresh opened the pull header, so only then is it closed, labelled with
            // the update text plus the current time.
            if (state == HttpsUtil.LIST_VIEW_TOP_REFRESH) {
                mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                        + new Date().toLocaleString());
            }

            stopFrame();

            isFreshing = false;
            state = HttpsUtil.LIST_VIEW_STOP;

            // These texts are set after stopFrame, so they replace its load_more text; empty or
            // missing data shows load_empty.
            if (mDatas == null || mDatas.lists == null || mDatas.lists.size() <= 0) {

                lv_foot_more.setText(R.string.load_empty);
            } else {
                if (mDatas == null || mDatas.lists == null);
                else {
                    double size = mDatas.lists.size();
                    // If more rows arrived than the current pages hold, pageNum is raised to cover
                    // them. Example with itemNum 10, pageNum 1 and 25 rows: 10 < 25, so pageNum
                    // becomes ceil(2.5) = 3.
                    if (itemNum * pageNum < size) {
                        pageNum = ((int) Math.ceil(size / itemNum));
                    }

                    // A result no larger than the page count before the last bottom load means
                    // nothing new came back. Example with itemNum 10: oldPageNum 1, pageNum 2, 20
                    // requested, 10 returned; 10 <= 10, so the footer shows load_full.
                    if (mDatas.lists.size() <= itemNum * oldPageNum) {
                        lv_foot_more.setText(R.string.load_full);
                    }
                }
            }

            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.slide_tab_new, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list_new);
        mAdapter = new SlideNewAdapter(getActivity(), null);
        headView = inflater.inflate(R.layout.list_head_ad, null);

        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        mListView.addHeaderView(headView);
        lv_footer = getLayoutInflater(savedInstanceState).inflate(
                R.layout.item_footer, null);
        lv_foot_more = (TextView) lv_footer
                .findViewById(R.id.footer_tipsTextView);
        lv_foot_progress = (ImageView) lv_footer
                .findViewById(R.id.footer_progressBar);

        // The footer is added as not selectable, so it is not handled as a clickable row.
        mListView.addFooterView(lv_footer, null, false);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The code takes no action for position 0 and treats position 1 as the ad header,
                // so data rows start at 2, hence position - 2 below.
                if (position == 0);
                else if (position == 1) {
                    if (ad == null) {
                        return;
                    }
                    // Type 1 opens the ad's destination in WebViewH5. Any other type calls
                    // openJBP, which needs the host activity to be a SlideMainActivity.
                    if(ad.getType() == 1)
                    {
                        // jump url
                        Intent intent = new Intent(getActivity(), WebViewH5.class);
                        intent.putExtra("uri", ad.getDest());
                        startActivity(intent);
                    }else
                    {
                        //jump jbp
                        ((SlideMainActivity)getActivity()).openJBP();
                    }
                } else {
                    // With no data yet there is no row to open. A null uri still opens WebViewH5,
                    // only without the "uri" extra.
                    if (null == mDatas || null == mDatas.lists) return;
                    Intent intent = new Intent(getActivity(), WebViewH5.class);
                    String url = mDatas.lists.get(position - 2).uri;
                    if (url != null) {
                        intent.putExtra("uri", url);
                    }
                    startActivity(intent);
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            /**
             * 下拉
             */
            @Override
            public void onRefresh() {
                // Both branches mark a top refresh. If a load is already running, no new one
                // starts, and that load's handler call closes the pull header.
                if (isFreshing)
                    state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
                else {
                    state = HttpsUtil.LIST_VIEW_TOP_REFRESH;

                    // Reloads every page shown so far, not only the first.
                    int itemCount = pageNum * itemNum;
                    initData(true, itemCount);
                }
            }
        });

        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mListView.onScrollStateChanged(view, scrollState);

                // A leftover bottom-refresh state is reset on any scroll state change, before
                // deciding whether to load again.
                if (state == HttpsUtil.LIST_VIEW_BOTTOM_REFRESH) {
                    state = HttpsUtil.LIST_VIEW_STOP;
                }

                // There is nothing to page through until a load has returned rows.
                try {
                    if (mDatas == null || mDatas.lists == null)
                        return;

                    int size = mDatas.lists.size();
                    if (size == 0)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (isFreshing)
                    return;

                boolean load = false;
                try {
                    // Loads only when the footer is the last visible row; an exception here leaves
                    // load false.
                    if (view.getPositionForView(lv_footer) == view
                            .getLastVisiblePosition()) {
                        load = true;
                    }
                } catch (Exception e) {
                }

                if (load) {
                    startFrame();

                    // pageNum is pre-incremented, so with itemNum 10 and pageNum 2 this requests
                    // 30 rows, while oldPageNum keeps 2 for the handler's full check.
                    oldPageNum = pageNum;
                    state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
                    int itemCount = itemNum * (++pageNum);
                    initData(true, itemCount);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                mListView.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });
        // The ad is looked up under a fixed key. With no ad, the header gets no image and a click
        // on it does nothing.
        ad = AppContent.getGSBApplication().getAD().get("gsb_latest_question_01");
        if(ad!=null)
            new DownloadImageTask().execute(ad.getImgUrl());
        return view;
    }

    /**
     * Fetches the ad bitmap off the main thread; onPostExecute then runs on the main thread and
     * places it in the header's ad_img view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        protected Bitmap doInBackground(String... urls) {
            return Utils.getBitmap(urls[0]);
        }

        protected void onPostExecute(Bitmap result) {
            ImageView imageview = (ImageView)headView.findViewById(R.id.ad_img);
            imageview.setImageBitmap(result);
        }
    }


    /**
     * With no rows yet, it loads with fromUser true; otherwise it uses false, which per initData
     * tries getNewReply(false, ...) first.
     */
    public void reFreshDatas() {
        if (mDatas == null || mDatas.lists == null || mDatas.lists.size() <= 0) {
            bottomRefresh(true);
        }
        else{
            bottomRefresh(false);
        }
    }


    /**
     * Requests pageNum times itemNum rows, so the pages already shown stay in the list.
     */
    private void topRefresh(boolean fromUser) {
        mListView.clickRefresh();
        state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
        int itemCount = pageNum * itemNum;
        initData(fromUser, itemCount);
    }

    private void bottomRefresh(boolean fromUser) {
        startFrame();

        // Only a user-started load is marked as a bottom refresh; in either case the handler will
        // not close the pull header.
        if (fromUser)
            state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
        else
            state = HttpsUtil.LIST_VIEW_STOP;
        int itemCount = pageNum * itemNum;
        initData(fromUser, itemCount);
    }


    /**
     * Start Frame Animation
     */
    private void startFrame() {

        // Returns while the footer views are not yet inflated, that is, before onCreateView.
        if (lv_foot_progress == null || lv_foot_more == null) {
            return;
        }
        lv_foot_progress.setVisibility(View.VISIBLE);
        lv_foot_more.setText(R.string.load_ing);
        // The cast needs the progress image's background to be an AnimationDrawable.
        AnimationDrawable frameAnimation = (AnimationDrawable) lv_foot_progress
                .getBackground();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }

    /**
     * 停止动画 Stop Frame Animation
     */
    private void stopFrame() {

        if (lv_foot_progress == null || lv_foot_more == null) {
            return;
        }
        lv_foot_progress.setVisibility(View.INVISIBLE);
        lv_foot_more.setText(R.string.load_more);
        AnimationDrawable frameAnimation = (AnimationDrawable) lv_foot_progress
                .getBackground();
        // stop animation
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
    }

    /**
     * Order of attempts: getNewReply(false, ...) unless fromUser, then getNewReply(true, ...). If
     * the state is not "200", it falls back to getNewReply(false, ...) and reports the parsed
     * state with what = -1, as it does with -3 when the true call returns null. The result
     * reaches the handler in msg.obj and the status in msg.arg1.
     */
    private void initData(final boolean fromUser, final int itemCount) {

        // Set here on the UI thread and cleared only in the handler.
        isFreshing = true;
        new Thread() {
            public void run() {
                // The worker fills one Message: what 0 on success, or -1 with a status in arg1.
                Message msg = new Message();
                AppContent ac = (AppContent) getActivity().getApplication();
                NewQuestionBean datas;
                if (fromUser) {
                    // Skipping the first attempt makes the next block call getNewReply(true, ...)
                    // directly.
                    datas = null;
                }
                else
                {

                    datas = ac.getNewReply(false, itemCount);
                }

                if (datas != null) {
                    msg.what = 0;

                } else {

                    datas = ac.getNewReply(true, itemCount);

                    if (datas != null) {

                        String states = datas.getState();
                        if (states.equals("200")) {
                            msg.what = 0;
                        } else {

                            datas = ac.getNewReply(false, itemCount);

                            msg.what = -1;
                            msg.arg1 = Integer.valueOf(states);
                        }

                    } else {

                        datas = ac.getNewReply(false, itemCount);

                        msg.arg1 = -3;
                        msg.what = -1;
                    }

                }
                msg.obj = datas;

                // Posted with a 500 ms delay; the handler then updates the list on its own thread.
                mHandler.sendMessageDelayed(msg,500);
            }
        }.start();
    }

}
