/*
 * Logs a user in with phone and password: the form is checked for blanks, a LoginTask calls the
 * server in the background, and the outcome decides the next screen. On success the phone and user
 * id are stored, profile and message data are fetched or saved, the gesture lock may be cleared,
 * and SlideMainActivity is opened. State "106" shows the server's message and then, after half a
 * second, locks login for that phone and opens FindPsw. The animation in the top background runs
 * only while the window is attached.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.Messages;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.LockPatternUtils;

import java.util.Map;

/**
 * 登陆
 */
public class Login extends SwipeBackActivity implements View.OnClickListener {

	private EditText phone; // 手机
	private EditText passwd;// 密码
	private static int mCount = 5;
	private boolean isClear = false;
	private boolean dialog_alert = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		this.setExitAnim(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_normal);

		((ImageView) findViewById(R.id.title_center)).setImageResource(R.drawable.title_login);
		
		ImageView btn_register = (ImageView) findViewById(R.id.title_right);
		btn_register.setImageResource(R.drawable.ic_find_register);
		
		ImageButton imForget = (ImageButton) findViewById(R.id.login_forget);
		ImageButton imLogin = (ImageButton) findViewById(R.id.login_btn);

		btn_register.setOnClickListener(this);
		imForget.setOnClickListener(this);
		imLogin.setOnClickListener(this);

		phone = (EditText) findViewById(R.id.login_phone_edit);
		
		// This fills in the phone number that LoginTask saved on its last state "200".
		String savedPhone = AppContent.getUserPhone();
		if (savedPhone!=null) {
			phone.setText(savedPhone);
		}
		passwd = (EditText) findViewById(R.id.login_psw_edit);
		// "clear_lock" asks for the gesture lock to be cleared after a successful login, and
		// "dialog" is passed on to SlideMainActivity unchanged.
		isClear = getIntent().getBooleanExtra("clear_lock", false);
		dialog_alert = getIntent().getBooleanExtra("dialog", false);
	}

	@Override
	public void onAttachedToWindow() {
		startFrame();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		stopFrame();
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		int id = view.getId();
		if (id == R.id.title_right) {
			// With "bool" true this button returns to the previous screen; otherwise it opens
			// Register with "bool" set.
			if(getIntent().getBooleanExtra("bool", false)){
				onBackPressed();
			}else{
				Intent intent = new Intent(this, Register.class);
				intent.putExtra("bool", true);
				startActivity(intent);
			}
		} else if (id == R.id.login_forget) {
			Intent intent = new Intent(this, FindPsw.class);
			startActivity(intent);
		} else if (id == R.id.login_btn) {
			// The blank checks trim the input, but the untrimmed text is what gets sent.
			if(phone.getText().toString().trim().equals("")||
					passwd.getText().toString().trim().equals("")){
				Toast.makeText(this, R.string.input_err_null, Toast.LENGTH_SHORT).show();
				return;
			}
			new LoginTask().execute(phone.getText().toString(), passwd.getText().toString());
		}
	}

	public void startFrame() {
		ImageView iv = (ImageView) findViewById(R.id.login_top_bg);
		if (iv != null){
			// The background is cast to AnimationDrawable, so login_top_bg must have a frame
			// animation or a null background.
			AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
			if(anim != null){
				anim.start();
			}
		}
	}

	public void stopFrame() {
		ImageView iv = (ImageView) findViewById(R.id.login_top_bg);
		if (iv != null) {
			AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
			if(anim != null&& anim.isRunning()){
				anim.stop();
			}
		}
	}

	/**
	 * 登陆异步任务
	 *
	 */
	class LoginTask extends AsyncTask<String, String, Message> {
		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}
		/**
		 * Saved in doInBackground so the delayed 106 handler in onPostExecute can reach the phone
		 * number.
		 */
		private String[] paramStrs;
		@Override
		protected Message doInBackground(String... params) {
			 paramStrs = params;
			Message msg = new Message();
			// what ends as 1 on success, 106 for the lock state, -1 when something throws and 0
			// for other failures. In every case except success, obj holds the text to toast.
			msg.what = 0;
			try {
				AppContent ac = (AppContent) getApplication();
				if(!ac.isNetworkConnected()){
					msg.obj = HttpsUtil.statesParse(-2);
				}else{
					Map<String,String> result = ac.login(params[0], params[1]);
					if (result!=null) {
						String state = result.get("state");
						if(state.equals("200")){
							//如果登陆成功保存用户手机号
							AppContent.savaUserPhone(params[0]);
							String uid = result.get("uid");
							if (uid !=null && !uid.equals("")) {
								// The stored id is compared before the new one is saved. A
								// different account logging in triggers setalert, while a first
								// login with no stored id does not.
								if (AppContent.getUserId_2()!=null && !AppContent.getUserId_2().equals(uid)) {
									AppContent.setalert();
								}
								AppContent.savaUserId(uid);
								// 获取个人信息
								ac.getSelf(true);
							}
							Messages.saveMessages(result);
							AppContent.setNeedLogin(true);
							msg.what = 1;
						}else{
							msg.obj = HttpsUtil.statesParse(Integer.valueOf(state));
							if (state.equals("106")) {
								msg.what = 106;
							}
						}
					}else{
						msg.obj = HttpsUtil.statesParse(-3);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e.getMessage();
			}
			return msg;
		}
		
		@Override
		protected void onPostExecute(Message result) {
			hideProgress();
			if(result.what == 1){
				// Both branches clear the gesture lock, and with isClear the user is also told
				// that the lock was reset.
				if (AppContent.isLockViewDisable()) {
					AppContent.resetLockView();
					LockPatternUtils lockPatternUtils = new LockPatternUtils();
					lockPatternUtils.clearLock();
				}
				if (isClear) {
					LockPatternUtils lockPatternUtils = new LockPatternUtils();
					lockPatternUtils.clearLock();
					
					Toast.makeText(getApplicationContext(), R.string.lock_reset
							, Toast.LENGTH_LONG).show();
				}
				Intent intent = new Intent(Login.this, SlideMainActivity.class);
				intent.putExtra("LOGIN", true);
				intent.putExtra("dialog", dialog_alert);
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(Login.this, (String)result.obj, Toast.LENGTH_LONG).show();
				if(result.what == 106){
					// The 500 ms delay lets the toast show before this screen finishes and FindPsw
					// opens with login_lock.
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							AppContent.setLoginLock(paramStrs[0]);
							Intent intent = new Intent(Login.this,FindPsw.class);
							intent.putExtra("login_lock", true);
							startActivity(intent);
							finish();
							return true;
						}
					}).sendEmptyMessageDelayed(0, 500);
				}
			}
			super.onPostExecute(result);
		}
	}
}
