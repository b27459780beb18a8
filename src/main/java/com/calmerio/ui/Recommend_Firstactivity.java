/*
 * Full-screen mask layer without a title bar; its button closes this layer and starts the next one
 * by intent action.
 */
package com.calmerio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calmerio.R;

public class Recommend_Firstactivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mask_layer_1);
		findViewById(R.id.btn_recommend_first).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing first keeps this layer off the back stack, so Back from the next layer
				// does not return here.
				finish();
				//启动下一层
				Intent intent = new Intent("com.calmerio.ui.Recommend_Firstactivity_next");
				startActivity(intent);
			}
		});
	}
}
