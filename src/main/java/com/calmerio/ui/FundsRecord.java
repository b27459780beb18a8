/*
 * Shows a paged list of fund records in a pull-to-refresh list whose footer reports the loading
 * state. A pull-down refresh, scrolling to the footer, and an empty list on resume all call
 * initData with page = pageNum * itemNum, which is a total item count rather than a page index.
 * initData fetches on a worker thread and posts the result 500 ms later to mHandler, which
 * replaces mDatas, refreshes the adapter, resets state and isFreshing, and chooses the footer text
 * or the empty view. isFreshing stops the scroll and pull gestures from starting a second load
 * while one is running.
 */
package com.calmerio.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.adapter.FundListsAdapter;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.FundListBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.view.PullToRefreshListView;

import java.util.Date;

public class FundsRecord extends SwipeBackActivity implements View.OnClickListener{
	
	private View lv_footer;
	private PullToRefreshListView mListView;
	private TextView lv_foot_more;
	private ImageView lv_foot_progress;
	private FundsRecord context;
	private FundListBean mDatas;
	private FundListsAdapter adapter;
	/**
	 * itemNum is the page size, pageNum counts the pages loaded, and oldPageNum holds that count
	 * from before the latest scroll load so mHandler can tell whether the list grew.
	 */
	private int itemNum = HttpsUtil.PAGE_ITEM;
	private int pageNum = 1;
	private int oldPageNum = pageNum;

	
	/**
	 * Records which gesture the pending load belongs to; mHandler closes the pull header only for
	 * LIST_VIEW_TOP_REFRESH and always sets the state back to STOP afterwards.
	 */
	private int state = HttpsUtil.LIST_VIEW_STOP;
	private boolean isFreshing = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funds_record);
		context = FundsRecord.this;
		AppManager.getAppManager().addActivity(this);
		((ImageView)findViewById(R.id.head_back_title)).setImageResource(R.drawable.title_funds_record);
		findViewById(R.id.head_back).setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.list_funds_record);
		adapter = new FundListsAdapter(context, null);
		lv_footer = getLayoutInflater().inflate(R.layout.item_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.footer_tipsTextView);
		lv_foot_progress = (ImageView)lv_footer.findViewById(R.id.footer_progressBar);
		mListView.addFooterView(lv_footer, null, false);
		mListView.setAdapter(adapter);
		// 列表项点击事件处理
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// 刷新事件处理
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a load is running, a pull only marks the state as a top refresh so that
				// the pending result closes the header; no second request is sent.
				if (isFreshing) {
					state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
					return;
				}
				state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
				// Reloads everything loaded so far: with itemNum 10 and pageNum 3 it asks for 30
				// items.
				int page = pageNum * itemNum;
				initData(true, page);
			}
		});
		
		// 滚动到底部自动加载事件处理
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListView.onScrollStateChanged(view, scrollState);
				if(state == HttpsUtil.LIST_VIEW_BOTTOM_REFRESH) {
					state = HttpsUtil.LIST_VIEW_STOP;
				}
				try {
					// Paging starts only after a first non-empty result, which comes from the load
					// started in onResume.
					if (null == mDatas || null == mDatas.lists) {
						return;
					}
					int size = mDatas.lists.size();
					if (size == 0) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				if (isFreshing) {
					return;
				}

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer being the last visible position means the list has reached its
					// end; any exception here counts as not being at the end.
					if (view.getPositionForView(lv_footer) == view
							.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				if(scrollEnd) {
					startFrame();
					// Saves the page count before advancing; for example pageNum 2 becomes 3, and
					// 3 * itemNum items are requested.
					oldPageNum = pageNum;
					state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
					pageNum++;
					int page = pageNum * itemNum;
					initData(true, page);
				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		
	}
	
	private void initData(final boolean fromUser, final int page) {
		isFreshing = true;
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContent ac = (AppContent) getApplication();
				// The call with true is tried first; on a non-200 state or a null bean, the result
				// of the call with false is what gets shown, with the error code in arg1 for the
				// toast.
				FundListBean datas = ac.getFoundLists(true, page);
				if (null != datas) {
					final String state = datas.getState();
					if (state.equals("200")) {
						msg.what = 0;
					} else {
						datas = ac.getFoundLists(false, page);
						msg.what = -1;
						msg.arg1 = Integer.valueOf(state);
					}
				} else {
					datas = ac.getFoundLists(false, page);
					msg.arg1 = -3;
					msg.what = -1;
				}
				// Only mHandler, on the UI thread, sets mDatas.
				msg.obj = datas;
				mHandler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}

	/**
	 * 数据更新
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			// mDatas is replaced even on failure, using the fallback result from initData, which
			// may be null and then leads to the empty view.
			mDatas = (FundListBean) msg.obj;
			if (msg.what == -1) {
				Toast.makeText(context, HttpsUtil.statesParse(msg.arg1), Toast.LENGTH_LONG)
						.show();
			}
				adapter.setData(mDatas);
			if (state == HttpsUtil.LIST_VIEW_TOP_REFRESH) {
				mListView
						.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			}
			stopFrame();
			isFreshing = false;
			state = HttpsUtil.LIST_VIEW_STOP;
			if (null != mDatas && mDatas.lists != null && mDatas.lists.size() > 0) {
				if (null != mDatas && null != mDatas.lists) {
					findViewById(R.id.fund_no_list).setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// If the reply holds more items than the counted pages cover, pageNum is
					// raised to match: 25 items with itemNum 10 gives ceil(2.5) = 3.
					double num = mDatas.lists.size();
					if (itemNum * pageNum < num) {
						pageNum = (int) Math.ceil(num / itemNum);
					}
					// Runs after stopFrame has set the footer to load_more and overrides it when
					// the list did not grow past the previous page count; for example oldPageNum
					// 2, itemNum 10 and 20 items shows load_full.
					if (mDatas.lists.size() <= itemNum * oldPageNum) {
						lv_foot_more.setText(R.string.load_full);
					}
				}
			} else {
				lv_foot_more.setText(R.string.load_empty);
				findViewById(R.id.fund_no_list).setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			}
				return true;
		};
	});

	@Override
	public void onClick(View v) {
		// Only starts the click animation; the back action itself happens in clickCallback.
		clickAnimation.startClickAnim(v);
	}
	
	@Override
	public void clickCallback(View view) {
		onBackPressed();
	}	
	
	/**
	 * 下拉刷新
	 */
	private void topRefresh(final boolean fromUser) {
		mListView.clickRefresh();
		state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
		int page = pageNum*itemNum;
		initData(fromUser ,page);
	}
	
	/**
	 * 上拉加载
	 */
	private void bottomRefresh(final boolean fromUser) {
		// Unlike the scroll path, it neither advances pageNum nor saves oldPageNum, so it reloads
		// the pages already counted.
		startFrame();
		state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
		int page = pageNum * itemNum;
		initData(fromUser, page);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A missing or empty list starts a load every time the screen resumes; with pageNum 1 it
		// asks for itemNum items.
		if(null == mDatas || null == mDatas.lists || mDatas.lists.size() <= 0) {
			this.bottomRefresh(true);
		}
	}

	/**
	 * 底部加载动画
	 */
	private void startFrame() {
		// Shows the spinner and the loading text and starts the background animation when one is
		// set; stopFrame undoes all three and resets the text to load_more.
		if (lv_foot_progress != null && lv_foot_more != null) {
			lv_foot_progress.setVisibility(View.VISIBLE);
			lv_foot_more.setText(R.string.load_ing);
			
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress
					.getBackground();
			if (anim != null) {
				anim.start();
			}

		}
	}

	/**
	 * 底部加载动画结束
	 */
	private void stopFrame() {
		if (lv_foot_progress != null && lv_foot_more != null) {
			lv_foot_progress.setVisibility(View.INVISIBLE);
			lv_foot_more.setText(R.string.load_more);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress
					.getBackground();
			if (anim != null && anim.isRunning()) {
				anim.stop();
			}
		}
	}

}
