/*
 * Sets up the reply-compose screen's title bar: back icon on the left, send icon on the right and
 * the title image in the middle. Both buttons run the shared click animation first. clickCallback
 * then handles them by id, and the left one returns to the previous screen.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calmerio.R;
import com.calmerio.base.SwipeBackActivity;

public class ReplySend extends SwipeBackActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_send);

		ImageView center = (ImageView) findViewById(R.id.title_center);
		ImageView left = (ImageView) findViewById(R.id.title_left);
		ImageView right = (ImageView) findViewById(R.id.title_right);

		left.setImageResource(R.drawable.ic_back);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		right.setImageResource(R.drawable.reply_send);
		center.setImageResource(R.drawable.title_reply);

	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.title_right:

			break;
		default:
			break;
		}
	}

}
