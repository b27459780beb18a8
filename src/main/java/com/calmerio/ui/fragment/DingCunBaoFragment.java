/*
 * Shows a pull-to-refresh list of deposit products fetched over the network, with a header view
 * above the rows. onActivityCreated wires the list, adapter, pull handler, scroll tracking and
 * click handlers, then calls refresh. refresh allows one network load per minute and either starts
 * GetDepositListThread or falls back to cached data or an offline panel. The worker thread
 * replaces the list contents on the UI thread and reports the outcome to handler as a status code,
 * where 200 means success and any other code becomes a toast. The deposits list is shared by
 * reference with the adapter and the click handler, and it is changed only from UI-thread code.
 */
package com.calmerio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.DepositBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 定存宝页面
 *
 */

public class DingCunBaoFragment extends BaseFragment {

    /**
     * Shared by reference with the adapter, so clearing or adding here followed by
     * notifyDataSetChanged redraws the rows; ListView position p maps to index p - 1 because the
     * header takes position 0.
     */
    private List<DepositBean.Deposit> deposits = new ArrayList<>();
    private DingCunBaoAdapter adapter;
    private ListView lv_dingcunbao;
    private PtrClassicFrameLayout pcfl_refresh_dcb;
    /**
     * Written by the scroll listener and read by checkCanDoRefresh, so a pull only starts a
     * refresh while the list sits at its very top.
     */
    private boolean isCanRefresh = false;

    /**
     * Minimum gap between network loads, 60 000 ms; refreshTime starts at 0, so the first call
     * always passes the check.
     */
    private static final long INTERVALTIME = 60 * 1000;
    private long refreshTime = 0;//上次刷新时间

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dingcunbao, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity's hierarchy, which by this callback contains the
        // layout inflated in onCreateView.
        lv_dingcunbao = (ListView) getActivity().findViewById(R.id.lv_dingcunbao);
        View top =  LayoutInflater.from(getActivity()).inflate(R.layout.product_top,null,false);

        ((TextView)top.findViewById(R.id.tv_title)).setText("资金不站岗，立投立计息");
        // The header is added before setAdapter, which older platform versions require; it becomes
        // list position 0.
        lv_dingcunbao.addHeaderView(top);
        pcfl_refresh_dcb = (PtrClassicFrameLayout) getActivity().findViewById(R.id.pcfl_refresh_dcb);

        adapter = new DingCunBaoAdapter(deposits, getActivity());
        lv_dingcunbao.setAdapter(adapter);

        refresh();


