/*
 * onDraw both paints the text and moves it: each frame draws at currentPosition, shifts it left by
 * speed and asks for the next frame about 16 ms later. Scrolling therefore lasts only while the
 * view keeps being drawn. setCurrentPosition restarts it from a chosen x, and setSpeed takes
 * effect on the next frame.
 */
package com.calmerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line notice that scrolls its text to the left without end, whether focused or not. The text
 * starts at setCurrentPosition px from the left, moves setSpeed px a frame and, once gone, comes
 * back in from the right edge.
 */
public class AlwaysMarqueeTextView extends TextView {

	private float currentPosition;
	private int speed = 1;

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	/** 文字起始位置(px) */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		invalidate();
	}

	/** 每帧移动的像素 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText() == null ? "" : getText().toString();
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float textWidth = paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fm.top is negative, so this centres the font's box vertically in the view's height.
		float y = (getHeight() - fm.bottom - fm.top) / 2f;
		canvas.drawText(text, currentPosition, y, paint);
		// Empty text stops the frame scheduling, so nothing moves until something else invalidates
		// the view.
		if (text.length() > 0) {
			currentPosition -= speed;
			// Once the right end of the text has passed x=0, the text restarts at the right edge;
			// e.g. a 200 px text wraps when currentPosition drops below -200.
			if (currentPosition < -textWidth) {
				currentPosition = getWidth();
			}
			postInvalidateDelayed(16);
		}
	}
}
