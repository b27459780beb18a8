/*
 * Collects an email address and submits it to the server. The verify button shows a toast for an
 * empty field or an address Utils.isValidEmail refuses; otherwise putEmail sends it on a
 * background thread. A Handler created on the UI thread reads the result. What 1 opens the
 * email-verify screen by its action string with the address attached and closes this screen;
 * anything else shows msg.obj in a toast.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.Utils;

public class SettingsEmail extends SwipeBackActivity implements View.OnClickListener {

	private EditText email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_settings_email);

		ImageView center = (ImageView) findViewById(R.id.title_center);
		ImageView left = (ImageView) findViewById(R.id.title_left);
		ImageView btn = (ImageView) findViewById(R.id.btn_email_verify);

		left.setImageResource(R.drawable.ic_back);
		left.setOnClickListener(this);
		btn.setOnClickListener(this);
		center.setImageResource(R.drawable.title_email);
		
		email=(EditText) findViewById(R.id.edit_email_name);

	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.btn_email_verify:
			String text=email.getText().toString();
			// The empty check comes first, so an empty field gets the hint text rather than the
			// invalid-address message.
			if(text.equals("")){
				Toast.makeText(this, R.string.edit_email_hit, Toast.LENGTH_LONG).show();
			}else if(Utils.isValidEmail(text)){
				putEmail(text);
			}else{
				Toast.makeText(this, R.string.email_is_increct, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void putEmail(final String email) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					
					Intent intent = new Intent("android.intent.action.SETTINGS_EMAIL_VERIFY");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("email", email);
					startActivity(intent);
					finish();
				} else {
						Toast.makeText(SettingsEmail.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// msg.what stays 0 for no network, a null reply or a non-200 code, each with an
				// error text from HttpsUtil.statesParse. It becomes -1, with the exception message
				// as obj, if the call or the code parsing throws.
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();

					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String content = ac.putEmail(email);
						if (content != null) {
							if (content.equals("200")) {
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil.statesParse(Integer.valueOf(content));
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
