/*
 * Hosts a sliding menu whose panels are a hot/new tab pager, an expert-view feed with an ad header
 * row, a second pull-to-refresh list, an account summary, search, settings and a personal center;
 * all but the first are inflated on demand by the init* methods and registered with
 * AppViewManager. Every list panel runs the same loop: a refresh or scroll-to-footer event sets a
 * state and a loading flag, a worker thread fetches through the AppContent application (cache,
 * network, or both), and posts a Message with a 500 ms delay to that panel's Handler. The Handler
 * stores the data, fills the adapter, sets the footer text and clears the flag. Page counters
 * request the cumulative count page × PAGE_ITEM, and each Handler realigns the counter from the
 * size returned. SlidingMenu.menuNum decides which panel's click actions apply. Taps go to
 * onClick, which plays an animation through ClickAnimation, whose callback is this activity's
 * clickCallback.
 */
package com.calmerio.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerio.R;
import com.calmerio.adapter.GerenZXAdapter;
import com.calmerio.adapter.JuBaoPenAdapter;
import com.calmerio.adapter.SearchAdapter;
import com.calmerio.adapter.ShijiaoAdapter;
import com.calmerio.adapter.SlideRightTabAdapter;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.app.AppService;
import com.calmerio.app.AppUpdateManager;
import com.calmerio.app.AppViewManager;
import com.calmerio.bean.AD;
import com.calmerio.bean.JBPBean;
import com.calmerio.bean.JKBean;
import com.calmerio.bean.Messages;
import com.calmerio.bean.SearchBean;
import com.calmerio.bean.ShijiaoBean;
import com.calmerio.bean.UserInfoBean;
import com.calmerio.bean.UserLogsBean;
import com.calmerio.bean.VersionBean;
import com.calmerio.interfaces.MessageNotify;
import com.calmerio.interfaces.WebAppInterface;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.LogMsg;
import com.calmerio.utils.Utils;
import com.calmerio.view.ClickAnimation;
import com.calmerio.view.PullToRefreshListView;
import com.calmerio.view.RedTipTextView;
import com.calmerio.view.SlideRightViewPager;
import com.calmerio.view.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Main screen activity: it implements the click-animation callback, the message-notify observer
 * and the shared click listener, so the panel views built here can pass `this` as their listener.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SlideMainActivity extends FragmentActivity implements ClickAnimation.ClickAnimCallback, MessageNotify.NotifyObject,
		View.OnClickListener
{

	/**
	 * Panel indices compared with SlidingMenu.menuNum; within this class only VIEW_BBB, VIEW_SJ
	 * and VIEW_JK are tested, in onResume, clickCallback and onClick.
	 */
	public final static int VIEW_BBB = 0;
	public final static int VIEW_SJ = 1;
	public final static int VIEW_JBP = 2;
	public final static int VIEW_DB = 3;
	public final static int VIEW_JK = 4;
	public final static int VIEW_SS = 5;
	public final static int VIEW_SZ = 6;
	public final static int VIEW_GRZX = 7;

	/**
	 * Ad for the expert-view header, looked up under its slot key in initShi; null until then, or
	 * when the application's ad map has no entry for that key.
	 */
	private AD ad;

	/**
	 * Given this activity as its callback in onCreate; onClick sets the technique and starts it
	 * for each tap.
	 */
	private ClickAnimation clickAnimation = new ClickAnimation();

	// ad
	private View headView;

	/**
	 * Starts the ad fetch before any layout work so it overlaps with view setup, then installs the
	 * layout, registers this activity, ensures the service is running, builds the first panel and
	 * registers for notifications.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs on its own thread and only downloads ads when the application's ad map is empty.
		new GetADThread().start();
		// A window feature must be requested before setContentView; Android throws if the order is
		// reversed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_slide_main);
		// The window background is removed; the out_side view gets its own background in findView
		// instead.
		getWindow().setBackgroundDrawable(null);
		AppContent.getGSBApplication().setSlideMain(this);

		// app manager
		AppManager.getAppManager().finishAllActivity();

		// app view manager
		AppViewManager.getAppViewManager().removeAllViews();
		// finishAllActivity and removeAllViews run before this activity registers itself, so it is
		// not finished by its own sweep and the view registry starts empty when initBang adds the
		// bang view.
		AppManager.getAppManager().addActivity(this);

		clickAnimation.setClickAnimCallback(this);

		// A null static service instance means the service is not running yet, so it is started;
		// otherwise only setLifeAction is called on it.
		if (AppService.getService() == null)
		{
			Intent intent = new Intent(getApplicationContext(), AppService.class);
			startService(intent);
		} else
		{
			AppService.setLifeAction();
		}
		// Needs the layout from setContentView, since it looks up the sliding menu and the bang
		// panel inside it.
		findView();

		// Paired with unRegisterMessageNotify in onDestroy; onNotify is the callback this enables.
		AppContent.getGSBApplication().registerMessageNotify(this);

		// Set by whoever launched this activity; false when the extra is absent.
		dialog_alert = getIntent().getBooleanExtra("dialog", false);

		if (dialog_alert)
		{
			// AppContent.alert() is queried off the main thread; when it returns true,
			// dialoghandler shows the gesture-password prompt on the main thread after one second.
			new Thread()
			{
				@Override
				public void run()
				{
					if (AppContent.alert())
					{
						dialoghandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			}.start();
		}
	};

	/**
	 * Finds the sliding menu, builds the bang panel (always, whatever panel is shown first), then
	 * picks the starting panel from the launching intent's extras.
	 */
	private void findView()
	{
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);

		initBang();

		// Any exception from the lookup or the background call is swallowed so a missing out_side
		// view cannot stop startup.
		try
		{
			findViewById(R.id.out_side).setBackgroundResource(R.drawable.img_frame_background);
		} catch (Exception ex)
		{

		}

		// Extras decide the first panel: gotoRed shows the account panel and opens RedPacket on
		// top of it, gotoJBP shows that list panel, and anything else, including no intent, shows
		// the bang panel.
		Intent intent = getIntent();
		if (intent != null)
		{
			if (intent.getBooleanExtra("gotoRed", false))
			{
				mMenu.showJinKView();
				Intent goToRed = new Intent(this, RedPacket.class);
				this.startActivity(goToRed);
			} else if (intent.getBooleanExtra("gotoJBP", false))
			{
				mMenu.showJBPView(true);
			} else
			{
				mMenu.showBangView();
			}
		} else
		{
			mMenu.showBangView();
		}
	}

	/**
	 * Shows the first-login guide at most once: the flag is deleted before the dialog is built, so
	 * a second call finds isFirstLogin false.
	 */
	public void checkBangFirst()
	{
		if (AppContent.isFirstLogin())
		{
			AppContent.delFirstLogin();
			final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen_login);
			// The Handler binds to the calling thread's looper, so this must be called from the
			// main thread; the 500 ms delay lets the dialog appear after the screen has settled.
			new Handler(new Handler.Callback()
			{

				@Override
				public boolean handleMessage(Message msg)
				{
					dialog.setContentView(R.layout.alert_first_login);
					ImageView iv = (ImageView) dialog.findViewById(R.id.im_menu_first);
					iv.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							toggleMenu(v);
							if (dialog.isShowing())
							{
								dialog.dismiss();
							}
						}
					});
					// Tapping anywhere on the guide layout only dismisses it; the menu icon above
					// also toggles the menu before dismissing.
					View view = dialog.findViewById(R.id.alert_layout);
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (dialog.isShowing())
							{
								dialog.dismiss();
							}
						}
					});
					dialog.show();
					return true;
				}
			}).sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Unlike the other panels, the bang panel is already in the activity layout and is found
	 * through mMenu rather than inflated. It gets a two-tab pager whose fragments are the hot list
	 * at position 0 and the new list at position 1.
	 */
	private void initBang()
	{
		// 获得界面
		mBangView = mMenu.findViewById(R.id.view_bangbangbang);

		// Registered with the view manager like every panel, so removeAllViews on exit clears it
		// too.
		AppViewManager.getAppViewManager().addView(mBangView);

		// 设置标题图标
		((ImageView) mMenu.findViewById(R.id.head_center_title)).setImageResource(R.drawable.title_bang3);

		// 更换右侧图标
		ImageView imageView = (ImageView) mMenu.findViewById(R.id.head_right);
		imageView.setImageResource(R.drawable.ic_quiz);
		imageView.setOnClickListener(this);

		// 设置tab 热门最新
		mNewHotIndicator = (TabPageIndicator) mMenu.findViewById(R.id.id_indicator);
		mNewHotPager = (SlideRightViewPager) mMenu.findViewById(R.id.id_pager);

		// 添加视图

		final SlidingTabHot tabHot = new SlidingTabHot(0);
		// The order these two fragments are added to mNewHotfragmentDatas fixes their pager
		// positions, which toLeftRightPager, toRightRightPager and showBBBNew rely on.
		final SlidingTabNew tabNew = new SlidingTabNew(1);

		mNewHotfragmentDatas.add(tabHot);
		mNewHotfragmentDatas.add(tabNew);

		// set adapter
		mNewHotAdapter = new SlideRightTabAdapter(getSupportFragmentManager(), mNewHotPager, mNewHotfragmentDatas);
		mNewHotPager.setAdapter(mNewHotAdapter);
		// The pager starts on position 0, the hot tab.
		mNewHotIndicator.setViewPager(mNewHotPager, 0);
		mNewHotIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// 当滑动状态改变时调用
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			// 当当前页面被滑动时调用
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// position :当前页面，及你点击滑动的页面 positionOffset:当前页面偏移的百分比 positionOffsetPixels:当前页面偏移的像素位置
			}

			// Only selecting position 1 reloads the new tab; returning to position 0 reloads
			// nothing.
			@Override
			public void onPageSelected(int position)
			{
				if (position == 1)
				{
					tabNew.reFreshDatas();
				}
			}

		});
		// Menu and pager are linked in both directions so each can consult the other while
		// handling swipes.
		mMenu.setViewPager(mNewHotPager);
		mNewHotPager.setContent(mMenu);

	}

	// 慧眼视界
	private ShijiaoBean mShijiaoDatas;


	/**
	 * An empty or missing list forces a network load (fromUser true); otherwise the cached data is
	 * tried first. Called when the panel is shown.
	 */
	public void refreshSJView()
	{
		if (mShijiaoDatas == null || mShijiaoDatas.lists == null || mShijiaoDatas.lists.size() <= 0)
		{
			bottomRefresh_sj(true);
		} else
		{
			bottomRefresh_sj(false);
		}
	}

	/**
	 * State becomes BOTTOM_REFRESH only for a forced network load. The request size is cumulative:
	 * with pageNum_sj at 3 it asks for 3 × PAGE_ITEM items, the whole list so far, not just one
	 * page.
	 */
	private void bottomRefresh_sj(boolean fromUser)
	{
		startFrame_sj();
		if (fromUser)
		{
			state_sj = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
		} else
		{
			state_sj = HttpsUtil.LIST_VIEW_STOP;
		}
		int itemCount = pageNum_sj * itemNum_sj;
		initSJData(fromUser, itemCount);
	}

	/**
	 * Guarded because the footer views exist only after initShi has run. The footer image's
	 * background is cast to AnimationDrawable, so item_footer must give it one or the cast throws.
	 */
	private void startFrame_sj()
	{
		if (lv_foot_progress_sj != null && lv_foot_more_sj != null)
		{
			lv_foot_progress_sj.setVisibility(View.VISIBLE);
			lv_foot_more_sj.setText(R.string.load_ing);
			// A null background skips starting the animation.
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_sj.getBackground();
			if (anim != null)
			{
				anim.start();
			}
		}
	}

	/**
	 * Resets the footer to "load more"; mShijiaoHandler may overwrite that text right afterwards
	 * with the empty or full message.
	 */
	private void stopFrame_sj()
	{
		if (lv_foot_progress_sj != null && lv_foot_more_sj != null)
		{
			lv_foot_progress_sj.setVisibility(View.INVISIBLE);
			lv_foot_more_sj.setText(R.string.load_more);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_sj.getBackground();
			if (anim != null && anim.isRunning())
			{
				anim.stop();
			}
		}
	}

	// 慧眼视界
	private PullToRefreshListView shijiaoListView;
	/**
	 * Adapter starts with no data; mShijiaoHandler feeds it through setData after each load.
	 */
	private ShijiaoAdapter shijiaoAdapter;
	private View mShiView;
	private View lv_footer_sj;

	private TextView lv_foot_more_sj;
	private ImageView lv_foot_progress_sj;

	/**
	 * Builds the expert-view feed: title and right icon, an ad header row, a footer with progress
	 * image, and click, pull-to-refresh and scroll listeners, then loads the ad image if an ad
	 * exists for this slot.
	 */
	public void initShi()
	{
		mShiView = LayoutInflater.from(this).inflate(R.layout.layout_shijiao, null);
		AppViewManager.getAppViewManager().addView(mShiView);
		// 设置标题图标
		((ImageView) mShiView.findViewById(R.id.head_center_title)).setImageResource(R.drawable.title_expert_view);
		// 更换按钮图标
		ImageView imageView = (ImageView) mShiView.findViewById(R.id.head_right);
		imageView.setImageResource(R.drawable.shijiao_form);
		imageView.setOnClickListener(this);
		shijiaoListView = (PullToRefreshListView) mShiView.findViewById(R.id.list_shijiao);
		shijiaoAdapter = new ShijiaoAdapter(this, null);

		// headView is also the target of DownloadImageTask, which sets the ad bitmap into it
		// later.
		headView = LayoutInflater.from(this).inflate(R.layout.list_head_ad, null);
		shijiaoListView.addHeaderView(headView);

		lv_footer_sj = getLayoutInflater().inflate(R.layout.item_footer, null);
		lv_foot_more_sj = (TextView) lv_footer_sj.findViewById(R.id.footer_tipsTextView);
		lv_foot_progress_sj = (ImageView) lv_footer_sj.findViewById(R.id.footer_progressBar);
		// The footer is added with isSelectable false so taps on it produce no item click. Header
		// and footer go in before setAdapter, which older ListView versions require.
		shijiaoListView.addFooterView(lv_footer_sj, null, false);

		shijiaoListView.setAdapter(shijiaoAdapter);
		shijiaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> lv, View view, int pos, long id)
			{
				// Position 0 is ignored, position 1 is the ad header added above, and data rows
				// start at 2, so a tap at position 5 opens list element 3.
				if (pos == 0)
				{
				} else if (pos == 1)
				{
					if (ad == null) return;
					// Ad type 1 opens its destination in the web view; any other type switches to
					// the list panel through openJBP.
					if (ad.getType() == 1)
					{
						Intent intent = new Intent(SlideMainActivity.this, WebViewH5.class);
						intent.putExtra("uri", ad.getDest());
						startActivity(intent);
					} else
					{
						openJBP();
					}
				} else
				{
					// If the uri is null, WebViewH5 is still started, without extras.
					if (mShijiaoDatas == null || mShijiaoDatas.lists == null) return;
					Intent intent = new Intent(SlideMainActivity.this, WebViewH5.class);
					String uri = mShijiaoDatas.lists.get(pos - 2).uri;
					String site = mShijiaoDatas.lists.get(pos - 2).site;
					if (uri != null)
					{
						intent.putExtra("uri", uri);
						intent.putExtra("site", site);
						intent.putExtra("show_expert", true);
					}
					startActivity(intent);
				}
			}
		});

		// If a load is already in flight, only the state is switched to TOP_REFRESH, so the
		// running load's handler closes the pull header; no second request is made.
		shijiaoListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (isFreshing_sj)
				{
					state_sj = HttpsUtil.LIST_VIEW_TOP_REFRESH;
				} else
				{
					state_sj = HttpsUtil.LIST_VIEW_TOP_REFRESH;
					int itemCount = pageNum_sj * itemNum_sj;
					initSJData(true, itemCount);
				}
			}
		});
		// Loads the next page when scrolling stops with the footer as the last visible row, the
		// list is not empty and no load is running. Any stale BOTTOM_REFRESH state is first reset
		// to STOP.
		shijiaoListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				shijiaoListView.onScrollStateChanged(view, scrollState);
				// Clears BOTTOM_REFRESH left over from an earlier bottom load before deciding
				// whether to start a new one.
				if (state_sj == HttpsUtil.LIST_VIEW_BOTTOM_REFRESH)
				{
					state_sj = HttpsUtil.LIST_VIEW_STOP;
				}
				int count;
				try
				{
					if (mShijiaoDatas == null || mShijiaoDatas.lists == null)
					{
						return;
					}
					count = mShijiaoDatas.lists.size();
				} catch (Exception ex)
				{
					ex.printStackTrace();
					return;
				}
				// No paging on an empty list or while isFreshing_sj is set, so only one load runs
				// at a time.
				if (count == 0 || isFreshing_sj)
				{
					return;
				}
				boolean isLastRow = false;
				try
				{
					// Any exception from the position lookup leaves isLastRow false, so no load
					// starts.
					isLastRow = view.getPositionForView(lv_footer_sj) == view.getLastVisiblePosition();
				} catch (Exception ex)
				{
				}
				if (isLastRow)
				{
					startFrame_sj();
					// oldPageNum_sj keeps the page count before this step; mShijiaoHandler
					// compares the returned size against it to decide whether the end was reached.
					// With pageNum_sj at 1, the request asks for 2 × PAGE_ITEM items.
					oldPageNum_sj = pageNum_sj;
					state_sj = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
					int itemCount = itemNum_sj * (++pageNum_sj);
					initSJData(true, itemCount);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				shijiaoListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		// If the ad fetch started in onCreate has not filled the map yet, or the key is absent, ad
		// stays null: no image is loaded and taps on the header row do nothing.
		ad = AppContent.getGSBApplication().getAD().get("gsb_sj_01");
		if (ad != null)
		{
			new DownloadImageTask().execute(ad.getImgUrl());
		}

	}

	/**
	 * Items per page for this panel.
	 */
	private int itemNum_sj = HttpsUtil.PAGE_ITEM;
	/**
	 * Pages requested so far; the request size is always pageNum_sj × itemNum_sj.
	 */
	private int pageNum_sj = 1;
	/**
	 * Page count before the most recent scroll increment; read by mShijiaoHandler for the
	 * end-of-list check.
	 */
	private int oldPageNum_sj = pageNum_sj;
	/**
	 * One of HttpsUtil's list states; TOP_REFRESH makes the handler close the pull header.
	 */
	private int state_sj = HttpsUtil.LIST_VIEW_STOP;
	/**
	 * True from initSJData until mShijiaoHandler runs; blocks further scroll loads.
	 */
	private boolean isFreshing_sj = false;

	/**
	 * Created while the activity is constructed on the main thread, so it runs there and may touch
	 * views. It stores whatever the worker sent, including cached data sent after a failure, then
	 * resets the loading state and sets the footer text.
	 */
	private Handler mShijiaoHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Overwrites the previous data even when the message reports an error, because the
			// worker attaches cached data in that case, or null when there is no cache.
			mShijiaoDatas = (ShijiaoBean) msg.obj;
			if (msg.what == -1)
			{
				Toast.makeText(SlideMainActivity.this, HttpsUtil.statesParse(msg.arg1), Toast.LENGTH_LONG).show();
			}

			shijiaoAdapter.setData(mShijiaoDatas);

			// Only a pull-down refresh needs its header closed; the label carries the current
			// time.
			if (state_sj == HttpsUtil.LIST_VIEW_TOP_REFRESH)
			{
				shijiaoListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			}
			stopFrame_sj();
			isFreshing_sj = false;
			state_sj = HttpsUtil.LIST_VIEW_STOP;
			// A null or empty result shows the empty message in the footer.
			if (mShijiaoDatas == null || mShijiaoDatas.lists == null || mShijiaoDatas.lists.size() <= 0)
			{
				lv_foot_more_sj.setText(R.string.load_empty);
			} else
			{
				if (mShijiaoDatas != null && mShijiaoDatas.lists != null)
				{
					// The size is held as a double so size_t / itemNum_sj is not integer division;
					// with itemNum_sj 10 and 25 items, Math.ceil(2.5) gives 3.
					double size_t = mShijiaoDatas.lists.size();
					// The page counter only moves up to match a longer list, for example when
					// cached data from an earlier session is larger than pageNum_sj × itemNum_sj.
					if (itemNum_sj * pageNum_sj < size_t)
					{
						pageNum_sj = (int) Math.ceil(size_t / itemNum_sj);
					}
					// Fewer or equal items than the count held before the last scroll means
					// nothing new arrived: with itemNum_sj 10 and oldPageNum_sj 1, a reply of 10
					// items after asking for 20 shows "full".
					if (mShijiaoDatas.lists.size() <= itemNum_sj * oldPageNum_sj)
					{
						lv_foot_more_sj.setText(R.string.load_full);
					}
				}
			}
			return true;
		}
	});

	/**
	 * Loads the expert-view list on a worker thread and reports through mShijiaoHandler. fromUser
	 * true skips the cache and goes to the network; false tries the cache first and only reaches
	 * the network on a cache miss.
	 */
	private void initSJData(final boolean fromUser, final int itemCount)
	{
		// The flag is set on the UI thread and cleared only in mShijiaoHandler. The scroll
		// listener reads it so that only one load runs at a time.
		isFreshing_sj = true;
		// The worker only builds the Message; all fields and views are updated by the handler on
		// the main thread.
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				AppContent ac = ((AppContent) getApplication());
				// 结果放在 msg.obj 里交给 mShijiaoHandler，由主线程赋给 mShijiaoDatas
				ShijiaoBean datas;

				// 尝试缓存加载
				if (fromUser)
				{
					// 刷新的数据加载
					datas = null;
				} else
				{
					// 加载更多的数据
					datas = ac.getShijiao(false, itemCount);
				}

				// A cache hit is reported as success without contacting the network.
				if (datas != null)
				{
					msg.what = 0;
				} else
				{
					// 缓存无效再网络加载
					datas = ac.getShijiao(true, itemCount);
					// The network call returned a body; its state string decides between success
					// and error.
					if (datas != null)
					{
						// 网络拿到数据
						String state = datas.getState();
						// Only the state "200" counts as success; any other state falls back to
						// cache and is reported by code.
						if (state.equals("200"))
						{
							msg.what = 0;
						} else
						{
							// 返回状态而已
							datas = ac.getShijiao(false, itemCount);
							// what -1 with arg1 holding the server state makes the handler show
							// HttpsUtil.statesParse of that code as a toast.
							msg.what = -1;
							msg.arg1 = Integer.valueOf(state);
						}
					} else
					{
						// 网络无数据，用缓存并提示
						datas = ac.getShijiao(false, itemCount);
						// -3 marks "no network data"; the cached list, possibly null, is still
						// shown.
						msg.arg1 = -3;
						msg.what = -1;
					}
				}
				msg.obj = datas;

				// The 500 ms delay keeps the footer animation visible briefly even when the cache
				// answers at once.
				mShijiaoHandler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}

	private View mJbpView;
	private JuBaoPenAdapter mJBPAdapter;
	private PullToRefreshListView mJBPListView;
	private View lv_footer_jbp;
	private TextView lv_foot_more_jbp;
	private ImageView lv_foot_progress_jbp;
	/**
	 * Written only by mJBPHandler on the main thread; read by the scroll listener and
	 * refreshJBPView.
	 */
	private JBPBean mJBPDatas;

	/**
	 * Same rule as refreshSJView: an empty or missing list forces a network load, otherwise the
	 * cache is tried first.
	 */
	public void refreshJBPView()
	{
		if (mJBPDatas == null || mJBPDatas.lists == null || mJBPDatas.lists.size() <= 0)
		{
			bottomRefresh_jbp(true);
		} else
		{
			bottomRefresh_jbp(false);
		}
	}

	/**
	 * Request size is pageNum_jbp × itemNum_jbp, the full list so far.
	 */
	private void bottomRefresh_jbp(boolean fromUser)
	{
		startFrame_jbp();
		if (fromUser)
		{
			state_jbp = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
		} else
		{
			state_jbp = HttpsUtil.LIST_VIEW_STOP;
		}
		int itemCount = pageNum_jbp * itemNum_jbp;
		initJBPData(fromUser, itemCount);
	}

	private void startFrame_jbp()
	{
		if (lv_foot_progress_jbp != null && lv_foot_more_jbp != null)
		{
			lv_foot_progress_jbp.setVisibility(View.VISIBLE);
			lv_foot_more_jbp.setText(R.string.load_ing);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_jbp.getBackground();
			if (anim != null)
			{
				anim.start();
			}
		}
	}

	private void stopFrame_jbp()
	{
		if (lv_foot_progress_jbp != null && lv_foot_more_jbp != null)
		{
			lv_foot_progress_jbp.setVisibility(View.INVISIBLE);
			lv_foot_more_jbp.setText(R.string.load_more);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_jbp.getBackground();
			if (anim != null && anim.isRunning())
			{
				anim.stop();
			}
		}
	}

	/**
	 * Builds the second list panel with the same pull-to-refresh, footer and paging scheme as the
	 * expert-view feed, but without an ad header row.
	 */
	public void initJBP()
	{
		mJbpView = LayoutInflater.from(this).inflate(R.layout.layout_baopen, null);
		AppViewManager.getAppViewManager().addView(mJbpView);
		((ImageView) mJbpView.findViewById(R.id.head_menu_title)).setImageResource(R.drawable.title_jbp);
		mJBPListView = (PullToRefreshListView) mJbpView.findViewById(R.id.list_baopen);
		mJBPAdapter = new JuBaoPenAdapter(this, null);
		lv_footer_jbp = getLayoutInflater().inflate(R.layout.item_footer, null);
		lv_foot_more_jbp = (TextView) lv_footer_jbp.findViewById(R.id.footer_tipsTextView);
		lv_foot_progress_jbp = (ImageView) lv_footer_jbp.findViewById(R.id.footer_progressBar);
		// Footer is unselectable and is added before the adapter is set, as in initShi.
		mJBPListView.addFooterView(lv_footer_jbp, null, false);
		mJBPListView.setAdapter(mJBPAdapter);
		mJBPListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> lv, View view, int pos, long id)
			{
				// With no ad header, data rows start at position 1, so pos - 1 indexes the
				// adapter.
				if (pos == 0)
				{
				} else
				{
					// Item type and uri come from the adapter, not from mJBPDatas, and are passed
					// on to JBPWebViewH5.
					Intent intent = new Intent(SlideMainActivity.this, JBPWebViewH5.class);
					intent.putExtra("type", mJBPAdapter.getItem(pos - 1).type);
					intent.putExtra("uri", mJBPAdapter.getItem(pos - 1).uri);
					startActivity(intent);
				}
			}
		});

		// While a load runs, a pull only marks TOP_REFRESH so the running load closes the header.
		mJBPListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (isFreshing_jbp)
				{
					state_jbp = HttpsUtil.LIST_VIEW_TOP_REFRESH;
				} else
				{
					state_jbp = HttpsUtil.LIST_VIEW_TOP_REFRESH;
					int itemCount = pageNum_jbp * itemNum_jbp;
					initJBPData(true, itemCount);
				}
			}
		});
		// Same paging rule as the expert-view feed: next page when scrolling stops with the footer
		// as the last visible row, the list is not empty and nothing is loading.
		mJBPListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				mJBPListView.onScrollStateChanged(view, scrollState);
				if (state_jbp == HttpsUtil.LIST_VIEW_BOTTOM_REFRESH)
				{
					state_jbp = HttpsUtil.LIST_VIEW_STOP;
				}
				int count;
				try
				{
					if (mJBPDatas == null || mJBPDatas.lists == null)
					{
						return;
					}
					count = mJBPDatas.lists.size();
				} catch (Exception ex)
				{
					ex.printStackTrace();
					return;
				}
				if (count == 0 || isFreshing_jbp)
				{
					return;
				}
				boolean isLastRow = false;
				try
				{
					isLastRow = view.getPositionForView(lv_footer_jbp) == view.getLastVisiblePosition();
				} catch (Exception ex)
				{
				}
				if (isLastRow)
				{
					startFrame_jbp();
					oldPageNum_jbp = pageNum_jbp;
					state_jbp = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
					// Cumulative request: after this increment, pageNum_jbp pages' worth of items
					// are asked for.
					int itemCount = itemNum_jbp * (++pageNum_jbp);
					initJBPData(true, itemCount);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				mJBPListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	private int itemNum_jbp = HttpsUtil.PAGE_ITEM;
	private int pageNum_jbp = 1;
	private int oldPageNum_jbp = pageNum_jbp;
	private int state_jbp = HttpsUtil.LIST_VIEW_STOP;
	private boolean isFreshing_jbp = false;

	/**
	 * Main-thread handler for this list; same steps and end-of-list arithmetic as mShijiaoHandler,
	 * using the _jbp counters.
	 */
	private Handler mJBPHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Replaced even on error, since the worker attaches cached data, or null, in that
			// case.
			mJBPDatas = (JBPBean) msg.obj;
			if (msg.what == -1)
			{
				Toast.makeText(SlideMainActivity.this, HttpsUtil.statesParse(msg.arg1), Toast.LENGTH_LONG).show();
			}

			mJBPAdapter.setData(mJBPDatas);

			if (state_jbp == HttpsUtil.LIST_VIEW_TOP_REFRESH)
			{
				mJBPListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			}
			stopFrame_jbp();
			isFreshing_jbp = false;
			state_jbp = HttpsUtil.LIST_VIEW_STOP;
			if (mJBPDatas == null || mJBPDatas.lists == null || mJBPDatas.lists.size() <= 0)
			{
				lv_foot_more_jbp.setText(R.string.load_empty);
			} else
			{
				if (mJBPDatas != null && mJBPDatas.lists != null)
				{
					double size_t = mJBPDatas.lists.size();
					if (itemNum_jbp * pageNum_jbp < size_t)
					{
						pageNum_jbp = (int) Math.ceil(size_t / itemNum_jbp);
					}
					if (mJBPDatas.lists.size() <= itemNum_jbp * oldPageNum_jbp)
					{
						lv_foot_more_jbp.setText(R.string.load_full);
					}
				}
			}
			return true;
		}
	});

	/**
	 * Same cache and network order as initSJData, using getJBPList, with the result handed to
	 * mJBPHandler.
	 */
	private void initJBPData(final boolean fromUser, final int itemCount)
	{
		// The flag is set on the UI thread and cleared in mJBPHandler. The scroll listener reads
		// it so that only one load runs at a time.
		isFreshing_jbp = true;
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				AppContent ac = ((AppContent) getApplication());
				// 结果放在 msg.obj 里交给 mJBPHandler，由主线程赋给 mJBPDatas
				JBPBean datas;
				// 尝试缓存加载
				if (fromUser)
				{
					// 刷新的数据加载
					datas = null;
				} else
				{
					// 加载更多的数据
					datas = ac.getJBPList(false, itemCount);
				}

				// Cache hit: reported as success without a network call.
				if (datas != null)
				{
					msg.what = 0;
				} else
				{
					// 缓存无效再网络加载
					datas = ac.getJBPList(true, itemCount);
					if (datas != null)
					{
						// 网络拿到数据
						String state = datas.getState();
						if (state.equals("200"))
						{
							msg.what = 0;
						} else
						{
							// 返回状态而已
							datas = ac.getJBPList(false, itemCount);
							msg.what = -1;
							msg.arg1 = Integer.valueOf(state);
						}
					} else
					{
						// 网络无数据，用缓存并提示
						datas = ac.getJBPList(false, itemCount);
						msg.arg1 = -3;
						msg.what = -1;
					}
				}
				msg.obj = datas;
				// Delayed 500 ms like the other list loads.
				mJBPHandler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}

	// 金库
	private View mJinKView;
	private View mDuoBView;

	/**
	 * Refreshes account figures on each resume while the account panel is current, so values are
	 * reloaded after returning from the deposit or withdraw screens.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// menuNum is a static field of SlidingMenu, read here without an instance.
		if (SlidingMenu.menuNum == VIEW_JK)
		{
			new GetJKData().execute("");
		}
		// mMenu can be null only before findView has run.
		if (mMenu != null)
		{
			mMenu.getSelf();
		}
	}

	/**
	 * Written in GetJKData.doInBackground and read on the main thread in onPostExecute and
	 * clickCallback; null until the first load.
	 */
	private JKBean mJKDatas;
	private TextView mPrereceive;
	private TextView mPreprofit;
	private TextView mAvailable;
	private TextView mFrozen;
	private TextView mExpend;
	private TextView mReceived;
	private TextView mEarnings;
	private TextView mReds;
	private RedTipTextView redPacketRedTipTextView;

	/**
	 * Inflates the account panel, caches its eight value labels for GetJKData, sets the red-packet
	 * tip from Messages and routes five tap targets through onClick.
	 */
	public void initJinKu()
	{
		mJinKView = LayoutInflater.from(this).inflate(R.layout.layout_coffers, null);
		AppViewManager.getAppViewManager().addView(mJinKView);
		mAvailable = (TextView) mJinKView.findViewById(R.id.coffers_cash);
		mFrozen = (TextView) mJinKView.findViewById(R.id.coffers_cash_lock);
		mPrereceive = (TextView) mJinKView.findViewById(R.id.due_in_cash);
		mPreprofit = (TextView) mJinKView.findViewById(R.id.due_in_int);
		mReceived = (TextView) mJinKView.findViewById(R.id.gain_cash);
		mEarnings = (TextView) mJinKView.findViewById(R.id.gain_int);
		mReds = (TextView) mJinKView.findViewById(R.id.red_packet_count);
		mExpend = (TextView) mJinKView.findViewById(R.id.withdraw_cash);
		redPacketRedTipTextView = (RedTipTextView) mJinKView.findViewById(R.id.red_packet_tag);
		// The tip reflects Messages at inflate time; later changes arrive through checkMessages.
		if (Messages.hasRedPacketMessages())
		{
			// 有新的红包
			redPacketRedTipTextView.setVisibility(RedTipTextView.RED_TIP_VISIBLE);
		} else
		{
			redPacketRedTipTextView.setVisibility(RedTipTextView.RED_TIP_INVISIBLE);
		}
		((ImageView) mJinKView.findViewById(R.id.head_menu_title)).setImageResource(R.drawable.title_coffers);
		// These taps reach clickCallback's VIEW_JK branch after the click animation.
		mJinKView.findViewById(R.id.to_deal_record).setOnClickListener(this);
		mJinKView.findViewById(R.id.to_funds_record).setOnClickListener(this);
		mJinKView.findViewById(R.id.to_red_packet).setOnClickListener(this);
		mJinKView.findViewById(R.id.to_get_cash).setOnClickListener(this);
		mJinKView.findViewById(R.id.coffers_cash_deposit).setOnClickListener(this);
	}

	/**
	 * Reloads the figures; a progress dialog blocks the screen until the task finishes.
	 */
	public void refreshJKView()
	{
		new GetJKData().execute("");
	}

	/**
	 * Loads account figures with network first and cache as fallback, blocking the UI with the
	 * progress dialog while it runs. Unlike the list loads, the error toast text is parsed in the
	 * background and passed in msg.obj.
	 */
	private class GetJKData extends AsyncTask<Object, Object, Message>
	{
		@Override
		protected void onPreExecute()
		{
			// showProgress creates a dialog only if none is showing.
			SlideMainActivity.this.showProgress();
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(Object... params)
		{
			Message msg = new Message();
			AppContent ac = ((AppContent) getApplication());
			// Network first; unlike the list loads, there is no cache-only path here.
			mJKDatas = ac.getTill(true);
			if (mJKDatas != null)
			{
				// 网络拿到数据
				String state = mJKDatas.getState();
				// Non-"200" states fall back to the cached figures and carry the parsed message
				// for a toast.
				if (state.equals("200"))
				{
					msg.what = 0;
				} else
				{
					// 返回状态而已
					mJKDatas = ac.getTill(false);
					msg.what = -1;
					// The already parsed text goes in obj, so onPostExecute casts it to String.
					msg.obj = HttpsUtil.statesParse(Integer.valueOf(state));
				}
			} else
			{
				// No network data: cached figures with the -3 message.
				mJKDatas = ac.getTill(false);
				msg.obj = HttpsUtil.statesParse(-3);
				msg.what = -1;
			}

			return msg;
		}

		@Override
		protected void onPostExecute(Message result)
		{
			// The toast runs before the fields are filled, and the figures are still shown from
			// whatever data was returned.
			if (result.what == -1)
			{
				Toast.makeText(SlideMainActivity.this, (String) result.obj, Toast.LENGTH_LONG).show();
			}
			// Each label changes only when its field is non-null and non-empty, so a blank value
			// keeps the previous text.
			if (mJKDatas != null && mJKDatas.till != null)
			{
				// The withdraw label mExpend first takes the available amount and is replaced
				// below only when expend is present.
				if (mJKDatas.till.available != null && !mJKDatas.till.available.equals(""))
				{
					mAvailable.setText(mJKDatas.till.available);
					mExpend.setText(mJKDatas.till.available);
				}
				if (mJKDatas.till.frozen != null && !mJKDatas.till.frozen.equals(""))
				{
					mFrozen.setText(mJKDatas.till.frozen);
				}
				if (mJKDatas.till.prereceive != null && !mJKDatas.till.prereceive.equals(""))
				{
					mPrereceive.setText(mJKDatas.till.prereceive);
				}
				if (mJKDatas.till.preprofit != null && !mJKDatas.till.preprofit.equals(""))
				{
					mPreprofit.setText(mJKDatas.till.preprofit);
				}
				if (mJKDatas.till.received != null && !mJKDatas.till.received.equals(""))
				{
					mReceived.setText(mJKDatas.till.received);
				}
				if (mJKDatas.till.earnings != null && !mJKDatas.till.earnings.equals(""))
				{
					mEarnings.setText(mJKDatas.till.earnings);
				}
				if (mJKDatas.till.reds != null && !mJKDatas.till.reds.equals(""))
				{
					mReds.setText(mJKDatas.till.reds);
				}
				// Overrides the available amount set into mExpend above when the server supplies
				// an expend value.
				if (mJKDatas.till.expend != null && !mJKDatas.till.expend.equals(""))
				{
					mExpend.setText(mJKDatas.till.expend);
				}
			}

			// Dismissed only after the labels are set.
			SlideMainActivity.this.hideProgress();

			super.onPostExecute(result);
		}
	}

	/**
	 * Non-null exactly while a dialog is showing; hideProgress clears it so the next showProgress
	 * builds a new one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * A second call while a dialog is up does nothing, so overlapping calls share one dialog and a
	 * single hideProgress removes it.
	 */
	protected void showProgress()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍后...");
			// Not cancelable, and the key listener below consumes every key including Back, so
			// only hideProgress can close it.
			progressDialog.setCancelable(false);
			// Returning true marks every key event as handled.
			progressDialog.setOnKeyListener(new Dialog.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					return true;
				}
			});
			progressDialog.show();
		}
	}

	/**
	 * Safe to call with no dialog showing; the field is cleared in either case.
	 */
	protected void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		// Cleared so the next showProgress creates a fresh dialog.
		progressDialog = null;
	}

	// 搜索
	private View mSousView;
	private SearchAdapter searchAdapter;
	private ListView searchResultList;
	private View searchDel;
	private View searchNoResult;

	/**
	 * Builds the search panel: a plain ListView with a footer, a text field with a clear button, a
	 * search button that starts from page 1, and paging on scroll that re-reads the current text.
	 */
	public void initSousuo()
	{
		mSousView = LayoutInflater.from(this).inflate(R.layout.layout_search, null);
		AppViewManager.getAppViewManager().addView(mSousView);
		searchAdapter = new SearchAdapter(this, null);
		searchResultList = (ListView) mSousView.findViewById(R.id.serach_list);
		searchDel = mSousView.findViewById(R.id.search_del);
		lv_footer_ss = getLayoutInflater().inflate(R.layout.item_footer, null);
		lv_foot_more_ss = (TextView) lv_footer_ss.findViewById(R.id.footer_tipsTextView);
		lv_foot_progress_ss = (ImageView) lv_footer_ss.findViewById(R.id.footer_progressBar);
		// A plain ListView has no refresh header, so click positions match list indices directly;
		// the footer is unselectable.
		searchResultList.addFooterView(lv_footer_ss, null, false);
		searchResultList.setAdapter(searchAdapter);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Uses searchDatas from the last successful reply.
				if (searchDatas != null && searchDatas.lists != null)
				{
					Intent intent = new Intent(SlideMainActivity.this, WebViewH5.class);
					intent.putExtra("uri", searchDatas.lists.get(position).uri);
					SlideMainActivity.this.startActivity(intent);
				}

			}

		});
		final ImageView searchBtn = (ImageView) mSousView.findViewById(R.id.search_btn);
		final EditText editText = (EditText) mSousView.findViewById(R.id.search_content);
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The clear button is visible only while the field holds text.
				if (s.length() > 0)
				{
					searchDel.setVisibility(View.VISIBLE);
				} else
				{
					searchDel.setVisibility(View.INVISIBLE);
				}
			}
		});
		searchNoResult = mSousView.findViewById(R.id.search_no_result);
		searchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the keyboard before the query runs or the field shakes.
				closedInput();
				String str = editText.getText().toString();
				// An empty query only shakes the field; the text is not trimmed, so spaces alone
				// are searched.
				if (str.equals(""))
				{
					YoYo.with(Techniques.Shake).playOn(editText);
				} else
				{
					bottomRefresh(str);
				}
			}

		});
		searchDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editText.setText("");
			}

		});

		searchResultList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Same guards as the other lists: no paging without results or while a search is
				// running.
				int count;
				try
				{
					if (searchDatas == null || searchDatas.lists == null)
					{
						return;
					}
					count = searchDatas.lists.size();
				} catch (Exception ex)
				{
					ex.printStackTrace();
					return;
				}
				if (count == 0 || isFreshing_ss)
				{
					return;
				}
				boolean isLastRow = false;
				try
				{
					// Any exception leaves isLastRow false.
					isLastRow = view.getPositionForView(lv_footer_ss) == view.getLastVisiblePosition();
				} catch (Exception ex)
				{
				}
				if (isLastRow)
				{
					startFrame_ss();
					// oldPageNum_ss records the page count before this step for the end-of-list
					// check in mSearchHandler.
					oldPageNum_ss = pageNum_ss;
					state_ss = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
					int itemCount = itemNum_ss * (++pageNum_ss);
					// The query is read from the field at scroll time, so it is whatever text the
					// field holds now.
					String str = editText.getText().toString();
					getSearchResult(str, itemCount);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		// Sets the footer to the initial text with the progress image hidden.
		noSearch(R.string.empty);
	}

	/**
	 * Stops the footer animation and shows the given text; no null checks, so only call it once
	 * initSousuo has created the footer views.
	 */
	private void noSearch(int resStr)
	{
		lv_foot_progress_ss.setVisibility(View.INVISIBLE);
		lv_foot_more_ss.setText(resStr);
		AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_ss.getBackground();
		if (anim != null && anim.isRunning())
		{
			anim.stop();
		}
	}

	/**
	 * A new query always restarts from page 1, requesting PAGE_ITEM items; oldPageNum_ss keeps its
	 * earlier value.
	 */
	private void bottomRefresh(String word)
	{
		startFrame_ss();
		state_ss = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
		// Resets paging so results from an earlier query do not inflate the first request.
		pageNum_ss = 1;
		int itemCount = pageNum_ss * itemNum_ss;
		getSearchResult(word, itemCount);
	}

	/**
	 * Search paging state, shaped like the other lists' counters; searchDatas holds the last
	 * reply, or null after an error.
	 */
	private int itemNum_ss = HttpsUtil.PAGE_ITEM;
	private int pageNum_ss = 1;
	private int oldPageNum_ss = pageNum_ss;
	private int state_ss = HttpsUtil.LIST_VIEW_STOP;
	private boolean isFreshing_ss = false;
	private SearchBean searchDatas;
	private TextView lv_foot_more_ss;
	private View lv_footer_ss;
	private ImageView lv_foot_progress_ss;

	/**
	 * Main-thread handler for search replies. On success it toggles between the results list and
	 * the no-result view and runs the same page realignment; on error it shows the error text in
	 * the footer and a toast.
	 */
	private Handler mSearchHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			searchDatas = (SearchBean) msg.obj;
			// what 0 is only sent with a reply whose state was "200", so searchDatas is non-null
			// here.
			if (msg.what == 0)
			{
				int size = searchDatas.lists.size();
				// Zero results hides the list and shows the no-result view instead.
				if (size > 0)
				{
					searchNoResult.setVisibility(View.GONE);
					searchResultList.setVisibility(View.VISIBLE);
					LogMsg.i("TOM", "here2");
					searchAdapter.setData(searchDatas);
				} else
				{
					searchNoResult.setVisibility(View.VISIBLE);
					searchResultList.setVisibility(View.GONE);
				}
				stopFrame_ss();
				isFreshing_ss = false;
				state_ss = HttpsUtil.LIST_VIEW_STOP;
				// An empty or missing list shows the empty message in the footer.
				if (searchDatas == null || searchDatas.lists == null || searchDatas.lists.size() <= 0)
				{
					lv_foot_more_ss.setText(R.string.load_empty);
				} else
				{
					if (searchDatas != null && searchDatas.lists != null)
					{
						// Double division so Math.ceil rounds a partial page up, as in the other
						// handlers.
						double size_t = searchDatas.lists.size();
						if (itemNum_ss * pageNum_ss < size_t)
						{
							pageNum_ss = (int) Math.ceil(size_t / itemNum_ss);
						}
						if (searchDatas.lists.size() <= itemNum_ss * oldPageNum_ss)
						{
							lv_foot_more_ss.setText(R.string.load_full);
						}
					}
				}
			} else
			{
				// Errors arrive with null data and a code in arg1 (a server state or -3); the
				// footer shows the error text.
				noSearch(R.string.load_error);
				Toast.makeText(SlideMainActivity.this, HttpsUtil.statesParse(msg.arg1), Toast.LENGTH_LONG).show();
			}
			return true;
		}
	});

	private void startFrame_ss()
	{
		if (lv_foot_progress_ss != null && lv_foot_more_ss != null)
		{
			lv_foot_progress_ss.setVisibility(View.VISIBLE);
			lv_foot_more_ss.setText(R.string.load_ing);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_ss.getBackground();
			if (anim != null)
			{
				anim.start();
			}
		}
	}

	private void stopFrame_ss()
	{
		if (lv_foot_progress_ss != null && lv_foot_more_ss != null)
		{
			lv_foot_progress_ss.setVisibility(View.INVISIBLE);
			lv_foot_more_ss.setText(R.string.load_more);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_ss.getBackground();
			if (anim != null && anim.isRunning())
			{
				anim.stop();
			}
		}
	}

	/**
	 * Searches over the network only, with no cache fallback; a non-"200" reply drops its data so
	 * the handler takes the error branch.
	 */
	private void getSearchResult(final String word, final int itemCount)
	{
		isFreshing_ss = true;
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				AppContent ac = ((AppContent) getApplication());
				// 结果放在 msg.obj 里交给 mSearchHandler，由主线程赋给 searchDatas
				SearchBean datas = ac.getSearch(word, itemCount);
				// A null reply is reported with code -3.
				if (datas != null)
				{
					String state = datas.getState();
					if (state.equals("200"))
					{
						msg.what = 0;
					} else
					{
						// The body is discarded so an error never shows partial results.
						datas = null;
						msg.what = -1;
						msg.arg1 = Integer.valueOf(state);
					}
				} else
				{
					msg.arg1 = -3;
					msg.what = -1;
				}
				msg.obj = datas;
				// Delayed like the other loads so the footer animation is seen briefly.
				mSearchHandler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}

	private View mSettings;

	/**
	 * Builds the settings panel: the update tip from Messages, an intro page loaded from app
	 * assets, a manual update check and an exit confirmation.
	 */
	public void initSettings()
	{
		mSettings = LayoutInflater.from(this).inflate(R.layout.layout_settings, null);
		AppViewManager.getAppViewManager().addView(mSettings);
		// 设置标题图标
		((ImageView) mSettings.findViewById(R.id.head_menu_title)).setImageResource(R.drawable.title_settings);
		// Cached in a field so checkMessages can update the tip after later notifications.
		updateRedTipTextView = (RedTipTextView) mSettings.findViewById(R.id.settings_update_tag);
		if (Messages.hasUpdateMessages())
		{
			// 有新版本
			updateRedTipTextView.setVisibility(RedTipTextView.RED_TIP_VISIBLE);
		} else
		{
			updateRedTipTextView.setVisibility(RedTipTextView.RED_TIP_INVISIBLE);
		}
		// Opens the bundled info.html from the app's assets in the web view.
		mSettings.findViewById(R.id.rl_settings_intro).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SlideMainActivity.this, WebViewH5.class);
				intent.putExtra("show_info", true);
				intent.putExtra("uri", "file:///android_asset/info.html");
				startActivity(intent);
			}

		});
		updateView = mSettings.findViewById(R.id.icon_update);
		// Starts a version check through AppUpdateManager with true as its second argument.
		mSettings.findViewById(R.id.rl_settings_update).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppUpdateManager.getUpdateManager().checkAppUpdate(SlideMainActivity.this, true);
			}
		});
		// The exit confirmation reuses the red-packet alert layout, swapping in the exit image and
		// texts.
		mSettings.findViewById(R.id.rl_settings_exit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Dialog dialog = new Dialog(SlideMainActivity.this, R.style.Dialog_Fullscreen);
				// Content is set before the views are looked up, since findViewById on a Dialog
				// searches its content.
				dialog.setContentView(R.layout.activity_get_redpacket);
				((ImageView) dialog.findViewById(R.id.alert_normal_info)).setImageResource(R.drawable.ic_exit_info);
				TextView back = (TextView) dialog.findViewById(R.id.alert_normal_back);
				back.setText(R.string.alert_exit_no);
				TextView exit = (TextView) dialog.findViewById(R.id.alert_normal_todb);
				exit.setText(R.string.alert_exit_yes);
				((TextView) dialog.findViewById(R.id.alert_normal_info_tv)).setText(R.string.alert_exit_info);
				// The exit order matters: the service is marked dead first, then every tracked
				// activity is finished and views are released, and only then is the process ended.
				exit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						// Marks the service before activities go, so the service can see that the
						// app is shutting down.
						AppService.setLifeStateDeath();
						AppManager.getAppManager().finishAllActivity();
						AppViewManager.getAppViewManager().removeAllViews();
						AppContent.killSelf();
					}
				});
				back.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}

				});
				dialog.show();
			}

		});
	}

	// 获取最新版本检测
	private View updateView;

	// 个人中心
	private View mGerenZXView;
	private PullToRefreshListView mGRZXListView;
	private GerenZXAdapter mGerenZXAdapter;
	private View mGRZXHeadView;
	private View lv_footer_grzx;
	private TextView lv_foot_more_grzx;
	private ImageView lv_foot_progress_grzx;

	/**
	 * Profile fields from the last successful getSelf; null after a failed or offline load.
	 */
	private UserInfoBean.KeyList mUserInfoDatas;
	private UserLogsBean mUserLogsDatas;
	private View noList;

	/**
	 * Builds the personal center: a header with avatar, name, gender and level that animates on
	 * touch and opens a detail screen, and a pull-to-refresh list of log entries below it.
	 */
	public void initGerenZX()
	{
		mGerenZXView = LayoutInflater.from(this).inflate(R.layout.layout_personal_center, null);
		AppViewManager.getAppViewManager().addView(mGerenZXView);
		// 设置标题图标
		((ImageView) mGerenZXView.findViewById(R.id.head_menu_title)).setImageResource(R.drawable.title_personal_center);
		noList = mGerenZXView.findViewById(R.id.no_list_grzx);
		// 设置head
		mGRZXHeadView = LayoutInflater.from(this).inflate(R.layout.list_head_personal_center, null);

		// Shared by the four header views; on press it plays a Tada animation, but only while the
		// menu is closed.
		View.OnTouchListener onTouchListener = new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Reacts only to the initial touch so a single press starts one animation.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (!SlidingMenu.isOpen())
					{
						YoYo.with(Techniques.Tada).duration(550).playOn(v);
					}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}

		};

		// Shared click handler for the four header views; it waits out the touch animation before
		// navigating.
		View.OnClickListener onClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				// The 550 ms delay equals the Tada duration set in the touch listener, so the new
				// screen opens after the animation ends.
				new Handler(new Handler.Callback()
				{

					@Override
					public boolean handleMessage(Message msg)
					{
						// Menu state is checked again after the delay, so nothing opens if the
						// menu was opened meanwhile. The level view opens LevelInfo and every
						// other header view opens PersonalDetail.
						if (!SlidingMenu.isOpen())
						{
							if (v.getId() == R.id.personal_top_level)
							{
								Intent intent = new Intent(SlideMainActivity.this, LevelInfo.class);
								SlideMainActivity.this.startActivity(intent);
							} else
							{
								Intent intent = new Intent(SlideMainActivity.this, PersonalDetail.class);
								SlideMainActivity.this.startActivity(intent);
							}
						}
						return true;
					}
				}).sendEmptyMessageDelayed(0, 550);

			}
		};

		// Kept in fields because getSelf's handler and changeViewHandler update the avatar and
		// level later.
		grzxHeadIcon = mGRZXHeadView.findViewById(R.id.personal_top_head);
		View headName = mGRZXHeadView.findViewById(R.id.personal_top_name);
		View headSex = mGRZXHeadView.findViewById(R.id.personal_top_sexy);
		grzxHeadLevel = mGRZXHeadView.findViewById(R.id.personal_top_level);

		grzxHeadIcon.setOnTouchListener(onTouchListener);
		grzxHeadIcon.setOnClickListener(onClickListener);
		((ImageView) grzxHeadIcon).setImageBitmap(AppContent.getIconBitMap());

		headName.setOnTouchListener(onTouchListener);
		headName.setOnClickListener(onClickListener);

		headSex.setOnTouchListener(onTouchListener);
		headSex.setOnClickListener(onClickListener);

		grzxHeadLevel.setOnTouchListener(onTouchListener);
		grzxHeadLevel.setOnClickListener(onClickListener);

		mGRZXListView = (PullToRefreshListView) mGerenZXView.findViewById(R.id.personal_msg_list);
		mGerenZXAdapter = new GerenZXAdapter(this, null);
		// Header is added before setAdapter so it sits above the log rows.
		mGRZXListView.addHeaderView(mGRZXHeadView);
		lv_footer_grzx = getLayoutInflater().inflate(R.layout.item_footer, null);
		lv_foot_more_grzx = (TextView) lv_footer_grzx.findViewById(R.id.footer_tipsTextView);
		lv_foot_progress_grzx = (ImageView) lv_footer_grzx.findViewById(R.id.footer_progressBar);
		mGRZXListView.addFooterView(lv_footer_grzx, null, false);
		mGRZXListView.setAdapter(mGerenZXAdapter);
		// Log rows have no click action.
		mGRZXListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> lv, View view, int pos, long id)
			{
			}
		});

		// A pull while a load runs only marks TOP_REFRESH; otherwise the profile is reloaded from
		// the network, and the logs follow it.
		mGRZXListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (isFreshing_grzx)
				{
					state_grzx = HttpsUtil.LIST_VIEW_TOP_REFRESH;
				} else
				{
					state_grzx = HttpsUtil.LIST_VIEW_TOP_REFRESH;
					getSelf(true);
				}
			}
		});
		// There is no paging here: reaching the footer reloads the profile and the full log list.
		mGRZXListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				mGRZXListView.onScrollStateChanged(view, scrollState);
				if (state_grzx == HttpsUtil.LIST_VIEW_BOTTOM_REFRESH)
				{
					state_grzx = HttpsUtil.LIST_VIEW_STOP;
				}
				int count;
				try
				{
					if (mUserLogsDatas == null || mUserLogsDatas.lists == null)
					{
						return;
					}
					count = mUserLogsDatas.lists.size();
				} catch (Exception ex)
				{
					ex.printStackTrace();
					return;
				}
				if (count == 0 || isFreshing_grzx)
				{
					return;
				}
				boolean isLastRow = false;
				try
				{
					isLastRow = view.getPositionForView(lv_footer_grzx) == view.getLastVisiblePosition();
				} catch (Exception ex)
				{
				}
				// Same guards as the other lists: data present, non-empty and no load running.
				if (isLastRow)
				{
					bottomRefresh_grzx(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				mGRZXListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	private View grzxHeadLevel;
	private View grzxHeadIcon;

	/**
	 * Shared by the two-step profile and log load; isFreshing_grzx is set in getSelf and cleared
	 * only in getLogs' handler.
	 */
	private int state_grzx = HttpsUtil.LIST_VIEW_STOP;
	private boolean isFreshing_grzx = false;

	/**
	 * Asks the pull list to show its refresh header and marks TOP_REFRESH so getLogs' handler
	 * closes it when the logs arrive.
	 */
	private void topRefresh_grzx(boolean fromUser)
	{
		mGRZXListView.clickRefresh();
		state_grzx = HttpsUtil.LIST_VIEW_TOP_REFRESH;
	}

	/**
	 * Shows the footer animation and reloads the profile, which then triggers the log load.
	 */
	private void bottomRefresh_grzx(boolean fromUser)
	{
		startFrame_grzx();
		state_grzx = HttpsUtil.LIST_VIEW_BOTTOM_REFRESH;
		getSelf(fromUser);
	}

	private void startFrame_grzx()
	{
		if (lv_foot_progress_grzx != null && lv_foot_more_grzx != null)
		{
			lv_foot_progress_grzx.setVisibility(View.VISIBLE);
			lv_foot_more_grzx.setText(R.string.load_ing);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_grzx.getBackground();
			if (anim != null)
			{
				anim.start();
			}
		}
	}

	private void stopFrame_grzx()
	{
		if (lv_foot_progress_grzx != null && lv_foot_more_grzx != null)
		{
			lv_foot_progress_grzx.setVisibility(View.INVISIBLE);
			lv_foot_more_grzx.setText(R.string.load_more);
			AnimationDrawable anim = (AnimationDrawable) lv_foot_progress_grzx.getBackground();
			if (anim != null && anim.isRunning())
			{
				anim.stop();
			}
		}
	}

	/**
	 * An empty or missing log list loads through the footer path; otherwise the refresh goes
	 * through the pull header.
	 */
	public void reFreshGRZX()
	{
		if (mUserLogsDatas == null || mUserLogsDatas.lists == null || mUserLogsDatas.lists.size() <= 0)
		{
			bottomRefresh_grzx(true);
		} else
		{
			topRefresh_grzx(true);
		}
	}

	/**
	 * Two-step load: the profile is fetched on a worker thread, its handler fills the header, then
	 * getLogs runs with the same flag. With onLine false no request is made, so the header keeps
	 * its old values and an error toast with the -3 message appears.
	 */
	private void getSelf(final boolean onLine)
	{
		// Bound to the looper of the thread that calls getSelf, so it must be the main thread for
		// the view updates inside.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// On error the header keeps its previous values; the log load below still runs.
				if (msg.what == -1)
				{
					Toast.makeText(SlideMainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				} else if (msg.what == 1)
				{
					((TextView) mGRZXHeadView.findViewById(R.id.personal_top_opt)).setText(mUserInfoDatas.agrees);
					((TextView) mGRZXHeadView.findViewById(R.id.personal_top_fav)).setText(mUserInfoDatas.collections);
					((TextView) mGRZXHeadView.findViewById(R.id.personal_top_name)).setText(mUserInfoDatas.nick);
					((TextView) grzxHeadLevel).setCompoundDrawablesWithIntrinsicBounds(AppContent.getLevelResBig(mUserInfoDatas.level), 0, 0, 0);
					((TextView) grzxHeadLevel).setText(mUserInfoDatas.title);
					// "1" selects the male icon; any other value, including null, selects the
					// female icon. Calling equals on the literal avoids a null dereference.
					if ("1".equals(mUserInfoDatas.gender))
					{
						((ImageView) mGRZXHeadView.findViewById(R.id.personal_top_sexy)).setImageResource(R.drawable.ic_personal_male);
					} else
					{
						((ImageView) mGRZXHeadView.findViewById(R.id.personal_top_sexy)).setImageResource(R.drawable.ic_personal_female);
					}
					((ImageView) grzxHeadIcon).setImageBitmap(AppContent.getIconBitMap());
				}
				if (((TextView) mGRZXHeadView.findViewById(R.id.personal_top_name)).getText().equals(""))
				{
					((TextView) mGRZXHeadView.findViewById(R.id.personal_top_name)).setText(AppContent.getUserId_2());
				}
				// Always chained, so logs are loaded whether or not the profile succeeded.
				getLogs(onLine);
			}
		};
		// Set on the caller's thread before the worker starts, so scroll and pull events see the
		// load at once.
		isFreshing_grzx = true;
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				AppContent ac = ((AppContent) getApplication());
				UserInfoBean userInfoBean = null;
				// Offline mode skips the request and leaves userInfoBean null.
				if (onLine)
				{
					userInfoBean = ac.getSelf(onLine);
				}
				// The field is written on the worker thread and read by the handler after the
				// message is delivered.
				mUserInfoDatas = userInfoBean == null ? null : userInfoBean.self;
				if (mUserInfoDatas != null)
				{
					// 网络拿到数据
					msg.what = 1;
				} else
				{
					msg.obj = HttpsUtil.statesParse(-3);
					msg.what = -1;
				}
				// The delayed message keeps the footer animation visible briefly.
				handler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}

	/**
	 * Loads the log list with the same cache and network order as initSJData: fromUser true skips
	 * the cache, and on a network failure or non-"200" state the cached logs are shown with an
	 * error toast.
	 */
	private void getLogs(final boolean fromUser)
	{
		// Runs on the looper of getLogs' caller, which is the main thread when called from
		// getSelf's handler.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == -1)
				{
					Toast.makeText(SlideMainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				// Set even after an error, since the worker attaches cached logs or null.
				mGerenZXAdapter.setData(mUserLogsDatas);
				if (state_grzx == HttpsUtil.LIST_VIEW_TOP_REFRESH)
				{
					mGRZXListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				}
				stopFrame_grzx();
				isFreshing_grzx = false;
				state_grzx = HttpsUtil.LIST_VIEW_STOP;
				// There is no paging, so a non-empty list always ends with the "full" footer text.
				if (mUserLogsDatas == null || mUserLogsDatas.lists == null || mUserLogsDatas.lists.size() <= 0)
				{
					lv_foot_more_grzx.setText(R.string.load_empty);
				} else
				{
					if (mUserLogsDatas != null || mUserLogsDatas.lists != null)
					{
						lv_foot_more_grzx.setText(R.string.load_full);
					}
				}
			}
		};
		// Writes mUserLogsDatas directly from the worker; the handler reads it after the message
		// arrives.
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				AppContent ac = ((AppContent) getApplication());

				// 尝试缓存加载
				if (fromUser)
				{
					// 刷新的数据加载
					mUserLogsDatas = null;
				} else
				{
					// 加载更多的数据
					mUserLogsDatas = ac.getLogs(false);
				}

				// Cache hit: reported as success without a network call.
				if (mUserLogsDatas != null)
				{
					msg.what = 0;
				} else
				{
					// 缓存无效再网络加载
					mUserLogsDatas = ac.getLogs(true);
					// A network body was returned; its state decides success or cache fallback.
					if (mUserLogsDatas != null)
					{
						// 网络拿到数据
						String state = mUserLogsDatas.getState();
						if (state.equals("200"))
						{
							msg.what = 0;
						} else
						{
							// 返回状态而已
							mUserLogsDatas = ac.getLogs(false);
							// The parsed error text goes in obj, where the handler casts it to
							// String.
							msg.what = -1;
							msg.obj = HttpsUtil.statesParse(Integer.valueOf(state));
						}
					} else
					{
						// 网络无数据，用缓存并提示
						mUserLogsDatas = ac.getLogs(false);
						// -3 message: no network data, showing the cache.
						msg.obj = HttpsUtil.statesParse(-3);
						msg.what = -1;
					}
				}
				handler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}

	/**
	 * Created in findView from the layout; routes panel switches and toggles.
	 */
	private SlidingMenu mMenu;
	/**
	 * List order is pager order: hot fragment at 0, new fragment at 1.
	 */
	private List<Fragment> mNewHotfragmentDatas = new ArrayList<Fragment>();
	private SlideRightTabAdapter mNewHotAdapter;
	private SlideRightViewPager mNewHotPager;
	private TabPageIndicator mNewHotIndicator;

	private View mBangView;
	/**
	 * From the launching intent; true asks for the gesture-password prompt check in onCreate.
	 */
	private boolean dialog_alert;

	/**
	 * Back closes an open menu first. Otherwise a second press within 4 seconds sends the task to
	 * the background rather than finishing the activity.
	 */
	public void onBackPressed()
	{
		// isOpen is static on SlidingMenu, like menuNum.
		if (SlidingMenu.isOpen())
		{
			mMenu.toggle();
		} else
		{
			// Second press within the window: the task moves to the back and the flag resets for
			// next time.
			if (close)
			{
				moveTaskToBack(true);
				close = false;
				return;
			}
			// First press arms the flag and shows the hint toast.
			Toast.makeText(this, "再按一次回到桌面", Toast.LENGTH_SHORT).show();
			close = true;
			// Each first press creates a new Handler that clears the flag after 4000 ms.
			mBackHandlertime = new Handler();
			mBackHandlertime.postDelayed(mBackRunable, 4000);
		}

	}

	/**
	 * True between a first Back press and either the second press or the 4-second reset.
	 */
	boolean close = false;
	private Handler mBackHandlertime;
	/**
	 * Clears the pending double-press after the delay.
	 */
	private Runnable mBackRunable = new Runnable()
	{
		@Override
		public void run()
		{
			close = false;
		}
	};

	/**
	 * The soft keyboard is hidden first so it does not stay over the menu while it slides.
	 */
	public void toggleMenu(View view)
	{
		closedInput();
		mMenu.toggle();
	}

	/**
	 * Hides the keyboard and passes the view to the menu, which decides which panel it stands for.
	 */
	public void OnMenuClick(View view)
	{
		closedInput();
		mMenu.OnMenuClick(view);
	}

	/**
	 * A view with id list_new moves the pager from position 1 to position 0; on position 0 nothing
	 * happens.
	 */
	public void toLeftRightPager(View view)
	{
		if (view.getId() == R.id.list_new)
		{
			int page = mNewHotPager.getCurrentItem();
			if (page == 1)
			{
				mNewHotPager.setCurrentItem(0, true);
			}
		}
	}

	/**
	 * A view with id list_hot moves the pager from position 0 to position 1; on position 1 nothing
	 * happens.
	 */
	public void toRightRightPager(View view)
	{
		if (view.getId() == R.id.list_hot)
		{
			int page = mNewHotPager.getCurrentItem();
			if (page == 0)
			{
				mNewHotPager.setCurrentItem(1, true);
			}
		}
	}

	/**
	 * Shows the bang panel without changing the selected tab.
	 */
	public void showBBBHot()
	{
		mMenu.showBangView();
	}

	/**
	 * Shows the bang panel and then selects position 1, which also reloads that tab through the
	 * page listener.
	 */
	public void showBBBNew()
	{
		mMenu.showBangView();
		mNewHotPager.setCurrentItem(1, true);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Undoes the registration from onCreate so notifications stop reaching this activity.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppContent.getGSBApplication().unRegisterMessageNotify(this);
		// The web interface is reached through a static accessor and may be null; onFinish is
		// called only if one exists.
		WebAppInterface appInterface = WebAppInterface.getWebAppInterface();
		if (appInterface != null)
		{
			appInterface.onFinish();
		}
	}

	/**
	 * The hardware menu key is consumed; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The menu is refreshed directly on the calling thread, while view work goes through
	 * changeViewHandler.
	 */
	@Override
	public void onNotify()
	{
		if (mMenu != null)
		{
			mMenu.reFresh();
		}
		// changeViewHandler was created when the activity was constructed on the main thread, so
		// the avatar and tip updates run there whatever thread calls onNotify.
		changeViewHandler.sendEmptyMessage(0);
	}

	/**
	 * Reloads the avatar bitmap if the personal center exists, then updates both red tips.
	 */
	Handler changeViewHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (grzxHeadIcon != null)
			{
				((ImageView) grzxHeadIcon).setImageBitmap(AppContent.getIconBitMap());
			}
			checkMessages();
			return true;
		}
	});

	/**
	 * Builds the gesture-password prompt with a "don't remind" checkbox; runs on the main thread
	 * because it was created during activity construction.
	 */
	Handler dialoghandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The activity, not the application, is the builder's context, since a dialog needs an
			// activity window.
			AlertDialog.Builder builder = new AlertDialog.Builder(SlideMainActivity.this);
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dialog, null);
			final CheckBox dontAlertBox = (CheckBox) view.findViewById(R.id.dont_alert);

			builder.setView(view);
			builder.setMessage("大侠，设置手势密码后登录更方便");

			builder.setPositiveButton("去设置吧", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Opens the lock-settings screen through an implicit intent action.
					Intent intent = new Intent("android.intent.action.SETTINGS_LOCK");
					startActivity(intent);
					// Either button stores the opt-out when the box is checked, so the choice
					// holds whichever way the user answers.
					if (dontAlertBox.isChecked())
					{
						AppContent.setNoalert();
					}
				}
			});
			builder.setNegativeButton("还是算了", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (dontAlertBox.isChecked())
					{
						AppContent.setNoalert();
					}
				}
			});
			builder.create().show();
		}

	};

	/**
	 * Created in initSettings; null until that panel is opened.
	 */
	private RedTipTextView updateRedTipTextView;

	/*** 显示或隐藏new as update ***/

	private void checkMessages()
	{
		// Each tip is updated only if its panel has been inflated; a null field means that panel
		// has not been built yet.
		if (updateRedTipTextView != null)
		{
			if (Messages.hasUpdateMessages())
			{
				// 有新版本
				updateRedTipTextView.setVisibility(RedTipTextView.RED_TIP_VISIBLE);
			} else
			{
				updateRedTipTextView.setVisibility(RedTipTextView.RED_TIP_INVISIBLE);
			}
		}
		if (redPacketRedTipTextView != null)
		{
			if (Messages.hasRedPacketMessages())
			{
				// 有新的红包
				redPacketRedTipTextView.setVisibility(RedTipTextView.RED_TIP_VISIBLE);
			} else
			{
				redPacketRedTipTextView.setVisibility(RedTipTextView.RED_TIP_INVISIBLE);
			}
		}
	}

	/**
	 * Invoked after the click animation; the current panel index decides what a tap means, so the
	 * same id can act differently on different panels.
	 */
	public void clickCallback(View v)
	{
		final int id = v.getId();
		// On the bang and expert-view panels only the header's right icon has an action.
		if (SlidingMenu.menuNum == VIEW_BBB)
		{
			if (id == R.id.head_right)
			{
				Intent intent = new Intent(this, QestionSend.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else if (SlidingMenu.menuNum == VIEW_SJ)
		{
			if (id == R.id.head_right)
			{
				Intent intent = new Intent(this, ExpertList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else if (SlidingMenu.menuNum == VIEW_JK)
		{
			// Record screens open directly; the withdraw and deposit buttons depend on the loaded
			// account data.
			if (id == R.id.to_deal_record)
			{
				Intent intent = new Intent(this, DealRecord.class);
				startActivity(intent);
			} else if (id == R.id.to_funds_record)
			{
				Intent intent = new Intent(this, FundsRecord.class);
				startActivity(intent);
			} else if (id == R.id.to_red_packet)
			{
				Intent intent = new Intent(this, RedPacket.class);
				startActivity(intent);
			} else if (id == R.id.to_get_cash)
			{
				// Withdraw: an empty, null or "null" reg_uri opens the native GetCash screen with
				// the card uri and available balance; any other value opens that uri in the web
				// view with fresh set.
				if (mJKDatas != null && mJKDatas.till != null)
				{
					String regStr = mJKDatas.till.reg_uri;
					// The literal "null" is treated like a missing value, so the text "null"
					// coming from the server does not open the web view.
					if (regStr == null || regStr.equals("") || regStr.equals("null"))
					{
						Intent intent = new Intent(this, GetCash.class);
						intent.putExtra("card_uri", mJKDatas.till.card_uri);
						intent.putExtra("ye", mJKDatas.till.available);
						startActivity(intent);
					} else
					{
						Intent intent = new Intent(this, WebViewH5.class);
						intent.putExtra("fresh", true);
						intent.putExtra("uri", mJKDatas.till.reg_uri);
						startActivity(intent);
					}
				} else
				{
					// Reached when no account data has been loaded, for example before GetJKData
					// finishes.
					Toast.makeText(this, "jkview=null", Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.coffers_cash_deposit)
			{
				// Deposit follows the same reg_uri rule, choosing between GiveCash and the web
				// view.
				if (mJKDatas != null && mJKDatas.till != null)
				{
					String regStr = mJKDatas.till.reg_uri;
					if (regStr == null || regStr.equals("") || regStr.equals("null"))
					{
						Intent intent = new Intent(this, GiveCash.class);
						startActivity(intent);
					} else
					{
						Intent intent = new Intent(this, WebViewH5.class);
						intent.putExtra("fresh", true);
						intent.putExtra("uri", mJKDatas.till.reg_uri);
						startActivity(intent);
					}
				} else
				{
					Toast.makeText(this, "数据发生错误-jkview=null", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shared listener for header icons and account buttons; it picks the effect from the current
	 * panel and starts it, and the action itself runs in clickCallback.
	 */
	@Override
	public void onClick(View v)
	{
		// The account panel flashes; every other panel plays Tada.
		if (SlidingMenu.menuNum == VIEW_JK)
		{
			clickAnimation.setAnim(Techniques.Flash);
		} else
		{
			clickAnimation.setAnim(Techniques.Tada);
		}
		// The callback set in onCreate receives the view when the animation finishes.
		clickAnimation.startClickAnim(v);
	};

	/**
	 * Hides the soft keyboard from the focused view's window; with no focused view, or no window
	 * token, nothing happens.
	 */
	private void closedInput()
	{
		// getCurrentFocus is called again inside, so focus is read after the null check.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
		{
			final InputMethodManager manager = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private class chechVersion extends AsyncTask<Object, VersionBean, VersionBean>
	{

		@Override
		protected void onPreExecute()
		{
			Animation mLoadingAnimation = AnimationUtils.loadAnimation(SlideMainActivity.this, R.anim.updating);
			updateView.startAnimation(mLoadingAnimation);
			super.onPreExecute();
		}

		@Override
		protected VersionBean doInBackground(Object... params)
		{
			AppContent ac = AppContent.getGSBApplication();
			return ac.getVersion();
		}

		@Override
		protected void onPostExecute(VersionBean result)
		{
			if (result != null)
			{
				updateView.clearAnimation();
				AlertDialog alertDialog = new AlertDialog.Builder(SlideMainActivity.this).setTitle(android.R.string.dialog_alert_title)
						.setMessage("id=" + result.app.id + "\nappid=" + result.app.appid + "\ncode=" + result.app.code + "\nversion=" + result.app.version
								+ "\nname=" + result.app.name + "\ntype=" + result.app.type + "\nurl=" + result.app.url + "\ntime="
								+ Utils.getTimeFromString(result.app.time) + "\n")
						.setPositiveButton(android.R.string.yes, new Dialog.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();

							}
						}).setNegativeButton(android.R.string.no, new Dialog.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).create();
				alertDialog.setCancelable(false);
				alertDialog.show();
			} else
			{
				new Handler(new Handler.Callback()
				{
					@Override
					public boolean handleMessage(Message msg)
					{
						updateView.clearAnimation();
						Toast.makeText(SlideMainActivity.this, R.string.already_new, Toast.LENGTH_SHORT).show();
						return true;
					}
				}).sendEmptyMessageDelayed(0, 1000);
			}
			Messages.resetSettingsMessages();
			Messages.resetUpdateMessages();
			AppContent.getGSBApplication().getMessageNotify().notifyObject(SlideMainActivity.this);
			super.onPostExecute(result);
		}

	}

	/**
	 * Switches to the list panel by passing its menu item view to OnMenuClick, exactly as if the
	 * item were tapped, keyboard hiding included.
	 */
	public void openJBP()
	{
		OnMenuClick(findViewById(R.id.tv_menu_3));
	}

	/**
	 * Downloads the header ad image off the main thread and sets it into the expert-view header
	 * row.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	{

		protected Bitmap doInBackground(String... urls)
		{
			// Only the first URL is used.
			return Utils.getBitmap(urls[0]);
		}

		/**
		 * Runs on the main thread; a null bitmap clears the image view.
		 */
		protected void onPostExecute(Bitmap result)
		{
			((ImageView) headView.findViewById(R.id.ad_img)).setImageBitmap(result);
		}
	}

	/**
	 * Fills the application's ad map from the network once per process; started at the very
	 * beginning of onCreate.
	 */
	public class GetADThread extends Thread
	{

		@Override
		public void run()
		{
			AppContent ac = AppContent.getGSBApplication();
			// An already filled map is kept, so repeated onCreate calls do not fetch again.
			if (ac.getAD().size() == 0)
			{
				ac.setAD(HttpsUtil.getADs(SlideMainActivity.this));
			}
		}
	}

}
