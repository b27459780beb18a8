/*
 * Registration screen that checks a mobile number and the agreement checkbox, then requests an SMS
 * verification code on a background thread. The thread passes the server reply through getCodeInfo
 * and posts the result to the handler. The handler closes the loading dialog and either opens the
 * registration activity with the number or shows the returned text.
 */
package com.calmerio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.view.MobileNumberEditText;

/**
 * 注册的ui
 * 
 */
public class RegisterFragment extends BaseFragment {
	private static final String VOICE_MOBILE_CODE = "VOICE";
	/**
	 * Code type sent with every verification request made by GetMobileCodeThread.
	 */
	private static final String SMS_MOBILE_CODE = "SMS";
	private View tv_register;
	private MobileNumberEditText et_register_moblie;
	private CheckBox cb_agreement;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, container, false);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
	}
	
	/**
	 * Runs from onActivityCreated because views are looked up through the activity, which by then
	 * holds this fragment's inflated layout.
	 */
	private void findView(){
		et_register_moblie=(MobileNumberEditText) getActivity().findViewById(R.id.et_register_moblie);
		/*
		 * 对清除按钮设置属性
		 */
		et_register_moblie.setIvClear(getActivity().findViewById(R.id.iv_clear_register));
		/*
		 * 注册按钮
		 */
		tv_register=getActivity().findViewById(R.id.tv_register);
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile=et_register_moblie.getTextForString();
				// Checks run in order: empty number, then 11 digits plus the Utils.isMobileNO
				// test, then the agreement box; the first failure shows its toast and stops the
				// click.
				if("".equals(mobile)){
					Toast.makeText(getActivity(),"请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if(mobile.length()!=11||!Utils.isMobileNO(mobile)){
					Toast.makeText(getActivity(),"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				// cb_agreement is assigned further down in findView, but this listener only reads
				// it on click, after findView has finished.
				if(!cb_agreement.isChecked()){
					Toast.makeText(getActivity(),"请阅读注册协议,勾选我同意", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// The request runs off the main thread; the dialog shown here is dismissed by
					// the handler when the reply arrives.
					new GetMobileCodeThread().start();
					loadDialog.show();
				}
			}
		});
		/*
		 * 注册协议
		 */
		cb_agreement=(CheckBox) getActivity().findViewById(R.id.cb_agreement);
		// Tapping the wrapping row flips the checkbox, so the whole row acts as the tap target.
		getActivity().findViewById(R.id.ll_cb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cb_agreement.isChecked()){
					cb_agreement.setChecked(false);
				}else{
					cb_agreement.setChecked(true);
				}
			}
		});
		getActivity().findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the bundled agreement page through an implicit action, passing the page
				// URL and title as extras.
				Intent intent=new Intent("com.calmerio.ui.ShowWebActivity");
				intent.putExtra("url", "file:///android_asset/agreement.html");
				intent.putExtra("type", "注册协议");
				startActivity(intent);
			}
		});
	}
	
	//获取验证码的线程
	class GetMobileCodeThread extends Thread{
		@Override
		public void run() {
			// Reads the number from the field again when the thread runs rather than receiving it
			// from the click handler.
			String mobile=et_register_moblie.getTextForString();
			String jsonString=HttpsUtils.getMobileVerifyCode(mobile,SMS_MOBILE_CODE);
			String content=RequestCoedeUtil.getCodeInfo(jsonString);
			Message msg=new Message();
			if(content==null)
				msg.obj=null;
			else
				msg.obj=content;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Built with the default constructor while the fragment is created, so handleMessage runs on
	 * the main thread, where toasts and activity starts are allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadDialog.dismiss();
			String content=(String)msg.obj;
			//发送短信成功，可以跳转了
			if(content==null){
				Toast.makeText(getActivity(),"请注意查收短信", Toast.LENGTH_SHORT).show();
				// A null result from getCodeInfo counts as success; the number is read from the
				// field once more and sent as the mobile extra.
				Intent intent=new Intent("com.calmerio.ui.RegisterActivity");
				intent.putExtra("mobile", et_register_moblie.getTextForString());
				startActivity(intent);
			}else{//发生异常
				Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
			}
		}
	};

}
