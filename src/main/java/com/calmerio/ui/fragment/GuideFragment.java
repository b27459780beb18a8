/*
 * Inflates one of five guide layouts picked by an index, and on the last one starts the main
 * screen and closes the guide. The index is read from the arguments bundle when there is one, so
 * instances recreated by the system keep their page.
 */
package com.calmerio.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmerio.R;

/**
 * 引导页的fragment
 * 
 */
@SuppressLint("ValidFragment")
public class GuideFragment extends Fragment {
	
	/**
	 * Left at 0 when there are no arguments, which picks the final layout.
	 */
	private int index = 0;
	
	public GuideFragment() {
		super();
	}
	
	/**
	 * The index is kept in this field and in the arguments, from which a fragment recreated
	 * through the no-argument constructor reads it back.
	 */
	public GuideFragment(int index) {
		super();
		this.index = index;
		Bundle args = new Bundle();
		args.putInt("index", index);
		setArguments(args);
	}
	/**
	 * Only passes the bundle on to the superclass.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view;
		if(getArguments()!=null){
			index=getArguments().getInt("index");
		}
		// Indexes 1 to 3 pick the first layouts and 4 picks new_1; any other value, 0 included,
		// shows new_2 with the start button.
		if(index==1){
			view=inflater.inflate(R.layout.fragment_guide1, container, false);
		}else if (index==2) {
			view=inflater.inflate(R.layout.fragment_guide2, container, false);
		}else if (index==3) {
			view=inflater.inflate(R.layout.fragment_guide3, container, false);
		}else if (index==4) {
			view=inflater.inflate(R.layout.fragment_guide_new_1, container, false);
		}else{
			view=inflater.inflate(R.layout.fragment_guide_new_2, container, false);
			view.findViewById(R.id.btn_guide_new_go).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//启动主页面
					Intent intent=new Intent("com.calmerio.MainActivity");
					// Finishing the activity keeps back navigation from returning to the guide.
					getActivity().startActivity(intent);
					getActivity().finish();
				}
			});
		}
		return view;
	}
	
}
