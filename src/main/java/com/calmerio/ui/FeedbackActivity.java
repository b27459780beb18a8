/*
 * Collects feedback text plus any number of gallery picture Uris, then uploads them on a worker
 * thread while a loading dialog is shown. Each successful gallery pick appends one Uri to the
 * shared images list. The upload thread reads that list as an array when the send button is
 * pressed. The upload's integer status travels back as Message.what to a main-thread handler. On
 * 200 the handler closes the screen; any other code is shown through RequestCoedeUtil.getCodeInfo.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈. The text and the pictures picked from the gallery go to /Problem/getCustomerBack; the
 * screen closes on 200.
 */
public class FeedbackActivity extends BaseActivity {
	private EditText et_content;
	/**
	 * Grows by one per successful pick and is never emptied, so picking the same picture twice
	 * lists it twice.
	 */
	private List<Uri> images = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitleText("意见反馈");
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.tv_add_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is not checked in onActivityResult, so any OK result that carries
				// a data Uri is treated as a picked picture.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			}
		});
		findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text made only of whitespace is rejected, but what gets sent is the untrimmed
				// text.
				if (et_content.getText().toString().trim().length() == 0) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					new FeedbackThread(et_content.getText().toString()).start();
					// The dialog stays up until handleMessage dismisses it, whatever code comes
					// back.
					loadDialog.show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a Uri, leaves the list and the counter text unchanged.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			images.add(data.getData());
			((TextView) findViewById(R.id.tv_add_image)).setText("已添加" + images.size() + "张图片");
		}
	}

	class FeedbackThread extends Thread {
		private String content;

		FeedbackThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			int result = HttpsUtils.getCustomerBack(images.toArray(), content, FeedbackActivity.this);
			Message msg = new Message();
			msg.what = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			if (msg.what == 200) {
				Toast.makeText(FeedbackActivity.this, "提交成功,感谢您的反馈", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		};
	};
}
