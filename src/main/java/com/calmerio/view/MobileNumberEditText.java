/*
 * Regroups the field's digits into 3-4-4 groups after every edit, rewriting the editable only when
 * the grouping differs. It keeps the cursor next to the same digit it was beside before.
 * getTextForString strips the spaces back out.
 */
package com.calmerio.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Mobile number field: shows the number grouped as "138 0000 0000" while it is typed or set, and
 * getTextForString gives the number without the spaces. Has the clear button of ClearEditText.
 */
public class MobileNumberEditText extends ClearEditText {

	/**
	 * True only while afterTextChanged replaces the text, so the nested afterTextChanged call that
	 * the replace triggers returns at once instead of regrouping again.
	 */
	private boolean isFormatting;

	public MobileNumberEditText(Context context, AttributeSet attrs) {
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
				if (isFormatting) {
					return;
				}
				String text = s.toString();
				// All spaces are dropped before regrouping, so a typed or pasted space is
				// discarded and a deleted digit shifts later digits into place: "1380 000" becomes
				// "138 0000".
				String number = text.replace(" ", "");
				StringBuilder formatted = new StringBuilder();
				for (int i = 0; i < number.length(); i++) {
					// 3-4-4 分组
					if (i == 3 || i == 7) {
						formatted.append(' ');
					}
					formatted.append(number.charAt(i));
				}
				if (formatted.toString().equals(text)) {
					return;
				}
				// The cursor stays behind the same digit it was behind before the regrouping.
				int selection = getSelectionEnd();
				int digitsBefore = 0;
				for (int i = 0; i < selection && i < text.length(); i++) {
					if (text.charAt(i) != ' ') {
						digitsBefore++;
					}
				}
				int newSelection = 0;
				// Walks the new text until it has passed as many digits as stood before the old
				// cursor: old "1381" with the cursor at 4 counts 4 digits, and "138 1" puts the
				// cursor at 5.
				while (newSelection < formatted.length() && digitsBefore > 0) {
					if (formatted.charAt(newSelection) != ' ') {
						digitsBefore--;
					}
					newSelection++;
				}
				isFormatting = true;
				s.replace(0, s.length(), formatted.toString());
				isFormatting = false;
				setSelection(Math.min(newSelection, length()));
			}
		});
	}

	/** 去掉空格的手机号 */
	public String getTextForString() {
		return getText().toString().replace(" ", "");
	}
}
