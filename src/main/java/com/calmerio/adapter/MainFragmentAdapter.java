/*
 * Switches tabs with fragment transactions instead of a pager. The constructor adds the first
 * fragment. onChange hides the current one, then shows or adds the chosen one, and currentIndex
 * records which fragment is current.
 */
package com.calmerio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Shows one fragment of the list at a time in the container. Tab 0 is shown at once; every other
 * fragment is added the first time its tab is chosen and is hidden, not removed, when another tab
 * is chosen, so it keeps its state.
 */
public class MainFragmentAdapter {

	private FragmentActivity activity;
	private List<Fragment> fragments;
	private int containerId;
	private int currentIndex = 0;

	public MainFragmentAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// The list must hold at least one fragment.
		ft.add(containerId, fragments.get(0));
		ft.commit();
	}

	public void onChange(int index) {
		if (index == currentIndex) {
			return;
		}
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.hide(fragments.get(currentIndex));
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(containerId, fragment);
		}
		ft.commit();
		// Example: going from 0 to 2 hides 0 and adds 2. Going back hides 2 and shows 0 again,
		// because 0 is already added.
		currentIndex = index;
	}
}
