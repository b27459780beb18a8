/*
 * Supplies the first guide page to BaseGuideFragment: the inflated layout, the id of its root
 * view, and the ids of the title and info views that the base class treats as separate layers.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmerio.R;
import com.calmerio.base.BaseGuideFragment;

/**
 * The first guide page: the Q&A feature, in two layers the parallax transformer shifts.
 */
public class FirstGuideFragment extends BaseGuideFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		return inflater.inflate(R.layout.fragment_guide_first, container, false);
	}

	@Override
	public int[] getChildViewIds() {
		return new int[] { R.id.tv_guide_first_title, R.id.tv_guide_first_info };
	}

	@Override
	public int getRootViewId() {
		return R.id.rv_guide_first;
	}
}
