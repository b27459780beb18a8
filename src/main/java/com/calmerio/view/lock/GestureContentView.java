/*
 * Builds the nine GesturePoints of a gesture lock on a square of size px, each with a PointView
 * child that draws it, and hands the same list to a GestureDrawline. The two views share the
 * GesturePoint objects: the drawline changes their state, and each point invalidates its
 * PointView. Point centres are computed in this view's coordinates, and setParentView gives the
 * drawline the same size. Both must therefore be laid out from the same origin, which a
 * FrameLayout does by default.
 */
package com.calmerio.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码容器: a square of size px holding the nine points (3x3, numbered 1-9 row by row), with a
 * GestureDrawline over it that takes the touches. setParentView puts both into the given layout.
 */
public class GestureContentView extends ViewGroup {

	private static final int COLOR_NORMAL = 0xffcccccc;
	private static final int COLOR_CHECKED = 0xff7abaed;
	private static final int COLOR_WRONG = 0xffff654a;

	private final int blockWidth;
	private final List<GestureDrawline.GesturePoint> points = new ArrayList<GestureDrawline.GesturePoint>();
	private final GestureDrawline gestureDrawline;

	/**
	 * @param isVerify true: compare the gesture with passWord; false: report the drawn code
	 * @param passWord the saved code to verify against
	 * @param size width and height of the square in px
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack, int size) {
		super(context);
		// Integer division: size 1000 gives 333 px blocks and a 999 px square.
		blockWidth = size / 3;
		// The ring radius is 30% of a block, for example 99 px for a 333 px block.
		int radius = blockWidth * 3 / 10;
		for (int i = 0; i < 9; i++) {
			int row = i / 3;
			int column = i % 3;
			GestureDrawline.GesturePoint point = new GestureDrawline.GesturePoint(
					column * blockWidth + blockWidth / 2, row * blockWidth + blockWidth / 2, radius, i + 1);
			PointView pointView = new PointView(context, point);
			// This back link lets the point redraw its view when its state changes.
			point.pointView = pointView;
			addView(pointView);
			points.add(point);
		}
		// The drawline is not a child of this view; setParentView adds it beside this view in the
		// parent.
		gestureDrawline = new GestureDrawline(context, points, isVerify, passWord, callBack);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each PointView gets exactly one block, so the point's radius, in px, fits inside its
		// cell.
		int spec = MeasureSpec.makeMeasureSpec(blockWidth, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// The incoming specs are ignored; the square is always three blocks wide and high.
		setMeasuredDimension(blockWidth * 3, blockWidth * 3);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int row = i / 3;
			int column = i % 3;
			View v = getChildAt(i);
			// Child order matches point order, so child i fills the cell whose centre point i
			// holds.
			v.layout(column * blockWidth, row * blockWidth, (column + 1) * blockWidth, (row + 1) * blockWidth);
		}
	}

	/** Adds the points and, over them, the drawline to parent. */
	public void setParentView(ViewGroup parent) {
		int width = blockWidth * 3;
		this.setLayoutParams(new FrameLayout.LayoutParams(width, width));
		gestureDrawline.setLayoutParams(new FrameLayout.LayoutParams(width, width));
		parent.addView(this);
		// Added after this view, so it draws on top and gets touches first.
		parent.addView(gestureDrawline);
	}

	/** Draws one point: a ring, filled in the middle once touched, red when wrong. */
	private static class PointView extends View {
		private final GestureDrawline.GesturePoint point;
		private final Paint paint = new Paint();

		PointView(Context context, GestureDrawline.GesturePoint point) {
			super(context);
			this.point = point;
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The view's own centre is the point's centre, since the view fills the point's cell.
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			int color = point.state == GestureDrawline.GesturePoint.STATE_WRONG ? COLOR_WRONG
					: point.state == GestureDrawline.GesturePoint.STATE_CHECKED ? COLOR_CHECKED : COLOR_NORMAL;
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(cx, cy, point.radius, paint);
			// Touched and wrong points also get a filled centre one third of the ring radius.
			if (point.state != GestureDrawline.GesturePoint.STATE_NORMAL) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, point.radius / 3f, paint);
			}
		}
	}
}
