/*
 * Shows the expert team as a pull-to-refresh list of rows with avatar images, loading more rows
 * when its footer scrolls into view. initData fetches a cumulative row count on a worker thread
 * and posts the result to mHandler. The handler replaces mDatas, feeds the adapter, closes the
 * pull-down header after a top refresh and resets the footer. The scroll and refresh listeners
 * share pageNum, oldPageNum, state and isFreshing with the handler, and onResume starts a load
 * whenever no rows are held.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.calmerio.adapter.ExpertListAdapter;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.ExpertsBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;

/**
 * 专家团页
 * */
public class ExpertList extends SwipeBackActivity implements View.OnClickListener {
	private ExpertListAdapter mAdapter;
	private ExpertsBean mDatas ;
	private PullToRefreshListView mListView;

	/**
	 * Image display options handed to the adapter; built once in onCreate.
	 */
	private DisplayImageOptions options;

	private int itemNum = HttpsUtil.PAGE_ITEM;
	/**
	 * Number of pages held; each request asks for pageNum * itemNum rows counted from the first,
	 * fetching again what is already shown.
	 */
	private int pageNum = 1;
	/**
	 * The pageNum value from before the latest load-more, used by the handler to tell whether that
	 * load added rows.
	 */
	private int oldPageNum = pageNum;
	/**
	 * Kind of load in progress; the handler closes the pull-down header only for a top refresh.
	 */
	private int state = HttpsUtil.LIST_VIEW_STOP;
	/**
	 * Set when a request starts and cleared in mHandler; while it is true, scrolling starts no
	 * further load.
	 */
	private boolean isFreshing = false;
	private View lv_footer;
	private TextView lv_foot_more;
	private ImageView lv_foot_progress;

