/*
 * Declares a single share action that receives a page URL string.
 */
package com.calmerio.interfaces;

public interface JavaScriptInterface
{
	public void toShare(String url);
}
