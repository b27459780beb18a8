/*
 * Callback interface that hands a KeepHorizontalScrollView to its implementer's display method.
 */
package com.calmerio.inter;

import com.calmerio.view.KeepHorizontalScrollView;

public interface DeleteCallBack {
	public void display(KeepHorizontalScrollView hView); 
}
