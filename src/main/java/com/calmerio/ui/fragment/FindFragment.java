/*
 * Shows the user's profile, grade, sign-in state and reward figures on a scrolling page, and
 * routes taps to web pages, sharing, an SMS invite or a daily sign-in request. Data arrives from
 * two worker threads: LoadFindThread fills findBean and sends 2 to handler, which writes the views
 * and replays the progress fill; QianDaoThread fills qianDaoBean and sends the response state to
 * qiandaoHandler. Start-up, pull-to-refresh, a successful sign-in and the "refreshUserInfo"
 * broadcast all reload through refreshInfo. Every view is looked up through the activity, so the
 * fragment's layout must already be attached when onActivityCreated runs.
 */
package com.calmerio.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.ShareContent;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.FindBean;
import com.calmerio.bean.QianDaoBean;
import com.calmerio.bean.ShareCnfListBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.ImageLoaderUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.UserSharedPreferenceUtils;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.ObservableScrollView;
import com.calmerio.view.QianDaoDialog;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;

/**
 *发现的
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {



	/**
	 * Looked up once in findview and written by handler when a load with state 200 arrives.
	 */
	private  TextView tv_find_nickname,rankgrade,rankgradename,nextgrade,nextgradename,
			gaoshouma,getgaoshoubi,hongbaoshu,renmaishu,renmaishangjinshu,tv_qiandao,
			abovegrade,shengjiname;
	private ImageView iv_find_head;
	private Button btn_qiandao;
	private ProgressBar progressBar;
	/**
	 * Replaced by initShare on each share tap.
	 */
	private ShareCnfListBean.ShareCnf shareCnf;//分享时有关数据
	private ShareContent shareContent;
	/**
	 * Written on the QianDaoThread worker and read in qiandaoHandler, which only runs after the
	 * worker has stored it and sent its message.
	 */
	private QianDaoBean qianDaoBean;
	private PtrClassicFrameLayout pcfl_refresh_find;
	private ObservableScrollView sv_main_find;
	/**
	 * True only while the scroll offset is at or above the top, so a pull starts a refresh only
	 * when the page is scrolled fully up.
	 */
	private boolean isCanRefresh=true;
	/**
	 * Stays null until the first load that returns a bean; a later load that returns null keeps
	 * the earlier bean.
	 */
	private FindBean findBean;
	private AsyncImageLoader loader=null;
	private Handler prohandler=new Handler();
	/**
	 * Overwritten with the current instance each time onCreateView runs.
	 */
	private static FindFragment findFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		findFragment=this;
		return inflater.inflate(R.layout.fragment_find, container, false);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The overlay shows while the "MaskLayouer3" preference reads true; its button stores
		// false, so it appears until it is dismissed once.
		boolean showMaskLayer=new UserSharedPreferenceUtils(getActivity()).getMaskLayer("MaskLayouer3");
		if(showMaskLayer){
			addMaskLayer();
		}

		// The listener on btn_find_qiandao is replaced in findview by its own listener, which is
		// why onClick has no case for that id.
		getActivity().findViewById(R.id.btn_find_qiandao).setOnClickListener(this);
		getActivity().findViewById(R.id.btn_find_shengji).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_hongbao).setOnClickListener(this);
		getActivity().findViewById(R.id.tv_find_guize).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_myrenmai).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_renmaimoney).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_weixin).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_pengyouquan).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_qq).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_weibo).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_find_tongxunlu).setOnClickListener(this);
		getActivity().findViewById(R.id.rl_find_head).setOnClickListener(this);
		findview();
		// Bounce offsets 0, -20, 10, -5, 5, 0 end at 0, so each replay starts from rest. The field
		// initializer, or onDestroyView for a later view, has already built the set.
		animatorSet.playTogether(ObjectAnimator.ofFloat(getActivity().findViewById(R.id.rl_find_rankgrade),"translationY",0,-20,10,-5,5,0));
		animatorSet.setDuration(1000);
		// Message 0 starts the loop: rankgradeHandler plays the bounce and then reposts itself.
		rankgradeHandler.sendEmptyMessage(0);

		//异步图片加载器
		loader=new AsyncImageLoader(getActivity());
		loader.setCache2File(false); //不启用文件缓存
		//设置文件缓存根目录
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		pcfl_refresh_find= (PtrClassicFrameLayout) getActivity().findViewById(R.id.pcfl_refresh_findfind);
		sv_main_find=(ObservableScrollView) getActivity().findViewById(R.id.sv_main_findfind);
		// A pull shows the loading dialog and reloads; checkCanDoRefresh lets the pull start only
		// while isCanRefresh is true.
		pcfl_refresh_find.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadDialog.show();
				refreshInfo();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return isCanRefresh;
			}
		});
		sv_main_find.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				if(y<=0){
					isCanRefresh=true;
				}else{
					isCanRefresh=false;
				}
			}
		});
		// Registered here and unregistered in onDestroyView, so each view lifetime has exactly one
		// registration.
		registerBroadcastReceiver();
		// First load; the dialog is dismissed by handler on message 2, or at once by refreshInfo
		// when offline.
		loadDialog.show();
		refreshInfo();
	}

	private void findview() {
		tv_find_nickname = (TextView) getActivity().findViewById(R.id.tv_find_nickname);
		iv_find_head = (ImageView) getActivity().findViewById(R.id.iv_find_head);
		abovegrade = (TextView) getActivity().findViewById(R.id.tv_find_abovegrade);
		rankgrade = (TextView) getActivity().findViewById(R.id.tv_find_rankgrade);
		nextgrade = (TextView) getActivity().findViewById(R.id.tv_find_nextgrade);
		rankgradename = (TextView)getActivity().findViewById(R.id.tv_find_rankgradename);
		nextgradename = (TextView) getActivity().findViewById(R.id.tv_find_nextgradename);
		gaoshouma = (TextView) getActivity().findViewById(R.id.tv_find_havegaoshoubi);
		getgaoshoubi = (TextView) getActivity().findViewById(R.id.tv_find_getgaoshoubi);
		hongbaoshu = (TextView) getActivity().findViewById(R.id.tv_find_havehongbao);
		renmaishu = (TextView) getActivity().findViewById(R.id.tv_find_renmaishu);
		renmaishangjinshu = (TextView) getActivity().findViewById(R.id.tv_find_renmaimoney);
		shengjiname = (TextView) getActivity().findViewById(R.id.tv_find_tonextgrade);
		tv_qiandao = (TextView) getActivity().findViewById(R.id.tv_find_qiandao);
		progressBar = (ProgressBar) getActivity().findViewById(R.id.find_progress);
		// The runnable runs later on the main thread, by which time iv_find_head, which it scales
		// at 100, has also been looked up.
		handler.post(progressRunnable);
		btn_qiandao = (Button) getActivity().findViewById(R.id.btn_find_qiandao);
		btn_qiandao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//数据尚未加载完成时忽略点击
				if(findBean==null||findBean.data==null){
					return;
				}
				// Only sign 1 sends a request; any other value gets the already-signed toast.
				if(findBean.data.sign==1){
					qianDao();
				}else{
					Toast.makeText(getActivity(),"今日已签到",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Reposts itself every 3000 ms until the fragment's view is destroyed.
	 */
	private Handler rankgradeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			animatorSet.start();
			rankgradeHandler.sendMessageDelayed(new Message(),3000);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping pending messages stops the 3000 ms loop; the fresh set lets the next
		// onActivityCreated add its animator to an empty set instead of the one tied to the
		// destroyed view.
		rankgradeHandler.removeCallbacksAndMessages(null);
		animatorSet.cancel();
		animatorSet = new AnimatorSet();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	/** 缩放动画  参数：view 缩放的效果 v */
	public void scaleAnimation(View view, float v){
		// Scales around the view's centre from full size to v; with fillAfter the end size stays,
		// so v = 3 leaves the head drawn three times as large.
		ScaleAnimation scale = new ScaleAnimation(1.0f, v, 1.0f, v, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		view.startAnimation(scale);
	}

	/**
	 * Built here for the first view and rebuilt in onDestroyView for each later one.
	 */
	AnimatorSet animatorSet = new AnimatorSet();
	AnimationSet animationSet = new AnimationSet(true);
	@Override
	public void onClick(View v) {
		switch (v.getId()){

			// Both ids fall through to the same grade page.
			case R.id.btn_find_shengji:
			case R.id.rl_find_head://头像点击事件，会跳转到等级规则页面
				// Each web case opens the same activity by action string with url, a page title in
				// "type" and addId true, and toasts instead when the config or its URL is null.
				if(GsbApplication.getCnfData()!=null&&GsbApplication.getCnfData().MY_GRADE_URL!=null){
					Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url",GsbApplication.getCnfData().MY_GRADE_URL);
					intent.putExtra("type","升级");
					intent.putExtra("addId",true);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(),"APP数据获取失败,请重启APP",Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.tv_find_guize:
				if(GsbApplication.getfindData()!=null&&GsbApplication.getfindData().data!=null&&GsbApplication.getfindData().data.myRelUrl!=null){
					Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url",GsbApplication.getfindData().data.myRelUrl);
					intent.putExtra("type","奖励规则");
					intent.putExtra("addId",true);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(),"APP数据获取失败,请重启APP",Toast.LENGTH_SHORT).show();
				}
				break;
			
			case R.id.ll_find_hongbao:
				if(GsbApplication.getCnfData()!=null&&GsbApplication.getCnfData().GSB_BONUS_BILL!=null){
					Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url",GsbApplication.getCnfData().GSB_BONUS_BILL);
					intent.putExtra("type","我的红包");
					intent.putExtra("addId",true);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(),"APP数据获取失败,请重启APP",Toast.LENGTH_SHORT).show();
				}

				break;
			// This case and the next open the same URL and differ only in the title they pass.
			case R.id.ll_find_myrenmai:
				if(GsbApplication.getCnfData()!=null&&GsbApplication.getCnfData().INVITE_REWARD_URL!=null){
					Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url",GsbApplication.getCnfData().INVITE_REWARD_URL);
					intent.putExtra("type","我的人脉");
					intent.putExtra("addId",true);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(),"APP数据获取失败,请重启APP",Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.ll_find_renmaimoney:
				if(GsbApplication.getCnfData()!=null&&GsbApplication.getCnfData().INVITE_REWARD_URL!=null){
					Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url",GsbApplication.getCnfData().INVITE_REWARD_URL);
					intent.putExtra("type","人脉赏金");
					intent.putExtra("addId",true);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(),"APP数据获取失败,请重启APP",Toast.LENGTH_SHORT).show();
				}

				break;
			// Indexes 0 to 3 pick the share target inside ShareContent.sharePlatform.
			case R.id.ll_find_weixin://微信
				initShare(0);
				break;
			case R.id.ll_find_pengyouquan://朋友圈
				initShare(1);
				break;
			case R.id.ll_find_qq://QQ
				initShare(2);
				break;
			case R.id.ll_find_weibo://微博
				initShare(3);
				break;
			case R.id.ll_find_tongxunlu://通讯录
				// The SMS body is content, a space, then destUrl with the user id as rmid, e.g.
				// content "c", destUrl "d", id 42 gives "c d?rmid=42".
				ShareCnfListBean.ShareCnf bean = GsbApplication.getShareCnfListData().getShareCnf("INVITE");
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", bean.content+" "+bean.destUrl+"?rmid="+GsbApplication.getUserId_2());
				// NEW_TASK makes the SMS app start in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}
	}


	private void initShare(int platform) {
		// Kept when the config title is null or empty.
		String shareTitle = "高搜易理财";
		shareCnf = GsbApplication.getShareCnfListData().getShareCnf("INVITE");
		String shareContextStr = shareCnf.content;
		String shareImageUrl = shareCnf.imgUrl;
		// Same rmid link form as the SMS invite, so both ways of inviting carry the user id.
		String shareUrl = shareCnf.destUrl +"?rmid="+ GsbApplication.getUserId_2();
		if(shareCnf.title!=null&&!"".equals(shareCnf.title)){
			shareTitle =shareCnf.title;
		}
		// A new ShareContent is built on every tap and given the current activity.
		shareContent = new ShareContent(getActivity());
		shareContent.initShareContent(shareTitle, shareContextStr, shareUrl ,shareImageUrl);
		shareContent.sharePlatform(platform);
	}


	public void refreshInfo(){
		// Offline, no message 2 will come, so the refresh indicator and dialog are closed here.
		if(Utils.isNetworkConnected(getActivity())){
			// Online, the dialog stays up until handler gets message 2 from the worker.
			new LoadFindThread().start();
			pcfl_refresh_find.refreshComplete();
		}else{
			pcfl_refresh_find.refreshComplete();
			loadDialog.dismiss();
			Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment is detached; returning then keeps the views
			// untouched.
			if(getActivity()==null){
				return;
			}
			// Only LoadFindThread sends 2, after each request.
			if(msg.what==2){

				loadDialog.dismiss();
				pcfl_refresh_find.refreshComplete();
				// Anything but state 200 leaves the views showing their previous values.
				if(findBean!=null&&findBean.state==200) {
					tv_find_nickname.setText(findBean.data.nickname);
					rankgrade.setText(String.valueOf(findBean.data.rank));
					rankgradename.setText(findBean.data.rankname);
					// The grade bar shows rank − 1, rank and, below 15, rank + 1; e.g. rank 5
					// shows 4, 5 and 6.
					abovegrade.setText(String.valueOf(findBean.data.rank-1));
					// From rank 15 up there is no next grade: the next-grade views are hidden, the
					// label pairs nextname with the current rank and the button reads as a look
					// back.
					if(findBean.data.rank<15){
						nextgrade.setText(String.valueOf(findBean.data.rank+1));
						shengjiname.setText(findBean.data.nextname+"V"+(findBean.data.rank+1));
						nextgradename.setText(findBean.data.nextname);
					}else{//到达最高等级后不可以再进行升级了。
						getActivity().findViewById(R.id.tv_find_shengji1).setVisibility(View.GONE);
						getActivity().findViewById(R.id.tv_find_shengji2).setVisibility(View.GONE);
						nextgradename.setVisibility(View.GONE);
						shengjiname.setText(findBean.data.nextname + "V" + findBean.data.rank);
						((TextView)getActivity().findViewById(R.id.btn_find_shengji)).setText("回顾升级历程");
						getActivity().findViewById(R.id.rl_find_netxtgrade).setVisibility(View.GONE);
					}

					gaoshouma.setText("高手码:"+findBean.data.uid);
					// Only sign 2 changes these labels; no branch sets them back, and the
					// unchanged layout text shows otherwise.
					if(findBean.data.sign==2){//如果今天已经签到了就显示明日签到。如果没签到就显示签到
						tv_qiandao.setText("明日签到");
						btn_qiandao.setText("已签到");
					}

					hongbaoshu.setText(findBean.data.cash+"个红包");
					// The contact count is written only when non-empty, so an empty value keeps
					// the earlier text.
					if(findBean.data.ones!=null&&!"".equals(findBean.data.ones)){
						renmaishu.setText(findBean.data.ones+"人");
					}

					// Two decimals, always at least one integer digit: "3.5" shows as "3.50" and
					// ".5" as "0.50"; a value Utils.isDouble rejects leaves the old text.
					DecimalFormat df= new DecimalFormat("#0.00");
					if(Utils.isDouble(findBean.data.money)) {
						renmaishangjinshu.setText(df.format(Double.parseDouble(findBean.data.money))+"元");
					}
					getgaoshoubi.setText("+"+findBean.data.signDesc+"高手币");
					ImageLoader.getInstance().displayImage(findBean.data.faceUrl,iv_find_head,new ImageLoaderUtils().headerOption(300));
					// Resetting to 0 before posting makes the fill and the head scale replay on
					// every successful load.
					progressBar.setProgress(0);
					handler.post(progressRunnable);
				}
			}
		}
	};

	Runnable progressRunnable=new Runnable() {
		@Override
		public void run() {
			// Adds 2 every 1 ms; from 0, fifty steps reach exactly 100, which ends the loop and
			// starts the head scale.
			if(progressBar.getProgress()!=100){
				progressBar.setProgress(progressBar.getProgress()+2);
				handler.postDelayed(this,1);
			}else{
				handler.removeCallbacks(this);
				scaleAnimation(iv_find_head,3);//头像放大动画效果
			}
		}
	};


	/**
	 * The dialog shown here is dismissed in qiandaoHandler whatever the outcome.
	 */
	public void qianDao()  {
		loadDialog.show();
		new QianDaoThread().start();
	}

	class QianDaoThread extends Thread{
		@Override
		public void run() {
			qianDaoBean= HttpsUtils.qianDao();
			if (qianDaoBean!=null) {
				// The response state becomes the message code; a null response is sent as -200 and
				// goes to the default branch.
				qiandaoHandler.sendEmptyMessage(qianDaoBean.state);
			}else {
				qiandaoHandler.sendEmptyMessage(-200);
			}
		}
	}

	private Handler qiandaoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(getActivity()==null){
				return;
			}
			loadDialog.dismiss();
			switch(msg.what){
				// State 200 with data shows the sign-in dialog animated for data.week and reloads
				// so the page picks up the new sign state; state 200 without data toasts a
				// failure.
				case 200:
					if (qianDaoBean.data != null) {
						QianDaoDialog qianDaoDialog=new QianDaoDialog(getActivity());
						qianDaoDialog.show();
						qianDaoDialog.animation(qianDaoBean.data.week,false);
						refreshInfo();
					}else{
						Toast.makeText(getActivity(),"签到失败,请重新尝试",Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					// Every other code, including -200, becomes a toast through RequestCoedeUtil.
					Toast.makeText(getActivity(), RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
					break;
			}
		}

	};


	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "refreshUserInfo" is the only action in the filter, so this check passes for every
			// broadcast the receiver gets.
			if(intent.getAction().equals("refreshUserInfo")){
				loadDialog.show();
				refreshInfo();
			}
		}
	};

	public void registerBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refreshUserInfo");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}


	private void addMaskLayer(){
		final View view= LayoutInflater.from(getActivity()).inflate(R.layout.mask_layer_3,null);
		// Covers the whole screen as an application window above the activity; the translucent
		// format lets the layout's transparent parts show the page beneath.
		WindowManager.LayoutParams lp=new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT
				,WindowManager.LayoutParams.TYPE_APPLICATION,1000, PixelFormat.TRANSLUCENT);
		final WindowManager windowManager=(WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view,lp);
		Button nextBtn= (Button) view.findViewById(R.id.btn_find_first);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the overlay and stores false so onActivityCreated skips it next time.
				windowManager.removeView(view);
				new UserSharedPreferenceUtils(getActivity()).setMaskLayer(false,"MaskLayouer3");
			}
		});


	}
	
	/**
	 * Network load on a worker thread; findBean is replaced only on a non-null result, and the
	 * message is sent either way.
	 */
	class LoadFindThread extends Thread{
		@Override
		public void run() {
			// Runs off the main thread; findBean is read on the main thread in handler, after
			// message 2 is sent.
			FindBean bean=HttpsUtils.getfind();
			if(bean!=null){
				findBean=bean;
			}
			handler.sendEmptyMessage(2);
		}
	}
}
