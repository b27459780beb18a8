/*
 * Sets single-line display with an end ellipsis in code, so layouts that use it need not set these
 * attributes.
 */
package com.calmerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Label of a question's category in the new-question list (item_slide_tab_new): a one-line
 * TextView that shortens a long category name with "…".
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(android.text.TextUtils.TruncateAt.END);
	}
}
