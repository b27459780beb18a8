/*
 * Feeds a ListView from an ExpertsBean. getCount and getItem read its lists field and treat a
 * missing bean or list as empty. getView fills a recycled or newly inflated row from the entry at
 * that position, and setData swaps the bean and asks the list to redraw.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.ExpertsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of ExpertsBean.lists: head picture (Universal Image Loader with the options given to the
 * constructor), name, title and resume.
 */
public class ExpertListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private ExpertsBean mDatas;

	private DisplayImageOptions mOptions;

	public ExpertListAdapter(Context context, DisplayImageOptions options,
			ExpertsBean data) {
		mInflater = LayoutInflater.from(context);
		mOptions = options;
		mDatas = data;
	}

	/**
	 * A null bean is ignored, so the current rows stay.
	 */
	public void setData(ExpertsBean datas) {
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
	public ExpertsBean.KeyList getItem(int position) {
		if (mDatas != null && mDatas.lists != null) {
			return mDatas.lists.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its four views are looked up only once. Recycled rows get them
		// back through the tag, so the tag of every row must hold a ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_expert_list, null);
			holder = new ViewHolder();
			holder.im_face = (ImageView) convertView.findViewById(R.id.iv_expert_face);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_expert_name);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_expert_title);
			holder.tv_resume = (TextView) convertView.findViewById(R.id.tv_expert_resume);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExpertsBean.KeyList item = mDatas.lists.get(position);
		holder.tv_name.setText(item.name);
		holder.tv_title.setText(item.title);
		holder.tv_resume.setText(item.resume);
		// Called on every bind, so a recycled row is pointed at the new entry's picture instead of
		// keeping the previous one.
		ImageLoader.getInstance().displayImage(item.face, holder.im_face, mOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView im_face;
		TextView tv_name;
		TextView tv_title;
		TextView tv_resume;
	}
}
