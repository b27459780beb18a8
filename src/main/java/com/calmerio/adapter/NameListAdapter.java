/*
 * Cursor-backed list of names: newView inflates an item_login row, bindView writes the cursor's
 * name_id column into its login_text view, and getNameByPosition reads the same column for a given
 * position. It starts with no cursor, so nothing shows until one is supplied through
 * CursorAdapter's cursor methods.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerio.R;

public class NameListAdapter extends CursorAdapter {
	/** 使用ViewHolder布局*/
	private ViewHolder mViewHolder;
	public NameListAdapter(Context context) {
		super(context,null,false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		mViewHolder.mainText = (TextView) view.findViewById(R.id.login_text);
		
		String name = cursor.getString(cursor.getColumnIndex("name_id"));
		mViewHolder.mainText.setText(name);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mViewHolder=new ViewHolder();
		return inflater.inflate(R.layout.item_login, null);
	}

	/**
	 * 根据position得到名字
	 */
	public String getNameByPosition(int position) {
		// CursorAdapter.getItem moves the adapter's cursor to position and returns it, so the read
		// comes from that row.
		Cursor cursor = (Cursor) getItem(position);
		return cursor.getString(cursor.getColumnIndex("name_id"));
	}
	static class ViewHolder {
		TextView mainText=null;
	}
}
