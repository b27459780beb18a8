/*
 * Shows the user's message list. GetMyNewMsgListThread fetches page p through
 * HttpsUtils.getMyNewMsgList off the main thread and reports a code to handler. Handler then
 * updates the shared list, the no-data panel or a toast. A fetch starts from onResume, from a
 * pull-to-refresh that resets p to 1, or from a tap on the no-data panel. The pull is allowed only
 * while the scroll listener sees the list at its top.
 */
package com.calmerio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.bean.MyNewMsgBean;
import com.calmerio.bean.MyNewMsgBean.MyNewMsg;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private ListView lv_message;
	/**
	 * The adapter is given this same list object, so handler changes it in place and then only
	 * calls notifyDataSetChanged.
	 */
	private List<MyNewMsg> list=new ArrayList<MyNewMsg>();
	private MessageAdapter adapter;
	private PtrClassicFrameLayout pcfl_refresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setTitleText("我的消息");
		
		lv_message=(ListView)findViewById(R.id.lv_message);
		adapter=new MessageAdapter(list, MessageActivity.this);
		lv_message.setAdapter(adapter);
		
		pcfl_refresh=(PtrClassicFrameLayout)findViewById(R.id.pcfl_refresh);
		pcfl_refresh.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to page 1 makes handler replace the old rows instead of appending to
				// them.
				p=1;
				new GetMyNewMsgListThread().start();
				loadDialog.show();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// The list's scroll listener keeps isCanRefresh, so a pull only starts a refresh
				// while the list is scrolled to the top.
				return isCanRefresh;
			}
		});

		lv_message.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (getScrollY() <= 0) {  
					isCanRefresh=true;
				} else {
					isCanRefresh=false;
				}
			}
			
			// Estimates the scrolled distance in pixels as the hidden part of the first visible
			// row plus the rows above it, all taken at that row's height. For example, first
			// visible position 2, row height 100 and top -30 give 30 + 200 = 230, so pulling is
			// off. With no rows it returns 0, so an empty list can always be pulled.
			public int getScrollY() {  
				int top = 0;  
				View firstChild = lv_message.getChildAt(0);  
				if (firstChild != null) {  
					int firstVisiblePosition = lv_message.getFirstVisiblePosition();  
					top = -firstChild.getTop() + firstVisiblePosition * firstChild.getHeight();  
				}  
				return top;  
			}
			
		});
	
		//点击无数据提示重新加载
		findViewById(R.id.rl_nodata).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new GetMyNewMsgListThread().start();
				loadDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen becomes visible, including right after onCreate, using the
		// current p.
		new GetMyNewMsgListThread().start();
		loadDialog.show();
	}

	/**
	 * Only the types ANS_BE_CMT and QSTN_BE_ANS get text and a click handler; rows of any other
	 * type keep the layout's defaults and ignore taps.
	 */
	class MessageAdapter extends BaseAdapter{
		private List<MyNewMsg> list;
		private LayoutInflater inflater;
		public MessageAdapter(List<MyNewMsg> list, Context context){
			this.list=list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyNewMsg myNewMsg=list.get(position);
			View view=inflater.inflate(R.layout.item_message, parent ,false);
			TextView tv_time=(TextView)view.findViewById(R.id.tv_time);
			TextView tv_type=(TextView)view.findViewById(R.id.tv_type);
			TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
			TextView tv_msg_type=(TextView)view.findViewById(R.id.tv_msg_type);
			TextView tv_content=(TextView)view.findViewById(R.id.tv_content);
			// A comment on the user's answer shows the answer and the comment, and a tap opens
			// qstnUrl in ShowWebActivity.
			if("ANS_BE_CMT".equals(myNewMsg.type)){
				tv_type.setText("您的回复“");
				tv_title.setText(myNewMsg.myAnsContent);
				tv_msg_type.setText("”有了新的评论:");
				tv_content.setText("“"+myNewMsg.cmt.content+"”");
				
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
						intent.putExtra("url",myNewMsg.qstnUrl);
						intent.putExtra("type", "理财问答");
						intent.putExtra("addId", true);
						startActivity(intent);
					}
				});
			}else if ("QSTN_BE_ANS".equals(myNewMsg.type)) {
				// A reply to the user's question shows the question and the reply, and a tap opens
				// myQstnUrl.
				tv_type.setText("您的问题“");
				tv_title.setText(myNewMsg.myQstnContent);
				tv_msg_type.setText("”有了新的回复:");
				tv_content.setText("“"+myNewMsg.ans.content+"”");
				
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
						intent.putExtra("url",myNewMsg.myQstnUrl);
						intent.putExtra("type", "理财问答");
						intent.putExtra("addId", true);
						startActivity(intent);
					}
				});
			}
			return view;
		}
		
	}
	
	//刷新
	private boolean isCanRefresh=false;  
	//分页标记
	private int p=1;
	
	private final int pageSize=10;
	/**
	 * Sends handler -200 when the request returns null, 1 for success with no messages, 200 with
	 * the list as obj, or else the server's state code itself.
	 */
	class GetMyNewMsgListThread extends Thread{
		@Override
		public void run() {
			MyNewMsgBean myNewMsgBean=HttpsUtils.getMyNewMsgList(p,pageSize);
			if (myNewMsgBean==null) {
				handler.sendEmptyMessage(-200);
			}else if(myNewMsgBean.state==200){
				if (myNewMsgBean.msgList==null || myNewMsgBean.msgList.size()==0) {
					handler.sendEmptyMessage(1);
				}else{
					handler.obtainMessage(200, myNewMsgBean.msgList).sendToTarget();
				}
			}else {
				handler.sendEmptyMessage(myNewMsgBean.state);
			}
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and the adapter's list. Each outcome first closes the loading dialog and the
	 * refresh header. For code 200, page 1 replaces the rows and other pages append. Codes other
	 * than 200 and 1 become toast text via RequestCoedeUtil.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadDialog.dismiss();
			pcfl_refresh.refreshComplete();
			if (msg.what==200) {
				findViewById(R.id.rl_nodata).setVisibility(View.GONE);
				if(p==1)
					list.clear();
				list.addAll((List<MyNewMsg>) msg.obj);
				adapter.notifyDataSetChanged();
			}else if (msg.what==1) {
				findViewById(R.id.rl_nodata).setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(MessageActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		};
	};
}
