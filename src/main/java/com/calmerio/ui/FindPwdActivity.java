/*
 * Takes a mobile number, asks the server on a background thread to send an SMS verification code
 * for password recovery, and on success opens the next recovery screen with that number. The
 * worker thread turns the response into a message text and posts it to the handler. The handler
 * runs on the main thread, dismisses the loading dialog, and then either moves on or shows the
 * text. A null text counts as success.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.view.MobileNumberEditText;

public class FindPwdActivity extends BaseActivity {
	
	private MobileNumberEditText et_findpwd_moblie;
	private final static String VOICE_MOBILE_CODE = "VOICE";// 语音验证码
	private final static String SMS_MOBILE_CODE = "SMS";// 短信验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		setTitleText("忘记密码");
		et_findpwd_moblie = (MobileNumberEditText) findViewById(R.id.et_findpwd_moblie);
		et_findpwd_moblie.setIvClear(findViewById(R.id.iv_clear_f_p));
		findViewById(R.id.tv_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length of getTextForString is checked, so any 11-character value starts
				// a request.
				if (et_findpwd_moblie.getTextForString().length() == 11) {
					new GetMobileCodeThread().start();
					// The dialog is shown after the thread starts and is dismissed only in
					// handleMessage, which runs once per request.
					loadDialog.show();
				}else {
					Toast.makeText(FindPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	// 获取验证码
	class GetMobileCodeThread extends Thread {
		@Override
		public void run() {
			String json = HttpsUtils.getMobileVerifyCodeByFindPwd(
					et_findpwd_moblie.getTextForString(), SMS_MOBILE_CODE);
			// A null result means the code was sent; any other value is an error message that is
			// shown to the user.
			String codeInfo = RequestCoedeUtil.getCodeInfo(json);
			Message msg = new Message();
			msg.obj = codeInfo;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity.
	 * handleMessage therefore runs on the main thread and can touch views and start activities.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			String codeInfo = (String) msg.obj;
			if (codeInfo == null) {
				Toast.makeText(FindPwdActivity.this, "请注意查收短信", Toast.LENGTH_SHORT).show();
				// The mobile extra is read again from the field, not from the worker thread's
				// copy.
				Intent intent = new Intent("com.calmerio.ui.FindPwd1Activity");
				intent.putExtra("mobile", et_findpwd_moblie.getTextForString());
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(FindPwdActivity.this, codeInfo,
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	
}
