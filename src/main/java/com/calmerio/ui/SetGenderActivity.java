/*
 * Changes the user's gender, starting from the value passed in the "gender" extra ("1" or "2").
 * Tapping an option different from that value stores it in newGender, shows the loading dialog and
 * starts a request thread. The thread posts the server's status code to the handler, which hides
 * the dialog. On success the handler raises ModifyInfoActivity.isLoad and closes the screen;
 * otherwise it shows the matching error text.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;

/**
 * 设置性别界面
 */
public class SetGenderActivity extends BaseActivity {

	private String gender;
	/**
	 * newGender holds the value being requested, while gender keeps the value passed in. Tapping
	 * the already-selected option sends nothing. Tapping the other option sends a request.
	 */
	private String newGender;
	private View rl_man;
	private View rl_woman;
	private View iv_woman;
	private View iv_man;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_gender);
		setTitleText("性别设置");
		gender = getIntent().getStringExtra("gender");
		
		newGender = gender;
		iv_man = findViewById(R.id.iv_man);
		iv_woman = findViewById(R.id.iv_woman);
		rl_man = findViewById(R.id.rl_man);
		rl_woman = findViewById(R.id.rl_woman);
		
		// A null or unrecognised value leaves both check marks as the layout defines them.
		if(gender!= null){
			if("1".equals(gender)){
				iv_man.setVisibility(View.VISIBLE);
			}else if("2".equals(gender)){
				iv_woman.setVisibility(View.VISIBLE);
			}
		}
		
		rl_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no gender was passed in, either option sends a request.
				if( gender == null || !"2".equals(gender)){
					newGender = "2";
					
					loadDialog.show();
					new DoSetGenderThread().start();
				}
			}
		});
		
		rl_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( gender == null || !"1".equals(gender)){
					newGender = "1";
					
					loadDialog.show();
					new DoSetGenderThread().start();
				}
			}
		});
	}
	
	class DoSetGenderThread extends Thread{
		@Override
		public void run() {
			// newGender is read when the thread runs, so the request uses the option tapped last.
			String result = HttpsUtils.doSetGender(newGender);
			if (result != null && !"".equals(result)) {
				handler.sendEmptyMessage(Integer.parseInt(result));
			}else {
				// A null or empty reply becomes -200 for the handler.
				handler.sendEmptyMessage(-200);
			}
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			if(msg.what == 200){
				Toast.makeText(SetGenderActivity.this, "性别修改成功", Toast.LENGTH_SHORT).show();
				ModifyInfoActivity.isLoad = true;
				SetGenderActivity.this.finish();
			}else{
				Toast.makeText(SetGenderActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
