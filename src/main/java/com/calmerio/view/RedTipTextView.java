/*
 * Draws a filled, anti-aliased red circle over the text after the normal text drawing, only while
 * tipVisibility is RED_TIP_VISIBLE. The overridden setVisibility stores the value and redraws
 * instead of changing the view's own visibility.
 */
package com.calmerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a red dot at its top right corner. setVisibility here switches the dot, not the
 * view: RED_TIP_VISIBLE (1) shows it, RED_TIP_INVISIBLE (0) hides it, RED_TIP_GONE (2) hides
 * it too.
 */
public class RedTipTextView extends TextView {

	public static final int RED_TIP_INVISIBLE = 0;
	public static final int RED_TIP_VISIBLE = 1;
	public static final int RED_TIP_GONE = 2;

	private int tipVisibility = RED_TIP_INVISIBLE;
	private Paint paint = new Paint();

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipVisibility == RED_TIP_VISIBLE) {
			// The radius is 4 dp and the centre sits one radius in from the right and top edges,
			// so the dot touches both. At density 2 the radius is 8 px, centred at (width - 8, 8).
			float radius = 4 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getWidth() - radius, radius, radius, paint);
		}
	}

	/** 红点显示(1)/隐藏(0) */
	@Override
	public void setVisibility(int visibility) {
		tipVisibility = visibility;
		invalidate();
	}
}
