/*
 * Shows a paged product list in a ListView inside a pull-to-refresh frame, with a header row on
 * top, and opens a web screen for a tapped row. Both refresh() and reaching the bottom of the list
 * start GetTrustBaoListThread, which fetches page p of pageSize rows, updates the shared
 * jingZhiBaos list on the UI thread and sends an outcome code to handler, which then closes the
 * loading dialog and switches between the list and the empty view. refresh() runs at most once a
 * minute and, when offline, falls back to data held by GsbApplication or to a retry panel. Field p
 * is shared: callers set or raise it before starting the thread, the thread reads it once, and
 * handler lowers it after a failed later page.
 */
package com.calmerio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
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
import com.calmerio.bean.JingZhiBaoBean;
import com.calmerio.bean.OperAdListBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JingZhiBaoFragment extends BaseFragment {
	private ListView lv_product_jzb;
    private PtrFrameLayout pcfl_refresh_jzb;
    /**
     * One-based page number of the last page requested; refresh() resets it to 1 and onBottom()
     * raises it by one.
     */
    private int p=1;
    private final int pageSize=10;
    private XinTuoBaoAdapter adapter;
    private List<JingZhiBaoBean.JingZhiBao> jingZhiBaos=new ArrayList<JingZhiBaoBean.JingZhiBao>();
	/**
	 * Set by the scroll listener and read by checkCanDoRefresh, so a pull starts a refresh only
	 * when the list is scrolled to its very top.
	 */
	private boolean isCanRefresh = false;
	private AsyncImageLoader loader = null;
	private static final long INTERVALTIME = 60 * 1000;// 1分钟60秒 1秒1000毫秒
	/**
	 * Time of the last refresh() that got past the one-minute check; starting at 0 lets the first
	 * call through.
	 */
	private long refreshTime = 0;
	/**
	 * While the fragment is attached, every message closes the loading dialog and the pull
	 * gesture, whatever the outcome. Codes:
	 * 200 means rows were added, 1 an empty page, -200 no response; any other value is a server
	 * state passed through.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment is detached, when getActivity() and its
			// views are no longer available.
			if (getActivity() == null) {
				return;
			}
			loadDialog.dismiss();
			pcfl_refresh_jzb.refreshComplete();
			if (msg.what == 200) {
				getActivity().findViewById(R.id.rl_nodata).setVisibility(View.GONE);
				pcfl_refresh_jzb.setVisibility(View.VISIBLE);
			} else if(msg.what == 1){
				// An empty later page leaves the rows already shown in place; only an empty first
				// page replaces the list with the no-data view.
				if(p==1){
					getActivity().findViewById(R.id.rl_nodata).setVisibility(View.VISIBLE);
					pcfl_refresh_jzb.setVisibility(View.GONE);
				}
				Toast.makeText(getActivity(),
						RequestCoedeUtil.getCodeInfo(msg.what),
						Toast.LENGTH_SHORT).show();
			}else {
				// A next page that failed is asked for again at the next bottom.
				if (p > 1) {
					p--;
				}
				Toast.makeText(getActivity(),
						RequestCoedeUtil.getCodeInfo(msg.what),
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_jingzhibao, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loader = new AsyncImageLoader(getActivity());
		loader.setCache2File(false);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		lv_product_jzb= (ListView) getActivity().findViewById(R.id.lv_product_jzb);
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.product_top,null,false);
		TextView textView= (TextView) view.findViewById(R.id.tv_title);
		textView.setText("借款人存量资金质押，安全系数高");
		// The header takes list position 0, which the item click listener relies on.
		lv_product_jzb.addHeaderView(view);
		// The header's link and its tv_define label are enabled only when the configured
		// GSB_JZB_INFO address is non-null and non-empty.
		if(GsbApplication.getCnfData()!=null&&GsbApplication.getCnfData().GSB_JZB_INFO!=null&&!"".equals(GsbApplication.getCnfData().GSB_JZB_INFO)){
			view.findViewById(R.id.tv_define).setVisibility(View.VISIBLE);
			lv_product_jzb.findViewById(R.id.rl_dcb).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url", GsbApplication.getCnfData().GSB_JZB_INFO);
					intent.putExtra("type","净值宝优势");
					startActivity(intent);
				}
			});
		}
		lv_product_jzb.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount() includes the header, so with 10 rows the count is 11 and the bottom
				// is reached when position 10 is visible and scrolling has stopped.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1) {
					onBottom();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(getScrollY() <= 0){
					isCanRefresh = true;
				} else{
					isCanRefresh = false;
				}
			}
			// Estimates the scroll offset by taking the first child's height as every row's
			// height. For example, with first visible position 2, row height 100 and top -30, it
			// returns 30 + 200 = 230. At the list's top it returns 0.
			public int getScrollY(){
				int top=0;
				View firstRow =lv_product_jzb.getChildAt(0);
				if(firstRow != null){
					int firstVisiblePosition = lv_product_jzb.getFirstVisiblePosition();
					top = firstRow.getTop();
					return   -top + firstVisiblePosition * firstRow.getHeight() ;
				}
				// With no children, the offset is 0, so pull-to-refresh stays allowed on an empty
				// list.
				return top;
			}
		});
		lv_product_jzb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so position n maps to jingZhiBaos index n - 1.
				if(position!=0) {
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url", "http://app.example" + jingZhiBaos.get(position - 1).url);
					intent.putExtra("type", "净值宝");
					intent.putExtra("addId", true);
					intent.putExtra("share", true);
					startActivity(intent);
				}
			}
		});
		// The adapter holds jingZhiBaos itself, so clearing or adding to that list changes what it
		// shows.
		adapter=new XinTuoBaoAdapter(jingZhiBaos,getActivity());
		lv_product_jzb.setAdapter(adapter);
		// This must be assigned before refresh() runs on the next line, because refresh() and
		// handler call refreshComplete() on it.
		pcfl_refresh_jzb = (PtrFrameLayout) getActivity().findViewById(R.id.pcfl_refresh_jzb);
		refresh();
		pcfl_refresh_jzb.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return isCanRefresh;
			}
		});
		// Prevents sideways swipes from starting a pull-to-refresh.
		pcfl_refresh_jzb.disableWhenHorizontalMove(true);
	}
	/**
	 * Builds an ImageView for one ad entry. It shows the downloaded image, or the bundled cd_bg
	 * drawable when the callback returns null, and opens destUrl only when that value is
	 * non-empty.
	 */
	private ImageView getImageView(OperAdListBean.OperAdList operAdList) {
		final ImageView imageView = new ImageView(getActivity());
		loader.downloadImage(operAdList.imgUrl,
				false, new AsyncImageLoader.ImageCallback() {
					public void onImageLoaded(Bitmap bitmap,
											  String imageUrl) {
						imageView
								.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							InputStream is = getActivity().getResources()
									.openRawResource(
											R.drawable.cd_bg);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Decodes the full bitmap rather than only its bounds.
							options.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeStream(is,
									null, options);
							imageView.setImageBitmap(bitmap);
						}

					}
				});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(operAdList.destUrl != null && !"".equals(operAdList.destUrl)){
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("type", operAdList.title);
					intent.putExtra("url", operAdList.destUrl);
					intent.putExtra("addId", true);
					startActivity(intent);
				}
			}
		});
		return imageView;
	}

    /**
     * Raises p before the thread starts, because the thread reads p as the page to fetch.
     */
    public void onBottom() {
        p++;
        new GetTrustBaoListThread().start();
        loadDialog.show();
    }
	/**
	 * Draws one jingZhiBaos entry per list row. The ListView shifts positions by one for the
	 * header, so position here is the index into list.
	 */
	class XinTuoBaoAdapter extends BaseAdapter {
		private List<JingZhiBaoBean.JingZhiBao> list;
		private LayoutInflater inflater;
		public XinTuoBaoAdapter(List<JingZhiBaoBean.JingZhiBao> list, Context context) {
			this.list = list;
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
			JingZhiBaoBean.JingZhiBao jingZhiBao = list.get(position);
			// Each call inflates a new row view, so the visibility and color changes below always
			// start from the layout's defaults.
			View view = inflater.inflate(R.layout.item_xintuobao, parent, false);
			if(jingZhiBao.name != null){
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(jingZhiBao.name);
			}
			if(jingZhiBao.redTag != null && !"".equals(jingZhiBao.redTag)){
				TextView tv_redTag = (TextView) view.findViewById(R.id.tv_redTag);
				tv_redTag.setVisibility(View.VISIBLE);
				tv_redTag.setText(jingZhiBao.redTag);
			}
			if(jingZhiBao.actLabel != null && !"".equals(jingZhiBao.actLabel)){
				TextView tv_actLabel = (TextView) view.findViewById(R.id.tv_actLabel);
				tv_actLabel.setVisibility(View.VISIBLE);
				tv_actLabel.setText(jingZhiBao.actLabel);
			}
			if(jingZhiBao.baseLabel != null && !"".equals(jingZhiBao.baseLabel)){
				TextView tv_baseLabel = (TextView) view.findViewById(R.id.tv_baseLabel);
				tv_baseLabel.setVisibility(View.VISIBLE);
				tv_baseLabel.setText(jingZhiBao.baseLabel);
			}
			// A remaining amount of null, a single space, "0" or "-1" leaves the layout's own text
			// in place.
			if(jingZhiBao.remainAmt != null && !" ".equals(jingZhiBao.remainAmt) && !"0".equals(jingZhiBao.remainAmt) && !"-1".equals(jingZhiBao.remainAmt)){
				TextView tv_remainAmt = (TextView) view.findViewById(R.id.tv_remainAmt);
				tv_remainAmt.setText(jingZhiBao.remainAmt + "元");
			}
			if(jingZhiBao.intstRate != null){
				TextView tv_intstRate = (TextView) view.findViewById(R.id.tv_intstRate);
				tv_intstRate.setText(jingZhiBao.intstRate);
			}
			if(jingZhiBao.term != null){
				TextView tv_term = (TextView) view.findViewById(R.id.tv_term);
				tv_term.setText(jingZhiBao.term);
			}
			// Status 0 and any status other than 1 to 5 leave the row unchanged. Status 2 shows
			// the iv_yure badge. Status 1 sets the remaining-amount label. Statuses 3, 4 and 5
			// also show the sold-out badge, turn the text grey and force the amount to "0元".
			if(jingZhiBao != null && jingZhiBao.status != 0){
				if(jingZhiBao.status == 2){
					view.findViewById(R.id.iv_yure).setVisibility(View.VISIBLE);
				} else if(jingZhiBao.status == 1){
					TextView tv_remainAmt_type = (TextView) view.findViewById(R.id.tv_remainAmt_type);
					tv_remainAmt_type.setText("剩余可投");
				} else if(jingZhiBao.status == 3 || jingZhiBao.status == 4 || jingZhiBao.status == 5){
					TextView tv_remainAmt_type = (TextView) view.findViewById(R.id.tv_remainAmt_type);
					tv_remainAmt_type.setText("剩余可投");
					view.findViewById(R.id.iv_soldout).setVisibility(View.VISIBLE);
					TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
					tv_name.setTextColor(Color.parseColor("#aaaaaa"));
					TextView tv_intstRate = (TextView) view.findViewById(R.id.tv_intstRate);
					tv_intstRate.setTextColor(Color.parseColor("#aaaaaa"));
					TextView tv_term = (TextView) view.findViewById(R.id.tv_term);
					tv_term.setTextColor(Color.parseColor("#aaaaaa"));
					TextView tv_remainAmt = (TextView) view.findViewById(R.id.tv_remainAmt);
					tv_remainAmt.setTextColor(Color.parseColor("#aaaaaa"));
					tv_remainAmt.setText("0元");
				}
			}
			return view;
		}
		/**
		 * Guards against re-entry. A notifyDataSetChanged() made while the base notification is
		 * still running is dropped instead of being nested.
		 */
		private boolean isChangeOver = true;
		@Override
		public void notifyDataSetChanged() {
			if (isChangeOver) {
				isChangeOver = false;
				super.notifyDataSetChanged();
				isChangeOver = true;
			}
		}
	}
	/**
	 * 翻页动画
	 *
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		/**
		 * The smallest scale a page reaches when it is a full page width to the right.
		 */
		private static final float MIN_SCALE = 0.75f;

		/**
		 * Position is the page's offset from the centre in page widths. Pages at -1 to 0 keep
		 * their normal slide. Pages at 0 to 1 stay in place as the slide is cancelled, fade out
		 * and shrink. For example, at 0.5 the alpha is 0.5, translationX is -0.5 times the width
		 * and the scale is 0.75 + 0.25 × 0.5 = 0.875.
		 */
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);
				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);


				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);


			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}


	}

    /**
     * Reloads from page 1. A call made less than 60,000 ms after the last accepted one only closes
     * the dialog and the pull, and keeps the current rows.
     */
    public void refresh() {
		if (refreshTime + INTERVALTIME > System.currentTimeMillis()) {
			loadDialog.dismiss();
			pcfl_refresh_jzb.refreshComplete();
			return;
		}
    refreshTime = System.currentTimeMillis();
    // The timestamp and the page reset happen before the network check, so an offline attempt
    // still starts the one-minute wait.
    p=1;
        if(Utils.isNetworkConnected(getActivity())){
            new GetTrustBaoListThread().start();
            loadDialog.show();
        }else{
            loadDialog.dismiss();
            pcfl_refresh_jzb.refreshComplete();
            // When offline, rows already on screen are kept and only a toast is shown.
            if(jingZhiBaos!=null&&jingZhiBaos.size()>0){
                Toast.makeText(getActivity(),"请检测您的网络",Toast.LENGTH_SHORT).show();
            }else {
                // When offline with no rows, the list is filled from the JingZhiBaoBean held by
                // GsbApplication, and the 200 message then shows the list and hides the no-data
                // view.
                final JingZhiBaoBean jingZhiBaoBean= GsbApplication.getJingZhiBaoData();
                if(jingZhiBaoBean!=null){
                    jingZhiBaos.addAll(jingZhiBaoBean.jingBaoList);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(200);
                    Toast.makeText(getActivity(),"请检测您的网络",Toast.LENGTH_SHORT).show();
                }else {
                    // When no data is held either, the no-network panel appears. Its button
                    // retries page p, which is 1 because of the reset above, and hides the panel
                    // only when a connection exists.
                    getActivity().findViewById(R.id.rl_jingzhi_notnet).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.tv_jingzhi_refresh).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(Utils.isNetworkConnected(getActivity())) {
                                new GetTrustBaoListThread().start();
                                loadDialog.show();
                                getActivity().findViewById(R.id.rl_jingzhi_notnet).setVisibility(View.GONE);
                            }else {
                                Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }
    /**
     * Runs the request off the UI thread. Page 1 clears jingZhiBaos and new rows are added to it through
     * runOnUiThread, and the 200 message is sent after that post.
     */
    class GetTrustBaoListThread extends Thread{
        @Override
        public void run() {
            // Takes a copy of p so that the page-1 check below uses the page requested even if p
            // changes while the request is running.
            final int page = p;
            final JingZhiBaoBean jingZhiBaoBean = HttpsUtils.getJingZhiBaoList(page,pageSize);

            // A null response is reported as -200. A non-200 state is passed on as it is, and a
            // 200 state with a null or empty list is sent as 1.
            if(jingZhiBaoBean==null){
                handler.sendEmptyMessage(-200);
            }else {
                if (jingZhiBaoBean.state == 200) {
                    if (jingZhiBaoBean.jingBaoList!= null && jingZhiBaoBean.jingBaoList.size() != 0) {
                        Activity activity = getActivity();
                        // If the fragment has been detached by the time rows arrive, they are
                        // dropped and no message is sent.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(page==1){
                                    jingZhiBaos.clear();
                                }
                                jingZhiBaos.addAll(jingZhiBaoBean.jingBaoList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        handler.sendEmptyMessage(200);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(jingZhiBaoBean.state);
                }
            }
        }
    }

}
