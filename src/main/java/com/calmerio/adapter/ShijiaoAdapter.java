/*
 * Builds list rows from the entries in a ShijiaoBean's lists. A bean arrives through setData,
 * which makes the list redraw. Until a bean with a non-null list is set, getCount reports zero and
 * getItem returns null. getView inflates each row once, keeps its child views in a ViewHolder
 * stored in the row's tag, then fills the row from the entry at that position.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.ShijiaoBean;

public class ShijiaoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Stays null until setData receives a non-null bean, so getCount and getItem check both it and
	 * its lists before reading.
	 */
	private ShijiaoBean mDatas;

	/**
	 * Rows come only from setData, so right after construction getCount is zero.
	 */
	public ShijiaoAdapter(Context context, ShijiaoBean data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null argument is ignored and the current bean stays. notifyDataSetChanged makes the
	 * attached list call getCount and getView again.
	 */
	public void setData(ShijiaoBean datas) {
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
		// Ids are just positions, so an entry's id changes whenever entries shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Runs only when no recycled row is offered. Because the parent is null, layout_
			// attributes on the layout's root are not applied.
			convertView = mInflater.inflate(R.layout.item_shijiao, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.shijiao_timer);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.shijiao_name);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.shijiao_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.shijiao_content);
			holder.tag_new = (ImageView) convertView
					.findViewById(R.id.shijiao_new);
			holder.hide_line=(ImageView) convertView.findViewById(R.id.hide_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a colour because a recycled row keeps whatever its last position set.
		if(position==0)
			holder.hide_line.setBackgroundColor(Color.WHITE);
		else
			holder.hide_line.setBackgroundColor(0xf2f2f2);
		// There is no null check here because getView is only asked for positions below getCount,
		// and getCount is zero while mDatas or its list is null.
		ShijiaoBean.KeyList item = mDatas.lists.get(position);
		// Only position 0 gets shijiao_new. Position 3, for example, gets shijiao_old, which also
		// overwrites a shijiao_new left on a recycled top row.
		if (position == 0)
			holder.tag_new.setBackgroundResource(R.drawable.shijiao_new);
		else
			holder.tag_new.setBackgroundResource(R.drawable.shijiao_old);
		holder.tv_time.setText(item.time_val);
		holder.tv_title.setText(item.title);
		holder.tv_name.setText(item.author);
		holder.tv_content.setText(item.description);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		TextView tv_name;
		TextView tv_time;
		ImageView tag_new;
		ImageView hide_line;
	}
}
