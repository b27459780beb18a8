/*
 * Lets the user type a question of at most 140 GBK bytes and submit it. A TextWatcher cuts
 * over-long input and updates the remaining-count label. The submit button requires at least 8
 * bytes; it then starts DoPutQstnThread, which posts the text and sends the server state to the
 * main-thread handler. On success the handler closes this screen and opens the returned url in
 * ShowWebActivity.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 提问
 */
public class QuestionActivity extends BaseActivity {
	private EditText et_content;
	private TextView tv_len;
	private View tv_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		setTitleText("提问");
		et_content = (EditText) findViewById(R.id.et_content);
		tv_len = (TextView) findViewById(R.id.tv_len);
		tv_question = findViewById(R.id.tv_question);
		et_content.addTextChangedListener(new TextWatcher() {
			// The limit is in GBK bytes: a Chinese character or full-width mark counts 2 and an
			// ASCII character counts 1.
			private int maxLen = 140;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				try {
					Editable editable = et_content.getText();
					int len = editable.toString().getBytes("GBK").length;
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					String newStr = "";
					// Truncation walks the characters, summing their byte sizes, and cuts before
					// the character that would pass the limit. For example, 69 Chinese characters
					// plus one letter reach 139, so a following Chinese character is dropped and
					// 139 bytes remain.
					if (len > maxLen) {
						char[] cs = editable.toString().toCharArray();
						int newStrLen = 0;
						for (int i = 0; i < cs.length; i++) {
							char c = cs[i];
							if (newStrLen == maxLen) {
								newStr = str.substring(0, i);
								break;
							} else {
								if (newStrLen == maxLen - 1) {
									//GBK双字节字符（汉字、全角标点）
									if (String.valueOf(c).getBytes("GBK").length == 2) {
										newStr = str.substring(0, i);
										break;
									}
								}
							}
	
							if (String.valueOf(c).getBytes("GBK").length == 2) {
								newStrLen += 2;
							} else {
								newStrLen++;
							}
						}
						
						// setText fires this watcher again, but the shortened text is within the
						// limit, so the second pass only updates the label.
						et_content.setText(newStr);
						editable = et_content.getText();
						int newLen = editable.length();
						// Clamps the cursor, which may sit past the end of the shorter text.
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						Selection.setSelection(editable, selEndIndex);
					}
					tv_len.setText("还可以输入" + (maxLen - et_content.getText().toString().getBytes("GBK").length) + "个字符，一个汉字为2个字符");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tv_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 8 bytes is, for example, four Chinese characters or eight letters.
					if (et_content.getText().toString().getBytes("GBK").length >= 8) {
						new DoPutQstnThread().start();
						loadDialog.show();
					} else {
						Toast.makeText(QuestionActivity.this, "提问内容必须大于等于8个字符", Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 提问
	 */
	class DoPutQstnThread extends Thread {
		@Override
		public void run() {
			loadDialog.dismiss();
			Map<String, String> results = HttpsUtils.doPutQstn(et_content.getText().toString());
			// A null map, or one without a state key, is reported as -200.
			if (results == null || "".equals(results) || !results.containsKey("state")) {
				handler.sendEmptyMessage(-200);
			} else {
				String result=results.get("state");
				Message msg = new Message();
				// The state string becomes the message code, and the url travels in obj for the
				// success case.
				msg.what = Integer.parseInt(result);
				msg.obj = results.get("url");
				handler.sendMessage(msg);
			}
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				Toast.makeText(QuestionActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
				// finish only marks this screen to close, so the following startActivity still
				// runs and the question page replaces this screen.
				finish();
				String url =  (String) msg.obj;
				Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
				intent.putExtra("url", url);
				intent.putExtra("type", "理财问答");
				intent.putExtra("addId",true);
				startActivity(intent);
			} else {
				Toast.makeText(QuestionActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		};
	};
}
