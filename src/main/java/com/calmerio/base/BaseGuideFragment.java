/*
 * Abstract fragment whose subclasses supply a root view id and an array of child view ids.
 */
package com.calmerio.base;

import android.support.v4.app.Fragment;

public  abstract  class BaseGuideFragment extends Fragment {

    public abstract int getRootViewId();

    public abstract int[] getChildViewIds();
}
