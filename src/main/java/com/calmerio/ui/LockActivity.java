/*
 * Runs the gesture-lock screen in one of two modes chosen by the "type" extra. In setting mode the
 * user draws twice: the first drawing waits in pwd, a match saves it under the current user id and
 * finishes, and a mismatch clears pwd to start over. In check mode GestureContentView is given the
 * stored gesture and reports success or failure. Success finishes the screen. The fifth failure,
 * or confirming the forgot-password dialog, clears stored login data, resets the JPush alias and
 * opens the main screen with isGoToLogin. The back key is ignored in check mode.
 */
package com.calmerio.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.ui.fragment.LoginFragment;
import com.calmerio.view.PromptDialog;
import com.calmerio.view.lock.GestureContentView;
import com.calmerio.view.lock.GestureDrawline;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Set;

/**
 * 解锁
 * type = 1 设置
 * type = 2 验证
 *
 */
public class LockActivity extends Activity{
	
	/**
	 * Values of the "type" extra. A missing extra (0) only calls finish(), and any other value than
	 * TYPE_SETTING takes the check path.
	 */
	public static final int TYPE_SETTING = 1;
	public static final int TYPE_CHECK = 2;
	
	/**
	 * null means the first drawing hasn't been made yet, and a mismatch sets it back to null.
	 */
	private String pwd;
	/**手势容器*/
	private GestureContentView gestureContentView;
	/**手势路径容器*/
	private FrameLayout body_layout;
	/**提示*/
	private TextView tv_tips;
	/**忘记手势密码*/
	private TextView tv_forgot_password;
	/**验证错误次数*/
	private int errorCount = 0;
	/**手势类型 1为设置手势 2为手势验证*/
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
		// Read before any gesture view is built, so a missing extra finishes without building one.
		type = getIntent().getIntExtra("type", 0);
		if(type == 0){
			finish();
			return;
		}
		if(type == TYPE_SETTING){
			
			tv_tips.setText("请绘制手势密码");
			// In setting mode the view gets false with an empty expected code and the check
			// callbacks do nothing; check mode passes true and the stored gesture instead.
			gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
				@Override
				public void checkedSuccess() {}
				
				@Override
				public void checkedFail() {}

				@Override
				public void onGestureCodeInput(String inputCode) {
					// Example: draw A, so pwd = A and the tips ask again; draw A again and it is
					// saved; draw B instead and pwd is cleared, so the next drawing starts a new
					// pair.
					if(pwd == null){
						pwd = inputCode;
						tv_tips.setText("请再次绘制手势密码");
					}else if (pwd.equals(inputCode)) {
						Toast.makeText(LockActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						GsbApplication.saveLockDataForSharedPreferences(GsbApplication.getUserId_2(), pwd);
						finish();
					}else if(!pwd.equals(inputCode)){
						pwd = null;
						tv_tips.setText("两次密码不一致,请重新设置");
					}
				}
			}, (int) getResources().getDimension(R.dimen.common_measure_500dp));
        }else{
        	// The forgot-password link appears only in check mode.
        	tv_forgot_password.setVisibility(View.VISIBLE);
        	tv_forgot_password.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptDialog.Builder builder = new PromptDialog.Builder(
							LockActivity.this, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The first button only closes the dialog and leaves
									// everything as it was.
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									LoginFragment.isSetLock = true;
									// 清除手势密码和保存的登录信息
									GsbApplication.saveLockDataForSharedPreferences(GsbApplication.getUserId_2(), null);
									GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", null);
									GsbApplication.saveDataForSharedPreferences("3.1.0_userNamePwdData", null);
									Intent intent = new Intent("com.calmerio.MainActivity");// 跳转至登录界面
									intent.putExtra("isGoToLogin", true);
									// The alias is reset to "" asynchronously. The callback only
									// logs code 0, and the login screen is opened without waiting
									// for it.
									JPushInterface.setAlias(LockActivity.this, "",
											new TagAliasCallback() {
												@Override
												public void gotResult(
														int responseCode, String alias, Set<String> tags) {
													if (responseCode == 0) {
														Log.i("zhj", "jpush exit success");
														}
												}
											});
									startActivity(intent);
									finish();
									dialog.dismiss();
								}
							}, null, "请重新登录并重置手势密码？");
					builder.create().show();
				}
			});
        	// The stored gesture is read once here, when the view is built.
        	gestureContentView = new GestureContentView(this, true, GsbApplication.getLockData(GsbApplication.getUserId_2()), new GestureDrawline.GestureCallBack() {
				@Override
				public void checkedSuccess() {
					Toast.makeText(LockActivity.this, "验证通过", Toast.LENGTH_SHORT).show();
					errorCount = 0;
					finish();
				}
				
				@Override
				public void checkedFail() {
					// errorCount starts at 0 and rises after each miss, so the fifth wrong drawing
					// clears the saved login data and goes to login. The saved gesture itself is
					// kept.
					if(errorCount == 4){
						Toast.makeText(LockActivity.this, "手势密码错误,请重新登录", Toast.LENGTH_SHORT).show();
						// 验证失败清除保存的登录信息
						GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", null);
						GsbApplication.saveDataForSharedPreferences("3.1.0_userNamePwdData", null);
						Intent intent = new Intent("com.calmerio.MainActivity");// 跳转至登录界面
						intent.putExtra("isGoToLogin", true);
						JPushInterface.setAlias(LockActivity.this, "",
								new TagAliasCallback() {
									@Override
									public void gotResult(
											int responseCode, String alias,
											Set<String> tags) {
										if (responseCode == 0) {
											Log.i("zhj", "jpush exit success");
										}
									}
								});
						startActivity(intent);
						finish();
					}else{
						tv_tips.setText("手势密码错误,请重新输入");
						// Shakes the tips sideways, 0 to 30 to -30 to 0 px of translationX, over
						// 700 ms.
						AnimatorSet shakeSet = new AnimatorSet();  
						shakeSet.playTogether(  
						  ObjectAnimator.ofFloat(tv_tips,  
						    "translationX", 0, 30, -30, 0));  
						shakeSet.setDuration(700).start();
						errorCount++;
					}
				}

				@Override
				public void onGestureCodeInput(String inputCode) {		
					// Same two-drawing flow as setting mode, sharing pwd.
					if(pwd == null){
						pwd = inputCode;
						tv_tips.setText("请再次绘制手势密码");
					}else if (pwd.equals(inputCode)) {
						Toast.makeText(LockActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						GsbApplication.saveLockDataForSharedPreferences(GsbApplication.getUserId_2(), pwd);
						finish();
					}else if(!pwd.equals(inputCode)){
						pwd = null;
						tv_tips.setText("两次密码不一致,请重新设置");
					}
				}
			}, (int) getResources().getDimension(R.dimen.common_measure_500dp));
	    }
		// Both mode branches assign gestureContentView, and type 0 returned earlier, so this is
		// never reached with it unset.
		gestureContentView.setParentView(body_layout);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Both key handlers skip super for back in check mode, so Activity's default back handling
		// never runs and the lock can't be left with the back key.
		if(keyCode == KeyEvent.KEYCODE_BACK && TYPE_CHECK == type){
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && TYPE_CHECK == type){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
