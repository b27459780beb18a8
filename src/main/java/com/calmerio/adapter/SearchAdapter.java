/*
 * Renders a SearchBean's results as item_search rows, with a layout chosen by each item's type
 * field. setData stores a non-null bean and refreshes the list; getCount and getItem give zero and
 * null until then. getView reuses rows through a tagged ViewHolder, and each known type sets the
 * visibility of all four text views, so a recycled row does not keep another type's layout.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.SearchBean;
import com.calmerio.utils.Utils;

public class SearchAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private SearchBean mDatas;

	public SearchAdapter(Context context, SearchBean data) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas != null && mDatas.lists != null ? mDatas.lists.size()
				: 0;
	}

	@Override
	public SearchBean.KeyList getItem(int position) {
		return mDatas != null && mDatas.lists != null ? mDatas.lists
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.serach_name);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.search_date);
			viewHolder.tv_bottom = (TextView) convertView
					.findViewById(R.id.serach_item_bottom);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.search_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SearchBean.KeyList item = mDatas.lists.get(position);

		if (mDatas != null && mDatas.lists != null) {
			// Type "1" shows name, rate line and date. Types "2" and "3" show a tagged name plus
			// date, "2" using item.name with a right-hand tag and "3" using item.title with a
			// left-hand tag. Type "4" shows only the desc text. Items of any other type leave the
			// recycled row as it was.
			if (item.type.equals("1")) {
				viewHolder.tv_content.setVisibility(View.GONE);
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				// Clears any tag drawable left on tv_name by a type 2 or 3 row.
				viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0,
						0, 0, 0);
				viewHolder.tv_bottom.setVisibility(View.VISIBLE);
				viewHolder.tv_date.setVisibility(View.VISIBLE);

				viewHolder.tv_name.setText(item.name);
				// Flags "1" and "2" share the on-sale icon and "3" gets the off icon; other flags
				// set no icon, so tv_bottom keeps whatever drawable the recycled row had.
				if (item.flag.equals("1") || item.flag.equals("2")) {
					viewHolder.tv_bottom
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_search_onsale, 0, 0, 0);
				} else if (item.flag.equals("3")) {
					viewHolder.tv_bottom
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_search_off, 0, 0, 0);
				}
				// The rate line is the nianhua_lilv string, then the raw rate, then the percent
				// string; e.g. a rate of "8.5" sits between those two resource strings.
				viewHolder.tv_bottom.setText(new StringBuilder()
						.append(mContext.getString(R.string.nianhua_lilv))
						.append(item.rate)
						.append(mContext.getString(R.string.percent))
						.toString());
				viewHolder.tv_date.setText(Utils
						.getTimeFromString(item.publish));
			} else if (item.type.equals("2")) {
				viewHolder.tv_content.setVisibility(View.GONE);
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				// The tag drawable goes on the right for type 2, while type 3 puts its own tag on
				// the left.
				viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.shijiao_zhuanjia_tag, 0);
				viewHolder.tv_bottom.setVisibility(View.GONE);
				viewHolder.tv_date.setVisibility(View.VISIBLE);

				viewHolder.tv_name.setText(item.name);
				viewHolder.tv_date.setText(Utils
						.getTimeFromString(item.publish));
			} else if (item.type.equals("3")) {
				viewHolder.tv_content.setVisibility(View.GONE);
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.shijiao_title_tag, 0, 0, 0);
				viewHolder.tv_bottom.setVisibility(View.GONE);
				viewHolder.tv_date.setVisibility(View.VISIBLE);

				viewHolder.tv_name.setText(item.title);
				viewHolder.tv_date.setText(Utils
						.getTimeFromString(item.publish));
			} else if (item.type.equals("4")) {
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				viewHolder.tv_name.setVisibility(View.GONE);
				viewHolder.tv_bottom.setVisibility(View.GONE);
				// INVISIBLE hides the date but keeps its space, unlike the other views, which this
				// branch hides with GONE.
				viewHolder.tv_date.setVisibility(View.INVISIBLE);

				viewHolder.tv_content.setText(item.desc);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name, tv_date, tv_bottom, tv_content;
	}

	public void setData(SearchBean datas) {
		if (datas != null) {
			this.mDatas = datas;
			notifyDataSetChanged();
		}
	}
}
