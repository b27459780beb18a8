/*
 * List adapter for fund flow records held in a FundListBean. Each row shows a direction label and
 * icon chosen by the record type, plus amount, product note, time and balance. Rows start empty;
 * only setData fills the data and refreshes the list. Child views are cached in a ViewHolder
 * stored as the row's tag.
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
import com.calmerio.bean.FundListBean;
import com.calmerio.bean.TransactionBean;

/**
 * 资金记录
 * @ClassName: FundListsAdapter
 */
public class FundListsAdapter extends BaseAdapter {

	private FundListBean mDatas;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Takes a TransactionBean but does not keep it; FundListBean data comes only from setData.
	 */
	public FundListsAdapter(Context context, TransactionBean datas) {

		this.mContext = context;
		mInflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Zero rows until setData has given a bean with a list.
		return ((mDatas != null && mDatas.lists != null) ? mDatas.lists.size() : 0);
	}

	@Override
	public FundListBean.KeyList getItem(int position) {
		return ((mDatas != null && mDatas.lists != null) ? mDatas.lists.get(position):null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_funds_record, null);
			holder = new ViewHolder();
			holder.tv_way = (TextView) convertView.findViewById(R.id.funds_way); //资金流向
			holder.tv_fund = (TextView) convertView.findViewById(R.id.funds_number); //资金量
			holder.tv_note = (TextView) convertView.findViewById(R.id.funds_name); //理财产品名
			holder.tv_time = (TextView) convertView.findViewById(R.id.funds_date); //资金流动日期
			holder.tv_balance = (TextView) convertView.findViewById(R.id.funds_balance); //资金余额
			holder.im_type = (ImageView) convertView.findViewById(R.id.funds_icon); //项目图标
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		FundListBean.KeyList item = mDatas.lists.get(position);
		if (mDatas != null && mDatas.lists != null) {
			// Types 2 and 5 share ic_funds_back but have different labels. A type outside 1 to 5
			// sets nothing, so a recycled row keeps its old label and icon.
			if(item.type.equals("1")){
				holder.tv_way.setText(mContext.getString(R.string.touzi_num));
				holder.im_type.setImageResource(R.drawable.ic_funds_invest);
			}else if(item.type.equals("2")){
				holder.tv_way.setText(mContext.getString(R.string.huikuan_num));
				holder.im_type.setImageResource(R.drawable.ic_funds_back);
			}else if (item.type.equals("3")) {
				holder.tv_way.setText(mContext.getString(R.string.chongzhi_num));
				holder.im_type.setImageResource(R.drawable.ic_funds_deposit);
			}else if (item.type.equals("4")) {
				holder.tv_way.setText(mContext.getString(R.string.tixian_num));
				holder.im_type.setImageResource(R.drawable.ic_funds_cash);
			}else if (item.type.equals("5")) {
				holder.tv_way.setText(mContext.getString(R.string.huikuanlixi_num));
				holder.im_type.setImageResource(R.drawable.ic_funds_back);
			}

			holder.tv_time.setText(item.time);
			// The fund and balance values are appended as they are, followed by the currency unit
			// string.
			holder.tv_fund.setText(new StringBuilder().append(item.fund).append(mContext.getString(R.string.unit_cash_rmb)).toString());
			holder.tv_note.setText(item.note);
			holder.tv_time.setText(item.time);
			holder.tv_balance.setText(new StringBuilder().append(item.balance).append(mContext.getString(R.string.unit_cash_rmb)).toString());
		}
		return convertView;
	}

	public void setData(FundListBean datas) {
		// A null argument keeps the current data and sends no refresh.
		if (datas != null) {
			mDatas = datas;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView tv_way;
		TextView tv_fund; //资金量
		TextView tv_note; //理财产品名字
		TextView tv_time; //发生时间
		TextView tv_balance; //资金余额
		ImageView im_type; //项目图标
	}

}
