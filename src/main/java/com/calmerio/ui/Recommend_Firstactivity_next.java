/*
 * Shows the second mask layer in a window with no title bar and closes as soon as its button is
 * tapped, returning nothing to the caller.
 */
package com.calmerio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calmerio.R;

/**
 * Second first-run mask, opened by Recommend_Firstactivity. Its button closes it.
 */
public class Recommend_Firstactivity_next extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mask_layer_2);
		findViewById(R.id.btn_recommend_first_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
