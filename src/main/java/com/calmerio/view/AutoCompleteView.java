/*
 * Fills an ArrayAdapter with the names from a GetTypeBean and maps the typed text back to an id by
 * an exact name match against the same bean. getChannelID returns something only after setDatas
 * has run. A later setDatas replaces both the choices and the lookup.
 */
package com.calmerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.calmerio.bean.GetTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题类别输入框: the question kinds of setDatas are offered in a drop-down (on a tap, or as
 * the user types); getChannelID gives the id of the kind whose name is in the field.
 */
public class AutoCompleteView extends AutoCompleteTextView {

	private GetTypeBean mDatas;

	public AutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Suggestions appear after one typed character.
		setThreshold(1);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the full list only once setDatas has supplied at least one name;
				// before that the adapter is null.
				if (getAdapter() != null && getAdapter().getCount() > 0) {
					showDropDown();
				}
			}
		});
	}

	/** 设置类别数据; null leaves no choices */
	public void setDatas(GetTypeBean datas) {
		mDatas = datas;
		List<String> names = new ArrayList<String>();
		if (datas != null && datas.lists != null) {
			for (GetTypeBean.KeyList item : datas.lists) {
				names.add(item.name);
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, names));
	}

	/** 所选类别的id, "" if the text is no kind's name */
	public String getChannelID() {
		if (mDatas == null || mDatas.lists == null) {
			return "";
		}
		String text = getText().toString().trim();
		for (GetTypeBean.KeyList item : mDatas.lists) {
			// The trimmed text must equal a name exactly, case included; with duplicate names the
			// first item's id is returned.
			if (item.name != null && item.name.equals(text)) {
				return item.id;
			}
		}
		return "";
	}
}
