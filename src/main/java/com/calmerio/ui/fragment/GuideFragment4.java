package com.calmerio.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmerio.R;

public class GuideFragment4 extends Fragment {
    private View gudieance_4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused when the view is recreated. It leaves its old parent first,
        // because a view that still has a parent cannot be added again.
        if (gudieance_4 != null) {
            ViewGroup parent = (ViewGroup) gudieance_4.getParent();
            if (parent != null) {
                parent.removeView(gudieance_4);
            }
        } else {
            gudieance_4 = View.inflate(getActivity(), R.layout.fragment_guide_new_4, null);
        }
        return gudieance_4;
    }
}
