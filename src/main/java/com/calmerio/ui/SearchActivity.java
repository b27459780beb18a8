/*
 * Search screen with two modes: a grid of suggested keywords loaded at start, and a paged result
 * list that replaces the grid once a search returns rows. Keyword loading and searches run on
 * worker threads that post to handler and searchHandler, where the shared lists are changed and
 * the adapters notified. A search starts from the search icon or a keyword tap, always at page 1.
 * Scrolling the results to the last row asks for the next page, and the handler clears the list
 * only for page 1, so later pages append. Tapping a result opens ShowWebActivity with extras
 * chosen by the result's type.
 */
package com.calmerio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.vg.list.CustomAdapter;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.calmerio.R;
import com.calmerio.bean.KeywordBean;
import com.calmerio.bean.MasterArticleBean;
import com.calmerio.bean.SearchBean;
import com.calmerio.inter.DoOnBorderListener;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:搜索
 *
 */
public class SearchActivity extends BaseActivity implements DoOnBorderListener {
    private CustomListView clv_label;
    /**
     * Backing list of LableAdapter; handler replaces its contents on the main thread.
     */
    private List<KeywordBean.Keyword> keywords = new ArrayList<>();
    private LableAdapter adapter;
    private EditText et_search;
    private View iv_search;
    /**
     * Backing list of SearchAdapter; only searchHandler changes it.
     */
    private List<SearchBean.Search> searchs = new ArrayList<>();
    /**
     * 1-based page number that DoSearchThread reads when it runs; search() resets it and
     * onBottom() advances it.
     */
    private int pageIndex = 1;
    private final int pageSize = 10;
    private ListView lv_search;
    private SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        clv_label = (CustomListView) findViewById(R.id.clv_label);
        adapter = new LableAdapter(keywords, this);
        clv_label.setAdapter(adapter);

