/*
 * Handles QianDaoDialog's click by opening MeLv2Activity through the given fragment and then
 * recording "30FIRST_ME2" as true via GsbApplication.putFirst.
 */
package com.calmerio.ui.fragment;

import android.content.Intent;

import com.calmerio.app.GsbApplication;
import com.calmerio.view.QianDaoDialog;

class QianDaoClickListener implements QianDaoDialog.QianDaoOnClickListener {
	
    final MeFragment_new fragment;
	
    QianDaoClickListener(MeFragment_new fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        Intent intent = new Intent("com.calmerio.ui.MeLv2Activity");
        fragment.startActivity(intent);
        GsbApplication.putFirst("30FIRST_ME2",true);
    }
}
