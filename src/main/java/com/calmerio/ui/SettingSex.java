/*
 * Lets the user choose male or female and upload the choice. The starting value comes from the
 * "gender" extra, which defaults to male. check() mirrors isMale onto both radio buttons, and the
 * save button runs ModifyGender with "1" for male or "2" for female. On success the local user
 * record is updated, registered observers are notified and the screen closes.
 */
package com.calmerio.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;

public class SettingSex extends SwipeBackActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private RadioButton male;
	private RadioButton female;
	boolean isMale=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_settings_sex);

		ImageView center = (ImageView) findViewById(R.id.title_center);
		ImageView left = (ImageView) findViewById(R.id.title_left);
		ImageView btn = (ImageView) findViewById(R.id.btn_sex_settings);
		male = (RadioButton) findViewById(R.id.sex_male);
		female = (RadioButton) findViewById(R.id.sex_female);

		btn.setOnClickListener(this);
		left.setImageResource(R.drawable.ic_back);
		left.setOnClickListener(this);

		male.setOnCheckedChangeListener(this);
		female.setOnCheckedChangeListener(this);
		male.setOnClickListener(this);
		female.setOnClickListener(this);

		center.setImageResource(R.drawable.title_sex);
		isMale=getIntent().getBooleanExtra("gender", true);
		check();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex_male:
			// The tap has already changed the tapped button's state, so isMale is read from it,
			// and check() then forces the other button into the opposite state.
			isMale=male.isChecked();
			check();
			break;
		case R.id.sex_female:
			isMale=!female.isChecked();
			check();
			break;

		}
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.btn_sex_settings:
			// The value sent is taken from male.isChecked(), not from isMale, so the buttons'
			// visible state decides what is saved.
			new ModifyGender().execute(male.isChecked() ? "1" : "2");
			break;
		}
	}

	/**
	 * Sets both buttons explicitly, so exactly one is checked however they are grouped in the
	 * layout.
	 */
	private void check() {
		if(isMale){
			male.setChecked(true);
			female.setChecked(false);
		}else{
			male.setChecked(false);
			female.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isMale=true;
		if(buttonView.getId()!=R.id.sex_male){
			isMale=false;
		}
	}

	private class ModifyGender extends AsyncTask<String, Object, Message> {

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(String... params) {
			Message msg = new Message();
			msg.what = 0;
			try {
				AppContent ac = (AppContent) SettingSex.this.getApplication();
				if (!ac.isNetworkConnected()) {
					msg.obj = HttpsUtil.statesParse(-2);
				} else {
					// Only a "200" reply writes the new code into the local gender column, so a
					// failed request never changes the stored value.
					String content = ac.putGender(params[0]);
					if (content != null) {
						if (content.equals("200")) {
							msg.what = 1;
							ac.getUserInfoDao().updateItemById(
									"gender", params[0]);
						} else {
							msg.obj = HttpsUtil.statesParse(Integer
									.valueOf(content));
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
				AppContent.getGSBApplication().getMessageNotify()
						.notifyAllObject();
				Toast.makeText(getApplicationContext(),
						R.string.edit_success, Toast.LENGTH_LONG).show();

				finish();
			} else {
				Toast.makeText(SettingSex.this, (String) result.obj,
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}


}
