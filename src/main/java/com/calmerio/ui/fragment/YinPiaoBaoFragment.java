/*
 * Shows a paged list of bill products that is fetched over the network on a worker thread and
 * grows as the user scrolls. Each request runs in GetYinPiaoListThread, which reads the shared
 * page counter, calls HttpsUtils and posts the outcome to handler as a message code. Handler then
 * updates yinPiaos, the adapter, the loading dialog and the pull-to-refresh view. Scrolling to the
 * last row advances page, while pull-to-refresh or refresh() resets it to 1 so that the next
 * result replaces the list. Both the worker and the UI paths write page and noMoreData, and a
 * failed later page steps page back by one.
 */
package com.calmerio.ui.fragment;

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
import com.calmerio.bean.YinPiaoBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class YinPiaoBaoFragment extends BaseFragment {
	private ListView lv_yinpiaobao;   //银票列表    
	private PtrFrameLayout pcfl_yinpiaobao_refresh;  //刷新控件
	/**
	 * One-based number of the page to request; pull-to-refresh and refresh() set it back to 1, and
	 * onBottom raises it before starting a request.
	 */
	private int page = 1;  //加载页
	/**
	 * Also the test for the last page: a reply with fewer than 10 rows sets noMoreData.
	 */
	private final int pageSize = 10;  //每页包含10个
	/**
	 * Backing data for the adapter, which holds this same list object, so the handler's clear and
	 * addAll show after notifyDataSetChanged.
	 */
	private List<YinPiaoBean.YinPiao> yinPiaos = new ArrayList<YinPiaoBean.YinPiao>();
	/**
	 * Set by the scroll listener and read by checkCanDoRefresh, so a pull only starts while the
	 * list is scrolled to its top.
	 */
	private boolean isCanRefresh = false;
	private AsyncImageLoader loader = null;
	/**
	 * Once true, onBottom requests no further pages until a refresh clears it.
	 */
	private boolean noMoreData = false;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yinpiaobao, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    loader =new AsyncImageLoader(this.getActivity());
	    loader.setCache2File(false);
	    loader.setCachedDir(this.getActivity().getCacheDir().getAbsolutePath());
		lv_yinpiaobao = (ListView) this.getActivity().findViewById(R.id.lv_yinpiaobao);
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.product_top, null, false);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText("银行无条件承兑，票据真实有保障");
		// The header takes list position 0, so every item's position is one higher than its index
		// in yinPiaos.
		lv_yinpiaobao.addHeaderView(view);
		lv_yinpiaobao.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header, so with a header and 10 rows the count is 11, and
				// loading starts once position 10 is visible and scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// 加载更多	
					onBottom();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(getScrollY()<=0){
					isCanRefresh = true;
				}else{
					isCanRefresh = false;
				}
			}
			// Estimates the scroll offset by treating every row above the first visible one as
			// being as tall as that row; first visible position 2, row height 100 and top -30 give
			// 30 + 200 = 230. With no child rows it returns 0, which lets a refresh start.
			public int getScrollY() {
				int height =0;
				View firstRow = lv_yinpiaobao.getChildAt(0);
				if(firstRow != null){
					   int firstVisiblePosition =lv_yinpiaobao.getFirstVisiblePosition();
					   int top= firstRow.getTop();
					   height = -top + firstVisiblePosition * firstRow.getHeight();
					}
					return height;
			}
			});
		lv_yinpiaobao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 第0项为列表头
				if(position!=0){
					        Intent intent  = new Intent("com.calmerio.ui.ShowWebActivity");
							// Subtracting one skips the header: a click at position 3 opens the
							// URL of yinPiaos.get(2).
							intent.putExtra("url","http://app.example"+yinPiaos.get(position-1).url);
					    	intent.putExtra("type","银票宝");
					    	intent.putExtra("addId",true);
					    	intent.putExtra("share",true);
					    	startActivity(intent);
				}
			}
		});

		adapter = new YinPiaoBaoAdapter(yinPiaos,this.getActivity());
		lv_yinpiaobao.setAdapter(adapter);
		//发送请求
		if(Utils.isNetworkConnected(getActivity())){
			new GetYinPiaoListThread().start();
			loadDialog.show();
		}else{
			getActivity().findViewById(R.id.rl_yinpiao_notnet).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.tv_yinpiao_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(Utils.isNetworkConnected(getActivity())){
						new GetYinPiaoListThread().start();
						loadDialog.show();
						getActivity().findViewById(R.id.rl_yinpiao_notnet).setVisibility(View.GONE);
					}else{
						Toast.makeText(getActivity(),"请检测您的网络",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		pcfl_yinpiaobao_refresh = (PtrFrameLayout)getActivity().findViewById(R.id.pcfl_yinpiaobao_refresh);
		pcfl_yinpiaobao_refresh.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				//刷新时从第一页开始请求
				page = 1;
				// Cleared so that loading at the bottom works again after the last page had been
				// reached.
				noMoreData = false;
				new GetYinPiaoListThread().start();
				loadDialog.show();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return isCanRefresh;
			}
		});
		pcfl_yinpiaobao_refresh.disableWhenHorizontalMove(true);

	}

	/**
	 * Raises page before the thread reads it; if that request fails, handler lowers it again so
	 * the same page is requested next time.
	 */
	public void onBottom(){
		if(!noMoreData){
			++page;
			new GetYinPiaoListThread().start();
			loadDialog.show();
		}
	}
	/**
	 * Performs the same reset as a pull-to-refresh, for callers outside the list gestures.
	 */
	public void refresh() {
		page = 1;
		noMoreData = false;
		new GetYinPiaoListThread().start();
		loadDialog.show();
	}
	private YinPiaoBaoAdapter adapter;
	class GetYinPiaoListThread extends Thread {
		@Override
		public void run() {
			// The page is copied once at the start so that the result message carries the page
			// actually requested, even if page changes while the call runs.
			int pageIndex = page;
			YinPiaoBean yinPiaoBean = HttpsUtils.getYinPiaoList(pageIndex,pageSize);
			if (yinPiaoBean == null) {
				// A null result is reported as -200, which the handler treats like any other
				// failure code.
				handler.sendEmptyMessage(-200);
			} else {
				if (yinPiaoBean.state == 200) {
					if (yinPiaoBean.yinBaoList == null || yinPiaoBean.yinBaoList.size() == 0) {
						// An empty page only leads to a toast; the list, page and noMoreData stay
						// as they are.
						handler.sendEmptyMessage(1);
					} else {
						if(yinPiaoBean.yinBaoList.size()<pageSize){
							noMoreData  = true;
						}
						// The rows and their page go to the handler, which fills the list on the UI thread.
						handler.obtainMessage(200, pageIndex, 0, yinPiaoBean.yinBaoList).sendToTarget();
					}
				} else {
					// Any other state is passed on as the message code, and RequestCoedeUtil turns
					// it into the toast text.
					handler.sendEmptyMessage(yinPiaoBean.state);
				}
			}
		}
	}


		/**
		 * Created without a Looper argument, so it handles messages on the looper of the thread
		 * that constructs the fragment, where the list and its views are changed.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A reply that arrives after the fragment has left its activity is dropped before
				// it touches any view.
				if (getActivity() == null) {
					return;
				}
				// Every result that gets past the check closes the loading dialog and ends the
				// refresh animation, whether the request succeeded or not.
				loadDialog.dismiss();
				pcfl_yinpiaobao_refresh.refreshComplete();
				if (msg.what == 200) {
					// Page 1 replaces the list instead of appending to it; both refresh paths reset
					// page to 1 before starting the thread.
					if (msg.arg1 == 1) {
						yinPiaos.clear();
					}
					yinPiaos.addAll((List<YinPiaoBean.YinPiao>) msg.obj);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					Toast.makeText(getActivity(),RequestCoedeUtil.getCodeInfo(msg.what),Toast.LENGTH_SHORT).show();
				}else{
					// A next page that failed is asked for again at the next bottom.
					if (page > 1) {
						page--;
					}
					Toast.makeText(getActivity(),RequestCoedeUtil.getCodeInfo(msg.what),Toast.LENGTH_SHORT).show();
				}
			}
		};

	class YinPiaoBaoAdapter extends BaseAdapter{
               private List<YinPiaoBean.YinPiao> list;
               private LayoutInflater inflater;
		public YinPiaoBaoAdapter (List<YinPiaoBean.YinPiao> list, Context context){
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
		public View getView(int position, View view, ViewGroup viewGroup) {
			YinPiaoBean.YinPiao yinPiao = list.get(position);
			// A fresh row is inflated on every call, so fields skipped by the checks below keep
			// the layout's defaults rather than values from an earlier row.
			view = inflater.inflate(R.layout.item_yinpiaobao,viewGroup, false);
			if(yinPiao.name!=null){
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(yinPiao.name);
			}
			if(yinPiao.label!=null&&!"".equals(yinPiao.label)){
				TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
				tv_label.setVisibility(View.VISIBLE);
				tv_label.setText(yinPiao.label);
			}
			if(yinPiao.actLabel!=null&&!"".equals(yinPiao.actLabel)){
				TextView tv_actLabel = (TextView) view.findViewById(R.id.tv_actLabel);
				tv_actLabel.setVisibility(View.VISIBLE);
				tv_actLabel.setText(yinPiao.actLabel);
			}
			if(yinPiao.baseLabel!=null&&!"".equals(yinPiao.baseLabel)){
				TextView tv_baseLabel = (TextView) view.findViewById(R.id.tv_baseLabel);
				tv_baseLabel.setVisibility(View.VISIBLE);
				tv_baseLabel.setText(yinPiao.baseLabel);
			}
			// An amount is shown only when it is not null, a single space, "0" or "-1"; for
			// example, "5000" becomes "5000元".
			if(yinPiao.remainAmt!=null&&!" ".equals(yinPiao.remainAmt)&&!"0".equals(yinPiao.remainAmt)&&!"-1".equals(yinPiao.remainAmt)){
				TextView tv_remainAmt = (TextView) view.findViewById(R.id.tv_remainAmt);
				tv_remainAmt.setText(yinPiao.remainAmt+"元");
			}
			if(yinPiao.intstRate!=null){
				TextView tv_intstRate = (TextView) view.findViewById(R.id.tv_intstRate);
				tv_intstRate.setText(yinPiao.intstRate);
			}
			if(yinPiao.term!=null){
				TextView tv_term = (TextView) view.findViewById(R.id.tv_term);
				tv_term.setText(yinPiao.term);
			}
			// Status 0, and any value outside 1 to 5, leaves the row as it was laid out.
			if(yinPiao!=null&&yinPiao.status!=0){
				if (yinPiao.status == 2) {
					view.findViewById(R.id.iv_yure).setVisibility(View.VISIBLE);
				} else if (yinPiao.status == 1) {
					TextView	tv_remainAmt_type = (TextView) view.findViewById(R.id.tv_remainAmt_type);
					tv_remainAmt_type.setText("剩余可投");
				} else if(yinPiao.status==3||yinPiao.status==4||yinPiao.status==5){

					// Statuses 3, 4 and 5 grey out the name, rate, term and amount, show the
					// sold-out mark and the grey bank icon, and force the amount to "0元" even if
					// one was set above.
					TextView	tv_remainAmt_type = (TextView) view.findViewById(R.id.tv_remainAmt_type);
					tv_remainAmt_type.setText("剩余可投");
					view.findViewById(R.id.iv_soldout).setVisibility(View.VISIBLE);
					TextView	tv_name = (TextView) view.findViewById(R.id.tv_name);
					tv_name.setTextColor(Color.parseColor("#aaaaaa"));
					TextView	tv_intstRate= (TextView) view.findViewById(R.id.tv_intstRate);
					tv_intstRate.setTextColor(Color.parseColor("#aaaaaa"));
					TextView	tv_term= (TextView) view.findViewById(R.id.tv_term);
					tv_term.setTextColor(Color.parseColor("#aaaaaa"));
					TextView	tv_remainAmt= (TextView) view.findViewById(R.id.tv_remainAmt);
					tv_remainAmt.setTextColor(Color.parseColor("#aaaaaa"));
					TextView	tv_remainAmt1= (TextView) view.findViewById(R.id.tv_remainAmt);
					tv_remainAmt1.setText("0元");
					view.findViewById(R.id.iv_bank).setBackgroundResource(R.drawable.ico_bao_gray);
				}
			}
			if(yinPiao!=null&&yinPiao.bank!=null){
				TextView	tv_bank= (TextView) view.findViewById(R.id.tv_bank);
				tv_bank.setText(yinPiao.bank);
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	}
