/*
 * Shows level information from LevelInfoAdapter in a pull-to-refresh list with a back button.
 * Pulling to refresh loads no new data here: after one second the refresh is marked complete with
 * the update label plus the current local time, and the list scrolls back to the top. Tapping an
 * item does nothing.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calmerio.R;
import com.calmerio.adapter.LevelInfoAdapter;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.view.PullToRefreshListView;

import java.util.Date;

/**
 * 等级信息
 * 
 */
public class LevelInfo extends SwipeBackActivity implements View.OnClickListener {
	
	private PullToRefreshListView listView;
	private LevelInfoAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_info);
		AppManager.getAppManager().addActivity(this);
		
		//设置标题
		((ImageView)findViewById(R.id.title_center)).setImageResource(R.drawable.title_level_info);
		ImageView back=(ImageView)findViewById(R.id.title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(this);
		
		//设置等级信息列表
		adapter = new LevelInfoAdapter(this);
		listView =(PullToRefreshListView) findViewById(R.id.level_info_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		//刷新
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {				
				//延迟1秒后结束刷新
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						listView.setSelection(0);
						return true;
					}
				}).sendEmptyMessageDelayed(0, 1000);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}
	@Override
	public void clickCallback(View view) {
		 // Only the back button is given this listener, so every callback means going back.
		 onBackPressed();
	}
}
