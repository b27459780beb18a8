/*
 * Runs a password-recovery screen that turns into an account-unlock screen when it is started with
 * the "login_lock" extra. In step one the user enters a phone number and asks for a code through
 * getCode or getUnlockCode; on success the whole layout is swapped for step two, where the code,
 * and in reset mode a new password typed twice, are entered. Each network call runs on a plain
 * Thread and posts a Message to a Handler created on the UI thread: what = 1 means success, and
 * otherwise obj carries the error text. A successful reset chains into LoginTask, which logs in
 * with the new password and opens the main screen, while a 106 login reply relaunches this
 * activity in unlock mode. A Timer ticks mHandler once a second to drive the resend countdown
 * shown in codeTime.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.Messages;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.Utils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onClick only starts the click animation; the work for each view happens in clickCallback.
 */
public class FindPsw extends SwipeBackActivity implements
		android.view.View.OnClickListener {

	private EditText phone;
	private TextView notify;
	private ImageView findBtn;
	private EditText code;
	private EditText psw, psw2;

	private Timer timer;
	private TextView codeTime;
	/**
	 * Being static, this countdown value is shared by every instance of this screen; mHandler
	 * shows it, decrements it on each tick and puts it back to 60 once it reaches zero.
	 */
	private static int secondsLeft = 60;
	String phoneNum;
	/**
	 * Read once from the launching intent in onCreate; when true, step one's button, step two's
	 * layout and both the request and confirm actions switch to the unlock calls.
	 */
	private boolean isLockLogin;

	/**
	 * Runs on the UI thread for each Timer tick. Trace: starting at 60 it shows "60" and drops to
	 * 59; at 0 it shows the resend text, sets 60, stops the timer and then decrements, so the next
	 * countdown starts by showing 59.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (secondsLeft <= 0) {
				codeTime.setText(R.string.re_send);
				secondsLeft = 60;
				stopTask();
			} else {
				String remain = String.valueOf(secondsLeft);
				codeTime.setText(remain);
			}
			secondsLeft--;
			return true;
		}
	});

	/**
	 * Logs in off the UI thread with params[0] as the phone and params[1] as the password, keeping
	 * params so the 106 branch can record the lock against that phone.
	 */
	class LoginTask extends AsyncTask<String, String, Message> {
		private String[] paramStrs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(String... params) {
			paramStrs = params;
			// what stays 0 for a handled failure whose text is in obj, becomes 1 on success, 106
			// on the lock reply, and -1 when an exception occurs, in which case the exception
			// message becomes the toast text.
			Message msg = new Message();
			msg.what = 0;
			try {
				AppContent ac = (AppContent) getApplication();
				if (!ac.isNetworkConnected()) {
					msg.obj = HttpsUtil.statesParse(-2);
				} else {
					@SuppressWarnings("static-access")
					Map<String, String> result = ac.login(params[0], params[1]);
					if (result != null) {
						String state = result.get("state");
						// A missing "state" entry, or a state that Integer.valueOf cannot parse,
						// throws here and ends in the catch with what = -1.
						if (state.equals("200")) {
							AppContent.savaUserPhone(params[0]);
							String uid = result.get("uid");
							// The user id is stored and the profile refreshed only when the reply
							// carries a non-empty uid; the phone and the messages are saved in
							// either case.
							if (uid != null && !uid.equals("")) {
								AppContent.savaUserId(uid);
								ac.getSelf(true);
							}
							Messages.saveMessages(result);
							msg.what = 1;
						} else {
							msg.obj = HttpsUtil.statesParse(Integer
									.valueOf(state));
							if (state.equals("106")) {
								msg.what = 106;
							}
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
			return msg;
		}

		@Override
		protected void onPostExecute(Message result) {
			hideProgress();
			// On success the main screen opens with the LOGIN extra and this activity finishes;
			// any other result shows obj as a toast.
			if (result.what == 1) {
				Intent intent = new Intent(FindPsw.this, SlideMainActivity.class);
					intent.putExtra("LOGIN", true);
					startActivity(intent);
					finish();
			} else {
				Toast.makeText(FindPsw.this, (String) result.obj, Toast.LENGTH_LONG).show();
				if (result.what == 106) {
					// account locked: remember the lock and restart this screen shortly after
					Handler h = new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							// paramStrs[0] is the phone used for this login. The new screen gets
							// the "login_lock" extra, so it opens in unlock mode.
							AppContent.setLoginLock(paramStrs[0]);
							Intent intent = new Intent(FindPsw.this,
									FindPsw.class);
							intent.putExtra("login_lock", true);
							startActivity(intent);
							finish();
							return true;
						}
					});
					// The relaunch runs 1000 ms later on the handler created just above, after the
					// toast has already been shown.
					h.sendEmptyMessageDelayed(0, 1000);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 响应点击回调
	 * 
	 * @param view
	 */
	@Override
	public void clickCallback(View view) {
		// Dispatches on the view id: title_right opens Register, im_find_login opens Login,
		// im_find_ok checks the phone and requests a code, im_find_ok2 submits the code, and
		// tv_find_psd_code resends it.
		int id = view.getId();
		 if (id == R.id.title_right) {
			 Intent intent=new Intent(FindPsw.this,Register.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			finish();
		} else if (id == R.id.im_find_login) {
			Intent intent=new Intent(FindPsw.this,Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else if (id == R.id.im_find_ok) {
			String phoneStr = phone.getText().toString();
			// isMobileNO returns an error text for a bad number and null for a good one; an error
			// is shown in notify and nothing is sent.
			String phoneErr = Utils.isMobileNO(FindPsw.this, phoneStr);
			if (phoneErr != null) {
				notify.setText(phoneErr);
				return;
			} else {
				notify.setText("");
			}
			// Kept in a field because the step-two layout has no phone field, so the later unlock,
			// reset and resend calls all reuse this value.
			phoneNum = phoneStr;
			if (isLockLogin) {
				getUnlockCode(phoneNum);
			} else {
				 getCode(phoneStr);
			}
		} else if (id == R.id.im_find_ok2) {
			String codeStr = code.getText().toString();
			// In unlock mode only the code is needed; a non-empty code calls unlock and returns
			// before the password fields are read.
			if (isLockLogin) {
				if (!codeStr.equals("")) {
					unlock(phoneNum, codeStr);
					return;
				} else {
					Toast.makeText(FindPsw.this, R.string.input_err_null, Toast.LENGTH_LONG)
							.show();
				}
			}
			String pswStr = psw.getText().toString();
			String psw2Str = psw2.getText().toString();
			// All three fields must be non-empty and the two passwords must match before resetPsw
			// is called.
			if (pswStr.equals("") || psw2Str.equals("") || codeStr.equals("")) {
				Toast.makeText(FindPsw.this, R.string.input_err_null, Toast.LENGTH_LONG).show();
				return;
			}
			if (pswStr.equals(psw2Str)) {
				 resetPsw(phoneNum, codeStr, pswStr);
			} else {
				Toast.makeText(FindPsw.this, R.string.psw_is_not_same, Toast.LENGTH_LONG)
						.show();
			}
		} else if (id == R.id.tv_find_psd_code) {
			if (isLockLogin) {
				 getUnlockCode(phoneNum);
			} else {
				getCode(phoneNum);
			}
			// Resending restarts the countdown; startTask does nothing while a timer already
			// exists.
			startTask();
		}
	}

	/**
	 * Sends the reset request on a worker thread, and the Handler built here on the UI thread
	 * receives the outcome. On success the progress indicator stays up and control passes to
	 * LoginTask, whose onPostExecute hides it.
	 */
	private void resetPsw(final String phone, final String code,
			final String newPsw) {
		showProgress();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// password changed: log in again with the new password
					new LoginTask().execute(new String[] { phone, newPsw });
					
					Toast.makeText(FindPsw.this.getApplicationContext(),
							R.string.psw_edit_and_login_again,
							Toast.LENGTH_LONG).show();
				} else {
					hideProgress();
					Toast.makeText(FindPsw.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String result = ac.resetPsw(phone, code, newPsw);
						if (result != null) {
							// Besides 200, a 401 reply gets its own message (code_is_indirect);
							// every other code goes through statesParse, and a null reply uses -3.
							if (result.equals("200")) {
								msg.what = 1;
							} else if (result.equals("401")) {
								msg.obj = getString(R.string.code_is_indirect);
							} else {
								msg.obj = HttpsUtil.statesParse(Integer
										.valueOf(result));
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
	 * Requests a reset code for phone; only a 200 reply moves the screen to step two through
	 * initStep2, and any other result shows obj as a toast.
	 */
	private void getCode(final String phone) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					initStep2();
				} else {
					Toast.makeText(FindPsw.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String result = ac.getXCode(phone);
						if (result != null) {
							if (result.equals("200")) {
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil.statesParse(Integer
										.valueOf(result));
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
	 * Submits the unlock code; on 200 it opens Login with the LOGIN extra, clears the stored lock
	 * for phone and finishes this screen, and a 401 reply gets the code_is_indirect text.
	 */
	private void unlock(final String phone, final String code) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Intent intent=new Intent(FindPsw.this,Login.class);
					 intent.putExtra("LOGIN", true);
					 startActivity(intent);
					Toast.makeText(AppContent.getGSBApplication(),
							R.string.unlock_login, Toast.LENGTH_LONG).show();
					AppContent.resetLoginLock(phone);
					FindPsw.this.finish();
				} else {
					Toast.makeText(FindPsw.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {

			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String result = ac.unlock(phone, code);
						if (result != null) {
							if (result.equals("200")) {
								msg.what = 1;
							} else if (result.equals("401")) {
								msg.obj = getString(R.string.code_is_indirect);
							} else {
								msg.obj = HttpsUtil.statesParse(Integer
										.valueOf(result));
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
	 * Follows the same flow as getCode but calls getUnlockCode and moves on to initUnlockStep2.
	 */
	private void getUnlockCode(final String phone) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					initUnlockStep2();
				} else {
					Toast.makeText(FindPsw.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String result = ac.getUnlockCode(phone);
						if (result != null) {
							if (result.equals("200")) {
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil.statesParse(Integer
										.valueOf(result));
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be read before initStep1, which uses it to choose the button image.
		isLockLogin = getIntent().getBooleanExtra("login_lock", false);
		AppManager.getAppManager().addActivity(this);
		initStep1();
	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	

	/**
	 * Shows the phone-entry layout, the only one with a phone field; later steps therefore work
	 * from phoneNum.
	 */
	private void initStep1() {
		setContentView(R.layout.activity_find_psw);
		findBtn = (ImageView) findViewById(R.id.im_find_ok);
		if (isLockLogin) {
			findBtn.setImageResource(R.drawable.btn_sure_unlock);
		}
		phone = (EditText) findViewById(R.id.ed_find_psd_phone);
		notify = (TextView) findViewById(R.id.tv_find_notify);
		
		((ImageView) findViewById(R.id.title_center))
						.setImageResource(R.drawable.title_get_psw);
				 ImageView btn_register = (ImageView) findViewById(R.id.title_right);
				btn_register.setImageResource(R.drawable.ic_find_register);
				btn_register.setOnClickListener(this);

		findViewById(R.id.im_find_login).setOnClickListener(this);
		findBtn.setOnClickListener(this);
	}

	/**
	 * setContentView replaces the whole view tree, so every view field is looked up again here;
	 * codeTime must be assigned before startTask, which disables it while the countdown runs.
	 */
	private void initStep2() {
		setContentView(R.layout.activity_find_psw2);
		code = (EditText) findViewById(R.id.ed_find_psd_code);

		findBtn = (ImageView) findViewById(R.id.im_find_ok2);
		psw = (EditText) findViewById(R.id.find_psw_edit);
		psw2 = (EditText) findViewById(R.id.find_psw_edit2);
		
		((ImageView) findViewById(R.id.title_center))
						.setImageResource(R.drawable.title_get_psw);
				 ImageView btn_register = (ImageView) findViewById(R.id.title_right);
				btn_register.setImageResource(R.drawable.ic_find_register);
				btn_register.setOnClickListener(this);

		findViewById(R.id.im_find_login).setOnClickListener(this);
		findBtn.setOnClickListener(this);

		Toast.makeText(FindPsw.this, R.string.code_has_send, Toast.LENGTH_LONG)
				.show();
		codeTime = (TextView) findViewById(R.id.tv_find_psd_code);
		startTask();
	}

	private void initUnlockStep2() {
		phone.setHint(R.string.register_code_hint);
		Toast.makeText(FindPsw.this, R.string.code_has_send, Toast.LENGTH_LONG)
				.show();
		setContentView(R.layout.activity_find_psw2);
		code = (EditText) findViewById(R.id.ed_find_psd_code);

		findBtn = (ImageView) findViewById(R.id.im_find_ok2);
		psw = (EditText) findViewById(R.id.find_psw_edit);
		psw2 = (EditText) findViewById(R.id.find_psw_edit2);
		// Unlocking needs only the code, so both password fields, their dividers and the
		// reset-style button image are replaced or hidden.
		psw.setVisibility(View.GONE);
		psw2.setVisibility(View.GONE);

		findViewById(R.id.div_find_3).setVisibility(View.GONE);
		findViewById(R.id.div_find_4).setVisibility(View.GONE);
		findBtn.setImageResource(R.drawable.btn_sure_unlock);
		
		((ImageView) findViewById(R.id.title_center))
						.setImageResource(R.drawable.title_get_psw);
				 ImageView btn_register = (ImageView) findViewById(R.id.title_right);
				btn_register.setImageResource(R.drawable.ic_find_register);
				btn_register.setOnClickListener(this);

		findViewById(R.id.im_find_login).setOnClickListener(this);
		findBtn.setOnClickListener(this);

		Toast.makeText(FindPsw.this, R.string.code_has_send, Toast.LENGTH_LONG)
				.show();
		// As in initStep2, codeTime has to be set before startTask touches it.
		codeTime = (TextView) findViewById(R.id.tv_find_psd_code);
		startTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so the Timer stops posting ticks once the activity is gone.
		stopTask();
	}

	/**
	 * Fires one tick at once and then one every 1000 ms. The TimerTask runs on the Timer's own
	 * thread, so it only posts to mHandler, which updates the views on the UI thread; the resend
	 * view stays unclickable while the countdown runs.
	 */
	private void startTask() {
		if (timer == null) {
			timer = new Timer();
			codeTime.setClickable(false);
			codeTime.setOnClickListener(null);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}
	}

	/**
	 * Makes the resend view clickable again with this as its listener; because timer is set to
	 * null, a second call does nothing.
	 */
	private void stopTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			codeTime.setClickable(true);
			codeTime.setOnClickListener(this);
		}
	}
}
