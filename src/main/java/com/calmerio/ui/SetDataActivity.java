/*
 * Lets a newly registered user pick a nickname and gender, then sends both to the server. The Next
 * button checks the nickname length in GBK bytes and starts two background threads. One thread
 * saves the gender and retries on its own without reporting back. The other saves the nickname and
 * posts its status code to the handler. On code 200 the handler opens the web screen for the
 * bonus-bill URL from the app config, and other codes become toasts.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.calmerio.MainActivity;
import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.view.ClearEditText;

import java.io.UnsupportedEncodingException;

/**
 * 完善注册用户资料类
 */
public class SetDataActivity extends BaseActivity {
	private ClearEditText et_name;
	private String gender = "1"; // 1:男士 2:女士 默认男生
	private View iv_woman;
	private View iv_man;
	/**
	 * Counts failed gender saves across the whole chain of retry threads, so the limit holds even
	 * though each retry is a new thread object.
	 */
	private int genderRetries = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_data);
		setTitleText("完善资料");
		findViewById(R.id.rl_back).setVisibility(View.GONE);
		
		findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// GBK encodes an ASCII character as one byte and a Chinese character as two,
					// so "abc" (3 bytes) is refused, "张三" (4 bytes) passes, and 13 Chinese
					// characters (26 bytes) are refused.
					if (et_name.getText().toString().getBytes("GBK").length < 4
							|| et_name.getText().toString().getBytes("GBK").length > 24) {
						Toast.makeText(SetDataActivity.this, "请输入4~24个字符,一个汉字为2个字符", Toast.LENGTH_SHORT).show();
						
						return;
					} 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Also reached when GBK encoding throws and the length check is skipped, so an
				// empty name is still refused here.
				if(et_name.getText().toString().length() != 0 ){
					// Both requests run in parallel, but only the nickname thread decides what the
					// screen does next.
					new DoSetGenderThread().start();
					new DoSetNameThread().start();
				}else {
					Toast.makeText(SetDataActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		et_name = (ClearEditText) findViewById(R.id.et_name);
		et_name.setIvClear(findViewById(R.id.iv_clear_s_d));
		iv_man = findViewById(R.id.iv_man);
		iv_woman = findViewById(R.id.iv_woman);
		findViewById(R.id.rl_woman).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"2".equals(gender)){
					gender = "2";
					iv_man.setVisibility(View.GONE);
					iv_woman.setVisibility(View.VISIBLE);
				}
			}
		});
		
		findViewById(R.id.rl_man).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"1".equals(gender)){
					gender = "1";
					iv_woman.setVisibility(View.GONE);
					iv_man.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	/**
	 * Every finish() call, including back navigation, starts MainActivity and closes this screen.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent(SetDataActivity.this,MainActivity.class);
		startActivity(intent);
		super.finish();
	}
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			if (msg.what == 200) {
				if(GsbApplication.getCnfData() !=null && 
				   GsbApplication.getCnfData().GSB_BONUS_BILL != null ){
					
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");

					intent.putExtra("url", GsbApplication.getCnfData().GSB_BONUS_BILL);
					intent.putExtra("type", "我的红包");
					intent.putExtra("addId", true);
					intent.putExtra("isRegister", true);
					startActivity(intent);
				}else{
					Toast.makeText(SetDataActivity.this, "APP数据获取失败,请重启APP", Toast.LENGTH_SHORT).show();
				}
				
			} else if(4105002 == msg.what ){
				Toast.makeText(SetDataActivity.this, "昵称只支持汉字、字母、数字及“-”、“_”组合", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(SetDataActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		}
	};
	class DoSetNameThread extends Thread {
		@Override
		public void run() {
			String result = HttpsUtils.doSetNickname(et_name.getText().toString());
			
			// The reply is a numeric status string. A null or empty reply becomes -200, which the
			// handler turns into a message through RequestCoedeUtil.
			if(result!= null && !"".equals(result) && Integer.parseInt(result) == 200){
				handler.sendEmptyMessage(200);
			}else if(result == null || "".equals(result)){
				handler.sendEmptyMessage(-200);
			}else{
				handler.sendEmptyMessage(Integer.parseInt(result));
			}
		}
	}
	
	// retries, at most twice, until the gender is saved
	class DoSetGenderThread extends Thread {
		@Override
		public void run() {
			
			String result = HttpsUtils.doSetGender(gender);
			
			// Trace: the first failure makes the counter 1 and the second makes it 2, each
			// starting a new thread. A third failure makes it 3 and ends the chain, so at most
			// three requests are made.
			if((result == null || "".equals(result) || Integer.parseInt(result) != 200) && ++genderRetries <= 2){
				new DoSetGenderThread().start();
			}
		}
	}

}
