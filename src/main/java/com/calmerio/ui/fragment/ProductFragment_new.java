/*
 * Shows a pull-to-refresh list of financial products and opens a web page for whichever product is
 * tapped. refresh() checks the network and then starts GetProductListThread, which asks for one
 * page of products. The thread replaces the contents of productListData on the UI thread and sends
 * a status code to handler, which closes the loading dialog, ends the pull-to-refresh and shows a
 * toast for any code other than 200. When offline, refresh() falls back to the product data cached
 * in the application object, or to a retry panel. The scroll listener sets isCanRefresh, which the
 * pull handler reads.
 */
package com.calmerio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppConfig;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.ProductBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment_new extends BaseFragment implements View.OnClickListener{
    private static final String TAG = ProductFragment_new.class.getSimpleName();
    private ListView lv_product_new;
    private PtrClassicFrameLayout pcfl_refresh_product;
    /**
     * The adapter holds this same list, so every update clears and refills it in place and never
     * assigns a new list.
     */
    private List<ProductBean.ProductData> productListData = new ArrayList<>();//理财列表后台
    private ProductBeanAdapter adapter;
    /**
     * p stays 1 in this class, so with pageSize 10 each fetch asks for the first ten products.
     */
    private int p = 1;//默认加载第一页
    private final int pageSize = 10;
    /**
     * Written by the scroll listener and read by checkCanDoRefresh, so a pull can only start when
     * the list is at its top.
     */
    private boolean isCanRefresh = false;
    private AsyncImageLoader loader;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_new,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = new AsyncImageLoader(getActivity());
        loader.setCache2File(false);
        loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
        // Views are looked up through the activity, so this runs in onActivityCreated, once the
        // fragment's layout is attached.
        lv_product_new = (ListView)getActivity().findViewById(R.id.lv_product_new);
        pcfl_refresh_product = (PtrClassicFrameLayout) getActivity().findViewById(R.id.pcfl_product_new);
        View bottom = LayoutInflater.from(getActivity()).inflate(R.layout.item_product_bottom, null, false);
        TextView tv_bottom = (TextView) bottom.findViewById(R.id.tv_product_bottom);
        tv_bottom.setText("请登录官网查看更多");
        // Passing false for selectable keeps the footer from firing the item click listener, so
        // every clicked position indexes productListData.
        lv_product_new.addFooterView(bottom, null, false);
        adapter = new ProductBeanAdapter(productListData,getActivity());
        getActivity().findViewById(R.id.iv_title_product_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.calmerio.ui.CommonProblemActivity");
                startActivity(intent);
            }
        });
        // The adapter is created above, before refresh() runs, because the offline path calls
        // adapter.notifyDataSetChanged() right away.
        refresh();
        lv_product_new.setAdapter(adapter);
        pcfl_refresh_product.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isCanRefresh;
            }
        });
        lv_product_new.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A scroll offset of zero or less means the first row is fully shown.
                if(getScrollY() <= 0 ){
                    isCanRefresh = true;
                }else{
                    isCanRefresh = false;
                }
            }
            // Estimates the offset by treating every row as being as tall as the first visible
            // one. For example, position 3, row height 100 and top -40 give 40 + 300 = 340.
            public int getScrollY() {
                int scrollY = 0;
                View firstRow = lv_product_new.getChildAt(0);
                if (firstRow == null) {
                    return 0;
                }
                int firstVisiblePosition = lv_product_new.getFirstVisiblePosition();
                int top = firstRow.getTop();
                scrollY = -top + firstVisiblePosition * firstRow.getHeight();
                return scrollY;
            }
        });
        lv_product_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
                // The product's url field is a path, so it is appended to AppConfig.APP_HOST.
                intent.putExtra("url", AppConfig.APP_HOST + productListData.get(position).url);
                intent.putExtra("type", productListData.get(position).title);
                intent.putExtra("addId",true);
                intent.putExtra("share",true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    public void refresh() {
        // When online, the dialog is shown here and dismissed later by handler once the thread
        // reports back.
        if (Utils.isNetworkConnected(getActivity())){
            new GetProductListThread().start();
            loadDialog.show();
        }
        else {
            loadDialog.dismiss();
            pcfl_refresh_product.refreshComplete();
            // Already holding products while offline keeps the current list and only shows a
            // toast.
            if (productListData != null && productListData.size() > 0){
                Toast.makeText(getActivity(),"请检测您的网络",Toast.LENGTH_SHORT).show();
            }else {
                // With an empty list, the data cached in the application object is shown. Message
                // 200 then closes the dialog and ends the refresh without the error toast.
                ProductBean productBean = GsbApplication.getproductData();
                if (productBean != null){
                    productListData.clear();
                    productListData.addAll(productBean.data);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(200);
                    Toast.makeText(getActivity(),"请检测您的网络",Toast.LENGTH_SHORT).show();
                }else{
                    // With no cached data either, a retry panel appears, and its button repeats
                    // the network check before fetching.
                    getActivity().findViewById(R.id.rl_product_new_notnet).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.tv_product_refresh).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isNetworkConnected(getActivity())) {
                                new GetProductListThread().start();
                                loadDialog.show();
                                getActivity().findViewById(R.id.rl_product_new_notnet).setVisibility(View.GONE);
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
     * 获取理财产品列表
     */
    class GetProductListThread extends Thread{
        @Override
        public void run() {
            // Runs off the main thread. A null result means the request itself failed.
            final ProductBean productBean = HttpsUtils.getProductList(p,pageSize);
            // -200 marks a failed request. handler turns it into a message through
            // RequestCoedeUtil.getCodeInfo.
            if (productBean == null)
                handler.sendEmptyMessage(-200);
            else if (productBean.state == 200){
                // A successful response with no items is reported as code 1, so the user sees a
                // toast and the list stays unchanged.
                if(productBean.data == null || productBean.data.size() == 0){
                    handler.sendEmptyMessage(1);
                }else{
                    // getActivity() returns null once the fragment is detached. The thread then
                    // stops before posting anything or sending a message.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The list is changed on the UI thread because the adapter reads it there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productListData.clear();
                            productListData.addAll(productBean.data);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    handler.sendEmptyMessage(200);
                }

            }else{
                // Any other server state is passed through unchanged as the message code.
                handler.sendEmptyMessage(productBean.state);
            }
        }
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Skips all UI work if the fragment has been detached by the time the message arrives.
            if (getActivity() == null) {
                return;
            }
            loadDialog.dismiss();
            pcfl_refresh_product.refreshComplete();
            // Only 200 is silent. Every other code, including -200 and 1, shows a toast.
            if (msg.what != 200) {
                Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
