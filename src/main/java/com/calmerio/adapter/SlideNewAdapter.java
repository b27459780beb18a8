/*
 * Builds rows for the question list in a NewQuestionBean, each showing a name, a heading, a
 * message and the question text. setData swaps in the bean and redraws, and getCount is zero until
 * a bean with a list is set. getView caches child views in a ViewHolder tag, then picks the
 * heading and message from the entry's item_value.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.NewQuestionBean;
import com.calmerio.view.CustomTextView;

public class SlideNewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private NewQuestionBean mDatas;

	public SlideNewAdapter(Context context, NewQuestionBean data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null argument is ignored and the current bean is kept.
	 */
	public void setData(NewQuestionBean datas) {
		if (datas != null) {
			mDatas = datas;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (mDatas != null && mDatas.lists != null) {
			return mDatas.lists.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mDatas != null && mDatas.lists != null) {
			return mDatas.lists.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when setData replaces the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_slide_tab_new, null);
			holder = new ViewHolder();
			holder.tv_head = (CustomTextView) convertView
					.findViewById(R.id.new_content_head);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.new_content_name);
			holder.tv_msg = (TextView) convertView
					.findViewById(R.id.new_content_msg);
			holder.tv_subject = (TextView) convertView
					.findViewById(R.id.new_content_subject);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mDatas != null) {
			NewQuestionBean.KeyList item = mDatas.lists.get(position);
			holder.tv_name.setText(item.name);
			// A missing item_value and the text "null" are treated the same: the heading falls
			// back to the item_zonghe string, and question_msg gets an empty second argument.
			// Otherwise item_value fills both. For example, time_val "10:30" with item_value "A"
			// formats question_msg with ("10:30", "A").
			if (item.item_value == null || item.item_value.equals("null")) {
				holder.tv_head.setText(R.string.item_zonghe);
				holder.tv_msg.setText(String.format(
						mContext.getString(R.string.question_msg),
						item.time_val, ""));
			} else {
				holder.tv_head.setText(item.item_value);
				holder.tv_msg
						.setText(String.format(
								mContext.getString(R.string.question_msg),
								item.time_val, item.item_value));
			}
			// Set outside the branch because the question is shown in both cases.
			holder.tv_subject.setText(item.question);
		}
		return convertView;
	}

	static class ViewHolder {
		CustomTextView tv_head;
		TextView tv_name;
		TextView tv_msg;
		TextView tv_subject;
	}
}
