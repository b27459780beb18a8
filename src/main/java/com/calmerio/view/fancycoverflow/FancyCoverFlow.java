/*
 * Turns a Gallery into a cover flow through getChildStaticTransformation, which the Gallery calls
 * for each child while drawing because both constructors enable static transformations. Each call
 * measures how far the child's centre lies from the flow's centre and scales that to -1..1 by the
 * action distance. That one amount drives alpha, saturation (set on the FancyCoverFlowItemWrapper
 * itself), a Y rotation through a shared Camera, and a scale about a gravity point. The setters
 * only store values, which take effect on the next draw.
 */
package com.calmerio.view.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Cover flow after David Schreiber's FancyCoverFlow: a Gallery whose items fade, desaturate, shrink
 * and turn the farther they are from the centre. The effects grow over actionDistance px from the
 * centre (Integer.MAX_VALUE: half the width of the flow plus half an item). Works only with a
 * FancyCoverFlowAdapter, whose items are FancyCoverFlowItemWrapper.
 */
public class FancyCoverFlow extends Gallery {

	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float unselectedAlpha = 1.0f;
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 1.0f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;
	private Camera transformationCamera = new Camera();

	public FancyCoverFlow(Context context) {
		super(context);
		// Items touch edge to edge unless setSpacing is called later.
		setSpacing(0);
		// Without this the Gallery never calls getChildStaticTransformation, and no effect is
		// drawn.
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Rejected before the Gallery gets it, because getChildStaticTransformation casts every
		// child to FancyCoverFlowItemWrapper, and only FancyCoverFlowAdapter makes such children.
		if (!(adapter instanceof FancyCoverFlowAdapter)) {
			throw new ClassCastException(FancyCoverFlow.class.getSimpleName() + " only works in conjunction with a "
					+ FancyCoverFlowAdapter.class.getSimpleName());
		}
		super.setAdapter(adapter);
	}

	/** 未选中项目的透明度 (1 = opaque) */
	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		// Also stored here so that getChildStaticTransformation can blend alpha by distance from
		// this value.
		this.unselectedAlpha = unselectedAlpha;
	}

	/** 未选中项目的饱和度 (1 = full colour, 0 = grey) */
	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	/** 未选中项目的缩放 (1 = same size as the selected one) */
	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	/** 最大旋转角度 (degrees) */
	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/** Where shrinking items stay fixed: 0 top, 0.5 centre, 1 bottom. */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	/** Distance from the centre, in px, at which the effects are full. */
	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		FancyCoverFlowItemWrapper item = (FancyCoverFlowItemWrapper) child;
		// Children are not invalidated by the Gallery while it moves.
		item.invalidate();

		final int coverFlowWidth = this.getWidth();
		// Integer halves: a 721 px flow has its centre at 360.
		final int coverFlowCenter = coverFlowWidth / 2;
		final int childWidth = item.getWidth();
		final int childHeight = item.getHeight();
		final int childCenter = item.getLeft() + childWidth / 2;

		// Example of the automatic value: a 720 px flow with 200 px items gives (720 + 200) / 2 =
		// 460, the distance of an item lying just past the right edge (left 720, centre 820, 820 -
		// 360 = 460).
		final int actionDistance = (this.actionDistance == ACTION_DISTANCE_AUTO)
				? (int) ((coverFlowWidth + childWidth) / 2.0f) : this.actionDistance;

		// -1 (far left) .. 0 (centre) .. 1 (far right)
		final float effectsAmount = Math.min(1.0f,
				Math.max(-1.0f, (1.0f / actionDistance) * (childCenter - coverFlowCenter)));

		// Clearing drops any alpha and matrix left on t by an earlier call. TYPE_BOTH makes both
		// the alpha and the matrix apply to the child.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		if (this.unselectedAlpha != 1) {
			// Linear blend from 1 at the centre to unselectedAlpha at full distance. For example,
			// unselectedAlpha 0.4 and effectsAmount -0.5 give (0.4 - 1) * 0.5 + 1 = 0.7.
			final float alphaAmount = (this.unselectedAlpha - 1) * Math.abs(effectsAmount) + 1;
			t.setAlpha(alphaAmount);
		}

		if (this.unselectedSaturation != 1) {
			final float saturationAmount = (this.unselectedSaturation - 1) * Math.abs(effectsAmount) + 1;
			// Saturation goes on the wrapper rather than on t, since a Transformation carries only
			// alpha and a matrix. The wrapper ignores a value equal to its current one.
			item.setSaturation(saturationAmount);
		}

		final Matrix imageMatrix = t.getMatrix();

		if (this.maxRotation != 0) {
			// The sign is flipped, so items on the right (positive amount) turn by a negative
			// angle. For example, maxRotation 75 and amount 0.4 give -30 degrees; the cast
			// truncates toward zero.
			final int rotationAngle = (int) (-effectsAmount * this.maxRotation);
			// One camera serves all children, so its state is saved and restored around each use.
			// getMatrix overwrites t's matrix with the rotation.
			this.transformationCamera.save();
			this.transformationCamera.rotateY(rotationAngle);
			this.transformationCamera.getMatrix(imageMatrix);
			this.transformationCamera.restore();
		}

		if (this.unselectedScale != 1) {
			final float zoomAmount = (this.unselectedScale - 1) * Math.abs(effectsAmount) + 1;
			final float translateX = childWidth / 2.0f;
			final float translateY = childHeight * this.scaleDownGravity;
			// Moves the pivot to (half the width, height * scaleDownGravity) before the rotation
			// and scale, and back after them, so that point stays fixed. With gravity 1, item
			// bottoms stay level while items shrink upward, and the rotation also turns about this
			// point.
			imageMatrix.preTranslate(-translateX, -translateY);
			imageMatrix.postScale(zoomAmount, zoomAmount);
			imageMatrix.postTranslate(translateX, translateY);
		}
		// Returning true makes the Gallery apply t when it draws this child.
		return true;
	}

	/**
	 * Lets item layouts name Gallery params through this class.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
