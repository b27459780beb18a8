/*
 * Turns a touch stroke over the nine shared GesturePoints into a code string. Down and move events
 * add each free point the finger enters to lineList and append its number to passWordSb. onDraw
 * joins the listed centres, plus a loose segment to the finger. Lifting the finger locks input,
 * reports the code through the callback and posts a delayed reset, which clears the points, line
 * and code and unlocks input.
 */
package com.calmerio.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch layer of the gesture lock: it lies over the nine points of a GestureContentView, joins the
 * points the finger passes and, when the finger lifts, hands over the code of the gesture (the
 * point numbers 1-9 in drawing order, e.g. "1235789").
 * In verify mode the code is compared with the saved one and checkedSuccess/checkedFail is called
 * (a wrong gesture shows in red for a moment); otherwise onGestureCodeInput gets the code.
 */
public class GestureDrawline extends View {

	/** How long a finished gesture stays on screen before it is cleared. */
	private static final long CLEAR_DELAY = 300;
	/**
	 * A wrong gesture stays on screen longer than a right or recorded one.
	 */
	private static final long CLEAR_DELAY_WRONG = 1000;

	private static final int COLOR_LINE = 0xff7abaed;
	private static final int COLOR_LINE_WRONG = 0xffff654a;

	/** 回调 */
	public interface GestureCallBack {
		/** 用户设置/输入了手势密码 */
		public abstract void onGestureCodeInput(String inputCode);

		/** 代表用户绘制的密码与传入的密码相同 */
		public abstract void checkedSuccess();

		/** 代表用户绘制的密码与传入的密码不相同 */
		public abstract void checkedFail();
	}

	/**
	 * One of the nine points: its centre and number in the drawline's coordinates, and the view
	 * that shows it.
	 */
	static class GesturePoint {
		static final int STATE_NORMAL = 0;
		static final int STATE_CHECKED = 1;
		static final int STATE_WRONG = 2;

		final int centerX;
		final int centerY;
		final int radius;
		final int num;
		/**
		 * Only points in STATE_NORMAL can be picked up, so each point joins a gesture at most
		 * once.
		 */
		int state = STATE_NORMAL;
		View pointView;

		GesturePoint(int centerX, int centerY, int radius, int num) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius = radius;
			this.num = num;
		}

		void setState(int state) {
			this.state = state;
			if (pointView != null) {
				// pointView stays null until GestureContentView links it; such a point changes
				// state without redrawing.
				pointView.invalidate();
			}
		}

		boolean contains(float x, float y) {
			float dx = x - centerX;
			float dy = y - centerY;
			// A hit lies inside the ring's circle, edge included. For example, radius 99 catches a
			// touch 70, 70 away, since 9800 <= 9801.
			return dx * dx + dy * dy <= radius * radius;
		}
	}

	private final List<GesturePoint> points;
	private final List<GesturePoint> lineList = new ArrayList<GesturePoint>();
	private final StringBuilder passWordSb = new StringBuilder();
	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;
	private final Paint paint = new Paint();
	private final Handler handler = new Handler();

	/** Touches are ignored while a finished gesture is still shown. */
	private boolean isDrawEnable = true;
	private boolean isWrong = false;
	private float moveX;
	private float moveY;

	public GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify,
			String passWord, GestureCallBack callBack) {
		super(context);
		this.points = points;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true still consumes the event, so touches during the reset delay do not reach
		// views below.
		if (!isDrawEnable) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveX = x;
			moveY = y;
			// Down also picks up points, so a gesture can begin on a point without moving.
			addPointAt(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = x;
			moveY = y;
			addPointAt(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A stroke that touched no point reports nothing and leaves input enabled.
			if (lineList.isEmpty()) {
				break;
			}
			// Blocks new strokes until the delayed reset runs.
			isDrawEnable = false;
			// The loose end to the finger is no longer drawn.
			GesturePoint last = lineList.get(lineList.size() - 1);
			moveX = last.centerX;
			moveY = last.centerY;
			String code = passWordSb.toString();
			if (isVerify) {
				// A null saved code always fails.
				if (passWord != null && passWord.equals(code)) {
					callBack.checkedSuccess();
					clearDrawlineState(CLEAR_DELAY);
				} else {
					isWrong = true;
					// Only the points of this gesture turn red; onDraw also draws the line red
					// while isWrong holds.
					for (GesturePoint p : lineList) {
						p.setState(GesturePoint.STATE_WRONG);
					}
					callBack.checkedFail();
					clearDrawlineState(CLEAR_DELAY_WRONG);
				}
			} else {
				callBack.onGestureCodeInput(code);
				clearDrawlineState(CLEAR_DELAY);
			}
			invalidate();
			break;
		}
		return true;
	}

	/** Adds the point under (x, y), if any and not yet in the gesture. */
	private void addPointAt(float x, float y) {
		for (GesturePoint p : points) {
			// Takes the first free point containing (x, y). Points the line merely crosses between
			// two events are not added, so 1 then 3 gives "13" even though 2 lies between them.
			if (p.state == GesturePoint.STATE_NORMAL && p.contains(x, y)) {
				p.setState(GesturePoint.STATE_CHECKED);
				lineList.add(p);
				// append(int) writes the number in decimal, one digit since num is 1-9.
				passWordSb.append(p.num);
				return;
			}
		}
	}

	/** Clears the gesture after delayTime ms and accepts touches again. */
	private void clearDrawlineState(long delayTime) {
		// Runs on the handler's thread after the delay; until then, touches are ignored because
		// isDrawEnable is false.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				passWordSb.setLength(0);
				lineList.clear();
				for (GesturePoint p : points) {
					// Resets all nine points, not only the ones in lineList.
					p.setState(GesturePoint.STATE_NORMAL);
				}
				isWrong = false;
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (lineList.isEmpty()) {
			return;
		}
		paint.setColor(isWrong ? COLOR_LINE_WRONG : COLOR_LINE);
		GesturePoint prev = lineList.get(0);
		for (int i = 1; i < lineList.size(); i++) {
			GesturePoint p = lineList.get(i);
			canvas.drawLine(prev.centerX, prev.centerY, p.centerX, p.centerY, paint);
			prev = p;
		}
		// The last segment ends at the finger while drawing, and at the last centre after
		// ACTION_UP.
		canvas.drawLine(prev.centerX, prev.centerY, moveX, moveY, paint);
	}
}
