/*
 * Keeps an outside clear view in step with the field: every text change and every setIvClear call
 * re-checks its visibility. setIvClear replaces the view's click listener with one that empties
 * the field and gives it focus.
 */
package com.calmerio.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with an outside clear button: the view passed to setIvClear shows while the field has
 * text, and a click on it empties the field.
 */
public class ClearEditText extends EditText {

	private View ivClear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also runs for the setText("") from the clear button, so the button hides itself
				// once the field is empty.
				updateIvClear();
			}
		});
	}

	/** 设置清除按钮 */
	public void setIvClear(View iv) {
		ivClear = iv;
		// Passing null only drops the reference; the old view keeps its listener and its
		// visibility.
		if (ivClear == null) {
			return;
		}
		ivClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setText("");
				requestFocus();
			}
		});
		updateIvClear();
	}

	private void updateIvClear() {
		if (ivClear != null) {
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
			// text comes and goes.
			ivClear.setVisibility(length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
