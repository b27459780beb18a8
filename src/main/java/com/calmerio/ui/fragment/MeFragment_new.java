/*
 * Shows the user's account page: balance, total assets, accumulated earnings, nickname, avatar,
 * counters and entries that open web pages or other activities. onActivityCreated wires listeners,
 * views, the image loader and pull-to-refresh, then calls refreshInfo; onResume calls it again.
 * With a network connection and a user id, refreshInfo starts LoadSelfThread, which stores the
 * result in selfBean and posts message 2 to handler, where the views are filled. onClick sends
 * users without an id to the login screen, and page URLs come from GsbApplication.getCnfData(),
 * with a Toast when it or the URL is null.
 */
package com.calmerio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.QianDaoResultBean;
import com.calmerio.bean.SelfBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.UserSharedPreferenceUtils;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.ExplanationDialog;
import com.calmerio.view.ObservableScrollView;
import com.calmerio.view.RiseNumberTextView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;

/**
 * 我的财富的页面Fragment
 *
 */
public class MeFragment_new extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onCreateView to the most recently created instance and returned by getMeFragment;
	 * null until then.
	 */
	private static MeFragment_new meFragment;
	
	/**
	 * Mirrors the latest onHiddenChanged value; showLoginButton reveals the balance only while
	 * this is false.
	 */
	private boolean hidden;

	/**
	 * Read by the pull-to-refresh handler; the scroll listener keeps it true only while the offset
	 * is at the top (y <= 0), so pulling down mid-page starts no refresh.
	 */
	private boolean isCanRefresh = true;
	private AsyncImageLoader loader = null;
	/**
	 * Latest non-null result of LoadSelfThread, written on the worker thread and read by handler
	 * and onClick; null until the first non-null response.
	 */
	SelfBean selfBean;
	private LinearLayout ll_user_nick;
	/** 当前总资产  */
	private TextView tv_me_totalAsset;
	/** 累计收益  */
	private TextView tv_me_accumInIntst;
	/** 可用余额  */
	RiseNumberTextView tv_me_bal;
	/** 昵称  */
	private TextView tv_me_nickname;
	/** 下拉刷新布局  */
	private PtrClassicFrameLayout pcfl_refresh_me;
	private ObservableScrollView sv_main_me;
	/** 请登录按钮  */
	private Button nowlogin;
	/** 头像  */
	ImageView iv_me_head;

	/**
	 * 获取当前的Fragment
	 * @return MeFragment_new
	 */
	public static MeFragment_new getMeFragment() {
		return meFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		meFragment = this;
		return inflater.inflate(R.layout.fragment_me1_new, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// The overlay is shown while the stored "MaskLayouer4" flag is true; addMaskLayer stores
		// false on dismissal, so it is not shown on later starts.
		if(new UserSharedPreferenceUtils(getActivity()).getMaskLayer("MaskLayouer4")){
			addMaskLayer();
		}
		
		// 以下是为fragment中的某些控件添加单击事件监听  
		getActivity().findViewById(R.id.iv_me_message).setOnClickListener(this);
		getActivity().findViewById(R.id.rl_modify).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_me_recharge).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_me_wd).setOnClickListener(this);
		getActivity().findViewById(R.id.rl_stream).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_me_invote).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_me_borrow).setOnClickListener(this);
		getActivity().findViewById(R.id.rl_huikuanrili).setOnClickListener(this);
		getActivity().findViewById(R.id.rl_item_more_feedback).setOnClickListener(this);
		getActivity().findViewById(R.id.rl_item_more_about).setOnClickListener(this);
		getActivity().findViewById(R.id.btn_nowlogin).setOnClickListener(this);
		getActivity().findViewById(R.id.rl_item_autobid).setOnClickListener(this);
		// Must come after the calls above: its own listeners on btn_nowlogin, rl_item_more_about,
		// iv_me_message and rl_item_more_feedback replace the ones set there, so clicks on those
		// views never reach onClick.
		findView();   //调用该方法得到该fragment的其它控件
		
		loader = new AsyncImageLoader(getActivity());
		loader.setCache2File(false);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		
		pcfl_refresh_me = (PtrClassicFrameLayout) getActivity().findViewById(R.id.pcfl_refresh_meme);
		sv_main_me = (ObservableScrollView) getActivity().findViewById(R.id.sv_main_meme);
		//设定下拉刷新监听  
		pcfl_refresh_me.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The dialog stays up until handler receives message 2 when a user id exists;
				// refreshInfo dismisses it itself on its other paths.
				loadDialog.show();
				refreshInfo();
			}   
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return isCanRefresh;
			}
		});   
		sv_main_me.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				if(y <= 0){
					isCanRefresh = true;
				}else{
					isCanRefresh = false;
				}
			}
		});
		refreshInfo();   // 刷新页面
	}	
	
	/** 此方法主要寻找该fragment的控件并添加单击监听  */
	private void findView() {
		tv_me_bal = (RiseNumberTextView) getActivity().findViewById(R.id.tv_me_bal);   // 可用余额
		tv_me_nickname = (TextView) getActivity().findViewById(R.id.tv_me_nickname);   // 昵称
		tv_me_totalAsset = (TextView) getActivity().findViewById(R.id.tv_me_totalAsset);   // 总资产
		tv_me_accumInIntst = (TextView) getActivity().findViewById(R.id.tv_me_accumInIntst);  //累计收益
		iv_me_head = (ImageView) getActivity().findViewById(R.id.iv_me_head);   // 头像
		nowlogin = (Button) getActivity().findViewById(R.id.btn_nowlogin);    // 请登录 
		ll_user_nick = (LinearLayout) getActivity().findViewById(R.id.rl_modify);
	 	nowlogin.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");  
                startActivity(intent);  
            }  
        });  
        
		// 更多页面的"关于"  
		getActivity().findViewById(R.id.rl_item_more_about).setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) { 
	                	Intent intent=new Intent("com.calmerio.ui.MoreActivity");  
	                	startActivity(intent);  
	            }  
	     });  
		// 消息
		getActivity().findViewById(R.id.iv_me_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GsbApplication.getCnfData() != null && GsbApplication.getCnfData().MY_MESSAGE_URL != null){
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url", GsbApplication.getCnfData().MY_MESSAGE_URL);
					intent.putExtra("type", "消息");
					if (GsbApplication.getUserId_2() != null){
						intent.putExtra("addId", true);
					}else{
						intent.putExtra("addId", false);
					}
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 意见反馈 
		getActivity().findViewById(R.id.rl_item_more_feedback).setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) { 
	                	Intent intent=new Intent("com.calmerio.ui.FeedbackActivity");  
	                	startActivity(intent);  
	            }  
	     });
		// 账户资产问号
		getActivity().findViewById(R.id.iv_me_question).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExplanationDialog.Builder builder = new ExplanationDialog.Builder(getActivity());
				builder.create().show();
			}
		});
	}

	// 对fragment中的某些控件添加单击事件的实现代码
	@Override
	public void onClick(View v) {
		// Every id handled here needs a user id; without one, any click routed here opens the
		// login screen instead.
		if (GsbApplication.getUserId_2()!= null) {
			switch (v.getId()) {
			case R.id.rl_modify:
				Intent intent = new Intent("com.calmerio.ui.UserManagerActivity");
				// The bitmap is built while the drawing cache is enabled, because disabling the
				// cache discards it; it travels as the "head" extra.
				iv_me_head.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(iv_me_head.getDrawingCache());
				iv_me_head.setDrawingCacheEnabled(false);
				intent.putExtra("head", bitmap);
			 	startActivity(intent);
				break;
				
			case R.id.rl_huikuanrili: // 点击回款日历
				Intent calendarIntent = new Intent("com.calmerio.ui.CalendarActivity");
			    startActivity(calendarIntent);
				break;
				
			case R.id.ll_me_recharge:  //充值
				if(GsbApplication.getCnfData() != null && GsbApplication.getCnfData().RCHG_URL != null){
					Intent rechargeIntent = new Intent("com.calmerio.ui.ShowWebActivity");
					rechargeIntent.putExtra("url", GsbApplication.getCnfData().RCHG_URL);
					rechargeIntent.putExtra("type", "充值");
					rechargeIntent.putExtra("addId", true);
					rechargeIntent.putExtra("extra", "&flag=2");
					startActivity(rechargeIntent);
				}else {
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_me_wd:  //提现
				if (GsbApplication.getCnfData() != null
						&& GsbApplication.getCnfData().WD_URL != null) {
					Intent withdrawIntent = new Intent("com.calmerio.ui.ShowWebActivity");
					withdrawIntent.putExtra("url", GsbApplication.getCnfData().WD_URL);
					withdrawIntent.putExtra("type", "提现");
					withdrawIntent.putExtra("addId", true);
					startActivity(withdrawIntent);
				}else {
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_item_autobid:   //点击 自动投标
				// The auto-bid state is sent along, so with no account data loaded yet the click
				// does nothing.
				if (selfBean == null || selfBean.self == null) {
					break;
				}
				if(GsbApplication.getCnfData() != null && GsbApplication.getCnfData().AUTO_BID_URL != null){
					Intent autoBidIntent = new Intent("com.calmerio.ui.ShowWebActivity");
					autoBidIntent.putExtra("url", GsbApplication.getCnfData().AUTO_BID_URL);
					autoBidIntent.putExtra("type", "自动投标");
					autoBidIntent.putExtra("addId", true);
					// For example, hasOpenAutoBid 2 gives the extra "&state=2".
					autoBidIntent.putExtra("extra", "&state="+selfBean.self.hasOpenAutoBid);
					startActivity(autoBidIntent);
				}else{
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_me_invote://点击 我的投资
				if(GsbApplication.getCnfData() != null && GsbApplication.getCnfData().GSB_INVEST_RECORD != null){
					Intent investIntent = new Intent("com.calmerio.ui.ShowWebActivity");
					investIntent.putExtra("url", GsbApplication.getCnfData().GSB_INVEST_RECORD);
					investIntent.putExtra("type", "我的投资");
					investIntent.putExtra("addId", true);
					investIntent.putExtra("isBack", true);
					startActivity(investIntent);
				}else{
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_me_borrow://点击 我的借款
				if(GsbApplication.getCnfData() != null && GsbApplication.getCnfData().GSB_BORROW_URL != null){
					Intent borrowIntent = new Intent("com.calmerio.ui.ShowWebActivity");
					borrowIntent.putExtra("url", GsbApplication.getCnfData().GSB_BORROW_URL);
					borrowIntent.putExtra("type", "我的借款");
					borrowIntent.putExtra("addId", true);
					borrowIntent.putExtra("isBack", true);
					startActivity(borrowIntent);
				}else{
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_stream:      //点击  交易记录
				if (GsbApplication.getCnfData() != null && GsbApplication.getCnfData().GSB_INVEST_STREAM != null) {
					Intent streamIntent = new Intent("com.calmerio.ui.ShowWebActivity");
					streamIntent.putExtra("url",GsbApplication.getCnfData().GSB_INVEST_STREAM);
					streamIntent.putExtra("type", "交易记录 ");
					streamIntent.putExtra("addId", true);
					startActivity(streamIntent);
				} else {
					Toast.makeText(getActivity(), "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else {
			Intent intent = new Intent("com.calmerio.ui.LoginAndRegisterActivity");
			startActivity(intent);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the account; on first display this follows the load already started
		// in onActivityCreated.
		loadDialog.show();
	    refreshInfo();
	}
	
	// hidden用来设置是否 隐藏fragment   
	@Override
	public void onHiddenChanged(boolean hidden) {
		this.hidden = hidden;
	}
	
	/** 已登录时显示余额并隐藏登录按钮 */
	private void showLoginButton(){
		// Only reveals the balance and hides the login button; nothing here reverses that when the
		// user id later becomes null.
		if(!hidden && nowlogin != null && GsbApplication.getUserId_2() != null){
			tv_me_bal.setVisibility(View.VISIBLE);
	 		nowlogin.setVisibility(View.GONE);
		}
	}
	
	/** 加载个人信息  */
	public void refreshInfo() {
		showLoginButton();
		// Three outcomes: no network shows a Toast, no user id just closes the dialog and header,
		// otherwise a background load starts.
		if (Utils.isNetworkConnected(getActivity())) {
			if (GsbApplication.getUserId_2() != null) {  //选择登陆成功后执行
				// refreshComplete runs right after start, so the pull header closes before the
				// data arrives, while the loading dialog is left for handler to dismiss.
				new LoadSelfThread().start();   //刷新页面的线程开始
				pcfl_refresh_me.refreshComplete();   // 刷新完毕
			} else {
				loadDialog.dismiss();  // 取消loadDialog（正在加载）
				pcfl_refresh_me.refreshComplete();
			}
		} else {
			loadDialog.dismiss();
			pcfl_refresh_me.refreshComplete();
			Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
		}
	}

	// 	添加蒙版
	private void addMaskLayer(){	
		final View view =LayoutInflater.from(getActivity()).inflate(R.layout.mask_layer_4, null);  
		
		// A full-screen translucent application window added through WindowManager, so it covers
		// the whole activity rather than only this fragment's layout.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,
											LayoutParams.TYPE_APPLICATION, 1000,PixelFormat.TRANSLUCENT);
		final WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);	
		windowManager.addView(view, lp);
		Button nextBtn = (Button)view.findViewById(R.id.btn_me_first);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the view and storing false under "MaskLayouer4" together keep the
				// overlay from returning.
				windowManager.removeView(view);
				UserSharedPreferenceUtils utils = new UserSharedPreferenceUtils(getActivity());
				utils.setMaskLayer(false, "MaskLayouer4");
			}
		});		
	}
	
	// 加载个人信息的线程 Handler 消息处理
	Handler handler = new Handler(){
		// Runs on the looper of the thread that created the fragment, where view updates are made;
		// it returns early once the fragment has no activity, and only what 2, sent by
		// LoadSelfThread, is handled.
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				loadDialog.dismiss();
				pcfl_refresh_me.refreshComplete();
				if(selfBean != null){
					// 200 is the success state; any other state shows the text RequestCoedeUtil
					// gives for that code.
					if (selfBean.state == 200) {
						ll_user_nick.setVisibility(View.VISIBLE);
						// hasOpenUmp 1 shows the phone number as the name, any other value the
						// real name.
						if(selfBean.self.hasOpenUmp == 1){
							tv_me_nickname.setText(selfBean.self.phone);
						}else{
							tv_me_nickname.setText(selfBean.self.trueName);
						}
						
						if(selfBean.self.newMessage > 0){
							getActivity().findViewById(R.id.iv_new).setVisibility(View.VISIBLE);
						}else{
							getActivity().findViewById(R.id.iv_new).setVisibility(View.GONE);
						}
						// 累计收益
						DecimalFormat df = new DecimalFormat("#0.00");
						// "#0.00" prints two decimals and at least one integer digit: 1234.5
						// becomes "1234.50", 0.5 becomes "0.50".
						tv_me_accumInIntst.setText(df.format(selfBean.self.accumInIntst)); 
						// totalAsset arrives as text and is formatted only when Utils.isDouble
						// accepts it; otherwise the previous text stays.
						if(Utils.isDouble(selfBean.self.totalAsset)){
							tv_me_totalAsset.setText(df.format(Double.parseDouble(selfBean.self.totalAsset)));
						}						

						// bal passes through String and Float, so the animation target has float
						// precision; the number counts up for 1500 ms once start is called.
						tv_me_bal.withNumber(Float.parseFloat(String.valueOf(selfBean.self.bal)));
						tv_me_bal.setDuration(1500);
						// After the animation a positive balance is rewritten with "#0.00", e.g.
						// 88.1 as "88.10"; zero or a negative value keeps the animated text.
						tv_me_bal.setOnEndListener(new RiseNumberTextView.EndListener() {
							@Override
							public void onEndFinish() {
								if (selfBean.self.bal > 0.0)
									tv_me_bal.setText(new DecimalFormat("#0.00").format(selfBean.self.bal));
								}
						});
						tv_me_bal.start();

						// The callback falls back to the default round head image when the
						// download yields no bitmap.
						loader.downloadImage(selfBean.self.faceUrl, false, new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap, String imageUrl) {
								if (bitmap != null) {
									iv_me_head.setImageBitmap(bitmap);
								} else {
									iv_me_head.setImageResource(R.drawable.head_round);
								}
							}
						});
						if(selfBean != null && selfBean.self != null){
							// hasOpenAutoBid 2 labels auto-bidding "开启", any other value "关闭".
							if(selfBean.self.hasOpenAutoBid == 2){
								((TextView)getActivity().findViewById(R.id.tv_item_autobid)).setText("开启");
							}else{
								((TextView)getActivity().findViewById(R.id.tv_item_autobid)).setText("关闭");
							}
							
							// The counts are strings; a label changes only for a non-empty value
							// parsing above zero, e.g. "3" shows "待回款3笔", so a zero count leaves
							// the earlier label and a non-numeric one throws
							// NumberFormatException.
							if (selfBean.self.borrowCount != null
									&& !"".equals(selfBean.self.borrowCount) 
									&& Integer.parseInt(selfBean.self.borrowCount) > 0) {
								((TextView) getActivity().findViewById(R.id.tv_me_borrow)).setText("待回款"+selfBean.self.borrowCount+"笔");
							}
							
							if (selfBean.self.inVote != null
									&& !"".equals(selfBean.self.inVote) 
									&& Integer.parseInt(selfBean.self.inVote) > 0) {
								((TextView) getActivity().findViewById(R.id.tv_me_invote)).setText("待到账"+selfBean.self.inVote+"笔");
							}							
						}
					} else {
						Toast.makeText(getActivity(),RequestCoedeUtil.getCodeInfo(selfBean.state), Toast.LENGTH_SHORT).show();
					}
				}				
				break;
			}
		};
	};
	
	private QianDaoResultBean resultBean;
	private Handler qiandaoHandler;
	/**
	 * Sends the response state as the message code, or -200 when the request returns null.
	 */
	class QianDaoThread extends Thread{
		public void run() {
			resultBean = HttpsUtils.qianDao();
			if(resultBean != null){
				qiandaoHandler.sendEmptyMessage(resultBean.state);
			}else {
				qiandaoHandler.sendEmptyMessage(-200);
			}
		}
	}
		
	/**获取个人信息的线程 */
	class LoadSelfThread extends Thread {
		/**
		 * Performs the request off the main thread; handler applies the stored result.
		 */
		public void run() {
			// If the request returns null, selfBean keeps its previous value; the message is
			// sent either way so the handler closes the dialog.
			SelfBean bean = HttpsUtils.getMyself();
			if(bean != null){
				selfBean = bean;
			}
			handler.sendEmptyMessage(2);
		}
	}
}
