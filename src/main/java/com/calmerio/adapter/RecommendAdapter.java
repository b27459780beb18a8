/*
 * Supplies the cards of a cover-flow carousel, one for each deposit item in the list passed to the
 * constructor. getCoverFlowItem inflates a card or reuses one, puts back the defaults that some
 * branches change, then styles it by the item's category string ("XTB", "DCB" or "YPB") and its
 * status, and wires its button to open a web-page activity for that item. An item in status 2 gets
 * a countdown; when it ends, the item is switched to status 1 and the carousel is asked to rebind.
 * Items with status above 2 get a sold-out badge here, and coverFlowItemOperaView draws them
 * desaturated.
 */
package com.calmerio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.bean.TrustgetIndexBean;
import com.calmerio.util.LocalDisplay;
import com.calmerio.view.CountDownLayout;
import com.calmerio.view.fancycoverflow.FancyCoverFlow;
import com.calmerio.view.fancycoverflow.FancyCoverFlowAdapter;
import com.calmerio.view.fancycoverflow.FancyCoverFlowItemWrapper;

import java.util.List;

public class RecommendAdapter extends FancyCoverFlowAdapter {
	/**
	 * Stored as given, not copied, so later changes to the list reach the carousel only after
	 * notifyDataSetChanged. A null list gives zero cards through getCount.
	 */
	private List<TrustgetIndexBean.depositItem> mDepositList;
	/**
	 * Margin in design dp on each side of a card, so a card's width is the screen width minus
	 * twice this value.
	 */
	public static final int SCREEN_MARGIN = 24;
	/**
	 * Used only by the button click handlers to start the web-page activity.
	 */
	private Activity mActivity;

	public RecommendAdapter(List<TrustgetIndexBean.depositItem> depositList, Activity activity) {
		super();
		mDepositList = depositList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the carousel asks for no cards.
		return mDepositList == null ? 0 : mDepositList.size();
	}

