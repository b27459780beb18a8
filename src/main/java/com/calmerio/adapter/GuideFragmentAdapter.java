/*
 * Pager adapter over an internal list that only grows, through addItem.
 */
package com.calmerio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calmerio.base.BaseGuideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pages in the order they are added.
 */
public class GuideFragmentAdapter extends FragmentPagerAdapter {

	private List<BaseGuideFragment> fragments = new ArrayList<BaseGuideFragment>();

	public GuideFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addItem(BaseGuideFragment fragment) {
		// This does not call notifyDataSetChanged, so pages should be added before the adapter is
		// attached to a pager.
		fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
