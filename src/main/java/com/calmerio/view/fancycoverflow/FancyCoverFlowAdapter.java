/*
 * Puts every item view of the subclass into a FancyCoverFlowItemWrapper, so FancyCoverFlow can
 * cast each child and set its saturation. getView is final: a recycled wrapper hands its inner
 * view back to getCoverFlowItem for reuse. The returned view is then re-parented into the wrapper,
 * and the wrapper copies its layout params before coverFlowItemOperaView runs.
 */
package com.calmerio.view.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of FancyCoverFlow: each item view from getCoverFlowItem is put into a
 * FancyCoverFlowItemWrapper (which the cover flow draws with its effects), and
 * coverFlowItemOperaView then lets the subclass set up that wrapper for the item.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int i, View reusableView, ViewGroup viewGroup) {
		View wrappedView = null;
		FancyCoverFlowItemWrapper coverFlowItem;
		if (reusableView != null) {
			coverFlowItem = (FancyCoverFlowItemWrapper) reusableView;
			wrappedView = coverFlowItem.getChildAt(0);
			// The inner view must leave the wrapper before it is added again below, because a view
			// can have only one parent. This also drops any other children of the wrapper.
			coverFlowItem.removeAllViews();
		} else {
			coverFlowItem = new FancyCoverFlowItemWrapper(viewGroup.getContext());
		}
		wrappedView = this.getCoverFlowItem(i, wrappedView, viewGroup);
		if (wrappedView == null) {
			throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
		}
		coverFlowItem.addView(wrappedView);
		// The wrapper copies the item's layout params, so the Gallery sizes the wrapper the way
		// the item asked.
		coverFlowItem.setLayoutParams(wrappedView.getLayoutParams());
		coverFlowItemOperaView(i, coverFlowItem);
		return coverFlowItem;
	}

	/** The view of item i (reusableView is the one given back earlier, or null). */
	public abstract View getCoverFlowItem(int i, View reusableView, ViewGroup viewGroup);

	/** Sets up the wrapper of item i; by default nothing. */
	public void coverFlowItemOperaView(int i, FancyCoverFlowItemWrapper fancyCoverFlowItemWrapper) {
	}
}
