/*
 * Lists red packets in a pull-to-refresh list and lets the user claim items marked claimable.
 * initData fetches the list on a worker thread and hands the bean to mGetListHandler. That handler
 * stores the bean in mDatas, fills the adapter and closes the refresh header with a timestamp.
 * Tapping a claimable row runs getRedPacket on another worker thread. On success it reloads the
 * list, resets message counters, notifies the main slide screen and shows the dialog prepared in
 * onCreate.
 */
package com.calmerio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.adapter.RedPacketAdapter;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.Messages;
import com.calmerio.bean.RedPacketBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.view.PullToRefreshListView;

import java.util.Date;

public class RedPacket extends SwipeBackActivity implements View.OnClickListener {
	PullToRefreshListView mListView;
	RedPacketAdapter mAdapter;

	private RedPacketBean mDatas;
	private Handler mGetListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// mDatas is replaced by every result, even a failed one, so the adapter always shows
			// the latest bean, which can be the fallback list or null.
			mDatas = (RedPacketBean) msg.obj;
			// On failure, arg1 holds the numeric state or -3, and it is turned into text only
			// here.
			if (msg.what == -1)
				Toast.makeText(RedPacket.this, HttpsUtil.statesParse(msg.arg1),
						Toast.LENGTH_LONG).show();
			mAdapter.setData(mDatas);
			mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			// Scrolls back to the top after each load.
			mListView.setSelection(0);
			if (mDatas != null && mDatas.lists != null) {
				mDatas.lists.size();
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.setContentView(R.layout.alert_normal);

		ImageView mImageView = (ImageView) findViewById(R.id.head_back_title);
		mImageView.setImageResource(R.drawable.title_red_packet);
		mImageView = (ImageView) findViewById(R.id.head_back);
		mImageView.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.list_red_packet);
		mAdapter = new RedPacketAdapter(this, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped, and every other position maps to adapter item position -
				// 1, so row 3 reads item 2. Only items whose receive is "1" start a claim; tapping
				// any other row does nothing.
				if (position == 0)
					return;
				if (mAdapter.getItem(position - 1).receive.equals("1"))
					getRedPacket(mAdapter.getItem(position - 1).id);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				initData(true);
			}
		});

		// Built once here and shown by getRedPacket's handler after each successful claim.
		mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		mDialog.setContentView(R.layout.activity_get_redpacket);
		ImageView mImage = (ImageView) mDialog.findViewById(R.id.alert_normal_info);
		mImage.setImageResource(R.drawable.get_redpacket_ok);
		
		// alert_normal_back is looked up twice, so info and back are the same view. Both the text
		// set here and the listener below apply to it.
		TextView info = (TextView) mDialog.findViewById(R.id.alert_normal_back);
		info.setText(R.string.alert_back);
		
		TextView toDuobao = (TextView) mDialog.findViewById(R.id.alert_normal_todb);
		TextView back = (TextView) mDialog.findViewById(R.id.alert_normal_back);
		
		toDuobao.setText(R.string.alert_to_duobao);
		// Closes the dialog, opens DuoBao and finishes this screen.
		toDuobao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), DuoBao.class);
				startActivity(intent);
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only while there is no list or the list is empty. Once items have loaded,
		// returning to the screen keeps them until a pull-to-refresh or a successful claim.
		if (mDatas == null || mDatas.lists == null || mDatas.lists.size() <= 0)
			topRefresh(true);
	}
	
	/**
	 * A non-200 state swaps in getRedPacketList(false) and reports the state. A null result does
	 * so with code -3.
	 */
	private void initData(final boolean fromUser) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContent ac = (AppContent) getApplication();
				RedPacketBean datas = ac.getRedPacketList(true);
				if (datas != null ) {
					final String state = datas.getState();
					if (state.equals("200")) {
						msg.what = 0;
					} else {
						datas = ac.getRedPacketList(false);
						msg.what = -1;
						msg.arg1 = Integer.valueOf(state);
					}
				} else {
					datas = ac.getRedPacketList(false);
					msg.arg1 = -3;
					msg.what = -1;
				}
				// Only mGetListHandler, on the UI thread, sets mDatas.
				msg.obj = datas;
				// The result is delivered at least 500 ms later, so the refresh header closes no
				// sooner than that.
				mGetListHandler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}

	/**
	 * Assigned in onCreate, so it exists before any row can be tapped.
	 */
	private Dialog mDialog;

	/**
	 * Claims one packet by ID on a worker thread. The message uses what 1 for "200". It uses 0
	 * with statesParse text for no network (-2), a null result (-3) or any other numeric state. It
	 * uses -1 with the exception message if anything throws, including a non-numeric result.
	 */
	private void getRedPacket(final String redPacketID) {
		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					// Success reloads the list through initData(true) and clears the red-packet
					// and JK message counts. It then notifies the main slide screen before showing
					// the dialog, while failures show msg.obj in a toast.
					initData(true);
					Messages.resetRedPacketMessages();
					Messages.resetJKMessages();
					AppContent.getGSBApplication().getMessageNotify().notifyObject(AppContent.getGSBApplication().getSlideMain());
					mDialog.show();
				} else {
					Toast.makeText(RedPacket.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String result = ac.getRedPacket(redPacketID);
						if (result != null) {
							if (result.equals("200")) {// 服务器返回数据成功
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil
										.statesParse(Integer.valueOf(result));
							}
						} else {
							msg.obj = HttpsUtil.statesParse(-3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1; // 服务器提交数据失败
					msg.obj = e.getMessage();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	/**
	 * Puts the list into its refreshing state through clickRefresh, then starts the load with
	 * fromUser passed on.
	 */
	private void topRefresh(boolean fromUser) {
		mListView.clickRefresh();
		initData(fromUser);
	}
}
