/*
 * Lets the user withdraw funds. One of two panels is chosen from the "card_uri" extra, a typed
 * amount is checked against the balance passed in the "ye" extra, and the amount is sent on a
 * worker thread. A card_uri that is not empty and not the text "null" shows the no_card panel,
 * whose button opens that uri in WebViewH5. Otherwise the has_card panel with its amount field is
 * shown. On success the card_uri returned by the server opens in WebViewH5 and this screen
 * finishes, and every failure ends in a toast.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.net.HttpsUtil;

import java.util.Map;

public class GetCash extends SwipeBackActivity implements View.OnClickListener {

	private TextView info;
	private boolean hasCard = false;
	private EditText input; 
	private String cardUri;
	private float balance;//余额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_cash);
		AppManager.getAppManager().addActivity(this);
		((ImageView) findViewById(R.id.title_center))
				.setImageResource(R.drawable.title_get_cash);
		ImageView back = (ImageView) findViewById(R.id.title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(this);
		
		cardUri = getIntent().getStringExtra("card_uri");
		View noCardView = findViewById(R.id.no_card);
		View hasCardView = findViewById(R.id.has_card);
		info = (TextView) findViewById(R.id.cash_info);
		// A missing extra, an empty string or the text "null" takes the else branch and shows the
		// amount field, and any other text shows the no_card panel.
		if(cardUri!=null&&!cardUri.equals("")&&(cardUri==null||!cardUri.equals("null"))){
			info.setText(R.string.get_cash_card);
			hasCard = false;
			noCardView.setVisibility(View.VISIBLE);
			hasCardView.setVisibility(View.GONE);
			initNoCard();
		}else{
			info.setText("提现金额需大于50元");
			hasCard = true;
			noCardView.setVisibility(View.GONE);
			hasCardView.setVisibility(View.VISIBLE);
			initHasCard();
		}
		// Float.valueOf throws on a missing or non-numeric "ye" extra, so balance falls back to 0.
		// With balance at 0, any positive amount fails the balance check. For example, "120.5" gives
		// 120.5f.
		try {
			balance = Float.valueOf(getIntent().getStringExtra("ye"));
		} catch (Exception e) {
			balance = 0.0f;
		}
	}

	/**
	 * 有卡界面初始化
	 */
	private void initHasCard() {
		input = (EditText) findViewById(R.id.has_card_input);
		findViewById(R.id.has_card_btn).setOnClickListener(this);
	}

	/**
	 * 无卡界面初始化
	 */
	private void initNoCard() {
		findViewById(R.id.no_card_info_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Taps only start the click animation, and the per-view actions are in clickCallback.
		clickAnimation.startClickAnim(v);
	}
	@Override
	public void clickCallback(View view) {
		int id = view.getId();
		if (view.getId() == R.id.title_left) {
			onBackPressed();
			finish();
		}else if(id == R.id.no_card_info_btn){
			Intent intent = new Intent(GetCash.this,WebViewH5.class);
			intent.putExtra("uri", cardUri);
			intent.putExtra("fresh", true);
			startActivity(intent);
			finish();
		}else if(id == R.id.has_card_btn){
			String amount = input.getText().toString();
			// An entry that is all blanks never reaches parsing and gets the no_cash_content toast
			// instead.
			if(!amount.trim().equals("")){
				// The typed amount is checked before it is sent. With balance = 100, 80 is sent, 120
				// shows insufficient balance, and 30 shows the minimum message. Exactly 50 passes
				// because the test is value < 50.
				try {
					float value = Float.parseFloat(amount);
					if(value>balance){
						Toast.makeText(GetCash.this, "余额不足", Toast.LENGTH_LONG).show();
						return;
					}else if(value<50){
						Toast.makeText(GetCash.this, "提现金额需大于50元", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (Exception e) {
					Toast.makeText(GetCash.this, "请填写正确的金额", Toast.LENGTH_LONG).show();
					return;
				}
				getCash(amount);
			}else{
			Toast.makeText(this, R.string.no_cash_content, Toast.LENGTH_LONG).show();
			}
		}
	}
	private void getCash(final String fund){
		// The Handler is created on the thread that calls getCash, so the worker's result is
		// handled back on that thread, where activities are started and toasts shown.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					Intent intent = new Intent(GetCash.this,WebViewH5.class);
					intent.putExtra("uri", (String)msg.obj);
					intent.putExtra("fresh", true);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(GetCash.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread(){
			public void run() {
				// what stays 0 for a readable failure message and becomes 1 only on state "200",
				// with obj holding the returned card_uri. It becomes -1 when anything throws, such
				// as a null state or a non-numeric one in Integer.valueOf.
				Message msg = new Message();
				msg.what = 0; 
				try {
					AppContent ac = (AppContent) getApplication();
					if(!ac.isNetworkConnected()){
						msg.obj = HttpsUtil.statesParse(-2);
					}else{
						Map<String,String> result = ac.getCash(fund);
						if(result!=null){
							String state = result.get("state");
							if(state.equals("200")){
								msg.obj = result.get("card_uri");
								msg.what = 1;
							}else{
								msg.obj = HttpsUtil.statesParse(Integer.valueOf(state));
							}
						}else{
							msg.obj = HttpsUtil.statesParse(-3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e.getMessage();
				}
				// Exactly one message is sent per call, whichever branch ran.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
