/*
 * Shows one reply passed in through intent extras (title, message, fav and flw) and lets the user
 * raise two counters once each. Tapping the opt or fav label plays an animation, swaps in the
 * pressed icon and, after a delay, adds 1 to the label's number with a zoom-in. The back and send
 * buttons go through the shared click animation; clickCallback then either returns or opens
 * ReplySend.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerio.R;
import com.calmerio.app.AppManager;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.utils.Utils;

public class ReplyDetail extends SwipeBackActivity implements View.OnClickListener {

	private String title;
	private String msg;
	private String fav;
	private String flw;
	TextView mOpt;
	TextView mFav;
	
	/**
	 * One-shot flags: once a counter has been tapped, later taps on it are ignored for the life of
	 * the activity.
	 */
	boolean optPressed=false;
	boolean favPressed=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_reply_detail);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		msg = intent.getStringExtra("msg");
		fav = intent.getStringExtra("fav");
		flw = intent.getStringExtra("flw");

		TextView sub = (TextView) findViewById(R.id.reply_detail_subject);
		TextView msg_ = (TextView) findViewById(R.id.reply_detail_msg);
		TextView date = (TextView) findViewById(R.id.reply_detail_date);
		TextView fav_ = (TextView) findViewById(R.id.reply_detail_fav);
		TextView flw_ = (TextView) findViewById(R.id.reply_detail_flw);

		sub.setText(title);
		msg_.setText(msg);
		date.setText(Utils.getDate());
		fav_.setText(fav);
		flw_.setText(flw);

		findViewById(R.id.reply_send_btn).setOnClickListener(this);
		findViewById(R.id.t_back).setOnClickListener(this);
		
		mOpt=(TextView) findViewById(R.id.reply_detail_opt);
		// This is the same view as fav_, so the "fav" extra is written to it again below. It shows
		// "12" when the extra is null, while opt always starts at "11".
		mFav=(TextView) findViewById(R.id.reply_detail_fav);
		
		mOpt.setOnClickListener(this);
		mFav.setOnClickListener(this);
		
		mOpt.setText("11");
		mFav.setText(fav != null ? fav : "12");
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.reply_detail_opt){
			if(!optPressed){
				optPressed=true;
				YoYo.with(Techniques.Tada).duration(550).playOn(v);
				
				mOpt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.detail_opt_press), null, null, null);
				final View view = v;
				// This Handler has no looper argument, so it is bound to the UI thread this click
				// runs on. After 560 ms it parses the label text and writes back that number plus
				// one, so "11" becomes "12". The text must be a whole number or Integer.valueOf
				// throws.
				Handler handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						int num = Integer.valueOf(((TextView) view).getText()
								.toString());
						((TextView) view).setText(String.valueOf((num + 1)));
						
						YoYo.with(Techniques.ZoomIn).duration(150).playOn(view);
						return true;
					}
				});
				handler.sendEmptyMessageDelayed(0, 560);
			}
			
		}else if(v.getId()==R.id.reply_detail_fav){
			if(!favPressed){
				favPressed=true;
				YoYo.with(Techniques.ZoomOutDown).duration(550).playOn(v);
				
				mFav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.detail_fav_press), null, null, null);
				final View view = v;
				Handler handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						int num = Integer.valueOf(((TextView) view).getText()
								.toString());
						((TextView) view).setText(String.valueOf((num + 1)));
						
						YoYo.with(Techniques.ZoomIn).duration(150).playOn(view);
						return true;
					}
				});
				// The fav counter waits 1000 ms, past the end of its 550 ms ZoomOutDown, before
				// counting up.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}else if((v.getId() == R.id.t_back) || (v.getId() == R.id.reply_send_btn)){
			clickAnimation.startClickAnim(v);
		}
		

	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		case R.id.t_back:
		this.onBackPressed();
			break;
		case R.id.reply_send_btn:
			Intent intent = new Intent(ReplyDetail.this, ReplySend.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
