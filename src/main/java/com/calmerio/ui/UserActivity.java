/*
 * Collects a five-step user survey in one activity. Each showStep method replaces the content view
 * and binds its buttons to onClick, which stores the answer and moves on to the next step. Answers
 * build up in the birthday, amount and two list fields. After step 4, a RequestThread sends them
 * through HttpsUtil.saveInvestVentureProperty while step 5 shows. Step 5's two buttons clear the
 * flag set by AppContent.setNeedStep and open SlideMainActivity with gotoJBP or gotoRed. The
 * RadioButton fields are set only in their step's show method, so their branches in onClick rely
 * on that step being shown.
 */
package com.calmerio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.app.AppManager;
import com.calmerio.net.HttpsUtil;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
// 用户调查问卷
{
	private DatePicker datePicker;
	/**
	 * Kept as year-month-day with no zero padding, for example "1980-1-1".
	 */
	private String birthday = "1980-1-1";
	private int next12monthInvestAmt;
	private List<String> investedFinProd_list = new ArrayList<String>();
	private List<String> property_list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		AppContent.setNeedStep();
		showStep1();
	}

	/**
	 * Tracks the four step-3 choices. A RadioButton click only checks it, so each click sets the
	 * button from this entry and flips the entry, turning the buttons into toggles. Example: a
	 * first click on step3_1 checks it and sets step3[0] true; a second click unchecks it and sets
	 * it false.
	 */
	boolean step3[] = new boolean[4];
	RadioButton step3_1, step3_2, step3_3, step3_4, step4_12, step4_22,
			step4_32, step4_42;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_next1) {
			int year = datePicker.getYear();
			// DatePicker months are zero-based, so 1 is added; May 3, 1990 gives "1990-5-3".
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			birthday = year + "-" + month + "-" + day;
			showStep2();
		} else if (v.getId() == R.id.step2_1 || v.getId() == R.id.step2_2
				|| v.getId() == R.id.step2_3 || v.getId() == R.id.step2_4) {
			switch (v.getId()) {
			case R.id.step2_1:
				// Each button stores a fixed amount and moves straight on to step 3.
				next12monthInvestAmt = 10000;
				break;
			case R.id.step2_2:
				next12monthInvestAmt = 50000;
				break;
			case R.id.step2_3:
				next12monthInvestAmt = 100000;
				break;
			case R.id.step2_4:
				next12monthInvestAmt = 100000000;
				break;
			}
			showStep3();
		} else if (v.getId() == R.id.btn_next3) {
			// Checked buttons append their codes in this order; if none is checked, an empty list
			// is sent.
			if (step3_1.isChecked())
				investedFinProd_list.add("STOCK");
			if (step3_2.isChecked())
				investedFinProd_list.add("TRUST");
			if (step3_3.isChecked())
				investedFinProd_list.add("SPOT_GOODS");
			if (step3_4.isChecked())
				investedFinProd_list.add("FUTURE_GOODS");
			showStep4();
		} else if (v.getId() == R.id.btn_next4) {
			if (step4_12.isChecked())
				property_list.add("CAR");
			if (step4_22.isChecked())
				property_list.add("HOUSE");
			if (step4_32.isChecked())
				property_list.add("MARRY");
			if (step4_42.isChecked())
				property_list.add("CHILDREN");
			// The thread reads the fields when it runs; nothing after this point changes them.
			new RequestThread().start();

			showStep5();

		} else if (v.getId() == R.id.step5_im4) {
			Intent intent = new Intent(this, SlideMainActivity.class);
			// The need-step flag is cleared only here and in the next branch, when leaving the
			// survey from step 5.
			AppContent.delNeedStep();
			intent.putExtra("gotoJBP", true);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.step5_im5) {
			Intent intent = new Intent(this, SlideMainActivity.class);
			intent.putExtra("gotoRed", true);
			AppContent.delNeedStep();
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.step3_1) {
			step3_1.setChecked(!step3[0]);
			step3[0] = !step3[0] ? true : false;
		} else if (v.getId() == R.id.step3_2) {
			step3_2.setChecked(!step3[1]);
			step3[1] = !step3[1] ? true : false;
		} else if (v.getId() == R.id.step3_3) {
			step3_3.setChecked(!step3[2]);
			step3[2] = !step3[2] ? true : false;
		} else if (v.getId() == R.id.step3_4) {
			step3_4.setChecked(!step3[3]);
			step3[3] = !step3[3] ? true : false;
		}
	}

	private void showStep1() {
		setContentView(R.layout.step1_layout);
		findViewById(R.id.btn_next1).setOnClickListener(this);

		datePicker = (DatePicker) this.findViewById(R.id.dp);
		datePicker.init(1980, 1, 1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

			}
		});

	}

	private void showStep2() {
		setContentView(R.layout.step2_layout);
		findViewById(R.id.step2_1).setOnClickListener(this);
		findViewById(R.id.step2_2).setOnClickListener(this);
		findViewById(R.id.step2_3).setOnClickListener(this);
		findViewById(R.id.step2_4).setOnClickListener(this);

	}

	private void showStep3() {
		setContentView(R.layout.step3_layout);

		findViewById(R.id.btn_next3).setOnClickListener(this);

		step3_1 = (RadioButton) findViewById(R.id.step3_1);
		step3_1.setOnClickListener(this);
		step3_2 = (RadioButton) findViewById(R.id.step3_2);
		step3_2.setOnClickListener(this);
		step3_3 = (RadioButton) findViewById(R.id.step3_3);
		step3_3.setOnClickListener(this);
		step3_4 = (RadioButton) findViewById(R.id.step3_4);
		step3_4.setOnClickListener(this);

	}

	private void showStep4() {
		setContentView(R.layout.step4_layout);
		findViewById(R.id.btn_next4).setOnClickListener(this);

		// These views get the listener but match no branch in onClick, so clicks on them do
		// nothing.
		findViewById(R.id.step4_11).setOnClickListener(this);
		step4_12 = (RadioButton) findViewById(R.id.step4_12);
		step4_12.setOnClickListener(this);
		findViewById(R.id.step4_21).setOnClickListener(this);
		step4_22 = (RadioButton) findViewById(R.id.step4_22);
		step4_22.setOnClickListener(this);
		findViewById(R.id.step4_31).setOnClickListener(this);
		step4_32 = (RadioButton) findViewById(R.id.step4_32);
		step4_32.setOnClickListener(this);
		findViewById(R.id.step4_41).setOnClickListener(this);
		step4_42 = (RadioButton) findViewById(R.id.step4_42);
		step4_42.setOnClickListener(this);

	}

	private void showStep5() {
		setContentView(R.layout.step5_layout);
		findViewById(R.id.step5_im4).setOnClickListener(this);
		findViewById(R.id.step5_im5).setOnClickListener(this);
	}

	class RequestThread extends Thread {

		@Override
		public void run() {
			HttpsUtil.saveInvestVentureProperty(UserActivity.this,
					next12monthInvestAmt, investedFinProd_list, property_list,
					birthday);

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
