/*
 * Side menu built on a HorizontalScrollView whose only child is a LinearLayout wrapper: child 0 is
 * the menu and child 1 is the current content. Scroll x equal to mMenuWidth is the closed position
 * and 0 is fully open; onScrollChanged scales and fades both parts between these. Menu clicks go
 * through OnMenuClick, which either closes the menu (when the chosen screen is already showing) or
 * calls a show method. A show method swaps child 1 for a cached view fetched from AppViewManager
 * by tag key, then closes the menu. Red dots mirror the flags held in Messages.
 */
package com.calmerio.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppViewManager;
import com.calmerio.bean.Messages;
import com.calmerio.bean.UserInfoBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.ui.DuoBao;
import com.calmerio.ui.QestionSend;
import com.calmerio.utils.ScreenUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class SlidingMenu extends HorizontalScrollView {
	  /**
	   * Width of content left visible beside the open menu; the menu itself gets the screen width
	   * minus this.
	   */
	  private int mMenuRightPadding;
	  private int mMenuWidth;
	  private int mHalfMenuWidth;
	  private List<View>               mViews;
	private boolean once;
	private boolean keepClosedOnLayout=true;
	private Context mContext;
	private ViewPager mViewPager;
	private static final String VIEW_BANG="bangbangbang";
	private static final String VIEW_SJ="shijiao";
	private static final String VIEW_JBP="jbp";
	private static final String VIEW_DB="duobao";
	private static final String VIEW_JK="jinku";
	private static final String VIEW_SS="sousuo";
	private static final String VIEW_SZ="settings";
	private static final String VIEW_GRZX="geren_zx";
	private View headRed;
	private View jbpRed;
	private View dbRed;
	private View jkRed;
	private View szRed;
	private float oldX;
	private UserInfoBean.KeyList mUserInfoDatas;
	private ViewGroup mMenu;
	private ViewGroup mViewContent;
	private LinearLayout wrapper;
	/**
	 * Static, so it is shared by all instances and read by SlideRightViewPager.
	 */
	private static boolean isOpen=false;
	private int mScreenWidth;
	final long ANIMATION_DURATION = 500;
    final long ANIMATION_OFFSET   = 200;
    /**
     * Records the shown content: 0 bang, 1 shijiao, 2 jbp, 4 jinku, 5 sousuo, 6 settings, 7
     * geren_zx. The DuoBao item opens an activity and leaves it unchanged.
     */
    public static int menuNum=0;
	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context) {
		this(context, null);
	}
	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		this.mScreenWidth = ScreenUtils.getScreenWidth(context);	
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingMenu, defStyle, 0);

        // Only rightPadding is read. If the attribute is absent the loop never visits it, so
        // mMenuRightPadding stays 0 and the menu spans the whole screen width.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
            case R.styleable.SlidingMenu_rightPadding:
                mMenuRightPadding = a.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 50f, getResources()
                                        .getDisplayMetrics()));// 默认为50DP
                break;
            }
        }
        // The TypedArray is returned to the pool here and must not be read afterwards.
        a.recycle();
		
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Widths are recomputed only until the first changed layout sets once; readyForChange
		// clears it so new content gets resized. Example: screen 1080, padding 150 gives
		// mMenuWidth 930 and mHalfMenuWidth 465.
		if (!once)
		{
			if(wrapper==null)
				wrapper = (LinearLayout) this.getChildAt(0);
			mMenu = (ViewGroup) wrapper.getChildAt(0);
			mViewContent = (ViewGroup) wrapper.getChildAt(1);
			mMenuWidth = mScreenWidth - mMenuRightPadding;
			mHalfMenuWidth = mMenuWidth / 2;
			mMenu.getLayoutParams().width = mMenuWidth;
			mViewContent.getLayoutParams().width = mScreenWidth;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// While keepClosedOnLayout is true, every layout forces the closed position. Each show
		// method except showBangView clears it.
		if(keepClosedOnLayout)
		this.scrollTo(mMenuWidth, 0);
		// A changed layout also snaps to the closed position and stops further width resets in
		// onMeasure.
		if (changed)
		{
			this.scrollTo(mMenuWidth, 0);
			once = true;
		}
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		findViewById(R.id.rl_menu_top).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false after starting the 550 ms Tada animation lets the normal click
				// still fire.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					YoYo.with(Techniques.Tada)
	                .duration(550)
	                .playOn(view);
				}
				return false;
			}
		});
		ImageView headIcon=((ImageView)findViewById(R.id.iv_menu_head));
		headIcon.setImageBitmap(AppContent.getIconBitMap());
		// The dot views must be assigned before checkMessages runs, because it dereferences all
		// five of them.
		headRed=findViewById(R.id.iv_menu_point_new_head);
		jbpRed=findViewById(R.id.iv_menu_point_new3);
		dbRed=findViewById(R.id.iv_menu_point_new4);
		jkRed=findViewById(R.id.iv_menu_point_new5);
		szRed=findViewById(R.id.iv_menu_point_new_settings);
		checkMessages();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the view;
	 * reFresh can therefore be called from any thread.
	 */
	Handler reFreshHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			ImageView headIcon=((ImageView)findViewById(R.id.iv_menu_head));
			headIcon.setImageBitmap(AppContent.getIconBitMap());
			checkMessages();
			return true;
		}
	});
	public void reFresh(){
	 reFreshHandler.sendEmptyMessage(0);
	}
	/**
	 * INVISIBLE hides a dot but keeps its layout space, so the surrounding rows do not shift.
	 */
	private void checkMessages(){
		//个人中心消息
		if(Messages.hasGRZXMessages()){
			headRed.setVisibility(View.VISIBLE);
		}else{
			headRed.setVisibility(View.INVISIBLE);
		}
		//JBP消息
		if(Messages.hasJBPMessages()){
			jbpRed.setVisibility(View.VISIBLE);
		}else{
			jbpRed.setVisibility(View.INVISIBLE);
		}
		//夺宝消息
		if(Messages.hasDBMessages()){
			dbRed.setVisibility(View.VISIBLE);
		}else{
			dbRed.setVisibility(View.INVISIBLE);
		}
		//金库消息
		if(Messages.hasRedPacketMessages()){
			jkRed.setVisibility(View.VISIBLE);
		}else{
			jkRed.setVisibility(View.INVISIBLE);
		}
		//设置消息
		if(Messages.hasSettingsMessages()){
			szRed.setVisibility(View.VISIBLE);
		}else{
			szRed.setVisibility(View.INVISIBLE);
		}

	}

	public void getSelf(){
		// The DAO read runs off the main thread; the result is stored in mUserInfoDatas and the UI
		// update is posted to handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContent ac = (AppContent) mContext.getApplicationContext();
				mUserInfoDatas = ac.getUserInfoDao().getUserInfoBeanList();
				if(mUserInfoDatas==null){
					msg.obj = HttpsUtil.statesParse(-3);
					msg.what = -1;
				}else{
					msg.what=1;
				}
				handler.sendMessage(msg);

			};
		}.start();

	}
	/**
	 * Reads only mUserInfoDatas, not msg.what or msg.obj. The name and level are updated only when
	 * data exists; the head icon is always refreshed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			TextView headName=((TextView)findViewById(R.id.tc_menu_name));
			if(mUserInfoDatas!=null){
				headName.setText(mUserInfoDatas.nick);
			}
			((ImageView)findViewById(R.id.iv_menu_head)).setImageBitmap(AppContent.getIconBitMap());
			ImageView levelIcon=((ImageView)findViewById(R.id.iv_menu_lever));
			if(mUserInfoDatas!=null){
				levelIcon.setImageResource(AppContent.getLevelResBig(mUserInfoDatas.level));
			}
		};
	};
	// 滚动到菜单关闭的位置
	Handler scrollClosedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			scrollTo(mMenuWidth, 0);
		}
	};

	
	
	
	/**
	 * Each content item compares the tag of child 1 with its key and only closes the menu when
	 * they match. The current content must carry a tag, or getTag().equals throws a
	 * NullPointerException.
	 */
	public void OnMenuClick(View v){ 
		int id = v.getId();
		
		switch (id) {
		
		case R.id.rl_menu_top:
			Handler gerenZXHandler=new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					if(wrapper.getChildAt(1).getTag().equals(VIEW_GRZX))
						closeMenu();
					else
						showGerenZXView();
					return true;
				}
			});
			// The 550 ms delay equals the Tada duration, so the animation finishes before the
			// content switches.
			gerenZXHandler.sendEmptyMessageDelayed(0,550);
			
			
			
			
			break;


		case R.id.tv_menu_1:
			if(wrapper.getChildAt(1).getTag().equals(VIEW_BANG))
				closeMenu();
			else
				showBangView();
			break;
		case R.id.tv_menu_2:
			if(wrapper.getChildAt(1).getTag().equals(VIEW_SJ))
				closeMenu();
			else
					showShijiaoView();
			break;
		case R.id.tv_menu_3:
			if(wrapper.getChildAt(1).getTag().equals(VIEW_JBP))
				closeMenu();
			else
				showJBPView();
			break;
		case R.id.tv_menu_4:
			Intent intent = new Intent(mContext, DuoBao.class);
			mContext.startActivity(intent);
			Handler duoBaoCloseHandler=new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					closeMenu();
					return true;
				}
			});
			// The menu closes one second after the DuoBao activity starts; the content view is
			// left unchanged.
			duoBaoCloseHandler.sendEmptyMessageDelayed(0,1000);


			break;
		case R.id.tv_menu_5:
			if(wrapper.getChildAt(1).getTag().equals(VIEW_JK))
				closeMenu();
			else
					showJinKView();
			break;
		case R.id.tv_menu_6:
			Intent intentQSend = new Intent(mContext, QestionSend.class);
			// NEW_TASK lets startActivity work even when mContext is not an Activity.
			intentQSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentQSend);
			Handler questionCloseHandler=new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					closeMenu();
					return true;
				}
			});
			questionCloseHandler.sendEmptyMessageDelayed(0,1000);
			break;
			
		case R.id.tv_menu_7:
			
			if(wrapper.getChildAt(1).getTag().equals(VIEW_SS))
				closeMenu();
			else
				showSousuoView();
			break;
		case R.id.tv_menu_settings:
			
			if(wrapper.getChildAt(1).getTag().equals(VIEW_SZ))
				closeMenu();
			else
				showSettingsView();
			break;

	
		}
	}
	
	
	
	
	public void setViews(List<View> views)
	{
		mViews = views;
	}
	
	
	/**
	 * 改变之前的准备工作
	 */
	private void readyForChange()
	{
		// Removing child 1 and clearing once makes the next onMeasure re-read the wrapper's
		// children and give the new content the full screen width.
		if(wrapper==null)
			wrapper = (LinearLayout) this.getChildAt(0);
		View oldContent = wrapper.getChildAt(1);
		if(oldContent != null)
		{
			wrapper.removeView(oldContent);
		}
		once = false;
	}
	
	
	
	
	
	/**
	 * Unlike the other show methods, this neither clears keepClosedOnLayout nor builds the view on
	 * a cache miss.
	 */
	public void showBangView()
	{
		SlidingMenu.menuNum=0;
		readyForChange();
		View view = null;
		try
		{
			view = AppViewManager.getAppViewManager().get(VIEW_BANG);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		wrapper.addView(view);
		mViewContent = (ViewGroup) wrapper.getChildAt(1);
		closeMenu();
		this.postInvalidate();
		AppContent.getGSBApplication().getSlideMain().checkBangFirst();
	}
	public void showGaosSJ(){keepClosedOnLayout=false;
		SlidingMenu.menuNum=1;
		showShijiaoView();
	}
	public void showShijiaoView()
	{keepClosedOnLayout=false;
		SlidingMenu.menuNum=1;
		readyForChange();
		View view = null;
		try
		{
			view = AppViewManager.getAppViewManager().get(VIEW_SJ);
			// On a cache miss, the main slide screen builds and registers the view, and the lookup
			// is repeated.
			if(view==null){
				AppContent.getGSBApplication().getSlideMain().initShi();
			}
			view = AppViewManager.getAppViewManager().get(VIEW_SJ);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		wrapper.addView(view);
		mViewContent = (ViewGroup) wrapper.getChildAt(1);
		closeMenu();
		this.postInvalidate();
		AppContent.getGSBApplication().getSlideMain().refreshSJView();
	}

	/**
	 * With no argument, the closed-position scaling is applied at once through onScrollChanged;
	 * passing any value skips this step.
	 */
	public void showJBPView(boolean... haveRed)
	{keepClosedOnLayout=false;
		SlidingMenu.menuNum=2;
		readyForChange();
		View view = null;
		try
		{
			view = AppViewManager.getAppViewManager().get(VIEW_JBP);
			if(view==null){
				AppContent.getGSBApplication().getSlideMain().initJBP();
			}
			view = AppViewManager.getAppViewManager().get(VIEW_JBP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if(view==null){
			AppContent.getGSBApplication().getSlideMain().initJBP();
		}
		wrapper.addView(view);
		mViewContent = (ViewGroup) wrapper.getChildAt(1);
		Messages.resetJBPMessages();
		// jbpRed is null until onAttachedToWindow has run.
		if(jbpRed!=null){
			jbpRed.setVisibility(View.INVISIBLE);
		}
		closeMenu();
		this.postInvalidate();
		AppContent.getGSBApplication().getSlideMain().refreshJBPView();
		if (haveRed.length==0) {
			onScrollChanged(mMenuWidth, 0, mMenuWidth, 0);
		}
	}
	public void showJinKView()
	{keepClosedOnLayout=false;
		SlidingMenu.menuNum=4;
		readyForChange();
		View view = null;
		try
		{
			view = AppViewManager.getAppViewManager().get(VIEW_JK);
			if(view==null){
				AppContent.getGSBApplication().getSlideMain().initJinKu();
			}
			view = AppViewManager.getAppViewManager().get(VIEW_JK);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		wrapper.addView(view);
		mViewContent = (ViewGroup) wrapper.getChildAt(1);
		closeMenu();
		this.postInvalidate();
		AppContent.getGSBApplication().getSlideMain().refreshJKView();
	}
	public void showSousuoView()
	{keepClosedOnLayout=false;
		SlidingMenu.menuNum=5;
		readyForChange();
		View view = null;
		try
		{
			view = AppViewManager.getAppViewManager().get(VIEW_SS);
			if(view==null){
				AppContent.getGSBApplication().getSlideMain().initSousuo();
			}
			view = AppViewManager.getAppViewManager().get(VIEW_SS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		wrapper.addView(view);
		mViewContent = (ViewGroup) wrapper.getChildAt(1);
		closeMenu();
		this.postInvalidate();
	}
	public void showSettingsView()
	{keepClosedOnLayout=false;
		SlidingMenu.menuNum=6;
		readyForChange();
		View view = null;
		try
		{
			view = AppViewManager.getAppViewManager().get(VIEW_SZ);
			if(view==null){
				AppContent.getGSBApplication().getSlideMain().initSettings();
			}
			view = AppViewManager.getAppViewManager().get(VIEW_SZ);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		wrapper.addView(view);
		mViewContent = (ViewGroup) wrapper.getChildAt(1);
		closeMenu();
		this.postInvalidate();
	}
	public void showGerenZXView()
	{keepClosedOnLayout=false;
		SlidingMenu.menuNum=7;
		readyForChange();
		View view = null;
		try
		{
			view = AppViewManager.getAppViewManager().get(VIEW_GRZX);
			if(view==null){
				AppContent.getGSBApplication().getSlideMain().initGerenZX();
			}
			view = AppViewManager.getAppViewManager().get(VIEW_GRZX);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		wrapper.addView(view);
		mViewContent = (ViewGroup) wrapper.getChildAt(1);
		Messages.resetGRZXMessages();
		headRed.setVisibility(View.INVISIBLE);
		closeMenu();
		this.postInvalidate();
		AppContent.getGSBApplication().getSlideMain().reFreshGRZX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		int action = ev.getAction();
		switch (action)
		{
			// On release the scroller snaps to the nearer end. Example: mHalfMenuWidth 465,
			// scrollX 500 closes; scrollX 400 opens. A release left of oldX while the pager is on
			// page 0 skips snapping.
			case MotionEvent.ACTION_UP:
				if(ev.getX()-oldX < 0 && mViewPager.getCurrentItem() == 0){
					break;
				}
				int scrollX = getScrollX();
				if (scrollX > mHalfMenuWidth)
				{
					this.smoothScrollTo(mMenuWidth, 0);
					isOpen=false;
				}
				else
				{
					this.smoothScrollTo(0, 0);
					isOpen=true;
				}
				handled = true;
				break;
			default:
				// Every other action gets the HorizontalScrollView's default drag scrolling.
				handled = super.onTouchEvent(ev);
		}
		return handled;
	}

	/**
	 * isOpen is static, so it is shared by all instances and read by SlideRightViewPager. The
	 * scrollTo calls in onLayout and scrollClosedHandler do not update it.
	 */
	public static boolean isOpen()
	{
		return isOpen;
	}
	
	public void openMenu()
	{
		// The isOpen guard avoids restarting an animation that is already heading to the same end.
		// The flag flips immediately, not when the scroll finishes.
		if (!isOpen)
		{
			this.smoothScrollTo(0, 0);
			isOpen = true;
		}
	}
	public void closeMenu()
	{
		if (isOpen)
		{
			this.smoothScrollTo(mMenuWidth, 0);
			isOpen = false;
		}
	}
	public void toggle()
	{
		if (isOpen)
		{
			closeMenu();
		} else
		{
			openMenu();
		}
	}
	
	/**
	 * 根据滚动位置缩放菜单和内容, scale 在滚动过程中 1(关闭) ~ 0(打开)
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Example at l = mMenuWidth (scale 1): menu scale 0.7, alpha 0.6, shifted by 0.7 × width;
		// content at full size; black backdrop. At l = 0: menu at full size and opacity, content
		// scaled to 0.8, backdrop transparent.
		float scale = l * 1.0f / mMenuWidth; // 1 ~ 0
		float leftScale = 1 - 0.3f * scale;
		float rightScale = 0.8f + scale * 0.2f;
		ViewHelper.setScaleX(mMenu, leftScale);
		ViewHelper.setScaleY(mMenu, leftScale);
		ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
		ViewHelper.setTranslationX(mMenu, mMenuWidth * scale * 0.7f);
		// With the pivot at the left edge and vertical middle, the content shrinks toward its left
		// edge, next to the menu.
		ViewHelper.setPivotX(mViewContent, 0);
		ViewHelper.setPivotY(mViewContent, mViewContent.getHeight() / 2);
		ViewHelper.setScaleX(mViewContent, rightScale);
		ViewHelper.setScaleY(mViewContent, rightScale);
		int alpha = (int) (scale * 255);
		// Only the alpha byte is set, so the backdrop is black with opacity proportional to how
		// closed the menu is.
		int color = (alpha << 24);
		setBackgroundColor(color);
	}
	public void setViewPager(ViewPager viewPager){
		this.mViewPager = viewPager;
	}

	public static interface ClickAnimation {
		
		void onClick(View itemView);
	}
	/**
	 * Enlarges the view to 1.1× at half opacity. At the end of the animation it restores the
	 * original scale and opacity, then invokes the callback if one was given.
	 */
	private void animateClickView(final View v, final ClickAnimation callback) {
		float factor = 1.1f;
		ViewPropertyAnimator.animate(v).scaleX(factor).scaleY(factor).alpha(0.5f)
							.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								ViewHelper.setScaleX(v, 1.0f);
								ViewHelper.setScaleY(v, 1.0f);
								ViewHelper.setAlpha(v, 1.0f);
								if (callback != null) callback.onClick(v);
								super.onAnimationEnd(animation);
							}
		});
	}
	
}
