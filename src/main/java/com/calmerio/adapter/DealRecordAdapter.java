/*
 * List adapter for transaction records held in a TransactionBean. Each row shows product name,
 * annual rate, invest and return times, amount and profit, plus two status images chosen by the
 * record's flag. Rows start empty, and data arrives only through setData. Row views are recycled,
 * with their child views cached in a ViewHolder stored as the view's tag.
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
import com.calmerio.bean.TransactionBean;

/**
 * 交易记录
 * @ClassName: DealRecordAdapter
 */
public class DealRecordAdapter extends BaseAdapter{

	/**
	 * Null until setData receives a non-null bean; the constructor's datas argument is not stored
	 * here.
	 */
	private TransactionBean mDatas;
	private Context mContext;
	private LayoutInflater mInflater;

	public DealRecordAdapter(Context context,TransactionBean datas) {
		this.mContext = context;
		mInflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Zero rows while no bean or no list has been set.
		return ((mDatas != null && mDatas.lists != null) ? mDatas.lists.size() : 0);
	}

	@Override
	public TransactionBean.KeyList getItem(int position) {
		return ((mDatas != null && mDatas.lists != null) ? mDatas.lists.get(position):null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; a recycled convertView
		// already carries its holder as tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_record, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.record_name); //理财产品名字
			holder.tv_rate = (TextView) convertView.findViewById(R.id.record_income); //年化率
			holder.tv_time = (TextView) convertView.findViewById(R.id.invest_time); //投资时间
			holder.tv_rec_time = (TextView) convertView.findViewById(R.id.back_time); //回款时间
			holder.tv_fund = (TextView) convertView.findViewById(R.id.cash_invest); //投资金额
			holder.tv_profit = (TextView) convertView.findViewById(R.id.cash_income); //理财收益
			holder.im_state = (ImageView) convertView.findViewById(R.id.status_icon_circle); //交易状态
			holder.im_flag = (ImageView) convertView.findViewById(R.id.status_icon_square); //交易状态特征
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		TransactionBean.KeyList item = mDatas.lists.get(position);
		if (mDatas != null && mDatas.lists != null) {

			// Flags 1 and 2 show the same pair of images. Any other flag, such as 4, sets no
			// image, so a recycled row keeps the images it last showed.
			if(item.flag.equals("1")){
				holder.im_state.setImageResource(R.drawable.ic_status_continu);
				holder.im_flag.setImageResource(R.drawable.ic_record_continu);
			}else if(item.flag.equals("2")){
				holder.im_state.setImageResource(R.drawable.ic_status_continu);
				holder.im_flag.setImageResource(R.drawable.ic_record_continu);
			}else if (item.flag.equals("3")) {
				holder.im_state.setImageResource(R.drawable.ic_status_full);
				holder.im_flag.setImageResource(R.drawable.ic_record_back);
			}else if (item.flag.equals("5")) {
				holder.im_state.setImageResource(R.drawable.ic_status_over);
				holder.im_flag.setImageResource(R.drawable.ic_record_over);
			}

			holder.tv_name.setText(item.name);
			// Built as the nianhua string, then the rate, then the percent string; a rate of 8.5
			// shows that prefix, 8.5, then the percent text.
			holder.tv_rate.setText(new StringBuilder( mContext.getString(R.string.nianhua)).append(item.rate).append(mContext.getString(R.string.percent)).toString());
			holder.tv_time.setText(item.time);
			holder.tv_rec_time.setText(item.rec_time);
			// Amounts are appended as given and followed by the currency unit string; no number
			// formatting is applied.
			holder.tv_fund.setText(new StringBuilder().append(item.fund).append(mContext.getString(R.string.unit_cash_rmb)).toString());
			holder.tv_profit.setText(new StringBuilder().append(item.profit).append(mContext.getString(R.string.unit_cash_rmb)).toString());

		}
		return convertView;
	}

	public void setData(TransactionBean datas) {
		if (datas != null) {
			mDatas = datas;
			// Invalidated rather than changed, which tells the list the old data is no longer
			// valid. A null argument keeps the current bean.
			notifyDataSetInvalidated();
		}
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_rate; //年化率
		TextView tv_time; //投资时间
		TextView tv_rec_time; //回款时间
		TextView tv_fund; //投资金额
		TextView tv_profit; //理财收益
		ImageView im_state; //状态
		ImageView im_flag; //状态特征
	}
}
