/*
 * Edits one user-profile value: the text is trimmed, refused when empty, and sent by an AsyncTask
 * that calls modify() off the main thread. The hooks layout(), modify() and column() let a
 * subclass reuse the whole flow for another field. The background result is packed into a Message
 * where what 1 means saved and obj otherwise holds the text to show. onPostExecute either shows
 * that text or, on success, notifies listeners and closes.
 */
package com.calmerio.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;

/**
 * 修改昵称 (act modify_nick); the new nickname is also written to the local user table. SettingsId
 * does the same for the ID number.
 */
public class SettingsName extends SwipeBackActivity implements View.OnClickListener {

	private EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());

		ImageView left = (ImageView) findViewById(R.id.title_left);
		left.setImageResource(R.drawable.ic_back);
		left.setOnClickListener(this);
		findViewById(R.id.btn_settings_save).setOnClickListener(this);
		edit = (EditText) findViewById(R.id.edit_settings_value);
	}

	/**
	 * Used by onCreate before any view lookup, so a subclass layout must still contain title_left,
	 * btn_settings_save and edit_settings_value.
	 */
	protected int layout() {
		return R.layout.activity_settings_name;
	}

	/**
	 * Runs on the task's worker thread; it returns the server status as a string, with "200"
	 * meaning success, or null.
	 */
	protected String modify(AppContent ac, String value) {
		return HttpsUtil.modifyNick(ac, value);
	}

	/** The column of the local user table that holds the value. */
	protected String column() {
		return "nickname";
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
		case R.id.btn_settings_save:
			// The trimmed text is both sent and stored, so "  Tom " becomes "Tom".
			String text = edit.getText().toString().trim();
			if (text.equals("")) {
				Toast.makeText(this, R.string.input_err_null, Toast.LENGTH_LONG).show();
			} else {
				new ModifyTask().execute(text);
			}
			break;
		}
	}

	private class ModifyTask extends AsyncTask<String, Object, Message> {

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(String... params) {
			Message msg = new Message();
			// what 0 is the default failure state, with the message in obj.
			msg.what = 0;
			try {
				AppContent ac = (AppContent) getApplication();
				if (!ac.isNetworkConnected()) {
					// Offline gives code -2, and a null reply gives -3 below; statesParse turns
					// each code into the toast text.
					msg.obj = HttpsUtil.statesParse(-2);
				} else {
					String content = modify(ac, params[0]);
					if (content != null) {
						if (content.equals("200")) {
							msg.what = 1;
							// The local table is updated only after "200", on the worker thread,
							// with the same trimmed value that was sent.
							ac.getUserInfoDao().updateItemById(column(), params[0]);
						} else {
							// A non-numeric reply throws here and lands in the catch, so the toast
							// shows the exception message instead.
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
			return msg;
		}

		@Override
		protected void onPostExecute(Message result) {
			hideProgress();
			if (result.what == 1) {
				// Registered listeners are told that the profile changed before the screen closes.
				AppContent.getGSBApplication().getMessageNotify().notifyAllObject();
				Toast.makeText(getApplicationContext(), R.string.edit_success, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), (String) result.obj, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
