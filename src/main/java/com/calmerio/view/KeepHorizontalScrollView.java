/*
 * Turns a horizontally scrolling list row into a swipe-to-reveal panel. The first measure pass
 * widens the main child to the screen width, which pushes the second child off screen to the
 * right. On release, a short tap goes to the ClickListener. The row also snaps open or closed
 * against half the delete panel's width, and an open snap tells the DeleteCallBack.
 */
package com.calmerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calmerio.inter.DeleteCallBack;

public class KeepHorizontalScrollView extends HorizontalScrollView{
	private int screenWidth;
	private int itemDeleteWidth;
	private DeleteCallBack deleteCallBack;
	/**
	 * Guards the one-time child lookup and width change in onMeasure.
	 */
	private boolean once = false;
	private LinearLayout item_main;
	private LinearLayout item_delete;
	private LinearLayout linearLayout;
	private ClickListener clickListener;
	float downX = 0, moveX = 0;
	float downY = 0, moveY = 0;
	public KeepHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Expects a single LinearLayout child whose first two children are LinearLayouts: the main
		// content, then the delete panel.
		if(!once){
			linearLayout = (LinearLayout) getChildAt(0);
			item_main = (LinearLayout) linearLayout.getChildAt(0);
			item_delete = (LinearLayout) linearLayout.getChildAt(1);
			item_main.getLayoutParams().width = screenWidth;
			once = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Read again on each event, so a later width change to the delete panel moves the snap
		// point.
		itemDeleteWidth = item_delete.getLayoutParams().width;
		switch (action) {
		// Records the press position, then falls through to the ACTION_MOVE break, so both reach
		// the base class for normal scrolling.
		case MotionEvent.ACTION_DOWN:			
			downX = ev.getRawX();
			downY = ev.getRawY();
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			moveX = ev.getRawX();
			moveY = ev.getRawY();
			Log.i("zhj", "downX " + downX + " downY " + downY + "  moveX " + moveX + " moveY " + moveY);
			// Straight-line distance in raw screen pixels. A press at (100,200) released at
			// (109,212) gives 15, which is not under 15, so it counts as a drag, not a click.
			double distance = Math.sqrt(Math.abs(downX - moveX)*Math.abs(downX - moveX) + Math.abs(downY - moveY)*Math.abs(downY - moveY));
			Log.i("zhj", "distance " + distance);
			if(distance < 15){
				if(clickListener != null)
					clickListener.OnClick(this);
			}
			downX = 0;
			downY = 0;
			int x = getScrollX();
			Log.e("zhj", x + "");
			// The row snaps open at half the delete width. With a width of 200, a scrollX of 100
			// opens it and notifies deleteCallBack, while 99 closes it.
			if(x >= itemDeleteWidth/2){
				smoothScrollTo(itemDeleteWidth, 0);
				if(deleteCallBack != null){
					deleteCallBack.display(this);
				}
			}else{
				smoothScrollTo(0, 0);
			}
			// Consuming the release keeps the base class from handling it, so the final position
			// comes only from the snap above.
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Closes the row without notifying the DeleteCallBack.
	 */
	public void dismiss(){
	        smoothScrollTo(0, 0);
    }
	
	public void setDcb(DeleteCallBack deleteCallBack) {
		this.deleteCallBack = deleteCallBack;
	}
	
	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public static interface ClickListener{
		public void OnClick(View v);
	}
}
