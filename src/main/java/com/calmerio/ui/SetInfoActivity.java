/*
 * One screen edits the email, QQ number or nickname, chosen by the "code" extra (MAIL_CODE,
 * QQ_CODE or NAME_CODE), and without that extra it closes at once. The current value from the
 * "info" extra is prefilled. The Next button validates the input before a background thread calls
 * the matching HttpsUtils method. For QQ and nickname a 200 reply means the value is saved. For
 * email it only means a verification code was sent, and the handler passes the address on to
 * SetEmailActivity, which completes the change.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.view.ClearEditText;

import java.io.UnsupportedEncodingException;

/**
 * 设置邮箱、QQ、昵称界面
 */
public class SetInfoActivity extends BaseActivity {


	public static final int MAIL_CODE = 1;
	public static final int QQ_CODE = 2;
	public static final int NAME_CODE = 3;
	
	private View tv_next;
	private ClearEditText et_info;
	private int code ;
	private String info;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_info);
		tv_next = findViewById(R.id.tv_next);
		et_info = (ClearEditText) findViewById(R.id.et_info);
		et_info.setIvClear(findViewById(R.id.iv_clear_s_i));
		// -1 is the default when the extra is absent, and the check below treats it as no mode.
		code = getIntent().getIntExtra("code", -1);
		info = getIntent().getStringExtra("info");
		
		if(code == -1){
			this.finish();
		}else {
			if(code == MAIL_CODE){
				setTitleText("邮箱设置");
				et_info.setHint("请输入您的邮箱");
				et_info.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT  );
			}else if(code == QQ_CODE){
				setTitleText("QQ设置");
				et_info.setHint("请输入您的QQ");
				et_info.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else if(code == NAME_CODE){
				setTitleText("昵称设置");
				et_info.setHint("请输入您的昵称");
			}
			
			if( info!=null && !"".equals(info) ){
				et_info.setText(info);
				// Places the cursor after the prefilled text so typing continues at the end.
				et_info.setSelection(info.length());
			}
			
			tv_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: empty, unchanged from the prefilled value, email format
					// for MAIL_CODE, then the GBK length rule for NAME_CODE. The first check that
					// fails shows its toast and nothing is sent.
					if( et_info.getText().toString().length() == 0 ){
						Toast.makeText(SetInfoActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
					}else if(info != null && info.equals(et_info.getText().toString())){
						Toast.makeText(SetInfoActivity.this, "资料无修改", Toast.LENGTH_SHORT).show();
					}else if(code == MAIL_CODE && !Utils.isValidEmail(et_info.getText().toString()) ){
						Toast.makeText(SetInfoActivity.this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
					}else {
						if(code == NAME_CODE){
							try {
								// Same limit as SetDataActivity: 4 to 24 GBK bytes, two per
								// Chinese character, so "王" (2 bytes) is refused.
								if (et_info.getText().toString().getBytes("GBK").length < 4
										|| et_info.getText().toString().getBytes("GBK").length > 24) {
									Toast.makeText(SetInfoActivity.this, "请输入4~24个字符,一个汉字为2个字符", Toast.LENGTH_SHORT).show();
									return;
								} 
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						
						new doSetThread().start();
						loadDialog.show();
					}
				}
			});
		}
	}
	
	class doSetThread extends Thread{
		@Override
		public void run() {
			loadDialog.dismiss();
			// Stays null if code matched none of the three modes, and that case then reports -200.
			String result = null;
			if(code == NAME_CODE){
				result = HttpsUtils.doSetNickname(et_info.getText().toString());
			}else if(code == QQ_CODE){
				result = HttpsUtils.doSetQq(et_info.getText().toString());
			}else if(code == MAIL_CODE){
				result = HttpsUtils.getEmailVerifyCode(et_info.getText().toString());
			}
			if (result != null && !"".equals(result)) {
				handler.sendEmptyMessage(Integer.parseInt(result));
			} else {
				handler.sendEmptyMessage(-200);
			}
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				String info = "";
				if(code == QQ_CODE){
					info = "QQ号码修改成功";
				}else if(code == MAIL_CODE){
					info = "邮箱验证码发送成功,请注意查收";
					// Once the email code has been sent, SetEmailActivity is opened with the typed
					// address in its "email" extra.
					SetInfoActivity.this.finish();
					Intent intent = new Intent("com.calmerio.ui.SetEmailActivity");
					intent.putExtra("email", et_info.getText().toString());
					SetInfoActivity.this.startActivity(intent);
				}else if(code == NAME_CODE){
					info = "昵称修改成功";
				}
				Toast.makeText(SetInfoActivity.this, info, Toast.LENGTH_SHORT).show();
				ModifyInfoActivity.isLoad = true;
				SetInfoActivity.this.finish();
			}else{
				Toast.makeText(SetInfoActivity.this, RequestCoedeUtil.getCodeInfo(msg.what), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
