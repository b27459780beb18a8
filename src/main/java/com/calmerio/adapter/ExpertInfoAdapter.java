/*
 * List adapter for expert article items (ShijiaoItem). It copies the given items, or builds sample
 * items when given null, and sorts them once with ComparatorUtil. Each row then binds a date text,
 * title, content and a new or old tag. Rows reuse a ViewHolder stored as the view's tag.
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
import com.calmerio.bean.ShijiaoItem;
import com.calmerio.utils.ComparatorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 达人之声页面
 * @ClassName: ExpertInfoAdapter
 */
public class ExpertInfoAdapter extends BaseAdapter{
	/**
	 * Owned list: the caller's items are added into it, so later changes to the caller's list are
	 * not seen. The order is fixed by the sort at construction.
	 */
	private List<ShijiaoItem> mDatas = new ArrayList<ShijiaoItem>();
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * With null datas, five sample items are built with times "0" to "4". Item 1 gets a long body,
	 * so the layout's behaviour with long text can be seen. Otherwise the given items are shown.
	 */
	public ExpertInfoAdapter(Context context,ArrayList<ShijiaoItem> datas) {
		this.mContext = context;
		mInflater=LayoutInflater.from(mContext);
		if (datas == null) {
			for (int i = 0; i < 5; i++) {
				ShijiaoItem item = new ShijiaoItem();
				item.setTitle("普通人如何理财?");
				item.setTime(String.valueOf(i));
				if (i ==1) {
					item.setContent("人人都有机会人人都有机会人人都有机会人人都有机会人人都有机会人人都有机会人人都有机会人人都有机会人人都有机会人人都有机会人人都有机会");
				}else {
					item.setContent("人人都有机会");
				}
				mDatas.add(item);
			}
		} else {
			mDatas.addAll(datas);
		}
		ComparatorUtil comparator = new ComparatorUtil();
		// The order is whatever ComparatorUtil defines, and getView positions index into this
		// sorted list.
		Collections.sort(mDatas,comparator);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_expert_info, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.expert_info_timer);
			holder.tv_title = (TextView) convertView.findViewById(R.id.expert_info_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.expert_info_content);
			holder.tag_new = (ImageView) convertView.findViewById(R.id.expert_info_new);
			holder.hide_line = (ImageView) convertView.findViewById(R.id.hide_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//隐藏第一个元素上面的一根横线
        if (position == 0) {
        	holder.hide_line.setBackgroundColor(Color.WHITE);
		}else {
			holder.hide_line.setBackgroundColor(0xF2F2F2);
		}

		ShijiaoItem item = mDatas.get(position);
		// Only an item whose time is "0" gets the fixed first date and the new tag. Any other item
		// gets a date ending in position+1, so position 2 ends in 3, whatever the item's own time
		// is.
		if (item.getTime().equals("0")) {
			holder.tv_time.setText("2014.1.1");
			holder.tag_new.setBackgroundResource(R.drawable.shijiao_new);
		}else{
			holder.tv_time.setText("2014.1."+String.valueOf(position+1));
			holder.tag_new.setBackgroundResource(R.drawable.shijiao_old);
		}
		holder.tv_title.setText(item.getTitle());
		holder.tv_content.setText(item.getContent());
		return convertView;
	}
	static class ViewHolder {
		TextView tv_time;
		TextView tv_title;
		TextView tv_content;
		ImageView tag_new;
		ImageView hide_line;
	}
}
