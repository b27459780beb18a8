/*
 * Shows a recharge notice with the platform address coloured red and the user's available balance,
 * and offers only a back button. The balance comes from getTill(false), and any exception there,
 * including one from a null result, leaves the field at "0".
 */
package com.calmerio.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.bean.JKBean;
import com.calmerio.view.ClickAnimation;

public class GiveCash extends SwipeBackActivity implements View.OnClickListener {

	private TextView info;
	private boolean hasCard = false;
	private EditText input; 
	private ClickAnimation clickAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_cash);
		AppManager.getAppManager().addActivity(this);
		((ImageView) findViewById(R.id.title_center))
				.setImageResource(R.drawable.title_give_cash);
		ImageView back = (ImageView) findViewById(R.id.title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(this);
		
		//设置红色
		String message = "很抱歉，目前示例应用的安全充值还未就位，请您使用电脑登陆示例平台www.platform.example进行充值";
		int start = message.indexOf("www.platform.example");
		// The span covers just the address: start is where it begins in the message and end adds
		// its 20 characters.
		int end = start + "www.platform.example".length();
		SpannableStringBuilder style = new SpannableStringBuilder(message);
		style.setSpan(new ForegroundColorSpan(Color.RED), start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView)findViewById(R.id.givecash_info)).setText(style);
		
		//设置可用金额
		try {
			JKBean jkBean = ((AppContent) getApplication()).getTill(false);
			((TextView)findViewById(R.id.kyye)).setText(jkBean.till.available);
		} catch (Exception e) {
			((TextView)findViewById(R.id.kyye)).setText("0");
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh ClickAnimation with the Tada effect is built on every tap, with this activity
		// set as its callback.
		clickAnimation = new ClickAnimation();
		clickAnimation.setClickAnimCallback(this);
		clickAnimation.setAnim(Techniques.Tada);
		clickAnimation.startClickAnim(v);
	}
	@Override
	public void clickCallback(View view) {
		// Only the back button is given a listener here, so any other id falls through with no
		// action.
		if (view.getId() == R.id.title_left) {
			onBackPressed();
			finish();
		}
	}
}