        pcfl_refresh_dcb.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isCanRefresh;
            }
        });
        lv_dingcunbao.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (getScrollY() <= 0) {
                    isCanRefresh = true;
                } else {
                    isCanRefresh = false;
                }
            }

            public int getScrollY() {
                int scrollY = 0;
                View firstRow = lv_dingcunbao.getChildAt(0); //this is the first visible row
                if (firstRow != null) {
                    int firstVisiblePosition = lv_dingcunbao.getFirstVisiblePosition();
                    // Estimates the scroll offset by assuming every row is as tall as the first
                    // visible one: first visible position 2, height 100, top -30 gives 30 + 200 =
                    // 230; at position 0 with top 0 the result is 0, which enables pulling.
                    scrollY = -firstRow.getTop() + firstVisiblePosition * firstRow.getHeight();
                }
                return scrollY;
            }
        });
        lv_dingcunbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so it opens nothing; other positions index deposits at
                // position - 1.
                if(position != 0){
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", "http://app.example" + deposits.get(position - 1).url);
                    intent.putExtra("type", "定存宝");
                    intent.putExtra("addId",true);
                    intent.putExtra("share",true);
                    startActivity(intent);
                }

            }
        });
        // The info link and its click target are enabled only when the config holds a non-empty
        // GSB_DCB_INFO page address.
        if (GsbApplication.getCnfData() != null && GsbApplication.getCnfData().GSB_DCB_INFO != null && !"".equals(GsbApplication.getCnfData().GSB_DCB_INFO)) {


            top.findViewById(R.id.tv_define).setVisibility(View.VISIBLE);
            lv_dingcunbao.findViewById(R.id.rl_dcb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                    intent.putExtra("url", GsbApplication.getCnfData().GSB_DCB_INFO);
                    intent.putExtra("type", "定存宝优势");
                    startActivity(intent);
                }
            });


        }
    }

    /**
     * Called on first display and on each pull; every exit path either starts a load, whose result
     * reaches handler, or stops the dialog and pull spinner itself, so the spinner is never left
     * running.
     */
    public void refresh() {
        // Throttle: a refresh at t = 0 followed by a call at t = 30 000 gives 60 000 > 30 000, so
        // the call only closes the indicators and returns.
        if (refreshTime + INTERVALTIME > System.currentTimeMillis()) {
            loadDialog.dismiss();
            pcfl_refresh_dcb.refreshComplete();
            return;
        }
        // The timestamp is set before the connectivity check, so an offline attempt also starts
        // the one-minute window.
        refreshTime = System.currentTimeMillis();
        if (Utils.isNetworkConnected(getActivity())) {
            new GetDepositListThread().start();
            loadDialog.show();
        } else {
            loadDialog.dismiss();
            pcfl_refresh_dcb.refreshComplete();
            // Rows already on screen are kept; the user only gets a network warning.
            if (deposits != null && deposits.size() > 0) {
                Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
            } else {
                // With no rows yet, cached data from the application fills the list; message 200
                // closes the indicators without an error toast.
                DepositBean depositBean = GsbApplication.getDingCunBaoData();
                if (depositBean != null) {
                    deposits.addAll(depositBean.depositList);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(200);
                    Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    // With neither rows nor cache, an offline panel is shown whose retry button
                    // loads directly, bypassing the throttle and leaving refreshTime unchanged.
                    getActivity().findViewById(R.id.rl_dingcun_notnet).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.tv_dingcun_refresh).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isNetworkConnected(getActivity())) {
                                new GetDepositListThread().start();
                                loadDialog.show();
                                getActivity().findViewById(R.id.rl_dingcun_notnet).setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

        }

    }

    /**
     * Receives status codes from the worker thread: 200 success, -200 no response, 1 empty list,
     * otherwise the server state, which RequestCoedeUtil turns into a message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The fragment may have been detached while the request ran, in which case there is no
            // UI to update.
            if (getActivity() == null) {
                return;
            }
            loadDialog.dismiss();
            pcfl_refresh_dcb.refreshComplete();
            if (msg.what != 200) {

                Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
            }
        }
    };


    class GetDepositListThread extends Thread {
        @Override
        public void run() {
            // Blocking network call, which is why it runs on this worker thread.
            final DepositBean depositBean = HttpsUtils.getDepositList();
            if (depositBean == null) {
                handler.sendEmptyMessage(-200);
                return;
            }
            if (depositBean.state == 200) {
                // An empty result sends code 1 and leaves the current rows untouched rather than
                // clearing them.
                if (depositBean.depositList == null || depositBean.depositList.size() == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The list is only mutated on the UI thread because the adapter reads it
                    // during layout; both this runnable and the 200 message are queued for later,
                    // so the rows are replaced before the dialog is closed when the handler
                    // belongs to the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deposits.clear();
                            deposits.addAll(depositBean.depositList);
                            adapter.notifyDataSetChanged();

                        }
                    });
                    handler.sendEmptyMessage(200);
                }
            } else {
                handler.sendEmptyMessage(depositBean.state);
            }
        }
    }

    /**
     * Holds the fragment's deposits list itself, not a copy, so getCount and getView always
     * reflect its current contents.
     */
    class DingCunBaoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<DepositBean.Deposit> list;

        public DingCunBaoAdapter(List<DepositBean.Deposit> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        private boolean isChangeOver = true;

        @Override
        public void notifyDataSetChanged() {
            // The flag drops a nested call made while a notification is still running, so one
            // change produces at most one nested redraw pass.
            if (isChangeOver) {
                isChangeOver = false;
                super.notifyDataSetChanged();
                isChangeOver = true;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public DepositBean.Deposit getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DepositBean.Deposit deposit = list.get(position);
            // A fresh row is inflated every time instead of reusing convertView, so the grey
            // colours and sold-out badge set below never carry over to another product's row.
            convertView = inflater.inflate(R.layout.item_dingcunbao, parent, false);
            if (deposit != null && deposit.name != null) {
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(deposit.name);
            }
            if (deposit != null && deposit.intstRate != null) {
                ((TextView) convertView.findViewById(R.id.tv_intstRate)).setText(deposit.intstRate);
            }

            if (deposit != null && deposit.term != null) {
                // tv_term1 is filled only when both term and its unit are present; otherwise
                // tv_term shows the bare term.
                if (deposit != null && deposit.datePary != null){
                    ((TextView) convertView.findViewById(R.id.tv_term)).setText(deposit.term + deposit.datePary);
                    ((TextView) convertView.findViewById(R.id.tv_term1)).setText(deposit.term + deposit.datePary);
                }else {
                    ((TextView) convertView.findViewById(R.id.tv_term)).setText(deposit.term);
                }

            }

            // Any status other than 1 shows the sold-out badge and greys out all text fields of
            // the row.
            if (deposit.status != 1) {
                convertView.findViewById(R.id.iv_soldout).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_term)).setTextColor(Color.parseColor("#aaaaaa"));
                ((TextView) convertView.findViewById(R.id.tv_term1)).setTextColor(Color.parseColor("#aaaaaa"));
                ((TextView) convertView.findViewById(R.id.tv_intstRate)).setTextColor(Color.parseColor("#aaaaaa"));
                ((TextView) convertView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#aaaaaa"));
                ((TextView) convertView.findViewById(R.id.tv_remainAmt)).setTextColor(Color.parseColor("#aaaaaa"));
            }
            return convertView;
        }


    }

}
