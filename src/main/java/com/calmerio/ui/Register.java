/*
 * Registers a new account in two steps. The verify image checks the phone number, asks the server
 * for a code and swaps itself for a 60-second countdown. The register button then sends the phone
 * and the text of the password field to checkCode, and on success opens RegisterSuccess. Network
 * calls run on plain threads and report back through Handlers created on the UI thread; each reply
 * is a Message whose what is 1 on success and whose obj holds the error text otherwise.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class Register extends SwipeBackActivity implements View.OnClickListener {

	EditText mPhone;
	EditText mPsw;
	TextView errInfo;
	ImageView imVerify;
	TextView agreement;
	String phoneNum;
	String pswNum;
	/**
	 * Seconds left in the code countdown. It is static, so every Register instance shares it and
	 * it outlives a single activity.
	 */
	private static int mCount = 60;

	private Timer timer;
	/**
	 * Gets one tick per second from the timer and handles it on the UI thread. Each tick shows the
	 * count and then decrements it. When the count reaches 0 it is reset to 60 and the timer is
	 * stopped; the decrement after that reset leaves 59, so the next countdown label starts at 59.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (mCount <= 0) {
				mCount = 60;
				stopTask();
			} else {
				codeTime.setText(String.valueOf(mCount));
			}
			mCount--;
			return true;
		}
	});
	private TextView codeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_register);

		ImageView center = (ImageView) findViewById(R.id.title_center);
		center.setImageResource(R.drawable.title_register);

		ImageView btn_login = (ImageView) findViewById(R.id.title_right);
		btn_login.setImageResource(R.drawable.ic_register_login);

		imVerify = (ImageView) findViewById(R.id.im_register_verify);
		findViewById(R.id.rigister_btn).setOnClickListener(this);
		mPhone = (EditText) findViewById(R.id.ed_rigister_phone);
		mPsw = (EditText) findViewById(R.id.register_psw_edit);
		errInfo = (TextView) findViewById(R.id.tv_rigister_notify);
		codeTime = (TextView) findViewById(R.id.tv_register_code);
		agreement = (TextView) findViewById(R.id.tv_register_agreement);

		btn_login.setOnClickListener(this);
		imVerify.setOnClickListener(this);
		codeTime.setOnClickListener(this);
		agreement.setOnClickListener(this);
	}

	/**
	 * Only chooses the animation (Flash for the agreement link, Tada for everything else) and
	 * starts it on the tapped view; the per-button actions are in clickCallback.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.tv_register_agreement) {
			clickAnimation.setAnim(Techniques.Flash);
		} else {
			clickAnimation.setAnim(Techniques.Tada);
		}
		clickAnimation.startClickAnim(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a running countdown so the timer thread stops posting ticks once the activity is
		// destroyed.
		stopTask();
	}

	/**
	 * Creates a timer only when none exists, so repeated calls never start a second one. The
	 * verify image stays hidden and the count label visible until stopTask swaps them back. Ticks
	 * start at once (delay 0) and repeat every 1000 ms.
	 */
	private void startTask() {
		if (timer == null) {
			timer = new Timer();
			imVerify.setVisibility(View.INVISIBLE);
			codeTime.setVisibility(View.VISIBLE);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}

			}, 0, 1000);

		}
	}

	/**
	 * Leaves mCount untouched, so a countdown stopped early, for example by a server reply of 102,
	 * resumes from its remaining value the next time startTask runs.
	 */
	private void stopTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			imVerify.setVisibility(View.VISIBLE);
			codeTime.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			Intent intent = getIntent();
			boolean starLogin = intent.getBooleanExtra("bool", false);
			if (starLogin) {
				Intent login = new Intent(Register.this, Login.class);
				login.putExtra("bool", true);
				startActivity(login);
			} else {
				onBackPressed();
			}

			break;
		case R.id.im_register_verify:

			final String mobile = mPhone.getText().toString();
			// Utils.isMobileNO returns null for an accepted number and an error text otherwise; on
			// an error the text goes to errInfo and no request is made.
			String errStr = Utils.isMobileNO(this, mobile);
			if (errStr != null) {
				errInfo.setText(errStr);
			} else {
				errInfo.setText("");
				// phoneNum keeps the number the code was sent to, so the register step uses it
				// even if the field is edited later.
				phoneNum = mobile;
				register(mobile);
				startTask();
			}
			break;
		case R.id.rigister_btn:
			String passwordNum = mPsw.getText().toString();
			if (passwordNum.equals("")) {
				Toast.makeText(this, R.string.input_err_null, Toast.LENGTH_LONG)
						.show();
			} else {
				pswNum = passwordNum;
				if (phoneNum == null || phoneNum.equals("")) {
					phoneNum = mPhone.getText().toString();
				}
				checkCode(phoneNum, pswNum);

			}
			break;
		case R.id.tv_register_agreement:
			Intent agreementIntent = new Intent(this, WebViewH5.class);
			agreementIntent.putExtra("show_info", true);
			agreementIntent.putExtra("agreement", true);
			agreementIntent.putExtra("uri", "file:///android_asset/agreement.html");
			startActivity(agreementIntent);
			break;
		}
	}

	/**
	 * Runs the check on a new thread. The Handler is built here on the calling UI thread, so
	 * handleMessage can start RegisterSuccess with phoneNum and pswNum, or show msg.obj in a
	 * toast. msg.what stays 0 when offline, on a null reply or on a non-200 code. It becomes 1 on
	 * "200", and -1 when anything throws, including a reply Integer.valueOf cannot parse.
	 */
	private void checkCode(final String phone, final String code) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Intent intent = new Intent(Register.this,
							RegisterSuccess.class);
					intent.putExtra("name", phoneNum);
					intent.putExtra("psw", pswNum);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(Register.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String content = ac.checkCode(phone, code);
						if (content != null) {
							if (content.equals("200")) {
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil
										.statesParse(Integer.valueOf(content));
							}
						} else {
							msg.obj = HttpsUtil.statesParse(-3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Uses the same background pattern as checkCode, but a non-200 reply code is also copied into
	 * msg.what. This lets the handler react to code 102 by stopping the countdown and restoring
	 * the verify image before the toast.
	 */
	private void register(final String phone) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					errInfo.setText("");
					Toast.makeText(Register.this, R.string.code_has_send,
							Toast.LENGTH_LONG).show();
				} else if (msg.what == 102) {
					stopTask();
					Toast.makeText(Register.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Register.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String content = ac.register(phone);
						if (content != null) {
							if (content.equals("200")) {
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil
										.statesParse(Integer.valueOf(content));
								msg.what = Integer.valueOf(content);
							}
						} else {
							msg.obj = HttpsUtil.statesParse(-3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
