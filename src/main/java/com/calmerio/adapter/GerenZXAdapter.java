/*
 * List adapter for personal messages held in a UserLogsBean. Each row shows a time, an
 * HTML-formatted message line, an optional note and an icon. The icon is first picked by position:
 * new on row 0, old elsewhere. It is then replaced when the record's o_uid equals
 * AppContent.getUserId_2(), chosen by type. Data comes only through setData.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.bean.UserLogsBean;

/**
 * 个人消息
 * @ClassName: GerenZXAdapter
 */
public class GerenZXAdapter extends BaseAdapter{

	private UserLogsBean mDatas;
	private Context mContext;
	private LayoutInflater mInflater;



	/**
	 * The datas argument is not stored; rows stay empty until setData.
	 */
	public GerenZXAdapter(Context context,UserLogsBean datas) {
		this.mContext = context;
		mInflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return ((mDatas != null && mDatas.lists != null) ? mDatas.lists.size() : 0);
	}

	@Override
	public UserLogsBean.KeyList getItem(int position) {
		return ((mDatas != null && mDatas.lists != null) ? mDatas.lists.get(position):null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_personal_msg, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.personal_item_timer);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.personal_item_msg);
			holder.tv_content = (TextView) convertView.findViewById(R.id.personal_item_content);
			holder.tag_new = (ImageView) convertView.findViewById(R.id.personal_item_tag);
			holder.hide_line = (ImageView) convertView.findViewById(R.id.hide_line_personal);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		UserLogsBean.KeyList item = mDatas.lists.get(position);

		//隐藏第一个元素上面的一根横线
		if (position == 0) {
			// Row 0 gets the new tag image, but the o_uid check below runs afterwards and replaces
			// it for a matching record.
			holder.hide_line.setBackgroundColor(Color.WHITE);
			holder.tag_new.setBackgroundResource(R.drawable.shijiao_new);
		}else {
			holder.tag_new.setBackgroundResource(R.drawable.shijiao_old);
			holder.hide_line.setBackgroundColor(0xF2F2F2);
		}
		holder.tv_time.setText(item.time_rec);
		// Only type 11 gets its own image; type 13 and every other type share msg_personal_get.
		if (AppContent.getUserId_2().equals(item.o_uid)) {
			if (item.type.equals("11")) { //操作
				holder.tag_new.setBackgroundResource(R.drawable.msg_personal_opt);
			}else if(item.type.equals("13")){ //收到
				holder.tag_new.setBackgroundResource(R.drawable.msg_personal_get);
			}else {
				holder.tag_new.setBackgroundResource(R.drawable.msg_personal_get);
			}
		}
		// VISIBLE must be set again here because a recycled row may have been made GONE. Notes
		// holding only whitespace count as empty.
		if (item.note != null && !item.note.trim().equals("")) { //有说明才显示，否则将这个控件隐藏
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(item.note);
		}else {
			holder.tv_content.setVisibility(View.GONE);
		}
		// Html.fromHtml parses the markup in item.one, so it shows as styled text rather than raw
		// tags.
		holder.tv_msg.setText(Html.fromHtml(item.one));
		return convertView;
	}

	public void setData(UserLogsBean datas) {
		// A null argument keeps the current bean and sends no refresh.
		if (datas != null) {
			mDatas = datas;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_msg;
		TextView tv_content;
		ImageView tag_new;
		ImageView hide_line;
	}
}
