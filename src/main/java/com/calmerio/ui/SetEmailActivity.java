/*
 * Finishes an email change by sending the address from the "email" extra together with the
 * verification code the user types. The Next button starts a background request, and its numeric
 * reply reaches the handler as the message code. Code 200 shows success, raises
 * ModifyInfoActivity.isLoad and closes the screen. Other codes show the text from
 * RequestCoedeUtil.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;

/**
 * 设置邮箱界面
 */
public class SetEmailActivity extends BaseActivity {

	private View tv_next;
	private EditText et_code;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_email);
		setTitleText("邮箱设置");
		et_code = (EditText) findViewById(R.id.et_code);
		tv_next = findViewById(R.id.tv_next);
		email = getIntent().getStringExtra("email");
		
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a minimum length is enforced: "12345" is refused, while six or more
				// characters are sent as typed.
				if( et_code.getText().toString().length() < 6 ){
					Toast.makeText(SetEmailActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				}else{
					new SetEmailThread().start();
					loadDialog.show();
				}
				
			}
		});
	}
	
	class SetEmailThread extends Thread{
		@Override
		public void run() {
			loadDialog.dismiss();
			String result = HttpsUtils.doSetEmail(email, et_code.getText().toString());
			if (result != null && !"".equals(result)) {
				handler.sendEmptyMessage(Integer.parseInt(result));
			} else {
				// A null or empty reply maps to -200, so the handler always receives an integer
				// code.
				handler.sendEmptyMessage(-200);
			}
		}
	}
	
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				Toast.makeText(SetEmailActivity.this, "邮箱设置成功", Toast.LENGTH_SHORT).show();
				ModifyInfoActivity.isLoad = true;
				SetEmailActivity.this.finish();
			}else{
				Toast.makeText(SetEmailActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		}
		
	};
}
