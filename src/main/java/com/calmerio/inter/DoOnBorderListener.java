/*
 * Two no-argument callbacks, onTop and onBottom, that implementers override to receive border
 * events.
 */
package com.calmerio.inter;

public interface DoOnBorderListener {
	
	/**
	 * 滑到顶部了
	 */
	public void onTop();
	
	/**
	 * 滑到底部了
	 */
	public void onBottom();
}
