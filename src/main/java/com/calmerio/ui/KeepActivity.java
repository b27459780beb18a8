/*
 * Shows the user's saved items (articles, questions and followed users) in a list, and lets each
 * one be opened or deleted. onCreate binds the adapter to the shared list, starts LoadDataThread
 * and shows loadDialog. The thread's result returns through handler, which fills the list on the
 * main thread. Each row view is a KeepHorizontalScrollView that reports back through display(), so
 * at most one row stays shown at a time. The delete control starts a DeleteThread, whose result
 * goes to deleteHandler, which drops the item. Tapping a row opens ShowWebActivity with the item's
 * url.
 */
package com.calmerio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.bean.MyCollectBean;
import com.calmerio.inter.DeleteCallBack;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.KeepHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class KeepActivity extends BaseActivity implements DeleteCallBack{
	/** 当前加载到页数 */
	private int p = 1;
	/** 每页加载多少条 */
	private final int pageSize = 99;
	/**
	 * The adapter holds this same instance, not a copy. The handlers fill it on the main thread
	 * with the rows the load thread fetched, so notifyDataSetChanged is enough after a change.
	 */
	private List<MyCollectBean.MyCollect> list = new ArrayList<MyCollectBean.MyCollect>();
	private ListView lv_keep;
	private KeepAdapter adapter;
	/** 异步加载头像 */
	private AsyncImageLoader loader;
	private KeepHorizontalScrollView horizontalScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keep);
		setTitleText("我的收藏");
		lv_keep = (ListView) findViewById(R.id.lv_keep);
		adapter = new KeepAdapter(list,this);
		// One loader serves every row, and getView sets its file cache to the app cache directory
		// on each bind.
		loader = new AsyncImageLoader(this);
		lv_keep.setAdapter(adapter);
		// The thread's message is handled on the main thread only after onCreate returns, so
		// show() below always runs before the handler's dismiss().
		new LoadDataThread().start();
		loadDialog.show();
	}
	/**
	 * msg.what is -200 when the bean or its list was null, 1 when the list was empty, and 200
	 * with the rows in msg.obj. The dialog is dismissed in every case.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadDialog.dismiss();
			// -200 请求失败
			if(msg.what == -200){
				Toast.makeText(KeepActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}else{
				// 1 请求成功但没有数据
				if(msg.what == 1){
					findViewById(R.id.lv_keep).setVisibility(View.GONE);
					findViewById(R.id.rl_nodata).setVisibility(View.VISIBLE);
				}
				// p is 1 for every load here, so a result replaces the old rows instead of
				// appending to them; on the empty case (1) this clears the list behind the no-data
				// view.
				if(p == 1){
					list.clear();
				}
				if(msg.what == 200){
					list.addAll((List<MyCollectBean.MyCollect>) msg.obj);
				}
				adapter.notifyDataSetChanged();
			}
		};
	};
	class LoadDataThread extends Thread{
		public void run() {
			Message msg = new Message();
			// The network call runs on this background thread, and the result goes back only
			// through handler.
			MyCollectBean myCollectBean = HttpsUtils.getMyCollectList(p, pageSize);
			List<MyCollectBean.MyCollect> beans = null;
			if(myCollectBean != null){
				beans = myCollectBean.collectList;
			}
			// A null bean and a bean whose collectList is null both end up here and are reported
			// the same way, as -200.
			if(beans == null){
				msg.what = -200;
			}else if(beans.size() == 0){ // 返回0个，表示没有数据
				msg.what = 1;
			}else{
				msg.obj = beans;
				msg.what = 200;
			}
			// handler was created on the main thread with the activity, so handleMessage runs
			// there and may touch list and the views.
			handler.sendMessage(msg);
		};
	}
	class KeepAdapter extends BaseAdapter{
		private List<MyCollectBean.MyCollect> list;
		private LayoutInflater inflater;
		public KeepAdapter(List<MyCollectBean.MyCollect> list,Context context) {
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
			// The id is just the position, so ids shift when a row above is deleted.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row gets its holder in the view tag and registers the activity as its
			// DeleteCallBack; a recycled row reuses both. The casts need item_keep's root to be a
			// KeepHorizontalScrollView.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_keep, null);
				viewHolder = new ViewHolder();
				viewHolder.bt_delete =  convertView.findViewById(R.id.item_delete);
				viewHolder.iv_head =  (ImageView)convertView.findViewById(R.id.iv_head);
				viewHolder.tv_content =  (TextView)convertView.findViewById(R.id.tv_content);
				viewHolder.tv_nickname =  (TextView)convertView.findViewById(R.id.tv_nickname);
				viewHolder.tv_time =  (TextView)convertView.findViewById(R.id.tv_time);
				((KeepHorizontalScrollView)convertView).setDcb(KeepActivity.this);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MyCollectBean.MyCollect myCollect = list.get(position);
			String content = "";//内容
			String nickname = "";//用户名
			// createTime is multiplied by 1000 before friendly_time, so it is read as seconds:
			// 1,700,000,000 becomes 1,700,000,000,000 ms.
			long time = myCollect.createTime;//时间戳
			String faceUrl = "";//头像地址
			final String url = myCollect.url;
			/**判断是那种类型**/
			if("ARTICLE".equals(myCollect.type)){
				content = myCollect.title;
				nickname = myCollect.authorNickname;
				faceUrl = myCollect.authorFaceUrl;
			}else if("QSTN".equals(myCollect.type)){
				content = myCollect.content;
				nickname = myCollect.askerNickname;
				faceUrl = myCollect.askerFaceUrl;
			}else if("USER".equals(myCollect.type)){
				content = myCollect.title;
				nickname = myCollect.nickname;
				faceUrl = myCollect.faceUrl;
			}
			viewHolder.tv_content.setText(content);
			viewHolder.tv_nickname.setText(nickname);
			viewHolder.tv_time.setText(Utils.friendly_time(time * 1000));
			loader.setCache2File(true);
			loader.setCachedDir(getCacheDir().getAbsolutePath());
			final ImageView iv = viewHolder.iv_head;
			// Listeners are set on every bind because a recycled view still holds the previous
			// row's listener. The delete listener captures this row's item, not its position.
			viewHolder.bt_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if("USER".equals(myCollect.type)){
						// Followed users are removed by focusId through the unfollow call, and all
						// other types by collectId.
						new DeleteThread(myCollect.focusId, myCollect,myCollect.type).start();
					}else{
						new DeleteThread(myCollect.collectId, myCollect,myCollect.type).start();
					}
				}
			});
			
			((KeepHorizontalScrollView)convertView).setClickListener(new KeepHorizontalScrollView.ClickListener() {
				
				@Override
				public void OnClick(View v) {
					Intent intent = new Intent(KeepActivity.this, ShowWebActivity.class);
					intent.putExtra("url", list.get(position).url);
					if("USER".equals(list.get(position).type)){
						intent.putExtra("type", "高手视角");
					}else if("ARTICLE".equals(list.get(position).type)){
						intent.putExtra("type", "高手视角");
					}else if("QSTN".equals(list.get(position).type)){
						intent.putExtra("type", "理财问答");
					}
					intent.putExtra("addId", true);
					startActivity(intent);
				}
			});
			
			((KeepHorizontalScrollView)convertView).dismiss();
			
			// Rows with no avatar URL show the default head and return here. A URL that is null,
			// empty or the text "null" all count as missing. The tag names the avatar this row now
			// shows, so a late image of an earlier row is dropped.
			iv.setTag(faceUrl);
			if(faceUrl == null || "null".equals(faceUrl) || "".equals(faceUrl)){
				iv.setImageResource(R.drawable.head_round);
				return convertView;
			}
			loader.downloadImage(faceUrl, true,new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if (!imageUrl.equals(iv.getTag())) {
						return;
					}
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
					} else {
						iv.setImageResource(R.drawable.head_round);
					}
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder{
		View bt_delete;
		ImageView iv_head;
		TextView tv_content;
		TextView tv_nickname;
		TextView tv_time;
	}
	
	@Override
	public void display(KeepHorizontalScrollView khsv) {
		// The same view reported twice is left alone. A different one dismisses the previous one,
		// so at most one row is shown.
		if(horizontalScrollView != null && horizontalScrollView != khsv)
			horizontalScrollView.dismiss();
		horizontalScrollView = khsv;
	}
	
	/**
	 * Sends the delete request off the main thread. The row's item rides back in msg.obj so the
	 * handler drops that item even when earlier deletes have moved it.
	 */
	class DeleteThread extends Thread{
		private String collectId;
		private MyCollectBean.MyCollect item;
		private String type;
		public DeleteThread(String collectId,MyCollectBean.MyCollect item,String type){
			this.collectId = collectId;
			this.item = item;
			this.type = type;
		}
		@Override
		public void run() {
			String result = "";
			// result is the response code as a string. deleteHandler treats only "200" as success.
			if("USER".equals(type)){
				result = HttpsUtils.doUnFocusUser(collectId);
			}else{
				result = HttpsUtils.doDelMyCollect(collectId);
			}
			Message msg = new Message();
			msg.obj = item;
			msg.getData().putString("result", result);
			deleteHandler.sendMessage(msg);
		}
	}
	
	Handler deleteHandler = new Handler(){
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			String result = msg.getData().getString("result");
			// remove(Object) drops the first equal element. If the item is already gone, the list
			// stays the same, but the adapter is still refreshed and the toast shown.
			if("200".equals(result)){
				list.remove(msg.obj);
				adapter.notifyDataSetChanged();
				Toast.makeText(KeepActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			}else{
			    // A non-null code goes to getCodeInfo as text. A null result falls back to the
			    // same -200 message used for a failed load.
			    if (result != null) {
                    Toast.makeText(KeepActivity.this, RequestCoedeUtil.getCodeInfo(result), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(KeepActivity.this, RequestCoedeUtil.getCodeInfo(-200), Toast.LENGTH_SHORT).show();
                }
			}
		};
	};
	
}
