/*
 * Shows a server-paged list of activity entries, ten per page. Pull-to-refresh is allowed only
 * while the list is at its top, and the next page is requested when scrolling stops on the last
 * row. Each load runs on a GetActivityListThread. It reads page p and turns the response into a
 * what code for the main-thread handler. The handler clears depositList for page 1 or appends for
 * later pages, then notifies the adapter, which reads that same list object.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.bean.ActivityBean;
import com.calmerio.bean.ActivityBean.Deposit;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.image.AsyncImageLoader.ImageCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HuoDongActivity extends BaseActivity {

	private ListView mLvActivity;
	private HuoDongAdapter adapter;
	/**
	 * The adapter is handed this same object. It must be mutated in place, not reassigned, or the
	 * adapter keeps showing the old list.
	 */
	private List<Deposit> depositList = new ArrayList<ActivityBean.Deposit>();
	private PtrClassicFrameLayout pcfl_refresh_huodong;

	/**
	 * Page numbers start at 1. A refresh resets this to 1, onBottom advances it and a failed or empty
	 * next page takes it back.
	 */
	private int p = 1;
	private final int pageSize = 10;
	/**
	 * onScroll sets this on every scroll, and checkCanDoRefresh returns it. A pull starts only
	 * when the computed offset is zero or less.
	 */
	private boolean isCanRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		setTitleText("活动");
		assignViews();
		adapter = new HuoDongAdapter(HuoDongActivity.this, depositList);
		mLvActivity.setAdapter(adapter);
		// The first load uses p = 1, so the handler clears the list before adding results.
		new GetActivityListThread().start();
		loadDialog.show();

		pcfl_refresh_huodong.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to 1 makes the handler replace the list instead of appending to it.
				p = 1;
				new GetActivityListThread().start();
				loadDialog.show();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return isCanRefresh;
			}
		});

		mLvActivity.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Fires only after scrolling stops, so one fling to the end asks for one page.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						onBottom();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This calls the listener's own getScrollY below, not View.getScrollY.
				if (getScrollY() <= 0) {
					isCanRefresh = true;
				} else {
					isCanRefresh = false;
				}
			}

			// Estimates the offset from the list top, assuming all rows share the first child's
			// height. For example, first visible position 2, height 100 and top -30 give 30 + 200
			// = 230. Position 0 with top 0 gives 0.
			public int getScrollY() {
				View firstChild = mLvActivity.getChildAt(0);
				if (firstChild == null) {
					// With no child views the list counts as at the top, so pull-to-refresh stays
					// allowed on an empty list.
					return 0;
				}
				int firstVisiblePosition = mLvActivity
						.getFirstVisiblePosition();
				int top = firstChild.getTop();
				return -top + firstVisiblePosition * firstChild.getHeight();
			}
		});
	}

	public void onBottom() {
		// Incremented before the thread starts, so the thread requests the next page.
		p++;
		new GetActivityListThread().start();
		loadDialog.show();
	}

	private void assignViews() {
		mLvActivity = (ListView) findViewById(R.id.lv_activity);
		pcfl_refresh_huodong = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh_huodong);
	}

	class ViewHolder {
		public ImageView mIvImg;
		public TextView mTvActivityTitle;
		public TextView mTvEnd;
	}

	class HuoDongAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Deposit> depositList;

		public HuoDongAdapter(Context context, List<Deposit> depositList) {
			inflater = LayoutInflater.from(context);
			this.depositList = depositList;
		}

		@Override
		public int getCount() {
			return depositList.size();
		}

		@Override
		public Object getItem(int position) {
			return depositList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Deposit deposit = depositList.get(position);
			ViewHolder viewHolder;
			// Standard row recycling: the holder made with a new row is stored in its tag and read
			// back when the row is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_huodong, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.mIvImg = (ImageView) convertView
						.findViewById(R.id.iv_img);
				viewHolder.mTvActivityTitle = (TextView) convertView
						.findViewById(R.id.tv_activityTitle);
				viewHolder.mTvEnd = (TextView) convertView
						.findViewById(R.id.tv_end);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置内容
			if (deposit != null) {
				if (deposit.title != null) {
					viewHolder.mTvActivityTitle.setText(deposit.title);
				}
			}

			// Any status other than 1 shows the end label; status 1 hides it on a reused row.
			if (deposit != null && deposit.status != 1) {
				viewHolder.mTvEnd.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mTvEnd.setVisibility(View.GONE);
			}

			if (deposit != null) {
				// The tag names the image this row now shows, so a late image of an earlier entry
				// is dropped; an entry without one shows the placeholder.
				viewHolder.mIvImg.setTag(deposit.img);
				if (deposit.img != null) {
					final ImageView imageView = viewHolder.mIvImg;
					loader.downloadImage(deposit.img, true,
							new ImageCallback() {
								@Override
								public void onImageLoaded(Bitmap bitmap,
										String imageUrl) {
									// The url reported by the callback is compared with the tag,
									// which is the img of the entry the row shows now.
									if (!imageUrl.equals(imageView.getTag())) {
										return;
									}
									if (bitmap != null) {
										imageView.setImageBitmap(bitmap);
									} else {
										imageView
												.setImageResource(R.drawable.cd_bg);
									}
								}
							});
				} else {
					viewHolder.mIvImg.setImageResource(R.drawable.cd_bg);
				}
			}

			if (deposit != null) {
				if (deposit.url != null) {
					// Only entries with a url get a tap handler; a reused row loses its old one. It
					// passes the title as "type" plus the url, with addId true.
					viewHolder.mIvImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									"com.calmerio.ui.ShowWebActivity");
							intent.putExtra("type", deposit.title);
							intent.putExtra("url", deposit.url);
							intent.putExtra("addId", true);
							startActivity(intent);
						}
					});
				} else {
					viewHolder.mIvImg.setOnClickListener(null);
				}
			}

			return convertView;
		}
	}

	// 获取活动页列表
	class GetActivityListThread extends Thread {
		@Override
		public void run() {
			ActivityBean activityBean = HttpsUtils
					.getActivityList(p, pageSize);
			if (activityBean == null) {
				// The handler's what codes are: -200 for no response, 1 for an empty page, 200
				// with the page's rows, otherwise the server state.
				handler.sendEmptyMessage(-200);
			} else {
				if (activityBean.state == 200) {
					if (activityBean.depositList == null
							|| activityBean.depositList.size() == 0) {
						handler.sendEmptyMessage(1);
					} else {
						// The page's rows travel as msg.obj, which the handler casts back to
						// List<Deposit>.
						handler.obtainMessage(200, activityBean.depositList).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(activityBean.state);
				}
			}

		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			// Called for every result, whether the load came from a pull, the bottom of the list
			// or onCreate.
			pcfl_refresh_huodong.refreshComplete();
			if (msg.what == 200) {
				if (p == 1) {
					// For example, a refresh clears the list and adds 10 rows. A bottom stop then
					// asks for p = 2, and its rows are appended, giving 20.
					depositList.clear();
				}
				depositList.addAll((List<Deposit>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				// A failed or empty next page is asked for again at the next bottom stop.
				if (p > 1) {
					p--;
				}
				// The same call builds the toast for every non-200 code, including the empty-page
				// code 1.
				String codeInfo = RequestCoedeUtil.getCodeInfo(msg.what);
				Toast.makeText(HuoDongActivity.this, codeInfo,
						Toast.LENGTH_SHORT).show();
			}
		};
	};
}
