/*
 * Shows the new account's name and password. When the bonus button is tapped, it logs in with them
 * through LoginTask and opens UserActivity. The name comes from the "name" extra, while the
 * password shown and used for login is derived from that name. LoginTask shows a progress
 * indicator, logs in on a background thread and returns a Message whose what is 1 on success.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.Messages;
import com.calmerio.net.HttpsUtil;

import java.util.Map;

public class RegisterSuccess extends SwipeBackActivity implements
		View.OnClickListener {
	String mName;
	String mPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_register_success);
		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		// For an 11-character name the password is its last six characters, so "13800138000" gives
		// "138000". For any other length mPsw stays null, and the label gets the text "null"
		// appended.
		if (mName.length() == 11) {// 手机注册
			mPsw = mName
					.substring(mName.length() - 6, mName.length());
		}

		TextView name = (TextView) findViewById(R.id.success_name);
		TextView psw = (TextView) findViewById(R.id.success_psw);
		name.setText(name.getText() + mName);
		psw.setText(psw.getText() + mPsw);

		ImageView center = (ImageView) findViewById(R.id.title_center);
		center.setImageResource(R.drawable.title_bang3);

		findViewById(R.id.success_get_bonus).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		new LoginTask().execute(mName, mPsw);
	}

	private class LoginTask extends AsyncTask<String, String, Message> {
		private String paramStrs[];

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(String... params) {
			paramStrs = params;
			Message msg = new Message();
			msg.what = 0;

			try {
				AppContent ac = (AppContent) getApplication();
				if (!ac.isNetworkConnected()) {
					msg.obj = HttpsUtil.statesParse(-2);
				} else {
					// On state "200", the phone number, a non-empty uid and the returned map are
					// stored locally and getSelf(true) is called before success is reported. Any
					// other state is turned into an error text by HttpsUtil.statesParse.
					Map<String, String> result = ac.login(params[0], params[1]);
					if (result != null) {
						String state = result.get("state");
						if (state.equals("200")) {
							AppContent .savaUserPhone(params[0]);
							String uid=result.get("uid");
							if (uid!=null&& !uid.equals("")) {
								AppContent.savaUserId(uid);
								ac.getSelf(true);
							}
							Messages.saveMessages(result);
							msg.what = 1;
						} else {
							msg.obj = HttpsUtil.statesParse(Integer
									.valueOf(state));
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

			if (result.what == 1) {
				Intent intent = new Intent(RegisterSuccess.this,
						UserActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(RegisterSuccess.this, (String) result.obj, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}
}
