/*
 * Shows ShijiaoItem rows, each with a user name and reply. An item with a reply shows the expert's
 * name and reply; one without shows a reply button instead. When the constructor gets null, it
 * fills the list with five generated sample items, and getCount, getItem and getView read that
 * list directly. Rows are inflated once and reuse a ViewHolder kept in the view's tag.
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
import com.calmerio.bean.ShijiaoItem;

import java.util.ArrayList;
import java.util.List;

public class ShijiaoDetailAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list, so getCount returns zero instead of failing when nothing is added.
	 */
	private List<ShijiaoItem> mDatas = new ArrayList<ShijiaoItem>();

	public ShijiaoDetailAdapter(Context context, ArrayList<ShijiaoItem> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		if (data == null) {
			// In the sample loop, i*2 is computed before the string concatenation, so i = 3 gives
			// "张6风". Only i = 1 gets no reply, so that row alone shows the reply button.
			for (int i = 0; i < 5; i++) {
				ShijiaoItem item = new ShijiaoItem();
				item.setName("张" + i * 2 + "风");
				item.setReplyUser("说得好，点个赞！");
				if (i == 1)
					item.setHasReply(false);
				else {
					item.setHasReply(true);
					item.setExpertName("王宝强");
					item.setReplyExpert("谢谢,人人都有机会,谢谢,人人都有机会谢谢,人人都有机会谢谢,人人都有机会谢谢,人人都有机会");
				}
				mDatas.add(item);
			}
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so a position at or past getCount throws
		// IndexOutOfBoundsException.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which is stable here because the list never changes after
		// construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shijiao_detail, null);
			holder = new ViewHolder();
			holder.tv_userName = (TextView) convertView
					.findViewById(R.id.shijiao_detail_item_name);
			holder.tv_userReply = (TextView) convertView
					.findViewById(R.id.shijiao_detail_reply_user);
			holder.tv_expertName = (TextView) convertView
					.findViewById(R.id.shijiao_detial_expert);
			holder.tv_expertReply = (TextView) convertView
					.findViewById(R.id.shijiao_detail_expert_reply);
			holder.head = (ImageView) convertView
					.findViewById(R.id.shijiao_item_head);
			holder.btn_reply = (TextView) convertView
					.findViewById(R.id.shijiao_detail_item_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShijiaoItem item = mDatas.get(position);
		// Each branch sets the visibility of all three reply views, since a recycled row would
		// otherwise keep the previous item's state.
		if (item.isHasReply()) {
			holder.tv_expertName.setVisibility(View.VISIBLE);
			holder.tv_expertReply.setVisibility(View.VISIBLE);
			holder.tv_expertName.setText(item.getExpertName());
			holder.tv_expertReply.setText(item.getReplyExpert());
			holder.btn_reply.setVisibility(View.GONE);
		} else {
			holder.tv_expertName.setVisibility(View.GONE);
			holder.tv_expertReply.setVisibility(View.GONE);
			holder.btn_reply.setVisibility(View.VISIBLE);
		}
		// Name and user reply are set whatever the reply state is, because every row shows them.
		holder.tv_userName.setText(item.getName());
		holder.tv_userReply.setText(item.getReplyUser());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_userName;
		TextView tv_userReply;
		TextView tv_expertName;
		TextView tv_expertReply;
		ImageView head;
		TextView btn_reply;
	}
}
