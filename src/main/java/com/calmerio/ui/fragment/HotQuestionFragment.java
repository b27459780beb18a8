/*
 * Shows a paged, pull-to-refresh list of hot questions fetched over the network, where tapping a
 * row opens its url in a web page. A new GetHotQstnListThread is started at activity creation, on
 * pull-down and when scrolling stops at the bottom. Each thread reads the shared page counter p
 * and posts its result to handler, which replaces or extends hotQstns and refreshes the adapter on
 * the UI thread. The scroll listener keeps isCanRefresh in step with whether the list sits at its
 * very top, and that flag gates pull-down. The adapter reads hotQstns itself, so the list the
 * handler changes is the list shown.
 */
package com.calmerio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.HotQstnBean;
import com.calmerio.inter.DoOnBorderListener;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HotQuestionFragment extends BaseFragment implements DoOnBorderListener {
    private PtrClassicFrameLayout pcfl_refresh_hot_question;
    private ListView lv_hot_question;

    /**
     * Rows on screen; changed only in handleMessage and read by the adapter and the item click.
     */
    private List<HotQstnBean.HotQstn> hotQstns = new ArrayList<>();
    private HotQuestionAdapter adapter;

    /**
     * Next page to fetch, starting at 1: a refresh resets it to 1, onBottom raises it, and
     * handleMessage lowers it again after a later page fails.
     */
    private int p = 1;
    private final int pageSize = 10;

    /**
     * True only while the list is scrolled to its very top, and checkCanDoRefresh returns it; it
     * stays false until the first onScroll call.
     */
    private boolean isCanRefresh = false;

    /**
     * Set up in onActivityCreated before the adapter exists, and used by getView to load avatars.
     */
    private AsyncImageLoader loader = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_question, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = new AsyncImageLoader(getActivity());
        loader.setCache2File(false);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());

        // Views are looked up through the activity, whose hierarchy holds this fragment's inflated
        // layout by the time onActivityCreated runs.
        pcfl_refresh_hot_question = (PtrClassicFrameLayout) getActivity().findViewById(R.id.pcfl_refresh_hot_question);

        getActivity().findViewById(R.id.iv_question).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-null user id counts as logged in; otherwise the login screen opens with
                // isLogin set.
                if (GsbApplication.getUserId_2() != null) {
                    Intent intent = new Intent("com.calmerio.ui.QuestionActivity");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
                    intent.putExtra("isLogin", true);
                    startActivity(intent);
                }
            }
        });

        lv_hot_question = (ListView) getActivity().findViewById(R.id.lv_hot_question);
        adapter = new HotQuestionAdapter(getActivity(), hotQstns);
        lv_hot_question.setAdapter(adapter);

        // 加载精选理财问题列表
        new GetHotQstnListThread().start();
        // Every result message dismisses loadDialog in handleMessage, whatever the outcome.
        loadDialog.show();

        pcfl_refresh_hot_question.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With p back at 1, the handler clears the old rows before it adds the fresh first
                // page.
                p = 1;
                new GetHotQstnListThread().start();
                loadDialog.show();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isCanRefresh;
            }
        });

        lv_hot_question.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Runs when scrolling comes to rest with the last row on screen.
                        onBottom();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-down is allowed only at offset 0, so dragging in the middle of the list
                // scrolls it instead of refreshing.
                int scrollY = getScrollY();
                if (scrollY <= 0) {
                    isCanRefresh = true;
                } else {
                    isCanRefresh = false;
                }
            }

            // Estimates the pixel offset, assuming every row is as tall as the first visible one;
            // e.g. position 3, height 100 and top -40 give 40 + 300 = 340.
            public int getScrollY() {
                int scrollY = 0;
                View firstRow = lv_hot_question.getChildAt(0);
                if (firstRow != null) {
                    int firstVisiblePosition = lv_hot_question.getFirstVisiblePosition();
                    int top = firstRow.getTop();
                    scrollY = -top + firstVisiblePosition * firstRow.getHeight();
                }
                return scrollY;
            }
        });

        lv_hot_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                // position is used directly as an index into hotQstns, so no header rows may precede
                // the items.
                intent.putExtra("url", hotQstns.get(position).url);
                intent.putExtra("type", "理财问答");
                intent.putExtra("addId", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBottom() {
        // p must be raised before the thread starts, because the thread reads it when it runs.
        p++;
        new GetHotQstnListThread().start();
        loadDialog.show();
    }

    @Override
    public void onTop() {

    }

    /**
     * 获取精选理财问题列表的耗时操作线程
     */
    class GetHotQstnListThread extends Thread {

        @Override
        public void run() {
            // p is copied once, so the page returned in arg1 is the one requested even if p
            // changes during the fetch.
            int page = p;
            HotQstnBean hotQstnBean = HttpsUtils.getHotQstnList(page, pageSize);
            if (hotQstnBean == null) {
                // A missing response is sent as code -200, which handleMessage turns into a toast
                // text.
                handler.sendEmptyMessage(-200);
            } else {
                if (hotQstnBean.state == 200) {
                    if (hotQstnBean.qstnList == null || hotQstnBean.qstnList.size() == 0) {
                        // An empty page sends code 1, and then handleMessage leaves p as it is.
                        handler.sendEmptyMessage(1);
                    } else {
                        // The rows and their page go to the handler, which shows them on the UI thread.
                        handler.obtainMessage(200, page, 0, hotQstnBean.qstnList).sendToTarget();
                    }
                } else {
                    // Any other state value is passed on as the message code, to be turned into
                    // its toast text.
                    handler.sendEmptyMessage(hotQstnBean.state);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, which is
     * how results from worker threads reach the UI thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Once the fragment is detached there is no activity for the toast or the list, so the
            // result is dropped.
            if (getActivity() == null) {
                return;
            }
            // Each outcome ends both the loading dialog and any pull-to-refresh, whichever of them
            // started the fetch.
            loadDialog.dismiss();
            pcfl_refresh_hot_question.refreshComplete();
            if (msg.what == 200) {
                // arg1 carries the page that was fetched: page 1 replaces every row, and later
                // pages are appended, e.g. 10 old rows plus page 2 make 20.
                if (msg.arg1 == 1) {
                    hotQstns.clear();
                }
                hotQstns.addAll((List<HotQstnBean.HotQstn>) msg.obj);
                adapter.notifyDataSetChanged();
            } else {
                // A next page that failed is asked for again at the next bottom.
                if (msg.what != 1 && p > 1) {
                    // Example: onBottom raised p to 3 and the fetch returned -200, so p drops back
                    // to 2 and the next bottom asks for page 3 again.
                    p--;
                }
                Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Holds the same list object as hotQstns, so calling notifyDataSetChanged after the handler
     * edits it is enough to redraw.
     */
    class HotQuestionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<HotQstnBean.HotQstn> list;

        public HotQuestionAdapter(Context context, List<HotQstnBean.HotQstn> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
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
            // The row position serves as the id, since the items carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final HotQstnBean.HotQstn hotQstn = list.get(position);
            // Child views are looked up only when a row is first inflated; recycled rows take them
            // from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hot_question,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iv_head = (ImageView) convertView//
                        .findViewById(R.id.iv_head);
                viewHolder.tv_nickname = (TextView) convertView//
                        .findViewById(R.id.tv_nickname);
                viewHolder.tv_an_content = (TextView) convertView//
                        .findViewById(R.id.tv_an_content);
                viewHolder.tv_anscnt = (TextView) convertView//
                        .findViewById(R.id.tv_anscnt);
                viewHolder.tv_content = (TextView) convertView//
                        .findViewById(R.id.tv_content);
                viewHolder.tv_pv = (TextView) convertView//
                        .findViewById(R.id.tv_pv);
                viewHolder.tv_time = (TextView) convertView//
                        .findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ImageView iv_head = viewHolder.iv_head;
            // The callback sets this row's avatar view and falls back to head_round when no bitmap
            // is returned.
            loader.downloadImage(hotQstn.askerFaceUrl, false, new AsyncImageLoader.ImageCallback() {

                @Override
                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null) {
                        iv_head.setImageBitmap(bitmap);
                    } else {
                        iv_head.setImageResource(R.drawable.head_round);
                    }
                }
            });

            if (hotQstn != null && hotQstn.askerNickname != null) {
                viewHolder.tv_nickname.setText(hotQstn.askerNickname);
            }
            if (hotQstn != null) {
                // askTime is multiplied by 1000 to give milliseconds, and the long literal keeps
                // the product in long arithmetic.
                viewHolder.tv_time.setText(//
                        Utils.friendly_time(hotQstn.askTime * 1000L));
            }
            if (hotQstn != null && hotQstn.content != null) {
                viewHolder.tv_content.setText(hotQstn.content);
            }
            if (hotQstn != null && hotQstn.bestAns != null) {
                // Shows the text of the best answer when one exists.
                viewHolder.tv_an_content.setText(hotQstn.bestAns.content);
            }
            if (hotQstn != null && hotQstn.pv != null) {
                viewHolder.tv_pv.setText(hotQstn.pv);
            }
            if (hotQstn != null && hotQstn.ansCnt != null) {
                viewHolder.tv_anscnt.setText(hotQstn.ansCnt);
            }
            return convertView;
        }
    }

    /**
     * Cached child views of a row, stored as its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView iv_head;
        TextView tv_nickname;
        TextView tv_time;
        TextView tv_content;
        TextView tv_an_content;
        TextView tv_pv;
        TextView tv_anscnt;
    }

}
