/*
 * Shows a paged list of master articles with pull-to-refresh and load-more at the bottom. A
 * background thread fetches the page held in p and posts the rows with their page number to the
 * handler. For page 1 the handler clears the shared list, then it appends the rows and refreshes
 * the adapter; a failure shows a toast and may step p back. Pull-to-refresh resets p to 1,
 * reaching the bottom increments it, and refresh is allowed only while the scroll listener finds
 * the list at its top. Tapping a row or the title icon opens a web activity.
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
import com.calmerio.bean.MasterArticleBean;
import com.calmerio.inter.DoOnBorderListener;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.image.AsyncImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 高手视角
 * 
 */
public class ShijiaoFragment extends BaseFragment implements DoOnBorderListener{
	private PtrClassicFrameLayout pcfl_refresh_shijiao;
	private ListView lv_shijiao;
	private ShijiaoAdapter adapter;
	/**
	 * The adapter holds this same list instance, so rows added by the handler appear after
	 * notifyDataSetChanged.
	 */
	private List<MasterArticleBean.MasterArticle> list=new ArrayList<MasterArticleBean.MasterArticle>(); 
	//记录页码
	private int p=1;
	/**
	 * Number of rows requested for each page.
	 */
	private final int pageSize=10;
	//记录listview是否回到了第一条
	private boolean isCanRefresh=false;
	
