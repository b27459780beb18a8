/*
 * Binds the lists of a JBPBean to rows of the item_jbp layout for a list widget. setData swaps in
 * a new bean and triggers a refresh, while getCount and getItem read from that bean and report
 * zero or null until one is set. getView reuses row views through a ViewHolder cached in the view
 * tag, then picks one of two row styles by each item's type field. formatDays turns a day count
 * into either a month count or a day-unit label.
 */
package com.calmerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.JBPBean;

public class JuBaoPenAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Set only by setData, and null until then; setData ignores null, so a loaded list is never
	 * cleared through it.
	 */
	private JBPBean mDatas;

	public JuBaoPenAdapter(Context context, JBPBean data) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas != null && mDatas.lists != null ? mDatas.lists.size()
				: 0;
	}

	@Override
	public JBPBean.KeyList getItem(int position) {
		return mDatas != null && mDatas.lists != null ? mDatas.lists
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate and look up the child views only when no recycled row is offered; the holder
		// stored in the tag spares repeated findViewById calls on later binds.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_jbp, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.baopen_name);
			viewHolder.tv_sumTime = (TextView) convertView
					.findViewById(R.id.baopen_time);
			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.baopen_money);
			viewHolder.tv_name_hot = (TextView) convertView
					.findViewById(R.id.baopen_name_hot);
			viewHolder.tv_new = (TextView) convertView
					.findViewById(R.id.baopen_new_tv);
			viewHolder.tv_increat = (TextView) convertView
					.findViewById(R.id.baopen_icp);
			viewHolder.tv_money_tag = (TextView) convertView
					.findViewById(R.id.baopen_money_tag);
			viewHolder.im_status = (ImageView) convertView
					.findViewById(R.id.baopen_status);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.jbp_progress);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JBPBean.KeyList item = mDatas.lists.get(position);

		if (mDatas != null) {
			// Type "1" rows show the progress bar, status icon and amount; any other type hides
			// them and shows the hot and new labels with a fixed money text instead. Both branches
			// set every toggled view's visibility because recycled rows keep whatever state the
			// previous item left.
			if (item.type.equals("1")) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.im_status.setVisibility(View.VISIBLE);
				viewHolder.tv_name_hot.setVisibility(View.GONE);
				viewHolder.tv_new.setVisibility(View.GONE);

				if (item.is_full.equals("2")) {// 是否满标
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.im_status
							.setImageResource(R.drawable.baopen_status_full);
				} else {
					viewHolder.progressBar.setVisibility(View.VISIBLE);// 显示百分进度
					// percent is parsed as a float and truncated, e.g. "66.7" sets both primary
					// and secondary progress to 66.
					float percent = Float
							.valueOf(item.percent);
					viewHolder.progressBar.setProgress((int) percent);
					viewHolder.progressBar.setSecondaryProgress((int) percent);
					viewHolder.im_status
							.setImageResource(R.drawable.baopen_status_normal);
				}
				// Amount text is the raw amount string followed by the currency unit resource.
				viewHolder.tv_money
						.setText(new StringBuilder()
								.append(item.amount)
								.append(mContext
										.getString(R.string.unit_cash_rmb))
								.toString());
			} else {
				viewHolder.tv_money.setText(R.string.item_jbp_lk);
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.im_status.setVisibility(View.GONE);
				viewHolder.tv_name_hot.setVisibility(View.VISIBLE);
				viewHolder.tv_new.setVisibility(View.VISIBLE);
			}
			viewHolder.tv_money_tag.setText(R.string.item_jbp_mj);
			viewHolder.tv_name.setText(item.title);
			viewHolder.tv_sumTime
					.setText(formatDays(item.days));
			viewHolder.tv_increat.setText(new StringBuilder()
					.append(item.rate)
					.append(mContext.getString(R.string.percent)).toString());
		}
		return convertView;
	}

	/** 转换天数 */
	private String formatDays(String day) {
		String text;
		try {
			// Whole multiples of 30 days from 30 upward are shown as months: 90 gives 3 followed
			// by 个月, while 45 or 10 keep the day count with the day unit.
			int dayCount = Integer.valueOf(day);
			if (dayCount >= 30 && dayCount % 30 == 0) {
				text = new StringBuilder().append(dayCount / 30)
						.append("个月").toString();
			} else {
				text = new StringBuilder().append(day)
						.append(mContext.getString(R.string.unit_day))
						.toString();
			}
		} catch (Exception e) {
			text = new StringBuilder().append(day)
					.append(mContext.getString(R.string.unit_day)).toString();
		}
		return text;
	}

	static class ViewHolder {

		private ProgressBar progressBar;// 进度条

		TextView tv_name, tv_sumTime, tv_money,
				tv_name_hot, tv_new, tv_money_tag, tv_increat;
		ImageView im_status;
	}

	public void setData(JBPBean datas) {
		if (datas != null) {
			this.mDatas = datas;
			// notifyDataSetChanged makes the attached list query getCount again and redraw its
			// visible rows.
			notifyDataSetChanged();
		}
	}
}
