/*
 * Entry activity that decides where a launch goes. It opens UserActivity when AppContent asks for
 * steps, closes at once while AppService runs and has not timed out, or opens Login or LoginLock.
 * Otherwise it shows three swipeable guide pages. Each guide is registered through addGuide, which
 * also records its root view id and layer ids in mLayoutViewIdsMap. ParallaxTransformer reads that
 * map while pages scroll and shifts each layer by a shrinking distance. The menu key is swallowed
 * while this activity is in front.
 */
package com.calmerio;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calmerio.adapter.GuideFragmentAdapter;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.app.AppService;
import com.calmerio.base.BaseGuideFragment;
import com.calmerio.ui.FirstGuideFragment;
import com.calmerio.ui.Login;
import com.calmerio.ui.LoginLock;
import com.calmerio.ui.SecondGuideFragment;
import com.calmerio.ui.ThirdGuideFragment;
import com.calmerio.ui.UserActivity;
import com.calmerio.utils.LockPatternUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class Start extends ActionBarActivity {

	ViewPager mPager;
	GuideFragmentAdapter mAdapter;
	CirclePageIndicator mPagerIndicator;
	/**
	 * A layer's offset is page width times this value times the page position; each further layer
	 * gets DISTANCE_COEFFICIENT (one half) of the previous layer's distance.
	 */
	final float PARALLAX_COEFFICIENT=1.2f;
	final float DISTANCE_COEFFICIENT=0.5f;
	/**
	 * Keys are guide root view ids and values are layer ids in the order they are shifted. Two
	 * guides with the same root id would overwrite each other's entry.
	 */
	SparseArray<int[]> mLayoutViewIdsMap=new SparseArray<int[]>();


	/**
	 * All three calls run before setAdapter, so the adapter holds every page and the id map is
	 * complete before the transformer first runs.
	 */
	private void addGuide(BaseGuideFragment guide){
		mAdapter.addItem(guide);
		mLayoutViewIdsMap.put(guide.getRootViewId(), guide.getChildViewIds());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(AppContent.isNeedStep()) //是否需要启动步骤引导页面
		{
			Intent intent = new Intent(this, UserActivity.class);
			startActivity(intent);
			// finish() takes this activity off the back stack, so pressing back from the next
			// screen does not return here.
			finish();
		}else{
			// This check comes after the step check, so a needed step still opens UserActivity
			// even while the service runs.
			if (!AppService.isTimeup()&&AppService.getService()!=null) { //服务在运行且未超时，直接结束
				finish();
				return;
			}
			LockPatternUtils lockPatternUtils = new LockPatternUtils();
			boolean needLogin = AppContent.isNeedLogin();//是否需要登录
			if (needLogin) {
				Intent intent = new Intent(this, Login.class);
				intent.putExtra("dialog", true);
				startActivity(intent);
				finish();
			} else if (lockPatternUtils.isSetLockPattern()) { //是否设置了图案密码
				Intent intent = new Intent(this, LoginLock.class);
				startActivity(intent);
				finish();
			} else {


				// Only the guide branch reaches this registration; every redirect branch finishes
				// before it.
				AppManager.getAppManager().addActivity(this);

				setContentView(R.layout.activity_start);

				mPager=(ViewPager)findViewById(R.id.pager);
				mPagerIndicator=(CirclePageIndicator)findViewById(R.id.indicator);

				mAdapter=new GuideFragmentAdapter(getSupportFragmentManager());
				addGuide(new FirstGuideFragment());
				addGuide(new SecondGuideFragment());
				addGuide(new ThirdGuideFragment());


				mPager.setAdapter(mAdapter);
				mPagerIndicator.setViewPager(mPager);

				// setRadius takes pixels, so 5 dp is scaled by density, e.g. 15 px at density 3.0.
				float density=getResources().getDisplayMetrics().density;
				mPagerIndicator.setRadius(5 * density);
				mPagerIndicator.setFillColor(Color.RED);
				mPagerIndicator.setStrokeWidth(0);

				// The true argument is ViewPager's reverse drawing order flag.
				mPager.setPageTransformer(true, new ParallaxTransformer(PARALLAX_COEFFICIENT, DISTANCE_COEFFICIENT));
				// Set on the indicator rather than the pager: after setViewPager the indicator is
				// the pager's page change listener and passes events on to this one.
				mPagerIndicator.setOnPageChangeListener(new GuidePageChangeListener());

			}
		}
	}


	/**
	 * Its fields are computed once at construction, so it must be built after the adapter is
	 * filled. mTotalScrollWidth uses the item count: three pages on a 1080 px wide display give
	 * 3240.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		ArgbEvaluator mColorEvaluator=new ArgbEvaluator();
		int mPageWidth=getWindowManager().getDefaultDisplay().getWidth();
		int mTotalScrollWidth=mPageWidth*mAdapter.getCount();
		int mGuideStartBackgroundColor=getResources().getColor(R.color.guide_start_background);
		int mGuideEndBackgroundColor=getResources().getColor(R.color.guide_end_background);

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public GuidePageChangeListener(){
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}


	/**
	 * 内嵌的转场动画类
	 */
	class ParallaxTransformer implements ViewPager.PageTransformer{
		float parallaxCoefficient;
		float distanceCoefficient;

		public ParallaxTransformer(float parallaxCoefficient,float distanceCoefficient){
			this.parallaxCoefficient=parallaxCoefficient;
			this.distanceCoefficient=distanceCoefficient;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void transformPage(View page, float position) {
			// Example: width 1080 at position -0.5 gives 1296, so the first layer moves -648, the
			// second -324 and the third -162. A centred page at position 0 moves no layer.
			float translationDistance = page.getWidth() * parallaxCoefficient;
			ViewGroup vg=(ViewGroup)page;

			View child=vg.getChildAt(0);
			// Pages are matched to guides by the id of their first child, which must equal the
			// guide's getRootViewId. A page whose id is not in the map is left unmoved.
			int rootID=child.getId();
			int[] viewIDs=mLayoutViewIdsMap.get(rootID);
			if(viewIDs!=null){
				// 每一层的位移依次按distanceCoefficient递减，形成视差效果
				for(int id:viewIDs){
					View layer=page.findViewById(id);
					if(layer!=null){
						layer.setTranslationX(translationDistance*position);
					}
					// The distance shrinks even when a layer id is not found, so later layers keep
					// their place in the depth order.
					translationDistance*=distanceCoefficient;
				}
			}

		}

	}

	/**
	 * 屏蔽menu键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
