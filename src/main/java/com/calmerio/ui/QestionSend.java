/*
 * A screen for writing and posting a question: the user types text, picks a category in an
 * AutoCompleteView and collects tags in a TagListView, then the send button posts all three. The
 * category list and the tag list are fetched on two background threads started from onCreate. Each
 * thread stores its result in a shared field and then posts a Message to a main-thread Handler,
 * which reads that field and fills its view. Posting uses the same thread-and-Handler pattern,
 * closing the screen on success or showing a toast with the error text. A TextWatcher trims long
 * input and keeps the remaining-count label current, and leaving with a non-blank draft first asks
 * for confirmation.
 */
package com.calmerio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.GetTypeBean;
import com.calmerio.bean.TagsBean;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.Utils;
import com.calmerio.view.AutoCompleteView;
import com.calmerio.view.TagListView;

import java.text.DecimalFormat;

public class QestionSend extends SwipeBackActivity implements
		View.OnClickListener, TagListView.OnAddTagListener {

	private EditText ed_content;
	private TextView tv_count;
	
	/**
	 * Pads to at least three digits, so a remaining count of 60 shows as "060" and 100 as "100".
	 */
	DecimalFormat dformat = new DecimalFormat("###000");

	AutoCompleteView autoCompleteView;
	/**
	 * Written by the initTypeData thread and read by mGetType only after that thread has posted
	 * its message.
	 */
	GetTypeBean mAutoCompleteDatas;
	TagListView listView;
	/**
	 * Written by the initTagData thread and read by mGetTag only after that thread has posted its
	 * message.
	 */
	TagsBean mTagsDatas;
	
	private Handler mGetType = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A what of -1 means the first fetch failed or returned a non-200 state. After the
			// toast the view is still filled with whatever fallback data the thread stored, and
			// that data may be null.
			if (msg.what == -1)
				Toast.makeText(QestionSend.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			autoCompleteView.setDatas(mAutoCompleteDatas);
			return true;
		}
	});
	private Handler mGetTag = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == -1)
				Toast.makeText(QestionSend.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			// Either the bean or its list can be null when nothing came back, so no tags are
			// added. Fetched words go through addTag(word, false), while onAddTag uses the
			// one-argument form for tags the user types.
			if (mTagsDatas == null || mTagsDatas.lists == null)  return true;
			for (int i = 0; i < mTagsDatas.lists.size(); i++) {
				listView.addTag(mTagsDatas.lists.get(i).word, false);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setExitAnim(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_send);

		AppManager.getAppManager().addActivity(this);

		ed_content = (EditText) findViewById(R.id.question_send_content);
		ed_content.addTextChangedListener(mTextEditorWatcher);

		tv_count = (TextView) findViewById(R.id.question_send_count);
		// Starts the label at the full count of 100, which is also what updateCounter gives for
		// empty text.
		tv_count.setText(String.format(getString(R.string.question_send_count_hint), "100"));
		ImageView mImageView = (ImageView) findViewById(R.id.ttt_back);
		mImageView.setOnClickListener(this);

		ImageView iv = (ImageView) findViewById(R.id.head_submit_title);
		iv.setOnClickListener(this);

		ImageView btn = (ImageView) findViewById(R.id.send_btn);
		btn.setOnClickListener(this);

		autoCompleteView = (AutoCompleteView) findViewById(R.id.question_kind_option);
		// Both loaders start before listView is looked up below. Their results reach mGetType and
		// mGetTag on the main thread only after onCreate has returned, so listView is set by the
		// time mGetTag uses it.
		initTypeData(false);
		initTagData(false);

		listView = (TagListView) findViewById(R.id.tag_list_view);

		listView.setOnAddTagListener(this);
	}

	/**
	 * Tries getQuestionType(true) first. If the state is not "200", the result is replaced by
	 * getQuestionType(false), and a -1 message carries statesParse of the numeric state. If the
	 * first call returns null and fromUser is false, the same fallback is used with code -2. If it
	 * returns null and fromUser is true, the message keeps what 0 and the field stays null. A
	 * message is posted in every case.
	 */
	private void initTypeData(final boolean fromUser) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContent ac = (AppContent) getApplication();
				mAutoCompleteDatas = ac.getQuestionType(true);
				if (mAutoCompleteDatas != null) {
					final String state = mAutoCompleteDatas.getState();
					if (state.equals("200")) {
						msg.what = 0;
					} else {
						mAutoCompleteDatas = ac.getQuestionType(false);
						msg.what = -1;
						msg.obj = HttpsUtil
								.statesParse(Integer.valueOf(state));
					}
				} else if (!fromUser) {
					mAutoCompleteDatas = ac.getQuestionType(false);
					msg.obj = HttpsUtil.statesParse(-2);
					msg.what = -1;
				}
				mGetType.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same flow as initTypeData, for the tag list through getTagLists and mGetTag.
	 */
	private void initTagData(final boolean fromUser) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContent ac = (AppContent) getApplication();
				mTagsDatas = ac.getTagLists(true);
				if (mTagsDatas != null) {
					final String state = mTagsDatas.getState();
					if (state.equals("200")) {// 服务器返回数据成功
						msg.what = 0;
					} else {
						mTagsDatas = ac.getTagLists(false);
						msg.what = -1;
						msg.obj = HttpsUtil
								.statesParse(Integer.valueOf(state));
					}
				} else if (!fromUser) {
					mTagsDatas = ac.getTagLists(false);
					msg.obj = HttpsUtil.statesParse(-2);
					msg.what = -1;
				}
				mGetTag.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Posts on a worker thread and reports through a Handler made for this call. The message uses
	 * what 1 for a "200" result. It uses 0 with statesParse text for no network (-2), a null
	 * result (-3) or any other numeric state. It uses -1 with the exception message when anything
	 * throws, including a result that is not a number.
	 */
	private void sendQuestion(final String content, final String channel,
			final String tag) {

		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// On success the screen finishes, SlidingTabNew.REFRESH is set and the main slide
				// screen's showBBBNew is called. Any other what shows msg.obj in a toast.
				if (msg.what == 1) {
					finish();
					SlidingTabNew.REFRESH = true;
					AppContent.getGSBApplication().getSlideMain().showBBBNew();
				} else {
					Toast.makeText(QestionSend.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						String result = ac.sendQuestion(content, channel, tag);
						if (result != null) {
							if (result.equals("200")) {// 服务器返回数据成功
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil.statesParse(Integer
										.valueOf(result));
							}
						} else {
							msg.obj = HttpsUtil.statesParse(-3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1; // 服务器提交数据失败
					msg.obj = e.getMessage();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Only starts the inherited click animation; the per-button actions are handled in
	 * clickCallback.
	 */
	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		case R.id.send_btn:
			String content = ed_content.getText().toString();
			String channel = autoCompleteView.getChannelID();
			String tags = listView.getTags();
			// All three are required: whitespace-only text, a null or empty channel ID, or a null
			// or empty tag string stops the send with a toast.
			if (content.trim().equals("") || channel == null || channel.equals("") || tags == null || tags.isEmpty()){
				Toast.makeText(this, R.string.all_must_input, Toast.LENGTH_LONG).show();
				return;
			}
			sendQuestion(content, channel, listView.getTags());
			break;
		case R.id.ttt_back:
			String draft = ed_content.getText().toString();
			// A non-blank draft asks for confirmation first; an empty one leaves at once.
			if (!draft.trim().equals("")) {
				showAlert();
			} else {
				onBackPressed();
			}
			break;
		// head_submit_title has no case of its own and lands here, so it only goes back.
		default:
			onBackPressed();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the same draft check as the on-screen back button, and
        // super.onKeyDown is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	String draft = ed_content.getText().toString();
			if (!draft.trim().equals("")) {
				showAlert();
			} else {
				onBackPressed();
			}
        }
		return super.onKeyDown(keyCode, event);
	}

	private void showAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(QestionSend.this)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(R.string.make_sure_giveup)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								QestionSend.this.onBackPressed();
							}

						}).setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		// Not cancelable, so only the two buttons close it. Yes leaves the screen through
		// onBackPressed, and no keeps the draft.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		// The trim limit is checked against Utils.calculateLength. The counter uses
		// MAX_IN_PUT_ENG, which is twice this value, so both run out together: a length of 50
		// leaves 100 - 2*50 = 0.
		private final int MAX_IN_PUT_CN = 50;
		private final int MAX_IN_PUT_ENG = 100;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateCounter(s, start, before, count);
		}

		public void afterTextChanged(Editable s) {
			editStart = ed_content.getSelectionStart();
			editEnd = ed_content.getSelectionEnd();
			// An editEnd of 0 puts the cursor at the very start, with nothing before it to delete,
			// so trimming is skipped.
			if (editEnd != 0){
				/* Remove the listener before changing the text */
				ed_content.removeTextChangedListener(this);
				/*
				 * Loop added to work on all strings, for example while pasting
				 * something.
				 */
				while (Utils.calculateLength(s.toString()) > MAX_IN_PUT_CN) {
					/* Note that you may not use setText here as it is not allowed to modify the text within
						afterTextChanged by calling another setText. So directly work on the Editable instance. */
					s.delete(editStart - 1, editEnd);
					// Both bounds move back one after each deletion, so the next pass removes the
					// preceding character. Trimming therefore eats backwards from the cursor, not
					// from the end of the text.
					editStart--;
					editEnd--;
				}
				ed_content.addTextChangedListener(this);// 恢復监听
			}
		}

		private void updateCounter(CharSequence text, int start, int before,
				int count) {
			// The remaining count is 100 minus twice the measured length, floored at 0: a length
			// of 20 gives 60, shown as "060", and 49 gives 2, shown as "002". This runs before
			// afterTextChanged trims, so over-long input is counted untrimmed and clamps to 0.
			int reallyCount = (int) Utils.calculateLength(text);
			int remainingInCurrentMessage = MAX_IN_PUT_ENG - (reallyCount<<1);
			if (remainingInCurrentMessage < 0) {
				remainingInCurrentMessage = 0;
			}
			String counterText = String.format(getString(R.string.question_send_count_hint),
					dformat.format(remainingInCurrentMessage));
			tv_count.setText(counterText);
		}

	};

	/**
	 * Opens a full-screen dialog for one tag. Confirming passes the typed text to listView as it
	 * is, with no empty check here, and the back icon closes the dialog without adding anything.
	 */
	@Override
	public void onAddTag() {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.activity_add_tag);
		ImageView iv = (ImageView) dialog.findViewById(R.id.add_teg_ok);
		ImageView back = (ImageView) dialog.findViewById(R.id.add_back);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.add_tag_content);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = editText.getText().toString();
				listView.addTag(str);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
