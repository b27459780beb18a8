/*
 * Hosts the register and login fragments in a ViewPager, with register at page 0 and login at page
 * 1. Two tab labels jump to those pages, and the page listener recolors the tabs so the selected
 * one is highlighted. ShareSDK is initialized before the pages are built, and the screen opens on
 * the login page.
 */
package com.calmerio.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.calmerio.R;
import com.calmerio.adapter.FragmentAdapter;
import com.calmerio.ui.fragment.LoginFragment;
import com.calmerio.ui.fragment.RegisterFragment;

import java.util.ArrayList;
import java.util.List;

public class LoginAndRegisterActivity extends BaseActivity{
	
	private ViewPager vp_main;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_and_register);
		
		//初始化ShareSDK
		ShareSDK.initSDK(this);
		
		findView();
	}
	
	private void findView(){
		vp_main = (ViewPager) findViewById(R.id.vp_main);
		
		// The order here fixes the page indices that both tab clicks and onPageSelected rely on: 0
		// is register, 1 is login.
		fragments.add(new RegisterFragment());
		fragments.add(new LoginFragment());
		
		vp_main.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
		
		findViewById(R.id.tv_tab_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_main.setCurrentItem(1);
			}
		});
		findViewById(R.id.tv_tab_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_main.setCurrentItem(0);
			}
		});
		
		vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The selected tab gets #eb413d text and its _sel shape, and the other gets white
				// text and its plain shape. No other position is handled.
				if(position==0){
					((TextView)findViewById(R.id.tv_tab_register)).setTextColor(Color.parseColor("#eb413d"));
					findViewById(R.id.tv_tab_register).setBackgroundResource(R.drawable.register_tab_sel_shape);
					((TextView)findViewById(R.id.tv_tab_login)).setTextColor(Color.WHITE);
					findViewById(R.id.tv_tab_login).setBackgroundResource(R.drawable.login_tab_shape);
				}else if(position==1){
					((TextView)findViewById(R.id.tv_tab_login)).setTextColor(Color.parseColor("#eb413d"));
					findViewById(R.id.tv_tab_login).setBackgroundResource(R.drawable.login_tab_sel_shape);
					((TextView)findViewById(R.id.tv_tab_register)).setTextColor(Color.WHITE);
					findViewById(R.id.tv_tab_register).setBackgroundResource(R.drawable.register_tab_shape);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		//进入页面优先显示登录
		vp_main.setCurrentItem(1);
	}

}
