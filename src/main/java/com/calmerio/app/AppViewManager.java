/*
 * Keeps one static stack of Views, shared app-wide through a lazily created singleton. addView
 * adds without duplicates and caps the size, get looks a view up by tag, and removeAllViews
 * empties the stack, which AppService does when locking.
 */
package com.calmerio.app;

import android.view.View;

import java.util.Stack;

/**
 * View管理器
 */
public class AppViewManager {

	private static Stack<View> viewStack;

	private static AppViewManager instance;

	private AppViewManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppViewManager getAppViewManager() {
		if (instance == null) {
			instance = new AppViewManager();
		}
		return instance;
	}

	/**
	 * add View to stack
	 */
	public void addView(View view) {
		if (viewStack == null) {
			viewStack = new Stack<View>();
		}else{
			// A view already in the stack is not added a second time.
			if (viewStack.contains(view)) {
				return ;
			}
		}
		viewStack.add(view);
		// 超过3个时移除最早一个非"bangbangbang"标签的View
		if(viewStack.size()>3){
			// Example: tags A, B, C, then D is added, so A is removed. If all four carry
			// "bangbangbang", none is removed. Every view needs a non-null tag here.
			for (int i = 0; i < viewStack.size(); i++) {
				View temp = viewStack.get(i);
				if(!temp.getTag().equals("bangbangbang")){
					viewStack.remove(i);
					return ;
				}
			}
		}
	}

	// 移除所有View
	public void removeAllViews() {
		if (viewStack != null) {
			viewStack.clear();
		}
	}

	/**
	 * Throws if addView has never been called. Returns null when no view has the tag.
	 */
	public View get(String tag) throws Exception{
		View view = null;
		if(viewStack==null){
			throw new Exception("AppViewManager.viewStack = null,you must add first");
		}
		for (int i = 0; i < viewStack.size(); i++) {
			view = viewStack.get(i);
			if(view.getTag().equals(tag)){
				return view;
			}
		}
		return null;
	}

}
