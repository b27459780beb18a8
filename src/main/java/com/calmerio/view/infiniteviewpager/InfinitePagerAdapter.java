/*
 * Maps a pager of getItemCount() * COPIES positions onto the real items with position % count, so
 * that InfiniteViewPager can start in the middle and swipe both ways. Pages removed in destroyItem
 * are pushed onto a list, and instantiateItem pops the most recent one and passes it to getView as
 * convertView. The page view itself serves as the key object of each page.
 */
package com.calmerio.view.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter whose getItemCount() items repeat without end: with two or more items the pager
 * sees a long run of copies (position % getItemCount() is the item), so it can be swiped either
 * way for a long time. Page views that leave the pager are kept and handed back to getView as
 * convertView.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

	/** Copies of the items the pager sees. */
	static final int COPIES = 1000;

	private final List<View> recycled = new ArrayList<View>();

	/** Number of real items. */
	public abstract int getItemCount();

	/** The view of real item position; convertView is a page view to reuse, or null. */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public int getCount() {
		int count = getItemCount();
		// Zero or one item is not repeated, so a single page cannot be swiped. For example, 4
		// items give 4000 positions.
		return count > 1 ? count * COPIES : count;
	}

	/** The real item of a pager position. */
	public int getRealPosition(int position) {
		int count = getItemCount();
		// Avoids a division by zero when there are no items. For example, position 2002 with 4
		// items is item 2.
		return count == 0 ? 0 : position % count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// convertView may have shown a different item, so getView must fill in all of its content.
		View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
		View view = getView(getRealPosition(position), convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycled.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
