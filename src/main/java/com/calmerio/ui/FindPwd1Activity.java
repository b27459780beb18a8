/*
 * Validates the SMS code and the new password on the main thread, then hands them to a worker
 * thread together with the mobile number from the launching intent. The worker turns the server's
 * string reply into an integer status and sends it as Message.what. The main-thread handler hides
 * the loading dialog and then either closes the screen on 200 or shows RequestCoedeUtil's text for
 * the code.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;

/**
 * Second step of the password reset: the SMS code sent by FindPwdActivity to "mobile" and the new
 * password go to /Passwd/doResetPasswd. On success the screen closes.
 */
public class FindPwd1Activity extends BaseActivity {

	private EditText et_code, et_pwd;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd1);
		setTitleText("重置密码");
		// Read once here and used later by the worker thread; if the extra is missing it is null.
		mobile = getIntent().getStringExtra("mobile");
		((TextView) findViewById(R.id.tv_mobile)).setText("短信验证码已发送到" + mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString();
				String pwd = et_pwd.getText().toString();
				// The same password rules as RegisterActivity.
				if (code.length() == 0) {
					Toast.makeText(FindPwd1Activity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if (pwd.length() == 0) {
					Toast.makeText(FindPwd1Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (pwd.length() < 6) {
					// The checks run in order and the first failing one wins: exactly 6 characters
					// passes this one, while a 5-character "ab cd" is refused as too short before
					// the space rule is reached.
					Toast.makeText(FindPwd1Activity.this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
				} else if (pwd.indexOf(" ") != -1) {
					Toast.makeText(FindPwd1Activity.this, "密码不能包含空格", Toast.LENGTH_SHORT).show();
				} else if (pwd.length() != pwd.getBytes().length) {
					// Any character that takes more than one byte in the default charset makes the
					// byte count exceed length(): in UTF-8 "abc中123" has 7 chars but 9 bytes, so
					// it is refused.
					Toast.makeText(FindPwd1Activity.this, "密码不能包含中文字符", Toast.LENGTH_SHORT).show();
				} else {
					new ResetPasswdThread(code, pwd).start();
					loadDialog.show();
				}
			}
		});
	}

	class ResetPasswdThread extends Thread {
		private String code, pwd;

		ResetPasswdThread(String code, String pwd) {
			this.code = code;
			this.pwd = pwd;
		}

		@Override
		public void run() {
			String result = HttpsUtils.doResetPasswd(mobile, code, pwd);
			Message msg = new Message();
			// A null or empty reply is mapped to -200, so the handler still gets a code it can
			// turn into text.
			if (result == null || "".equals(result)) {
				msg.what = -200;
			} else {
				msg.what = Integer.parseInt(result);
			}
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			if (msg.what == 200) {
				Toast.makeText(FindPwd1Activity.this, "密码重置成功,请重新登录", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(FindPwd1Activity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		};
	};
}
