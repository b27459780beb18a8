/*
 * Wraps one cover-flow item and desaturates it while drawing. setSaturation rebuilds a ColorMatrix
 * filter on a Paint, and dispatchDraw renders the children into an offscreen layer that is
 * composited back through that Paint. Measure and layout give the wrapper exactly the size of its
 * first child, placed at its top-left corner.
 */
package com.calmerio.view.fancycoverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one item view of a FancyCoverFlow and draws it with the item's saturation (0 grey .. 1
 * full colour). With setShowChild(true) the item is drawn as it is, without the saturation.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {

	private float saturation = 1.0f;
	private boolean showChild = false;
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint paint = new Paint();

	public FancyCoverFlowItemWrapper(Context context) {
		super(context);
		// Clears the flag that lets a ViewGroup skip its own drawing.
		setWillNotDraw(false);
	}

	/** true: draw the item plainly; false: draw it through the saturation filter. */
	public void setShowChild(boolean showChild) {
		if (this.showChild != showChild) {
			this.showChild = showChild;
			invalidate();
		}
	}

	public void setSaturation(float saturation) {
		// Equal values return early, so FancyCoverFlow setting the same value on every frame
		// creates no new filter and no extra invalidate.
		if (saturation != this.saturation) {
			this.saturation = saturation;
			colorMatrix.setSaturation(saturation);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// Only the first child counts; with no child, the size stays whatever super.onMeasure
			// set.
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is placed at 0,0 at its measured size, so a second child would overlap
			// the first.
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// At full saturation, or with showChild set, the children are drawn directly, without an
		// offscreen layer.
		if (showChild || saturation == 1.0f) {
			super.dispatchDraw(canvas);
			return;
		}
		// saveLayer sends the children's drawing offscreen; restoreToCount composites that layer
		// through paint, so the colour filter applies to the whole item at once.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(count);
	}
}
