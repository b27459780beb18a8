/*
 * Shows an InfinitePagerAdapter starting at the first real item of the middle copy, and can
 * advance one page on a timer. The timer is a Runnable on a Handler: startAutoScroll schedules it,
 * and each run moves on and reschedules itself while isAutoScroll holds. A run that falls during a
 * touch is skipped, and lifting the finger restarts the full interval. stopAutoScroll clears the
 * flag and removes the pending run.
 */
package com.calmerio.view.infiniteviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for an InfinitePagerAdapter: it starts in the middle of the adapter's copies on the
 * first item, so there are pages on both sides, and it can turn to the next page on its own every
 * setAutoScrollTime ms between startAutoScroll and stopAutoScroll (held while a finger is on it).
 */
public class InfiniteViewPager extends ViewPager {

	private int autoScrollTime = 5000;
	private boolean isAutoScroll = false;
	private boolean isTouching = false;
	private final Handler handler = new Handler();

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// A run during a touch, or with no adapter or a single page, moves nothing but is
			// still rescheduled below.
			if (isAutoScroll && !isTouching && adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				// Past the last position the pager jumps back to the middle start without
				// animation; otherwise it smooth-scrolls. For example, with 3 items, 2999 is
				// followed by 1500.
				setCurrentItem(next < adapter.getCount() ? next : startPosition(adapter), next < adapter.getCount());
			}
			if (isAutoScroll) {
				handler.postDelayed(this, autoScrollTime);
			}
		}
	};

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			// Jumps without animation, so the first page shown already has pages on both sides.
			setCurrentItem(startPosition(adapter), false);
		}
	}

	/** The first item in the middle copy. */
	private static int startPosition(PagerAdapter adapter) {
		if (adapter instanceof InfinitePagerAdapter) {
			int count = ((InfinitePagerAdapter) adapter).getItemCount();
			if (count > 1) {
				// For example, 4 items give 4 * 500 = 2000, which is item 0 because 2000 % 4 == 0.
				return count * (InfinitePagerAdapter.COPIES / 2);
			}
		}
		// Other adapters, and zero or one item, start at position 0.
		return 0;
	}

	/** 自动翻页间隔(ms) */
	public void setAutoScrollTime(int autoScrollTime) {
		this.autoScrollTime = autoScrollTime;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated starts from stacking several timers.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, autoScrollTime);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tracking the touch here, before dispatch, sees it even when a child consumes the events.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			// The next page turn comes a full interval after the finger lifts.
			if (isAutoScroll) {
				handler.removeCallbacks(scrollTask);
				handler.postDelayed(scrollTask, autoScrollTime);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
