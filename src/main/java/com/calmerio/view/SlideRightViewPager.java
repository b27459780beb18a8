/*
 * Horizontal pager that hands gestures off depending on direction. While intercepting, it
 * accumulates absolute horizontal and vertical movement since ACTION_DOWN and only defers to the
 * ViewPager's own intercept logic once vertical travel clearly exceeds horizontal. While
 * SlidingMenu.isOpen() is true it handles no touches at all. A SlidingMenu reference supplied
 * through setContent is used for hit testing.
 */
package com.calmerio.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义的ViewPager. 纵向滑动明显多于横向时才拦截事件,菜单打开时不处理触摸事件.
 */
public final class SlideRightViewPager extends ViewPager {
	private static final int INVALID_POINTER = -1;
	
	private int mActivePointerId = INVALID_POINTER;
	private float mLastMotionX;
	float mLastMotionY;
	int mLastAct;
	float mDX, mDY, mLX, mLY;
	/**
	 * Static, so it is shared by every instance. It starts as STATUS_TOUCH_CHILD (1), and the only
	 * assignment in the code sets that same value.
	 */
	private static int status=1;
	private static final int STATUS_TOUCH_SELF = 0;
	private static final int STATUS_TOUCH_CHILD = 1;
	private static final int STATUS_BEGAIN = -1;
	private SlidingMenu mMenu;
	private float xDistance, yDistance, xLast, yLast;
	public SlideRightViewPager(Context context) {
		super(context);
	}

	public SlideRightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {		
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			final float curX = ev.getX();
			final float curY = ev.getY();

			// Each step adds its absolute delta, so back-and-forth motion adds up instead of
			// cancelling out.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// Example: xDistance 30, yDistance 120 gives 30 > 20, so it returns false and does not
			// intercept. Vertical travel must beat horizontal by more than 100 px before super
			// decides.
			if (xDistance > yDistance-100)
				return false;
		}		
		return super.onInterceptTouchEvent(ev);
	}
	public static void resetStatus()
	{
	}
	boolean isVertically;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false while the menu is open leaves the event to the parent views.
		if(SlidingMenu.isOpen()) return false;
	final int action = ev.getAction();
	float x ;
	float y;
	int pointerIndex;
	switch (action) {
		case MotionEvent.ACTION_MOVE:
			if(status==STATUS_TOUCH_CHILD)
			{
				// The move still drives the pager's own scrolling, but it is reported as
				// unhandled.
				super.onTouchEvent(ev);
				return false;
				
			}
		
			if (mActivePointerId < 0) {
				return super.onTouchEvent(ev);
	            	
			}
			
			pointerIndex = ev.findPointerIndex(mActivePointerId);
			x = ev.getX(pointerIndex);
			// A rightward move (x greater than mLastMotionX) on page 0 re-enables interception by
			// ancestors and gives up the gesture.
			if (mLastMotionX - x < 0 && this.getCurrentItem() == 0) {
				this.requestDisallowInterceptTouchEvent(false);
				return false;
			}
			y = ev.getY();
			
			mDX += Math.abs(x - mLX);
			mDY+=Math.abs(y - mLY);
			mLX = x;
			mLY = y;
			// Example: mDX 40, mDY 100 gives 50 > 40, so the gesture is marked vertical.
			if(mDY-50>mDX)
			{
				isVertically=true;
				status=STATUS_TOUCH_CHILD;
				return false;
			}
			
		break;
		
		default:
			break;		
	}
	
	return super.onTouchEvent(ev);
	}

		private boolean touchScrollLayout(MotionEvent event)
		{
			
			Rect rect = new Rect();
			mMenu.getGlobalVisibleRect(rect);
			
			// The event's x and y are tested against the menu's on-screen visible rectangle.
			if(rect.contains((int) event.getX(), (int) event.getY()))
				return true;
			else 
				return false;
		}
		public void setContent(SlidingMenu menu)
		{
			mMenu = menu;
		}
}