	/**
	 * Created while the activity is constructed, so it runs on the main thread and applies the
	 * results the worker thread hands it in msg.obj.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mDatas = (ExpertsBean) msg.obj;
			if (msg.what == -1) {
				Toast.makeText(ExpertList.this, HttpsUtil.statesParse(msg.arg1),
						Toast.LENGTH_LONG).show();
			}
			mAdapter.setData(mDatas);
			if (state == HttpsUtil.LIST_VIEW_TOP_REFRESH)
				mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			// Runs before the text checks below, so load_empty or load_full can overwrite the
			// load_more text it sets.
			stopFrame();
			isFreshing = false;
			state = HttpsUtil.LIST_VIEW_STOP;
			// With no rows, the list stays visible and only the footer text reports it.
			if (mDatas == null || mDatas.lists == null
					|| mDatas.lists.size() <= 0) {
				lv_foot_more.setText(R.string.load_empty);
				return true;
			}
			if (mDatas != null || mDatas.lists != null) {
				// 计算页数
				double size = mDatas.lists.size();
				// Raises pageNum when more rows came back than its pages cover: with itemNum 10,
				// pageNum 2 and 35 rows, 20 < 35, so pageNum becomes ceil(3.5) = 4.
				if (itemNum * pageNum < size) {
					pageNum = (int) Math.ceil(size / itemNum);
				}
				// Rows that fit in the pages held before this load mean nothing new arrived: with
				// oldPageNum 2 and itemNum 10, 20 rows show load_full, while 21 rows leave
				// load_more.
				if (mDatas.lists.size() <= itemNum * oldPageNum) {
					lv_foot_more.setText(R.string.load_full);
				}
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_expert_list);
		// 添加到Activity堆栈
		AppManager.getAppManager().addActivity(this);
		// Rows show the default head image while loading, for an empty URI and on failure; images
		// are cached in memory and on disk, follow EXIF orientation, are stretched to the view,
		// decoded as RGB_565 at 2 bytes per pixel and faded in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.expert_item_head_default)
				.showImageForEmptyUri(R.drawable.expert_item_head_default)
				.showImageOnFail(R.drawable.expert_item_head_default)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// 标题部分内容
		((ImageView) findViewById(R.id.head_center_title))
				.setImageResource(R.drawable.title_expert_list);
		ImageView head_right = (ImageView) findViewById(R.id.head_right);
		head_right.setImageResource(R.drawable.btn_expert_list);
		head_right.setOnClickListener(this);
		((ImageView) findViewById(R.id.head_all_menu))
				.setImageResource(R.drawable.ic_back);

		mListView = (PullToRefreshListView) findViewById(R.id.list_expert);
		mAdapter = new ExpertListAdapter(this, options, null);
		lv_footer = getLayoutInflater().inflate(R.layout.item_footer, null);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.footer_tipsTextView);
		lv_foot_progress = (ImageView) lv_footer
				.findViewById(R.id.footer_progressBar);
		// Added as not selectable, so tapping the footer gives no item click.
		mListView.addFooterView(lv_footer, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the adapter's items, so position 0 opens nothing
				// and row n reads item n - 1.
				if (position != 0) {
					Intent intent = new Intent(ExpertList.this, WebViewH5.class);
					intent.putExtra("uri", mAdapter.getItem(position - 1).uri);
					startActivity(intent);
				}
			}
		});
		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// If a load is already running, only the state changes, so its result
						// closes this header and no second request starts.
						if (isFreshing) {
							state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
						} else {
							state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
							int page = (pageNum * itemNum);
							initData(true, page);
						}
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListView.onScrollStateChanged(view, scrollState);
				// Any scroll state change clears a bottom-refresh state; isFreshing, not state, is
				// what blocks overlapping loads.
				if (state == HttpsUtil.LIST_VIEW_BOTTOM_REFRESH)
					state = HttpsUtil.LIST_VIEW_STOP;

				int size;
				try {
					if (mDatas == null || mDatas.lists == null)
						return;
					size = mDatas.lists.size();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (size == 0 || isFreshing)
					return;
				boolean loadMore = false;
				try {
					// Load-more fires only when the footer is the last visible row; an exception
					// from the lookup counts as no.
					loadMore = view
							.getPositionForView(lv_footer) == view
							.getLastVisiblePosition();
				} catch (Exception e) {
					loadMore = false;
				}
				if (loadMore) {
					startFrame();
					// Saved before the increment: with pageNum 1 and itemNum 10 the request asks
					// for 20 rows, and the handler compares the reply against 10.
					oldPageNum = pageNum;
					state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
					int page = (itemNum * ++pageNum);
					initData(true, page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
	}



	private void topRefresh(boolean fromUser) {
		// Opens the pull-down header as if pulled, then reloads all rows held.
		mListView.clickRefresh();
		state = HttpsUtil.LIST_VIEW_TOP_REFRESH;
		int page = (pageNum * itemNum);
		initData(fromUser, page);
	}

	private void bottomRefresh(boolean fromUser) {
		// Reloads the rows held with the footer animating; pageNum is not raised.
		startFrame();
		state = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
		int page = (pageNum * itemNum);
		initData(fromUser, page);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no rows held, each resume retries a load.
		if (mDatas == null || mDatas.lists == null || mDatas.lists.size() <= 0)
			bottomRefresh(true);
	}

	/**
	 * Fetches on a new thread and hands the result to the handler in msg.obj (the status to show
	 * in msg.arg1) after 500 ms; only the handler sets mDatas. A null result falls back to the
	 * cached list with the -3 toast.
	 */
	private void initData(final boolean fromUser, final int page) {
		isFreshing = true;
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContent appContent = (AppContent) getApplication();
				// A non-200 state or a null result repeats the call with false, and that second
				// result is the one shown.
				ExpertsBean datas = appContent.getExpertsList(true, page);
				if (datas != null) {
					// This local shadows the state field, so the worker leaves the field alone.
					String state = datas.getState();
					if (state.equals("200")) {
						msg.what = 0;
					} else {
						datas = appContent.getExpertsList(false, page);
						msg.what = -1;
						msg.arg1 = Integer.valueOf(state);
					}
				} else {
					datas = appContent.getExpertsList(false, page);
					msg.arg1 = -3;
					msg.what = -1;
				}
				msg.obj = datas;
				mHandler.sendMessageDelayed(msg, 500);
			};
		}.start();

	}

	public void toggleMenu(View view) {
		// Routes to onClick, so the view gets the same click animation as the header buttons.
		onClick(view);
	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		// head_right goes back and head_all_menu finishes the activity; any other view does
		// nothing.
		case R.id.head_right:
			onBackPressed();
			break;
		case R.id.head_all_menu:
			finish();
			break;
		default:
			break;
		}
	}

	private void startFrame() {
		if (lv_foot_progress != null && lv_foot_more != null) {
			lv_foot_progress.setVisibility(View.VISIBLE);
			lv_foot_more.setText(R.string.load_ing);
			// The footer image's background is cast to AnimationDrawable and started only if
			// present.
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress
					.getBackground();
			if (anim != null) {
				anim.start();
			}
		}
	}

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
