/*
 * Pager adapter that takes its pages from the given list and its titles from the fixed two-entry
 * array.
 */
package com.calmerio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calmerio.view.SlideRightViewPager;

import java.util.List;

/**
 * The two tabs of the Q&A view: page 0 hot (SlidingTabHot), page 1 new (SlidingTabNew). The
 * titles are what the TabPageIndicator shows.
 */
public class SlideRightTabAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = { "热门", "最新" };

	private List<Fragment> fragments;

	public SlideRightTabAdapter(FragmentManager fm, SlideRightViewPager viewPager, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the array. With three fragments, page 2 would be
		// titled 热门 again.
		return TITLES[position % TITLES.length];
	}
}