	private AsyncImageLoader loader=null;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shijiao, container, false);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		
	}
	private void findView(){
		// Avatar loader created per fragment, told not to cache to file but given the app cache
		// directory.
		loader=new AsyncImageLoader(getActivity());
		loader.setCache2File(false);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		
		pcfl_refresh_shijiao=(PtrClassicFrameLayout) getActivity().findViewById(R.id.pcfl_refresh_shijiao);
		lv_shijiao=(ListView) getActivity().findViewById(R.id.lv_shijiao);
		adapter=new ShijiaoAdapter(list,getActivity());
		lv_shijiao.setAdapter(adapter);
		
		// The first page loads as soon as the views are ready, with p still at its starting value
		// of 1.
		new GetMasterArticleListThread().start();
		loadDialog.show();
		
		pcfl_refresh_shijiao.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Going back to page 1 makes the handler clear the old rows before adding fresh
				// ones.
				p=1;
				new GetMasterArticleListThread().start();
				loadDialog.show();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh may start only when the scroll listener last found the list scrolled to
				// its very top.
				return isCanRefresh;
			}
		});

		//创建滚动监听
		lv_shijiao.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // Load-more fires only once scrolling stops with the last row visible, not on
				 // every scroll event.
				 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
				 {
					 onBottom();
				 }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list or a first row flush with the top gives 0 and enables refresh; any
				// offset into the list disables it.
				if(getScrollY()<=0){
					isCanRefresh=true;
				}else{
					isCanRefresh=false;
				}
			}
			// Estimates the scroll offset from the first visible row, treating every row as that
			// row's height: position 2, height 100 and top -30 give 30 + 200 = 230.
			public int getScrollY() { 
		        View firstRow = lv_shijiao.getChildAt(0); 
		        if (firstRow == null) { 
		          return 0; 
		        } 
		       
		        int firstVisiblePosition = lv_shijiao.getFirstVisiblePosition(); 
		        int top = firstRow.getTop(); 
		          
		        return -top + firstVisiblePosition * firstRow.getHeight() ; 
			}
		});

		lv_shijiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
				// The article's relative url is appended to a fixed host prefix, and the article
				// object travels as an extra together with the share flag.
				intent.putExtra("url", "http://articles.example"+list.get(position).url);
				intent.putExtra("type", "高手视角");
				intent.putExtra("addId", true);
				intent.putExtra("share", true);
				intent.putExtra("article", list.get(position));
				startActivity(intent);
			}
			
		});
		getActivity().findViewById(R.id.iv_title_item3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs the app config loaded with a master list URL; otherwise the user is asked
				// to restart the app.
				if(GsbApplication.getCnfData()!=null&&GsbApplication.getCnfData().MASTER_LIST_URL!=null){
					Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url", GsbApplication.getCnfData().MASTER_LIST_URL);
					intent.putExtra("type", "高手列表");
					intent.putExtra("addId", true);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	class GetMasterArticleListThread extends Thread{
		@Override
		public void run() {
			// Copies p at start so the page posted to the handler is the one requested, even if p
			// changes before the reply.
			int page=p;
			MasterArticleBean masterArticleBean=HttpsUtils.getMasterArticleList(page, pageSize);
			if(masterArticleBean==null){
				// -200 marks a null response and 1 an empty page; any other non-200 state is
				// forwarded as the message code.
				handler.sendEmptyMessage(-200);
			}else{
				if(masterArticleBean.state==200){
					if(masterArticleBean.articleList==null||
							masterArticleBean.articleList.size()==0){
						handler.sendEmptyMessage(1);//1表示无数据
					}else{
						// The rows and their page go to the handler, which fills the list on the UI thread.
						handler.obtainMessage(200, page, 0, masterArticleBean.articleList).sendToTarget();
					}
				}else{
					handler.sendEmptyMessage(masterArticleBean.state);
				}
			}
		}
	}
	class ViewHolder{
		ImageView iv_head;
		TextView tv_name;
		TextView tv_pv;
		TextView tv_time;
		TextView tv_title;
	}
	/**
	 * Holds the fragment's own list rather than a copy, so its count and items follow every change
	 * the handler makes.
	 */
	class ShijiaoAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<MasterArticleBean.MasterArticle> list;
		public ShijiaoAdapter(List<MasterArticleBean.MasterArticle> list,Context context){
			this.list=list;
			inflater=LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final MasterArticleBean.MasterArticle masterArticle=list.get(position);
			ViewHolder viewHolder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.item_shijiao, parent,false);
				viewHolder=new ViewHolder();
				viewHolder.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_pv=(TextView) convertView.findViewById(R.id.tv_pv);
				viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			final ImageView iv_head=viewHolder.iv_head;
			// Starts the avatar download for this row's face URL; the callback writes into the
			// ImageView captured above.
			loader.downloadImage(masterArticle.masterFaceUrl, true, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					// A null bitmap falls back to the default round head image.
					if(bitmap!=null)
						iv_head.setImageBitmap(bitmap);
					else
						iv_head.setImageResource(R.drawable.head_round);
				}
			});
			// A null field leaves whatever text the recycled row view already shows.
			if(masterArticle!=null&&masterArticle.title!=null)
				viewHolder.tv_title.setText(masterArticle.title);
			if(masterArticle!=null&&masterArticle.masterNickname!=null)
				viewHolder.tv_name.setText(masterArticle.masterNickname);
			if(masterArticle!=null&&masterArticle.pv!=null)
				viewHolder.tv_pv.setText(masterArticle.pv);
			if(masterArticle!=null&&masterArticle.createTime!=null)
				viewHolder.tv_time.setText(masterArticle.createTime);
			return convertView;
		}
		
	}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Skips all UI work once the fragment is detached, since toasts and views need the
			// activity.
			if(getActivity()==null)
				return;
			loadDialog.dismiss();
			// Ends the pull-to-refresh animation for every reply, whether it came from a refresh,
			// the first load or a load-more.
			pcfl_refresh_shijiao.refreshComplete();
			// arg1 is the page the thread requested; only page 1 replaces the rows, later pages
			// append.
			if(msg.what==200){
				if(msg.arg1==1)//页码为1,清除全部
					list.clear();
				list.addAll((List<MasterArticleBean.MasterArticle>)msg.obj);
				adapter.notifyDataSetChanged();
			}else{
				// A next page that failed is asked for again at the next bottom.
				if(msg.what!=1&&p>1)
					p--;
				// The what code, whether -200, 1 or a server state, goes to getCodeInfo for the
				// toast text.
				Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * 是否是显示界面
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onTop() {
	}
	@Override
	public void onBottom() {
		// Moves to the next page before fetching: from p = 3 a failed fetch steps back to 3, but
		// an empty page (code 1) leaves p at 4.
		p++;
		new GetMasterArticleListThread().start();
		loadDialog.show();
	}
	
}
