/*
 * Shows a question passed in the intent and lets the user write and submit an answer to it.
 * onCreate finishes at once if the "latestQstn" extra is missing. Otherwise it fills in the
 * asker's avatar, name and content, caps the answer at 140 GBK bytes while showing how many
 * remain, and requires at least 8 bytes on submit. Submitting starts DoAnsQstnThread, which calls
 * HttpsUtils.doAnsQstn off the main thread and posts the returned code to handler. The handler
 * closes the loading dialog, finishes on 200 and otherwise toasts the text RequestCoedeUtil gives
 * for the code.
 */
package com.calmerio.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.bean.LatestQstnBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.image.AsyncImageLoader;

import java.io.UnsupportedEncodingException;

public class AnswerActivity extends BaseActivity {

	private ImageView iv_head;
	private TextView tv_content;
	private TextView tv_name;
	private EditText et_content;
	private TextView tv_len;
	private View tv_answer;

	/**
	 * Set only in onCreate; the worker thread reads its id when submitting.
	 */
	private LatestQstnBean.LatestQstn latestQstn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		setTitleText("揭榜答题");
		latestQstn = (LatestQstnBean.LatestQstn) getIntent().getSerializableExtra("latestQstn");
		if(latestQstn == null) {
			// finish() does not stop onCreate, so the else branch is what keeps a null question
			// from being read below.
			finish();
		}else {
			iv_head = (ImageView) findViewById(R.id.iv_head);
			tv_content = (TextView) findViewById(R.id.tv_content);
			tv_name = (TextView) findViewById(R.id.tv_name);
			et_content = (EditText) findViewById(R.id.et_content);
			tv_len = (TextView) findViewById(R.id.tv_len);
			tv_answer = findViewById(R.id.tv_answer);

			if (latestQstn.askerFaceUrl != null) {
				// The head_round placeholder is used only when a download yields null; with no URL
				// the view keeps its layout image.
				loader.downloadImage(latestQstn.askerFaceUrl, false,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap, String imageUrl) {
								if (bitmap != null) {
									iv_head.setImageBitmap(bitmap);
								} else {
									iv_head.setImageResource(R.drawable.head_round);
								}
							}
						});
			}
			if (latestQstn.content != null) {
				tv_content.setText(latestQstn.content);
			}
			if (latestQstn.askerNickname != null) {
				tv_name.setText(latestQstn.askerNickname + "向您请问:");
			}
			et_content.addTextChangedListener(new TextWatcher() {
				
				// The limit counts GBK bytes, not chars, so 70 Chinese characters reach it just as
				// 140 ASCII ones do.
				private int maxLen = 140;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					try {
						Editable editable = et_content.getText();
						int len = editable.toString().getBytes("GBK").length;
						// The cursor is saved before setText replaces the text, so it can be
						// restored afterwards.
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();  
						String newStr="";
						if (len > maxLen) {  
							// 截断到最大长度，汉字按2个字符计算
							char[] cs = editable.toString().toCharArray();
							int newStrLen = 0;
							for (int i = 0; i < cs.length; i++) {
								char c = cs[i];
								// Cuts at the first char that would overflow. At 140 bytes any
								// char stops the loop; at 139 only a two-byte char does. For
								// example, 139 ASCII chars followed by a Chinese char keeps 139
								// bytes and drops the rest.
								if (newStrLen == maxLen || (newStrLen == maxLen-1 && String.valueOf(c).getBytes("GBK").length == 2)) {
									newStr = str.substring(0, i);
									break;
								}
								// A character of two GBK bytes (Chinese, full-width punctuation)
								// counts as 2, as in len.
								if (String.valueOf(c).getBytes("GBK").length == 2) {
									newStrLen += 2;
								} else {
									newStrLen ++;
								}
							}
							// setText fires onTextChanged again. The new text is at most 140
							// bytes, so that nested call skips this branch and only updates the
							// counter.
							et_content.setText(newStr);
							editable = et_content.getText();
							int newLen = editable.length();
				            // The saved cursor may lie past the shortened text, so it is clamped
				            // to the end to give setSelection a valid index.
				            if (selEndIndex > newLen) {  
				            	selEndIndex = editable.length();  
				            }  
				            Selection.setSelection(editable, selEndIndex);
						}  
						// Recomputed from the current text, so right after a cut this shows 0, or
						// 1 when a two-byte char was dropped at 139.
						tv_len.setText("还可以输入"+(maxLen-et_content.getText().toString().getBytes("GBK").length)+"个字符，一个汉字为2个字符");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			tv_answer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The minimum is 8 GBK bytes, so 4 Chinese characters already pass.
						if(et_content.getText().toString().getBytes("GBK").length < 8) {
							Toast.makeText(AnswerActivity.this, "回答内容必须大于等于8个字符", Toast.LENGTH_SHORT).show();
						}else {
							// The request runs on a worker thread; handler dismisses the dialog
							// whatever the result.
							new DoAnsQstnThread().start();
							loadDialog.show();
						}
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Created with the activity on the main thread, so toasts and finish run there; msg.what
	 * carries the reply code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			if(msg.what == 200) {
				Toast.makeText(AnswerActivity.this, "回答成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(AnswerActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		};
	};

	class DoAnsQstnThread extends Thread {
		@Override
		public void run() {
			// Integer.parseInt below needs the reply to be an integer string such as "200".
			String result = HttpsUtils.doAnsQstn(latestQstn.id, et_content.getText().toString());
			if (result != null && !"".equals(result)) {
				handler.sendEmptyMessage(Integer.parseInt(result));
			} else {
				// -200 marks a null or empty reply and is passed to RequestCoedeUtil like any
				// other code.
				handler.sendEmptyMessage(-200);
			}
		};
	};

}