        // Horizontal and vertical spacing between labels, taken from dimension resources.
        clv_label.setDividerWidth((int) getResources().getDimension(R.dimen.common_measure_20dp));
        clv_label.setDividerHeight((int) getResources().getDimension(R.dimen.common_measure_30dp));

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button appears only while there is text; INVISIBLE keeps its space, so
                // the field does not shift.
                if (editable.length() > 0) {
                    findViewById(R.id.tv_close).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_close).setVisibility(View.INVISIBLE);
                }
            }
        });
        // Keywords are fetched once at creation, and handler dismisses the dialog.
        new GetKeywordListThread().start();
        loadDialog.show();
        searchAdapter = new SearchAdapter(searchs, this);
        lv_search = (ListView) findViewById(R.id.lv_search);
        lv_search.setAdapter(searchAdapter);
        lv_search.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page is requested only after scrolling stops with the last row visible,
                // so one fling triggers at most one request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    onBottom();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lv_search.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SearchBean.Search search = searchs.get(position);
                Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                // ARTICLE results also carry the share flag and a MasterArticle built from the
                // row; the other listed types set only a title, url and addId.
                if ("ARTICLE".equals(search.type)) {
                    intent.putExtra("url", search.url);
                    intent.putExtra("type", "高手视角");
                    intent.putExtra("addId", true);
                    intent.putExtra("share", true);
                    MasterArticleBean.MasterArticle article = new MasterArticleBean.MasterArticle();
                    article.title = search.title;
                    article.masterFaceUrl = search.faceUrl;
                    article.url = search.url;
                    intent.putExtra("article", article);
                } else if ("MASTER".equals(search.type)) {
                    intent.putExtra("type", "高手列表");
                    intent.putExtra("url", search.url);
                    intent.putExtra("addId", true);
                } else if ("PROD".equals(search.type)) {
                    intent.putExtra("type", "详情");
                    intent.putExtra("url", search.url);
                    intent.putExtra("addId", true);
                } else if ("QSTN".equals(search.type)) {
                    intent.putExtra("type", "理财问答");
                    intent.putExtra("url", search.url);
                    intent.putExtra("addId", true);
                }
                startActivity(intent);
            }
        });
        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also switches from the results back to the keyword grid, but
                // leaves searchs and pageIndex as they are.
                et_search.setText("");
                if (lv_search.getVisibility() == View.VISIBLE) {
                    lv_search.setVisibility(View.GONE);
                    clv_label.setVisibility(View.VISIBLE);
                }
            }
        });
        clv_label.setOnItemClickListener(new MyItemClickListener());
    }

    private void search() {
        // An empty query does nothing; otherwise the search restarts at page 1.
        if (et_search.getText().toString().length() != 0) {
            pageIndex = 1;
            new DoSearchThread().start();
            loadDialog.show();
        }
    }

    @Override
    public void onBottom() {
        // The page advances before the thread starts so that the thread fetches the following
        // page: after page 1, the next bottom reach loads page 2, whose rows are appended.
        pageIndex++;
        new DoSearchThread().start();
        loadDialog.show();
    }

    @Override
    public void onTop() {

    }

    /**
     * 点击事件监听器
     *
     */
    class MyItemClickListener implements OnItemClickListener {
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Filling the field with the tapped keyword and then searching reuses the normal path,
            // so the result list replaces the grid on success.
            et_search.setText(keywords.get(position).keyword);
            search();
        }
    }

    /**
     * 获取关键字
     */
    class GetKeywordListThread extends Thread {
        public void run() {
            // Outcomes are sent as the message what: 200 with the list in obj, 1 for an empty
            // list, -200 for no reply, or otherwise the server state.
            KeywordBean bean = HttpsUtils.getKeywordList();
            if (bean == null) {
                handler.sendEmptyMessage(-200);
            } else {
                if (bean.state == 200) {
                    if (bean.keywordList == null || bean.keywordList.size() == 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendMessage(handler.obtainMessage(200, bean.keywordList));
                    }
                } else {
                    handler.sendEmptyMessage(bean.state);
                }
            }
        }
    }

    /**
     * 搜索
     */
    class DoSearchThread extends Thread {
        public void run() {
            // Reads the current query and pageIndex when the thread runs, not when the thread was
            // created.
            SearchBean bean = HttpsUtils.doSearch(et_search.getText().toString(), pageIndex, pageSize);
            if (bean == null) {
                searchHandler.sendEmptyMessage(-200);
            } else {
                if (bean.state == 200) {
                    // The rows and the page they belong to go to the UI thread, which owns searchs.
                    if (bean.resultList == null || bean.resultList.size() == 0) {
                        searchHandler.sendMessage(searchHandler.obtainMessage(1, pageIndex, 0));
                    } else {
                        searchHandler.sendMessage(searchHandler.obtainMessage(200, pageIndex, 0, bean.resultList));
                    }
                } else {
                    // Failures go out as empty messages, so arg1 is 0 and obj is null, and the
                    // handler neither clears nor appends rows.
                    searchHandler.sendEmptyMessage(bean.state);
                }
            }
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            loadDialog.dismiss();
            // Any code other than 200 becomes a toast through RequestCoedeUtil, and the existing
            // keywords stay.
            if (msg.what == 200) {
                keywords.clear();
                keywords.addAll((List<KeywordBean.Keyword>) msg.obj);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(SearchActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
            }
        }
    };
    Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            loadDialog.dismiss();
            // arg1 carries the page the rows belong to: page 1 starts a new result set and later
            // pages append. For example, page 1 with 10 rows gives 10 rows, then page 2 with 4
            // rows gives 14.
            if (msg.arg1 == 1) {
                searchs.clear();
            }
            if (msg.obj != null) {
                searchs.addAll((List<SearchBean.Search>) msg.obj);
            }
            searchAdapter.notifyDataSetChanged();
            // Only a non-empty page switches from the grid to the list; an empty page 1 clears the
            // list and shows the toast for code 1.
            if (msg.what == 200) {
                if (lv_search.getVisibility() == View.GONE) {
                    lv_search.setVisibility(View.VISIBLE);
                    clv_label.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(SearchActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 标签适配器
     */
    class LableAdapter extends CustomAdapter {
        /**
         * This is the same List instance as keywords, so the adapter sees what handler clears and
         * refills.
         */
        private List<KeywordBean.Keyword> lists;
        private LayoutInflater inflater;

        public LableAdapter(List<KeywordBean.Keyword> lists, Context context) {
            this.lists = lists;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return lists.size();
        }

        @Override
        public String getItem(int position) {
            return lists.get(position).keyword;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.item_lable, parent, false);
            TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
            tv_value.setText(getItem(position));
            return view;
        }

        /**
         * After the base notification, setting the layout params to fill the parent again makes
         * clv_label lay out again for the new label count.
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            ViewGroup.LayoutParams params = clv_label.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            clv_label.setLayoutParams(params);
        }

    }

    /**
     * 搜索适配器
     */
    class SearchAdapter extends BaseAdapter {
        /**
         * This is the same List instance as searchs.
         */
        private List<SearchBean.Search> list;
        private LayoutInflater inflater;

        public SearchAdapter(List<SearchBean.Search> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The row layout depends on the result type: products show a date, masters a nickname,
            // articles a title and date, and questions show their content as the title with the
            // iv_shijiao image hidden.
            SearchBean.Search search = list.get(position);
            View view = null;
            if ("PROD".equals(search.type)) {  // 产品
                view = inflater.inflate(R.layout.item_search_product, viewGroup, false);
                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_date.setText(Utils.getDateFormatYMD(search.createTime));
            } else if ("MASTER".equals(search.type)) {
                view = inflater.inflate(R.layout.item_search_gaoshou, viewGroup, false);
                TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
                tv_nickname.setText(search.nickname);
            } else if ("ARTICLE".equals(search.type)) {
                view = inflater.inflate(R.layout.item_search_info, viewGroup, false);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(search.title);
                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_date.setText(Utils.getDateFormatYMD(search.createTime));
            } else if ("QSTN".equals(search.type)) {
                view = inflater.inflate(R.layout.item_search_info, viewGroup, false);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(search.content);
                view.findViewById(R.id.iv_shijiao).setVisibility(View.GONE);
                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_date.setText(Utils.getDateFormatYMD(search.createTime));
            }
            return view;
        }
    }
}
