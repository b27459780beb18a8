/*
 * A single tag cell inflated from item_tag: a title whose background marks the selected or normal
 * state, and a delete icon. initTag must run before use so the title and icon are found and clicks
 * are wired; a click on the body toggles selection, while a click on the icon passes this view to
 * the OnDelClickListener. initAddBtn turns the same layout into a plain add button, looking up
 * only the title.
 */
package com.calmerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerio.R;

public class TagView extends RelativeLayout implements View.OnClickListener {

	private boolean mSelected = false;

	private TextView title;
	private ImageView delBtn;
	
	private boolean hasPress = mSelected;
	
	
	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagView(Context context) {
		super(context);
	}

	
	public void initTag() {
		if (title == null) {
			title = (TextView) findViewById(R.id.tag_text);
		}
		if(delBtn == null) {
			delBtn = (ImageView)findViewById(R.id.tag_del);
			delBtn.setOnClickListener(this);
		}
		this.setOnClickListener(this);
	}

	public void initAddBtn() {
		if (title == null) {
			title = (TextView) findViewById(R.id.tag_text);
		}
		title.setText("");
		title.setBackgroundResource(R.drawable.ic_add_tag);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	/**
	 * 获取焦点
	 */
	public void setTitlePress() {
		title.setBackgroundResource(R.drawable.ic_tag_press);
		mSelected = true;
	}

	/**
	 * 虚焦
	 */
	public void setTitleNormal() {
		title.setBackgroundResource(R.drawable.ic_tag_normal);
		mSelected = false;
	}

	/**
	 * Reports the tag's own flag, set only by setTitlePress and setTitleNormal;
	 * TagListView.getTags reads it.
	 */
	@Override
	public boolean isSelected() {
		return mSelected;
	}


	public void showDel() {
		delBtn.setVisibility(VISIBLE);
	}

	/**
	 * isShown is also false when this tag or any ancestor is not visible, not only when the icon
	 * is hidden.
	 */
	public boolean isShowDel() {
		return delBtn.isShown();
	}

	public void hideDel() {
		delBtn.setVisibility(INVISIBLE);
	}

	public static interface OnDelClickListener {
		void onDelClick(View v);
	}
	
	private OnDelClickListener mDelClickListener;
	
	public void setOnDelClickListener(OnDelClickListener delClickListener){
		mDelClickListener = delClickListener;
	}

	@Override
	public void onClick(View clickedView) {
		if(clickedView.getId() == R.id.tag_del) {
			if(mDelClickListener != null) {
				mDelClickListener.onDelClick(this);
			}
		} else {
			if (mSelected) {
				setTitleNormal();
			} else {
				setTitlePress();
			}
		}

	}

}
