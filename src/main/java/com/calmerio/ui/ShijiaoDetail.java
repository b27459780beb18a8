/*
 * Shows one item's detail from the "title", "name" and "content" intent extras, with the time line
 * filled from Utils.getDate() rather than from the intent. Below it sits a pull-to-refresh reply
 * list whose adapter starts with no data. A refresh loads nothing: it only waits and then marks
 * the refresh done.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.adapter.ShijiaoDetailAdapter;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.utils.Utils;
import com.calmerio.view.PullToRefreshListView;

import java.util.Date;

public class ShijiaoDetail extends SwipeBackActivity {

    PullToRefreshListView mListView;
    private String title;
    private String name;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shijiao_detail);
        title = getIntent().getStringExtra("title");
        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");

        TextView detailTitle = (TextView) findViewById(R.id.shijiao_detail_title);
        detailTitle.setText(title);
        TextView detailName = (TextView) findViewById(R.id.shijiao_detial_name);
        detailName.setText(name);
        TextView detailTime = (TextView) findViewById(R.id.shijiao_detail_time);
        detailTime.setText(Utils.getDate());
        TextView detailContent = (TextView) findViewById(R.id.shijiao_detail_subject);
        detailContent.setText(content);

        mListView = (PullToRefreshListView) findViewById(R.id.list_shijiao_reply);
        // The adapter is built with null data, and this class never passes it any.
        ShijiaoDetailAdapter adapter = new ShijiaoDetailAdapter(ShijiaoDetail.this, null);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new Handler is made on each pull, bound to the looper of the thread running
                // onRefresh. 3000 ms after the empty message is sent, it sets the refresh label to
                // the update text plus the current local time and scrolls back to the first row.
                Handler mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                        mListView.setSelection(0);
                        return true;
                    }
                });

                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        });
    }
}
