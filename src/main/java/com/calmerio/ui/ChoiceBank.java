/*
 * Screen that lists withdrawal banks and starts a cash-out for the bank the user taps. onCreate
 * reads the amount from the cash extra, shows a non-cancellable progress dialog and calls getBank.
 * getBank's worker thread asks the application object for banks, fills list with names and
 * bankid_list with ids at matching positions, and then messages the handler field. That handler
 * runs on the main thread: it binds the names to the ListView or shows a failure toast, then hides
 * the dialog. Tapping row n passes bankid_list[n] to giveCash. giveCash's thread submits the
 * request and posts the result to a local handler, which opens WebViewH5 with the returned pay_uri
 * or toasts the error.
 */
package com.calmerio.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.BankBean;
import com.calmerio.net.HttpsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：选择提现银行
 */
public class ChoiceBank extends SwipeBackActivity implements View.OnClickListener {
	
	private ListView listview;
	/**
	 * Written by the worker thread and read by the handler. It stays null when the fetch yields
	 * nothing, and the handler treats that as failure.
	 */
	List<Map<String, String>> list;
	/**
	 * Keeps each bank id at the same index as its name in list, so a row position maps straight to
	 * an id.
	 */
	List<Integer> bankid_list;

	private String cash;
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choicebank);
		AppManager.getAppManager().addActivity(this);
		listview = (ListView) findViewById(R.id.result_listview);
		cash = getIntent().getStringExtra("cash"); // 获取提现金额
		
		ImageView left_img = (ImageView) findViewById(R.id.title_left);
		ImageView title_img = (ImageView) findViewById(R.id.title_center);
		
		title_img.setImageResource(R.drawable.title_xzyh);
		left_img.setImageResource(R.drawable.ic_back);
		
		left_img.setOnClickListener(this);
		showProgress();
		getBank(); // 向服务器获取银行列表
	}
	/**
	 * 函数说明：向服务器获取银行列表信息
	 */
	private void getBank() {
		new Thread() {
			@Override
			public void run() {
				AppContent ac = (AppContent) getApplication();
				
				BankBean banklist = ac.get_banks(); // 银行列表			
				// Either a null result or a null banks field leaves list null, which leads the
				// handler to show the failure toast.
				if (banklist != null && banklist.banks != null) {
					list = new ArrayList<Map<String, String>>();
					bankid_list = new ArrayList<Integer>();
					for (int i = 0; i < banklist.banks.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", banklist.banks.get(i).name); // 银行名称
						list.add(map);
						bankid_list.add(Integer.valueOf(banklist.banks.get(i).bank_id)); // 银行ID
					}
				}
				
				// Sent after both success and failure, so the handler can hide the progress dialog
				// either way.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * 函数说明：申请提现
	 * 参数说明：获取选择的银行ID
	 */
	private void giveCash(final int bank_id) {
		// A local handler, separate from the field of the same name. It is created on the calling
		// thread, the main thread when reached from onItemClick, so its result handling runs
		// there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what of 1 carries the pay_uri to open. A what of 0 or -1 carries message text
				// for the toast.
				if (msg.what == 1) {
					Intent intent = new Intent(ChoiceBank.this,WebViewH5.class);
					intent.putExtra("uri", (String) msg.obj);
					intent.putExtra("fresh", true);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ChoiceBank.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				try {
					AppContent ac = (AppContent) getApplication();
					if (!ac.isNetworkConnected()) {
						// statesParse turns a status code into the text shown by the toast. -2 is
						// used when there is no network, and -3 when giveCash returns null.
						msg.obj = HttpsUtil.statesParse(-2);
					} else {
						Map<String, String> result = ac.giveCash(cash, bank_id);
						if (result != null) {
							String state = result.get("state");
							// Only state 200 counts as success; any other numeric state goes to
							// statesParse. A missing or non-numeric state throws, and the catch
							// below sends that exception's message instead.
							if (state.equals("200")) {
								msg.obj = result.get("pay_uri");
								msg.what = 1;
							} else {
								msg.obj = HttpsUtil
										.statesParse(Integer.valueOf(state));
							}
						} else {
							msg.obj = HttpsUtil
									.statesParse(-3);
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

	/**
	 * Receives getBank's message on the main thread, where touching the ListView and the dialog is
	 * allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (list != null) {
				// Binds each map's name value to the item_bankt view of one item_bank row.
				SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), list,
						R.layout.item_bank, new String[] { "name" },
						new int[] { R.id.item_bankt });
				
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						giveCash(bankid_list.get(position).intValue());
					}
				});

			} else {
				Toast.makeText(getApplicationContext(), "获取银行失败，请返回重试", Toast.LENGTH_SHORT).show();

			}
			hideProgress();
			
		}
	};

	private ProgressDialog progressDialog;
	@Override
	protected void showProgress() {
		// Creates and shows a dialog only when none exists, so a second call while one is showing
		// does nothing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consuming every key event, Back included, keeps the dialog open until
					// hideProgress runs.
					return true;
				}
			});
			progressDialog.show();
		}
	}

	@Override
	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Clearing the field lets the next showProgress create a fresh dialog.
		progressDialog = null;
	}

	@Override
	public void onClick(View v) {
		this.finish(); // 返回不刷新
	}
}
