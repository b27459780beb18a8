/*
 * Draws one dot per real item of the pager it listens to and fills the dot of the current page.
 * setViewPager registers this view as a page change listener and reads the current item.
 * onPageSelected stores each new position, and onDraw reduces it with % count, so the pager's
 * copied positions map to the right dot. Dots are two radii wide with a gap of one radius, centred
 * in the padded area.
 */
package com.calmerio.view.infiniteviewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.calmerio.view.infiniteviewpager.InfinitePagerAdapter;

/**
 * Row of dots under an InfiniteViewPager: one dot per real item (getItemCount(), not the pager's
 * copies), the current one filled white, the others translucent.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A radius of 3 dp in px, for example 9 px at density 3.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x88ffffff);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager != view) {
			if (mViewPager != null) {
				// Leaving the old pager stops its page changes from reaching this view.
				mViewPager.removeOnPageChangeListener(this);
			}
			mViewPager = view;
			// view must not be null: it is dereferenced here and again below.
			mViewPager.addOnPageChangeListener(this);
		}
		// The adapter may be new, with another number of items.
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getRealCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return 0;
		}
		if (adapter instanceof InfinitePagerAdapter) {
			return ((InfinitePagerAdapter) adapter).getItemCount();
		}
		// Plain adapters are counted by their own pages.
		return adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getRealCount();
		if (count == 0) {
			return;
		}
		final float threeRadius = mRadius * 3;
		final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// count diameters plus count - 1 gaps of one radius. For example, 4 dots of radius 9 give
		// 72 + 27 = 99 px.
		final float totalWidth = count * 2 * mRadius + (count - 1) * mRadius;
		// Centre of the first dot: left padding, plus half the spare width, plus one radius. Each
		// next dot lies 3 radii further right.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f + mRadius;
		// mCurrentPage is a pager position such as 2001, and the modulo turns it into a dot: 2001
		// % 4 = 1.
		final int current = mCurrentPage % count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * threeRadius, cy, mRadius, i == current ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getRealCount();
		// The width onDraw needs, plus 1 px for rounding. The max keeps zero items from giving a
		// negative gap.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize lets an exact parent size, or a smaller at-most size, override the wanted
		// size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
