/*
 * Shows the first guide page by inflating fragment_guide_new_1 once and returning that same view
 * on every later onCreateView call.
 */
package com.calmerio.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmerio.R;

public class GuideFragment1 extends Fragment {
    private View guideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A kept view may still sit in its old container; detaching it first lets the caller add
        // it again, since a view takes only one parent.
        if (guideView != null) {
            ViewGroup parent = (ViewGroup) guideView.getParent();
            if (parent != null) {
                parent.removeView(guideView);
            }
        } else {
            guideView = View.inflate(getActivity(), R.layout.fragment_guide_new_1, null);
        }
        return guideView;
    }


}
