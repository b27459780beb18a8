/*
 * Displays a RedPacketBean's list as item_red_packet rows. setData stores a non-null bean and
 * calls notifyDataSetInvalidated, and getCount and getItem read the stored list, giving zero and
 * null before that. getView reuses views through a tagged ViewHolder and switches on each packet's
 * receive field: "1" shows the new icon and the right-hand icon, any other value shows the old
 * icon with a receive-time line. Both looks show the fund amount with the currency unit and the
 * item text.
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
import com.calmerio.bean.RedPacketBean;
import com.calmerio.utils.Utils;

public class RedPacketAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private RedPacketBean mDatas;

	public RedPacketAdapter(Context context, RedPacketAdapter data) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData(RedPacketBean datas) {
		if (datas != null) {
			this.mDatas = datas;
			// notifyDataSetInvalidated reports the old data as no longer valid, so an attached
			// list resets its state instead of only rebinding rows.
			notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return mDatas != null && mDatas.lists != null ? mDatas.lists.size()
				: 0;
	}

	@Override
	public RedPacketBean.KeyList getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.item_red_packet, null);
			viewHolder = new ViewHolder();
			viewHolder.icon_left = (ImageView) convertView
					.findViewById(R.id.red_packet_icon);
			viewHolder.icon_right = (ImageView) convertView
					.findViewById(R.id.get_red_packet);
			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.red_packet_money);
			viewHolder.tv_kind = (TextView) convertView
					.findViewById(R.id.red_packet_gift);
			viewHolder.tv_got = (TextView) convertView
					.findViewById(R.id.got_red_packet);
			viewHolder.tv_got_time = (TextView) convertView
					.findViewById(R.id.got_time);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		if (mDatas != null) {
			RedPacketBean.KeyList packet = mDatas.lists.get(position);
			// Each branch sets icons, visibilities and texts explicitly so a recycled row shows
			// nothing from its previous packet.
			if (packet.receive.equals("1")) {
				viewHolder.icon_left.setImageResource(R.drawable.ic_repacket_new);
				viewHolder.icon_right.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the space of the received label and time, so
				// the row layout is the same in both states.
				viewHolder.tv_got.setVisibility(View.INVISIBLE);
				viewHolder.tv_got_time.setVisibility(View.INVISIBLE);

				String unit = mContext.getString(R.string.unit_cash_rmb);
				viewHolder.tv_money
						.setText(new StringBuilder().append(packet.fund)
								.append(unit).toString());
				viewHolder.tv_kind.setText(packet.item);
			} else {
				viewHolder.icon_left.setImageResource(R.drawable.ic_repacket_old);
				viewHolder.icon_right.setVisibility(View.INVISIBLE);
				viewHolder.tv_got.setVisibility(View.VISIBLE);
				viewHolder.tv_got_time.setVisibility(View.VISIBLE);

				String got = mContext.getString(R.string.redpacket_get_time);
				// A null receive_time is treated as "0" before parsing; a non-numeric string makes
				// Long.valueOf throw NumberFormatException. Formatting of the long is left to
				// Utils.getTimeFromLong.
				String gotTime = Utils
						.getTimeFromLong(Long.valueOf(packet.receive_time == null ? "0"
								: packet.receive_time));
				viewHolder.tv_got_time.setText(new StringBuilder().append(got)
						.append(gotTime).toString());

				String unit = mContext.getString(R.string.unit_cash_rmb);
				viewHolder.tv_money
						.setText(new StringBuilder().append(packet.fund)
								.append(unit).toString());
				viewHolder.tv_kind.setText(packet.item);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_money, tv_kind, tv_got, tv_got_time;
		ImageView icon_left, icon_right;
	}
}
