/*
 * Shared fragment base: it creates a loading dialog in onActivityCreated and starts activities
 * through the host activity. Subclasses must call super.onActivityCreated before they use
 * loadDialog.
 */
package com.calmerio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.calmerio.view.LoadDialog;

public class BaseFragment extends Fragment {
    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    protected LoadDialog loadDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDialog = new LoadDialog(getActivity());
    }
}
