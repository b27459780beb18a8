/*
 * Shows the user's submitted questions in a pull-to-refresh list and opens a tapped one in
 * ShowWebActivity. GetMyQstnListThread fetches a page on a worker thread and turns the reply into
 * a message code for the main-thread handler. The handler fills the shared myQstns list, which
 * MyQuestionAdapter reads directly, and then calls notifyDataSetChanged. A load starts on create,
 * on pull-down and on a tap of the no-data view; each one shows loadDialog, and the handler
 * dismisses it.
 */
package com.calmerio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.calmerio.bean.MyQstnBean;
import com.calmerio.bean.MyQstnBean.MyQstn;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问
 */
public class MyQuestionActivity extends BaseActivity{
	
	private PtrClassicFrameLayout pcfl_refresh_my_question;
	private ListView lv_my_question ;
	private MyQuestionAdapter adapter;
	
	/**
	 * The same list instance is handed to the adapter, so the handler's clear and addAll become
	 * visible after notifyDataSetChanged.
	 */
	private List<MyQstn> myQstns = new ArrayList<MyQstn>();

	/**
	 * Reset to 1 on pull-down; while it is 1 the handler replaces the rows instead of appending
	 * them.
	 */
	private int page = 1;
	private final int pageSize = 99;
	/**
	 * Updated by the scroll listener; the pull-to-refresh layout starts a refresh only while the
	 * list is at its top.
	 */
	private boolean isCanRefresh = false;
	
	class ViewHolder{
		TextView tv_anscnt;
		TextView tv_content;
		TextView tv_time;
	}
	
	/**
	 * Codes: 200 means new rows are in msg.obj, 1 an empty page, -200 no response, anything else a
	 * server state shown as text.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadDialog.dismiss();
			// Runs for every result, errors included, so the pull-down header always collapses.
			pcfl_refresh_my_question.refreshComplete();
			if(msg.what==200){
				findViewById(R.id.rl_nodata).setVisibility(View.GONE);
				if(page==1){
					myQstns.clear();
				}
				myQstns.addAll((List<MyQstn>) msg.obj);
				adapter.notifyDataSetChanged();
			}else if(msg.what==1){
				findViewById(R.id.rl_nodata).setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(MyQuestionActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		};
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		setTitleText("我的提问");
		lv_my_question=(ListView)findViewById(R.id.lv_my_question);
		adapter = new MyQuestionAdapter(myQstns, this);
		lv_my_question.setAdapter(adapter);
		
		pcfl_refresh_my_question=(PtrClassicFrameLayout)findViewById(R.id.pcfl_refresh_my_question);
        new GetMyQstnListThread().start();
        loadDialog.show();
	    pcfl_refresh_my_question.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page=1;
                new GetMyQstnListThread().start();
	        	loadDialog.show();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return isCanRefresh;
			}
		});
	    lv_my_question.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Refresh is allowed only when the estimated offset is 0 or less, that is, when
				// the first row's top is flush with the list.
				if(getScrollY()<=0){
					isCanRefresh = true;
				}else{
					isCanRefresh = false;
				}
			}
			public int getScrollY() {  
		        int scrollY = 0;  
		          
		        //如果没有数据  
		        View c = lv_my_question.getChildAt(0);  
		        if (c == null) {  
		            return 0;  
		        }  
		        int firstPosition = lv_my_question.getFirstVisiblePosition();  
		        int top = c.getTop();  
		        // Estimates the offset as the rows above times the first visible row's height,
		        // plus how far that row is scrolled off. For example, first position 2, height 100
		        // and top -30 give 230. The estimate assumes rows of equal height.
		        scrollY = -top + firstPosition * c.getHeight() ;  
		          
		        return scrollY;  
		    }  
		});
	    findViewById(R.id.rl_nodata).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetMyQstnListThread().start();
	        	loadDialog.show();
			}
		});
	    lv_my_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
        		intent.putExtra("url", myQstns.get(position).url);
        		intent.putExtra("type", "理财问答");
        		intent.putExtra("addId", true);
        		startActivity(intent);
			}
		});
	}
	
	class MyQuestionAdapter extends BaseAdapter{
		private List<MyQstn> list = null;
		private LayoutInflater inflater;
		
		public MyQuestionAdapter(List<MyQstn> list,Context context){
			this.list=list;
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and caches its three TextViews only for a fresh row; a recycled row
			// reuses the holder stored in its tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.item_my_question, null);
				holder = new ViewHolder();
				holder.tv_anscnt = (TextView) convertView.findViewById(R.id.tv_anscnt);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			MyQstn object = list.get(position);
			holder.tv_anscnt.setText(object.ansCnt);
			holder.tv_content.setText(object.content);
			// askTime is scaled to milliseconds before formatting; the long literal makes the
			// multiplication use long arithmetic.
			holder.tv_time.setText(Utils.friendly_time(object.askTime*1000L));
			return convertView;
		}
	}

	/**
	 * 获取我的提问列表
	 */
	class GetMyQstnListThread extends Thread{
		@Override
		public void run() {
			// Reads page from the worker thread; pageSize 99 requests up to 99 questions in one
			// call.
			MyQstnBean results=HttpsUtils.getMyQstnList(page, pageSize);
			if(results==null){
				handler.sendEmptyMessage(-200);
			}else if(results.state==200){
				// A 200 reply with a null or empty list is reported as code 1, so the no-data view
				// appears instead of an empty list.
				if(results.qstnList==null||results.qstnList.size()==0){
					handler.sendEmptyMessage(1);
				}else{
					handler.obtainMessage(200, results.qstnList).sendToTarget();
				}
			}else{
				handler.sendEmptyMessage(results.state);
			}
		}
	}
}
