/*
 * Common activity base: onCreate makes the loading dialog and image loader, and each
 * setContentView triggers onContentChanged, which wires the back button and finds the title view.
 * startActivity adds a slide transition, while notTransitionStartActivity keeps the plain one.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.LoadDialog;

/**
 * Base of the new screens: the layouts' title bar (rl_back closes the screen, tv_title holds the
 * title), a loading dialog and an image loader.
 */
public class BaseActivity extends FragmentActivity {

	/** Created in onCreate, so subclasses can show it once super.onCreate has run. */
	protected LoadDialog loadDialog;

	protected AsyncImageLoader loader;

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDialog = new LoadDialog(this);
		loader = new AsyncImageLoader(this);
	}

	/**
	 * Runs after setContentView: rl_back of the layout's title bar closes the screen, and
	 * tv_title is where setTitleText writes.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Left null when the layout has no tv_title, so setTitleText needs a layout that has one.
		tv_title = (TextView) findViewById(R.id.tv_title);
		View back = findViewById(R.id.rl_back);
		// Layouts without rl_back simply get no back handler.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Call after setContentView.
	 */
	public void setTitleText(String title) {
		tv_title.setText(title);
	}

	/**
	 * Every screen opened from here slides in from the right, as MainActivity does.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition has to follow startActivity to apply to this transition.
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Opens the screen with the system's own transition.
	 */
	public void notTransitionStartActivity(Intent intent) {
		// Calls the superclass directly, skipping this class's override and its
		// overridePendingTransition.
		super.startActivity(intent);
	}
}
