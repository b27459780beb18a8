/*
 * Third guide page, with register and login buttons. With test false, register opens Register with
 * "bool" set to true, and login opens LoginLock when a lock pattern is set or Login otherwise,
 * both with a slide-in animation. Either way, the hosting activity is then finished through
 * AppManager. getChildViewIds and getRootViewId give BaseGuideFragment the ids from this layout.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calmerio.R;
import com.calmerio.app.AppManager;
import com.calmerio.base.BaseGuideFragment;
import com.calmerio.utils.LockPatternUtils;

public class ThirdGuideFragment extends BaseGuideFragment implements View.OnClickListener {

	ImageButton mIm_register,mIm_login;
	
	/**
	 * Starts false; when true, any click opens UserActivity instead of the register or login flow.
	 */
	boolean test = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_third, container,
				false);
		initView(view);
		return view;
	}
	private void initView(View v){
		mIm_register=(ImageButton)v.findViewById(R.id.im_register);
		mIm_login=(ImageButton)v.findViewById(R.id.im_login);
		mIm_register.setOnClickListener(this);
		mIm_login.setOnClickListener(this);
	}

	@Override
	public int[] getChildViewIds() {
		return new int[] { R.id.im_register, R.id.im_login };
	}

	@Override
	public int getRootViewId() {
		return R.id.rv_guide_third;
	}

	@Override
	public void onClick(View v) {
		if (test) {
			Intent intent=new Intent(getActivity(),UserActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.im_register:
				Intent intent=new Intent(getActivity(),Register.class);
				intent.putExtra("bool", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_wait_in);
				break;
	     
			case R.id.im_login:
				 //判断是否设置手势密码
				//如果设置手势密码,打开验证手势密码页面
				LockPatternUtils lockPatternUtils=new LockPatternUtils();
				// The pattern check decides which login screen opens first.
				if(lockPatternUtils.isSetLockPattern()){
					Intent lockIntent = new Intent(getActivity(),
							LoginLock.class);
					startActivity(lockIntent);
				}else{
					Intent intentLogin=new Intent(getActivity(),Login.class);
					startActivity(intentLogin);
				}

				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_wait_in);
				break;
			}

			 // Runs after either button, so leaving the guide always closes its activity.
			 AppManager.getAppManager().finishActivity(getActivity());							
		}
	}
}
