/*
 * Shows a menu whose rows open the common-problem, feedback, about and activity screens through
 * action-string intents, offer a confirm dialog that opens the dialer with a fixed hotline number,
 * and log the user out. onCreateView inflates the layout, binds the views and then makes this
 * fragment the one click listener for all six views, and onClick dispatches on the view id. The
 * exit button is shown only while a user id is stored. showExitButton works this out again on
 * resume, on hide/show changes and right after binding, using the hidden flag that onHiddenChanged
 * sets.
 */
package com.calmerio.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.view.PromptDialog;

import java.util.Set;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout mRlItemMoreCommonproblem;
	private RelativeLayout mRlItemMoreFeedback;
	private RelativeLayout mRlItemMoreHotline;
	private RelativeLayout mRlItemMoreAbout;
	private View mTvExit;
	private RelativeLayout rl_item_more_activity;
	/**
	 * Last value passed to onHiddenChanged; it starts false, so before any hide/show event the
	 * fragment counts as visible.
	 */
	private boolean hidden;

	@Override
	public void onResume() {
		super.onResume();
		showExitButton();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Stores the flag and recomputes the exit button's visibility, as onResume does.
		this.hidden = hidden;
		showExitButton();
	}
	
	/**
	 * The null check covers calls made before assignViews has bound mTvExit; a hidden fragment
	 * keeps whatever visibility the button had.
	 */
	private void showExitButton() {
		if (!hidden && mTvExit != null) {
			// A null user id counts as logged out, and the button is removed from layout (GONE)
			// rather than only made invisible.
			mTvExit.setVisibility(GsbApplication.getUserId_2() == null ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		assignViews(view);
		// Must follow assignViews, because initListener dereferences every bound view; an id
		// missing from the layout would throw here.
		initListener();
		return view;
	}

	private void initListener() {
		mRlItemMoreCommonproblem.setOnClickListener(this);
		mRlItemMoreFeedback.setOnClickListener(this);
		mRlItemMoreHotline.setOnClickListener(this);
		mRlItemMoreAbout.setOnClickListener(this);
		rl_item_more_activity.setOnClickListener(this);
		mTvExit.setOnClickListener(this);
	}

	private void assignViews(View view) {
		mRlItemMoreCommonproblem = (RelativeLayout) view.findViewById(R.id.rl_item_more_commonproblem);
		mRlItemMoreFeedback = (RelativeLayout) view.findViewById(R.id.rl_item_more_feedback);
		mRlItemMoreHotline = (RelativeLayout) view.findViewById(R.id.rl_item_more_hotline);
		mRlItemMoreAbout = (RelativeLayout) view.findViewById(R.id.rl_item_more_about);
		rl_item_more_activity = (RelativeLayout) view.findViewById(R.id.rl_item_more_activity);
		mTvExit = view.findViewById(R.id.tv_exit);
		// Sets the first visibility as soon as the view exists, before onResume runs.
		showExitButton();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 控件的点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Each screen is reached by an action string, so startActivity throws
		// ActivityNotFoundException if no activity declares a matching intent filter.
		switch (v.getId()) {
		// 常见问题
		case R.id.rl_item_more_commonproblem:
			Intent intent = new Intent("com.calmerio.ui.CommonProblemActivity");
			startActivity(intent);
			break;
		// 意见反馈
		case R.id.rl_item_more_feedback:
			Intent feedbackIntent = new Intent("com.calmerio.ui.FeedbackActivity");
			startActivity(feedbackIntent);
			break;
		// 拨打热线
		case R.id.rl_item_more_hotline:
			// The first listener only closes the dialog. The second opens the dialer with the
			// number filled in, which ACTION_DIAL does without placing the call.
			PromptDialog.Builder hotlineBuilder = new PromptDialog.Builder(getActivity(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dialog.dismiss();
				}
			}, null, "是否拨打客服热线?");
			hotlineBuilder.create().show();
			break;
		// 关于我们
		case R.id.rl_item_more_about:
			Intent aboutIntent = new Intent("com.calmerio.ui.AboutActivity");
			startActivity(aboutIntent);
			break;
		// 退出登录
		case R.id.tv_exit:
			// Same two-listener pattern as the hotline dialog: the first listener only dismisses,
			// the second performs the logout.
			PromptDialog.Builder exitBuilder = new PromptDialog.Builder(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 清空登录信息
					GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", null);
					// Both stored login entries are overwritten with null before the push alias is
					// reset and the main screen is started.
					GsbApplication.saveDataForSharedPreferences("3.1.0_userNamePwdData", null);
					Intent mainIntent = new Intent("com.calmerio.MainActivity");
					// setAlias reports asynchronously: the callback only logs when responseCode is
					// 0, and the main screen starts without waiting for that result.
					JPushInterface.setAlias(getActivity(), "0", new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias, Set<String> tags) {
							if (responseCode == 0) {
								Log.i("devlog", "jpush exit success");
							}
						}
					});
					// The exit button's visibility is not touched here; it is worked out again on
					// this fragment's next onResume or onHiddenChanged.
					startActivity(mainIntent);
					dialog.dismiss();
				}
			});
			exitBuilder.create().show();
			break;
		case R.id.rl_item_more_activity:
			Intent huoDongIntent = new Intent("com.calmerio.ui.HuoDongActivity");
			startActivity(huoDongIntent);
			break;
		default:
			break;
		}

	}
}
