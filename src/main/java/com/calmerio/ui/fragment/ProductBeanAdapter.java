/*
 * Binds a list of product records to list rows, reusing row views through a holder object kept in
 * each view's tag. getView fills in the title, rate and term and shows up to three tag badges. It
 * then resets every color and icon to the default look. Last, the record's flag picks the state:
 * open, with a remaining amount or buyer count, or grayed out as sold out. The adapter keeps the
 * list it is given, so the caller owns it and must notify the adapter after changing it.
 */
package com.calmerio.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.ProductBean;

import java.util.List;

/**
 * 产品列表的adapter
 */
class ProductBeanAdapter extends BaseAdapter {
	/**
	 * The caller's list object itself; a null list makes getCount throw.
	 */
	private List<ProductBean.ProductData> list;
	private Activity activity;

	public ProductBeanAdapter(List<ProductBean.ProductData> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and wired; a recycled convertView already carries its
		// ViewHolder in its tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_product_list, null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ProductBean.ProductData item = list.get(position);
		holder.tv_title.setText(item.title);
		holder.tv_intstRate.setText(item.rate);
		holder.tv_term.setText(item.term);

		// A badge is hidden only when its text equals the empty string. A null tag passes this
		// test, so its badge is shown with null text.
		if (!"".equals(item.redTag)) {
			holder.tv_term1.setText(item.redTag);
			holder.rl_term1.setVisibility(View.VISIBLE);
		} else {
			holder.rl_term1.setVisibility(View.GONE);
		}

		if (!"".equals(item.tag)) {
			holder.tv_term2.setText(item.tag);
			holder.rl_term2.setVisibility(View.VISIBLE);
		} else {
			holder.rl_term2.setVisibility(View.GONE);
		}
		if (!"".equals(item.tag2)) {
			holder.tv_term3.setText(item.tag2);
			holder.rl_term3.setVisibility(View.VISIBLE);
		} else {
			holder.rl_term3.setVisibility(View.GONE);
		}

		// Every row starts from the default look here, because a recycled view may still show the
		// gray colors, sold-out icon or extra icon of an earlier item.
		holder.iv_soldout.setVisibility(View.GONE);
		holder.tv_title.setTextColor(Color.parseColor("#191919"));
		holder.tv_intstRate.setTextColor(Color.parseColor("#F95C06"));
		holder.tv_term.setTextColor(Color.parseColor("#191919"));
		holder.tv_remainAmt.setTextColor(Color.parseColor("#191919"));
		holder.rl_term1.setBackgroundColor(Color.parseColor("#FF8204"));
		holder.rl_term2.setBackgroundColor(Color.parseColor("#FF8204"));
		holder.rl_term3.setBackgroundColor(Color.parseColor("#FF8204"));
		holder.iv_yure.setVisibility(View.GONE);
		// Flags other than 1, 3, 4 and 5 match no case and keep only the defaults set above.
		switch (item.flag) {
		case 1:
			// Type 116 shows the buyer count in place of the remaining amount; for example, buyers
			// 12 yields the text 12 followed by the person suffix.
			if (item.type == 116) {
				holder.tv_remainAmt_type.setText("已投人数");
				holder.tv_remainAmt.setText(item.buyers + "人");
			} else {
				holder.tv_remainAmt_type.setText("剩余可投");
				holder.tv_remainAmt.setText(item.overplus + "元");
			}
			// When payTime is later than serverTime, the label is replaced and iv_yure shown, but
			// the amount text set just above stays. For example, payTime 2000 and serverTime 1000
			// keep the overplus text under the new label.
			if (item.payTime > item.serverTime){
				holder.tv_remainAmt_type.setText("预计筹集");
				holder.iv_yure.setVisibility(View.VISIBLE);
			}
			break;
		// flags 3, 4 and 5 are shown as sold out
		case 3:
			holder.iv_soldout.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_intstRate.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_term.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_remainAmt.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_remainAmt_type.setText("剩余可投");
			holder.tv_remainAmt.setText("0元");
			holder.rl_term1.setBackgroundColor(Color.parseColor("#aaaaaa"));
			holder.rl_term2.setBackgroundColor(Color.parseColor("#aaaaaa"));
			holder.rl_term3.setBackgroundColor(Color.parseColor("#aaaaaa"));
			break;
		case 4:
		case 5:
			holder.iv_soldout.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_intstRate.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_term.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_remainAmt.setTextColor(Color.parseColor("#aaaaaa"));
			holder.tv_remainAmt_type.setText("剩余可投");
			holder.tv_remainAmt.setText("0元");
			holder.rl_term1.setBackgroundColor(Color.parseColor("#aaaaaa"));
			holder.rl_term2.setBackgroundColor(Color.parseColor("#aaaaaa"));
			holder.rl_term3.setBackgroundColor(Color.parseColor("#aaaaaa"));
			break;
		}
		return convertView;
	}

	/**
	 * Holds each row's child views so that the lookups run once per inflated row, not on every
	 * getView call.
	 */
	class ViewHolder {
		TextView tv_title;
		TextView tv_intstRate;
		TextView tv_term;
		TextView tv_term1, tv_term2, tv_term3;
		RelativeLayout rl_term1, rl_term2, rl_term3;
		TextView tv_remainAmt_type;
		TextView tv_remainAmt;
		ImageView iv_soldout;
		ImageView iv_yure;

		public ViewHolder(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_name);
			tv_intstRate = (TextView) view.findViewById(R.id.tv_intstRate);
			tv_term = (TextView) view.findViewById(R.id.tv_term);
			tv_term1 = (TextView) view.findViewById(R.id.tv_term1);
			tv_term2 = (TextView) view.findViewById(R.id.tv_term2);
			tv_term3 = (TextView) view.findViewById(R.id.tv_term3);
			tv_remainAmt_type = (TextView) view.findViewById(R.id.tv_remainAmt_type);
			tv_remainAmt = (TextView) view.findViewById(R.id.tv_remainAmt);
			rl_term1 = (RelativeLayout) view.findViewById(R.id.rl_term1);
			rl_term2 = (RelativeLayout) view.findViewById(R.id.rl_term2);
			rl_term3 = (RelativeLayout) view.findViewById(R.id.rl_term3);
			iv_soldout = (ImageView) view.findViewById(R.id.iv_soldout);
			iv_yure = (ImageView) view.findViewById(R.id.iv_yure);
			// Attaching itself as the tag is what lets getView get the holder back with getTag.
			view.setTag(this);
		}

	}
}
