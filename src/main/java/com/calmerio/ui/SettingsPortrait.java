/*
 * Lets the user pick an image through a system chooser. The image is decoded small on the main
 * thread, shown at once in the head view, and the same Bitmap is uploaded by an AsyncTask.
 * decode() first reads only the image bounds to choose a sample size, then decodes and scales so
 * the longest side is at most MAX_SIZE. The upload task uses the same Message convention as
 * SettingsName: what 1 means success, otherwise obj carries the text to show.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;

import java.io.InputStream;

/**
 * 修改头像. A picture chosen from the gallery is scaled down and uploaded (act modify_face);
 * HttpsUtil.modifyFace keeps it as the cached avatar on success.
 */
public class SettingsPortrait extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Checked in onActivityResult so that results from any other request are ignored.
	 */
	private static final int REQUEST_CODE_PICK = 1;
	/** Longest side of the uploaded picture, in pixels. */
	private static final int MAX_SIZE = 200;

	private ImageView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_portrait);

		ImageView left = (ImageView) findViewById(R.id.title_left);
		left.setImageResource(R.drawable.ic_back);
		left.setOnClickListener(this);
		findViewById(R.id.btn_portrait_settings).setOnClickListener(this);
		head = (ImageView) findViewById(R.id.portrait_head);
		// Shows the cached avatar when there is one; otherwise the layout's default image stays.
		Bitmap icon = AppContent.getIconBitMap();
		if (icon != null) {
			head.setImageBitmap(icon);
		}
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
		case R.id.btn_portrait_settings:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "请选择头像"), REQUEST_CODE_PICK);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or a result without a Uri does nothing.
		if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = decode(data.getData());
			if (bitmap != null) {
				// The preview changes before the upload, so after a failed upload the view still
				// shows the new picture while the toast reports the error.
				head.setImageBitmap(bitmap);
				new ModifyFace().execute(bitmap);
			} else {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reads the picture at a power-of-two sample size that brings its longest side to at most
	 * twice MAX_SIZE, then scales it to MAX_SIZE.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass allocates no pixels; it only fills outWidth and outHeight.
			options.inJustDecodeBounds = true;
			// The stream is opened a second time because the bounds pass has already consumed the
			// first one.
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int longest = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			// Halves while the next halving would still leave at least 400 px. For a longest side
			// of 3000: 1500 and 750 qualify, giving sample 4; 375 does not. A 500 px image keeps
			// sample 1.
			while (longest / (sample * 2) >= MAX_SIZE * 2) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (b == null) {
				return null;
			}
			// Only shrinks: a 150×100 image gives a scale of about 1.33 and is left as is.
			float scale = (float) MAX_SIZE / Math.max(b.getWidth(), b.getHeight());
			if (scale < 1) {
				// Keeps the aspect ratio: 750×500 at a scale of 0.2667 becomes 200×133.
				b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale),
						Math.round(b.getHeight() * scale), true);
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private class ModifyFace extends AsyncTask<Bitmap, Object, Message> {

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(Bitmap... params) {
			Message msg = new Message();
			msg.what = 0;
			try {
				AppContent ac = (AppContent) getApplication();
				if (!ac.isNetworkConnected()) {
					msg.obj = HttpsUtil.statesParse(-2);
				} else {
					String content = HttpsUtil.modifyFace(ac, params[0]);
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
			return msg;
		}

		@Override
		protected void onPostExecute(Message result) {
			hideProgress();
			if (result.what == 1) {
				AppContent.getGSBApplication().getMessageNotify().notifyAllObject();
				Toast.makeText(getApplicationContext(), R.string.edit_success, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(SettingsPortrait.this, (String) result.obj, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