	@Override
	public Integer getItem(int position) {
		// Returns the position, not the deposit item, so callers that need the data must index the
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;

		// A new view is inflated, sized and searched for its children only once; recycled views
		// take their cached holder from the tag instead.
		if (view == null) {
			viewHolder = new ViewHolder();

			// With a null parent the root's layout attributes from XML are not applied, which is
			// why the size is set by hand on the next lines.
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recommend_layout,
					null);
			// Worked example: on a 1080 px wide screen where designedDP2px(48) returns 144, the
			// card is 936 px wide and as tall as the carousel.
			view.setLayoutParams(new FancyCoverFlow.LayoutParams(LocalDisplay.SCREEN_WIDTH_PIXELS
					- LocalDisplay.designedDP2px(SCREEN_MARGIN * 2), ViewGroup.LayoutParams.MATCH_PARENT));
			view.findViewById(R.id.ll_item_layout).setLayoutParams(
					new RelativeLayout.LayoutParams(LocalDisplay.SCREEN_WIDTH_PIXELS
							- LocalDisplay.designedDP2px(SCREEN_MARGIN * 2), LocalDisplay.SCREEN_HEIGHT_PIXELS));

			viewHolder.mLlItemLayout = (LinearLayout) view.findViewById(R.id.ll_item_layout);
			viewHolder.mTvTrust = (TextView) view.findViewById(R.id.tv_trust);
			viewHolder.mImgItemPross = (RelativeLayout) view.findViewById(R.id.img_item_pross);
			viewHolder.mTvInverstment = (TextView) view.findViewById(R.id.tv_inverstment);
			viewHolder.mTvYield = (TextView) view.findViewById(R.id.tv_yield);
			viewHolder.mTvYieldPercent = (TextView) view.findViewById(R.id.tv_yield_percent);
			viewHolder.mTvAnnualYield = (TextView) view.findViewById(R.id.tv_annual_yield);
			viewHolder.mTvGoldIncome = (TextView) view.findViewById(R.id.tv_gold_income);
			viewHolder.mTvGo = (TextView) view.findViewById(R.id.tv_go);
			viewHolder.mImgOut = (ImageView) view.findViewById(R.id.img_sold_out);
			viewHolder.mTvLabelAct = (TextView) view.findViewById(R.id.tv_label_act);
			viewHolder.mTvLabelBase = (TextView) view.findViewById(R.id.tv_label_base);
			viewHolder.mTvDcbMsg = (LinearLayout) view.findViewById(R.id.tv_dcb_msg);
			viewHolder.mCountDownLayout = (CountDownLayout) view.findViewById(R.id.cdl_countDawn);
			viewHolder.mLlBank = (LinearLayout) view.findViewById(R.id.ll_bank);
			viewHolder.mTvBank = (TextView) view.findViewById(R.id.tv_bank);
			viewHolder.mIvBank = (ImageView) view.findViewById(R.id.iv_bank);
			viewHolder.mTvLabel = (TextView) view.findViewById(R.id.tv_label);

			// Caching the holder in the tag lets later binds of this view skip every findViewById
			// call.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Final so that the click and countdown listeners below can capture the item.
		final TrustgetIndexBean.depositItem deposit = mDepositList.get(position);

		viewHolder.mTvTrust.setText(deposit.getName());

		// The string resource is a format filled with the rate and then parsed as HTML, so any
		// markup in the resource styles the yield text.
		viewHolder.mTvYield.setText(Html.fromHtml(String.format(viewGroup.getContext().getString(
				R.string.yield), deposit.getIntstRate())));

		viewHolder.mTvGoldIncome.setText(deposit.getRedTag());

		// Defaults restored before branching because the status-2 path swaps the button text,
		// hides the title and shows the countdown, and YPB shows the bank row.
		viewHolder.mTvGo.setText(R.string.go_investment);
		viewHolder.mTvTrust.setVisibility(View.VISIBLE);
		viewHolder.mCountDownLayout.setVisibility(View.GONE);
		viewHolder.mLlBank.setVisibility(View.GONE);

		// Categories are matched with equals on the item's value. A category outside these three
		// sets no colours, backgrounds or labels, so a recycled card keeps those from its last
		// item.
		if (deposit.getCategory().equals("XTB")) {
			viewHolder.mLlItemLayout.setBackgroundResource(R.drawable.index_item_red_bg);
			viewHolder.mImgItemPross.setBackgroundResource(R.drawable.anim_water_wave_orange);
			viewHolder.mTvGo.setBackgroundResource(R.drawable.btn_selector_home);
			viewHolder.mTvDcbMsg.setVisibility(View.GONE);
			viewHolder.mTvYield.setTextColor(viewGroup.getContext().getResources()
					.getColor(R.color.color_ff654a));
			viewHolder.mTvYieldPercent.setTextColor(viewGroup.getContext().getResources()
					.getColor(R.color.color_ff654a));
			viewHolder.mTvInverstment.setText(Html.fromHtml(String.format(viewGroup.getContext()
					.getString(R.string.investment_horizon), String.valueOf(deposit.getTerm()))));
			viewHolder.mTvLabelAct.setText(deposit.getActLabel());
			viewHolder.mTvLabelBase.setText(deposit.getBaseLabel());

			// TextUtils.isEmpty treats null and "" alike, so a missing label hides its tag instead
			// of showing an empty one.
			viewHolder.mTvLabelBase.setVisibility(TextUtils.isEmpty(deposit.getBaseLabel()) ? View.GONE : View.VISIBLE);
			viewHolder.mTvLabelAct.setVisibility(TextUtils.isEmpty(deposit.getActLabel()) ? View.GONE : View.VISIBLE);

			if (deposit.getStatus() == 2) {
				// Current time is divided from milliseconds to seconds, so the start time is read
				// as seconds. For example, start 1,700,000,600 and now 1,700,000,000,000 ms gives
				// 600 seconds left.
				viewHolder.mCountDownLayout.initTime(deposit.getStartTimeForDate() - System
						.currentTimeMillis() / 1000l);
				viewHolder.mCountDownLayout.setVisibility(View.VISIBLE);
				viewHolder.mTvTrust.setVisibility(View.GONE);
				viewHolder.mTvLabelBase.setVisibility(View.GONE);
				// The anonymous listener needs a final reference to the holder.
				final ViewHolder finalViewHolder = viewHolder;
				viewHolder.mCountDownLayout
						.setOnTimeCompleteListener(new CountDownLayout.OnTimeCompleteListener() {
							@Override
							public void onTimeComplete() {
								// Changing the shared item means the rebind from
								// notifyDataSetChanged takes the path without the countdown, so
								// the defaults set above bring back the title and the normal
								// button text.
								deposit.setStatus(1);
								finalViewHolder.mTvGo.setEnabled(true);
								notifyDataSetChanged();
							}
						});
				// Set after the defaults at the top, so only status-2 XTB cards show the start
				// text.
				viewHolder.mTvGo.setText(R.string.go_start);
			}
		} else if (deposit.getCategory().equals("DCB")) {
			viewHolder.mLlItemLayout.setBackgroundResource(R.drawable.index_item_blue_bg);
			viewHolder.mImgItemPross.setBackgroundResource(R.drawable.anim_water_wave_blue);
			viewHolder.mTvGo.setBackgroundResource(R.drawable.btn_selector_home_blue);
			// DCB shows its message block and hides both tags, whatever their text.
			viewHolder.mTvDcbMsg.setVisibility(View.VISIBLE);
			viewHolder.mTvLabelAct.setVisibility(View.GONE);
			viewHolder.mTvLabelBase.setVisibility(View.GONE);
			viewHolder.mTvYield.setTextColor(viewGroup.getContext().getResources()
					.getColor(R.color.color_00cfb4));
			viewHolder.mTvYieldPercent.setTextColor(viewGroup.getContext().getResources()
					.getColor(R.color.color_00cfb4));
			viewHolder.mTvInverstment.setText(Html.fromHtml(String.format(viewGroup.getContext()
					.getString(R.string.investment_horizon_blue), String.valueOf(deposit.getTerm()))));
		} else if (deposit.getCategory().equals("YPB")) {
			viewHolder.mLlItemLayout.setBackgroundResource(R.drawable.index_item_purple_bg);
			viewHolder.mImgItemPross.setBackgroundResource(R.drawable.bg_purple);
			viewHolder.mTvGo.setBackgroundResource(R.drawable.btn_selector_home_purple);
			viewHolder.mTvDcbMsg.setVisibility(View.GONE);
			viewHolder.mTvYield.setTextColor(viewGroup.getContext().getResources()
					.getColor(R.color.color_9362df));
			viewHolder.mTvYieldPercent.setTextColor(viewGroup.getContext().getResources()
					.getColor(R.color.color_9362df));
			viewHolder.mTvInverstment.setText(Html.fromHtml(String.format(viewGroup.getContext()
					.getString(R.string.investment_horizon_purple), String.valueOf(deposit.getTerm()))));
			viewHolder.mTvLabelAct.setText(deposit.getActLabel());
			viewHolder.mTvLabelBase.setText(deposit.getBaseLabel());
			viewHolder.mTvLabelAct.setBackgroundResource(R.drawable.tag_purple);
			viewHolder.mTvLabelBase.setBackgroundResource(R.drawable.tag_purple);
			viewHolder.mTvLabel.setBackgroundResource(R.drawable.tag_purple);
			// The bank row shows for every YPB item. Its text is set only when the bank is
			// non-null; otherwise the view keeps whatever text it already holds.
			viewHolder.mLlBank.setVisibility(View.VISIBLE);
			if (deposit.getBank() != null) {
				viewHolder.mTvBank.setText(deposit.getBank());
			}
			viewHolder.mTvLabelBase.setVisibility(TextUtils.isEmpty(deposit.getBaseLabel()) ? View.GONE : View.VISIBLE);
			viewHolder.mTvLabelAct.setVisibility(TextUtils.isEmpty(deposit.getActLabel()) ? View.GONE : View.VISIBLE);
		}

		// Checked after the category branches, so any category with status above 2 shows the
		// sold-out badge.
		viewHolder.mImgOut.setVisibility(deposit.getStatus() > 2 ? View.VISIBLE : View.GONE);
		if (deposit.getStatus() > 2) {
			// The gray icon is set only here.
			viewHolder.mIvBank.setBackgroundResource(R.drawable.ico_bao_gray);
		}
		// A new listener is set on each bind and replaces the old one, so a recycled button opens
		// the item now bound to it.
		viewHolder.mTvGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deposit.getCategory().equals("XTB")) {
					// Implicit intent resolved by action string. The three branches differ only in
					// the type extra, a fixed title for each category.
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
					// The item's url is appended to a fixed host prefix, so getUrl is expected to
					// be a relative path.
					intent.putExtra("url", "http://app.example" + deposit.getUrl());
					intent.putExtra("type", "信托宝");
					intent.putExtra("addId", true);
					intent.putExtra("share", true);
					mActivity.startActivity(intent);
				} else if (deposit.getCategory().equals("YPB")) {
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url", "http://app.example" + deposit.getUrl());
					intent.putExtra("type", "银票宝");
					intent.putExtra("addId", true);
					intent.putExtra("share", true);
					mActivity.startActivity(intent);
				} else if (deposit.getCategory().equals("DCB")) {
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");
					intent.putExtra("url", "http://app.example" + deposit.getUrl());
					intent.putExtra("type", "定存宝");
					intent.putExtra("addId", true);
					intent.putExtra("share", true);
					mActivity.startActivity(intent);
				}

			}
		});
		return view;
	}

	@Override
	public void coverFlowItemOperaView(int position, FancyCoverFlowItemWrapper fancyCoverFlowItemWrapper) {
		fancyCoverFlowItemWrapper.setShowChild(false);
		// Reads the item at the same position as getCoverFlowItem, so the saturation follows the
		// same status as the sold-out badge.
		final TrustgetIndexBean.depositItem deposit = mDepositList.get(position);
		// sold-out items are shown desaturated
		fancyCoverFlowItemWrapper.setSaturation(deposit.getStatus() > 2 ? 0.0F : 1.0F);
	}

	/**
	 * Holds the child views of one card so they are looked up only once per inflated view.
	 */
	private static class ViewHolder {
		public LinearLayout mLlItemLayout;
		public TextView mTvInverstment;
		public TextView mTvAnnualYield;
		public RelativeLayout mImgItemPross;
		public TextView mTvYield;
		public TextView mTvYieldPercent;
		public TextView mTvGoldIncome;
		public TextView mTvTrust;
		public TextView mTvGo;
		public ImageView mImgOut;
		public TextView mTvLabelAct;
		public TextView mTvLabelBase;
		public LinearLayout mTvDcbMsg;
		public CountDownLayout mCountDownLayout;
		public LinearLayout mLlBank;
		public TextView mTvBank;
		public TextView mTvLabel;
		public ImageView mIvBank;
		public AnimationDrawable mAnimationDrawable;
	}
}
