/*
 * Shows the signed-in user's account page (profile, balances, grade and sign-in flag) and fills it
 * from a server response fetched on a background thread. onResume (when the network is up) and the
 * pull-to-refresh gesture both start LoadSelfThread. That thread stores the result in selfBean and
 * posts message 2 to handler, which fills the views on the main thread. Tapping iv_qiandao runs
 * QianDaoThread, which posts the response state, or -200 when there is no response, to
 * qiandaoHandler. Most other taps open ShowWebActivity with a URL from
 * GsbApplication.getCnfData(), or show a toast when that config or URL is null.
 */
package com.calmerio.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.QianDaoBean;
import com.calmerio.bean.SelfBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.util.RequestCoedeUtil;
import com.calmerio.util.Utils;
import com.calmerio.util.image.AsyncImageLoader;
import com.calmerio.view.ExplanationDialog;
import com.calmerio.view.ObservableScrollView;
import com.calmerio.view.QianDaoDialog;
import com.calmerio.view.RiseNumberTextView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;

/**
 * 我的碎片
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Head image; handler sets it from the loader callback, and tapping rl_modify snapshots it
	 * into a bitmap that is passed to ModifyInfoActivity.
	 */
	private ImageView iv_me_head;
	private TextView tv_me_nickname;
	private TextView tv_me_uid;
	private TextView tv_me_totalAsset;
	private TextView tv_me_cash, tv_me_accumInIntst;
	/**
	 * Balance view; handler gives it selfBean.self.bal through withNumber, a duration of 1500, an
	 * end listener, and then start.
	 */
	private RiseNumberTextView tv_me_bal;

	private ImageView iv_qiandao;

	/**
	 * Latest profile response. LoadSelfThread replaces it only with a non-null result, so after a
	 * failed request handler redraws the previous profile.
	 */
	private SelfBean selfBean;

	/**
	 * Written by the scroll listener and read by checkCanDoRefresh, so pull-to-refresh starts only
	 * while the scroll view sits at y <= 0; it starts out true.
	 */
	private boolean isCanRefresh = true;

	/**
	 * Holds the instance that most recently ran onCreateView; getMeFragment returns null until
	 * some instance has inflated its view.
	 */
	private static MeFragment meFragment;

	private PtrClassicFrameLayout pcfl_refresh_me;
	private ObservableScrollView sv_main_me;

	/**
	 * QianDaoThread writes this before posting, and qiandaoHandler reads its data in the 200 case.
	 */
	private QianDaoBean qianDaoBean;

	public static MeFragment getMeFragment() {
		return meFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Recorded here rather than in a constructor, so getMeFragment only returns an instance
		// that has created its view.
		meFragment = this;
		return inflater.inflate(R.layout.fragment_me1, container, false);
	}

	/**
	 * 图片异步加载器
	 */
	private AsyncImageLoader loader = null;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 用户管理
		getActivity().findViewById(R.id.rl_me_item_user_manager)
				.setOnClickListener(this);
		// 消息
		getActivity().findViewById(R.id.iv_me_message).setOnClickListener(this);
		// 修改头像
		getActivity().findViewById(R.id.rl_modify).setOnClickListener(this);
		// 充值
		getActivity().findViewById(R.id.bt_me_recharge).setOnClickListener(
				this);
		// 提现
		getActivity().findViewById(R.id.bt_me_wd).setOnClickListener(this);
		// 交易流水
		getActivity().findViewById(R.id.rl_stream).setOnClickListener(this);
		// 我的投资
		getActivity().findViewById(R.id.ll_me_invote).setOnClickListener(this);
		// 我的人脉
		getActivity().findViewById(R.id.ll_me_contacts)
				.setOnClickListener(this);
		// 我的借款
		getActivity().findViewById(R.id.ll_me_borrow).setOnClickListener(this);
		// 升级
		getActivity().findViewById(R.id.rl_level).setOnClickListener(this);
		// 签到
		getActivity().findViewById(R.id.ll_me_qiandao).setOnClickListener(this);

		// findView must run before message 2 reaches handler, because handler writes to the fields
		// it fills; onResume, which starts that load, comes after onActivityCreated.
		findView();

		// The loader is used only by handler, to fetch the user's face image.
		loader = new AsyncImageLoader(getActivity());
		loader.setCache2File(false);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());

		pcfl_refresh_me = (PtrClassicFrameLayout) getActivity().findViewById(
				R.id.pcfl_refresh_me);

		sv_main_me = (ObservableScrollView) getActivity().findViewById(
				R.id.sv_main_me);

		// The pull starts only when checkCanDoRefresh returns isCanRefresh; handler's message 2
		// later calls refreshComplete to end it.
		pcfl_refresh_me.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return isCanRefresh;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Does the same as refreshInfo: the thread's message 2 is what dismisses
				// loadDialog again.
				new LoadSelfThread().start();

				loadDialog.show();
			}
		});

		sv_main_me.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				// For example, y of 0 allows a pull, while y of 15 after scrolling down blocks one
				// until the view returns to the top.
				if (y <= 0) {
					// top
					isCanRefresh = true;
				} else {
					isCanRefresh = false;
				}
			}
		});
	}

	/**
	 * Looks views up through getActivity(), so it needs the activity's layout to be in place,
	 * which onActivityCreated guarantees.
	 */
	private void findView() {

		tv_me_accumInIntst = (TextView) getActivity().findViewById(
				R.id.tv_me_accumInIntst);

		// 昵称
		tv_me_nickname = (TextView) getActivity().findViewById(
				R.id.tv_me_nickname);

		// 高手码
		tv_me_uid = (TextView) getActivity().findViewById(R.id.tv_me_uid);

		// 总资产
		tv_me_totalAsset = (TextView) getActivity().findViewById(
				R.id.tv_me_totalAsset);

		tv_me_cash = (TextView) getActivity().findViewById(R.id.tv_me_cash);

		// 余额
		tv_me_bal = (RiseNumberTextView) getActivity().findViewById(
				R.id.tv_me_bal);

		// 我的头像
		iv_me_head = (ImageView) getActivity().findViewById(R.id.iv_me_head);

		// 我的红包
		getActivity().findViewById(R.id.ll_item_me_bonus_bill)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The config object and this URL must both be non-null; otherwise the user
						// gets the restart toast and nothing opens.
						if (GsbApplication.getCnfData() != null
								&& GsbApplication.getCnfData().GSB_BONUS_BILL != null) {

							Intent intent = new Intent(
									"com.calmerio.ui.ShowWebActivity");
							intent.putExtra("url", GsbApplication.getCnfData().GSB_BONUS_BILL);
							intent.putExtra("type", "我的红包");
							intent.putExtra("addId", true);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// 自动投标
		getActivity().findViewById(R.id.rl_item_autobid).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Does nothing at all until a profile with a non-null self has loaded,
						// because the page needs hasOpenAutoBid.
						if (selfBean == null || selfBean.self == null) {
							return;
						}

						if (GsbApplication.getCnfData() != null
								&& GsbApplication.getCnfData().AUTO_BID_URL != null) {

							Intent intent = new Intent(
									"com.calmerio.ui.ShowWebActivity");
							intent.putExtra("url", GsbApplication.getCnfData().AUTO_BID_URL);
							intent.putExtra("type", "自动投标");
							intent.putExtra("addId", true);
							// For example, hasOpenAutoBid of 2 gives the extra "&state=2".
							intent.putExtra("extra", "&state=" + selfBean.self.hasOpenAutoBid);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// 提示
		getActivity().findViewById(R.id.iv_me_question).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ExplanationDialog.Builder builder = new ExplanationDialog.Builder(
								getActivity());
						builder.create().show();
					}
				});

		// 是否签到标志
		iv_qiandao = (ImageView) getActivity().findViewById(R.id.iv_qiandao);
		// Runs the sign-in request; handler shows or hides this image according to grade.sign.
		iv_qiandao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				qianDao();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall to default and are ignored; the bonus, autobid, question and
		// qiandao views have their own listeners set in findView.
		switch (v.getId()) {
		case R.id.rl_me_item_user_manager:
			// 用户管理
			Intent intent = new Intent("com.calmerio.ui.UserManagerActivity");
			startActivity(intent);
			break;

		case R.id.rl_modify:
			// 修改头像
			Intent modifyInfoIntent = new Intent(
					"com.calmerio.ui.ModifyInfoActivity");
			// The drawing cache is enabled only long enough to build a bitmap of the current head
			// image, which becomes the head extra.
			iv_me_head.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(iv_me_head.getDrawingCache());
			iv_me_head.setDrawingCacheEnabled(false);
			modifyInfoIntent.putExtra("head", bitmap);
			startActivity(modifyInfoIntent);
			break;

		case R.id.rl_stream:

			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().GSB_INVEST_STREAM != null) {

				Intent streamIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				streamIntent.putExtra("url", GsbApplication.getCnfData().GSB_INVEST_STREAM);
				streamIntent.putExtra("type", "交易记录 ");
				streamIntent.putExtra("addId", true);
				startActivity(streamIntent);
			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.rl_level:
			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().MY_GRADE_URL != null) {

				Intent gradeIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				gradeIntent.putExtra("url", GsbApplication.getCnfData().MY_GRADE_URL);
				gradeIntent.putExtra("type", "升级");
				gradeIntent.putExtra("addId", true);
				startActivity(gradeIntent);

			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_me_message:
			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().MY_MESSAGE_URL != null) {

				Intent messageIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				messageIntent.putExtra("url", GsbApplication.getCnfData().MY_MESSAGE_URL);
				messageIntent.putExtra("type", "消息");
				messageIntent.putExtra("addId", true);
				startActivity(messageIntent);

			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_me_invote:
			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().GSB_INVEST_RECORD != null) {

				Intent investIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				investIntent.putExtra("url", GsbApplication.getCnfData().GSB_INVEST_RECORD);
				investIntent.putExtra("type", "我的投资");
				investIntent.putExtra("addId", true);
				// Invest and borrow are the only pages that also get isBack set to true.
				investIntent.putExtra("isBack", true);
				startActivity(investIntent);

			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_me_borrow:
			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().GSB_BORROW_URL != null) {

				Intent borrowIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				borrowIntent.putExtra("url", GsbApplication.getCnfData().GSB_BORROW_URL);
				borrowIntent.putExtra("type", "我的借款");
				borrowIntent.putExtra("addId", true);
				borrowIntent.putExtra("isBack", true);
				startActivity(borrowIntent);
			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_me_contacts:

			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().INVITE_REWARD_URL != null) {

				Intent contactsIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				contactsIntent.putExtra("url", GsbApplication.getCnfData().INVITE_REWARD_URL);
				contactsIntent.putExtra("type", "我的人脉");
				contactsIntent.putExtra("addId", true);
				startActivity(contactsIntent);
			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.bt_me_wd:
			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().WD_URL != null) {

				Intent withdrawIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				withdrawIntent.putExtra("url", GsbApplication.getCnfData().WD_URL);
				withdrawIntent.putExtra("type", "提现");
				withdrawIntent.putExtra("addId", true);
				startActivity(withdrawIntent);
			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.bt_me_recharge:
			// 充值
			if (GsbApplication.getCnfData() != null
					&& GsbApplication.getCnfData().RCHG_URL != null) {

				Intent rechargeIntent = new Intent(
						"com.calmerio.ui.ShowWebActivity");
				rechargeIntent.putExtra("url", GsbApplication.getCnfData().RCHG_URL);
				rechargeIntent.putExtra("type", "充值");
				rechargeIntent.putExtra("addId", true);
				// Recharge is the only page in this switch that gets an extra query fragment,
				// "&flag=2".
				rechargeIntent.putExtra("extra", "&flag=2");
				startActivity(rechargeIntent);
			} else {
				Toast.makeText(getActivity(), "APP数据获取失败,请重启APP",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows loadDialog before the result arrives; only handler's message 2 dismisses it, and
	 * LoadSelfThread always sends that message.
	 */
	public void refreshInfo() {
		new LoadSelfThread().start();

		loadDialog.show();
	}

	/**
	 * The dialog is shown first; qiandaoHandler dismisses it for every message that arrives while
	 * the fragment still has an activity.
	 */
	public void qianDao() {
		loadDialog.show();

		new QianDaoThread().start();
	}

	// 加载个人信息的线程
	class LoadSelfThread extends Thread {
		@Override
		public void run() {

			// A local with the same name as the field, so a null response never overwrites the
			// profile already loaded.
			SelfBean selfBean = HttpsUtils.getMyself();
			if (selfBean != null) {
				MeFragment.this.selfBean = selfBean;
			}
			// Sent whether or not the request succeeded, so the dialog and the refresh header are
			// always closed.
			handler.sendEmptyMessage(2);
		}
	}

	class QianDaoThread extends Thread {

		@Override
		public void run() {
			// Assigned even when null, which is why the null case is posted as -200 instead of a
			// state.
			qianDaoBean = HttpsUtils.qianDao();
			if (qianDaoBean != null) {
				// The response state becomes msg.what: 200 takes the success branch in
				// qiandaoHandler, and any other value is shown through
				// RequestCoedeUtil.getCodeInfo.
				qiandaoHandler.sendEmptyMessage(qianDaoBean.state);
			} else {
				qiandaoHandler.sendEmptyMessage(-200);
			}
		}
	}

	/**
	 * Message 2 is the only thing that closes the load dialog and ends the pull-to-refresh, and
	 * LoadSelfThread sends it whether or not getMyself returned a bean.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Returns without touching any view once the fragment has no activity, since every
			// view here is reached through getActivity().
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 2) {
				loadDialog.dismiss();
				pcfl_refresh_me.refreshComplete();
				// When no profile has ever loaded, only the dialog and the refresh header are
				// closed, and no toast is shown.
				if (selfBean != null) {
					// Only state 200 fills the page; any other state is turned into a toast
					// message by getCodeInfo.
					if (selfBean.state == 200) {
						tv_me_nickname.setText(selfBean.self.nickname);
						tv_me_uid.setText("高手码:" + selfBean.self.uid);
						if (selfBean.self.newMsgCnt > 0) {
							// 我的碎片 消息新标志
							MeFragment.this.getActivity()
									.findViewById(R.id.iv_new)
									.setVisibility(View.VISIBLE);
						}

						// Always shows two decimals: 1234.5 gives "1234.50" and 0.5 gives "0.50",
						// so the result is, for example, "0.50元".
						DecimalFormat df = new DecimalFormat("#0.00");

						tv_me_accumInIntst.setText(df
								.format(selfBean.self.accumInIntst) + "元");

						// tv_me_totalAsset
						if (Utils.isDouble(selfBean.self.totalAsset)) {
							tv_me_totalAsset.setText(df.format(Double
									.parseDouble(selfBean.self.totalAsset))
									+ "元");
						}

						// bal goes through String.valueOf and then parseFloat to reach the float
						// that withNumber takes.
						tv_me_bal.withNumber(Float.parseFloat(String
								.valueOf(selfBean.self.bal)));
						tv_me_bal.setDuration(1500);

						tv_me_bal.setOnEndListener(new RiseNumberTextView.EndListener() {

							@Override
							public void onEndFinish() {
								// After the animation ends, the text is reformatted to two
								// decimals only for a positive balance; zero or less keeps the
								// animated text.
								if (selfBean.self.bal > 0) {
									tv_me_bal.setText(new DecimalFormat(
											"#0.00").format(selfBean.self.bal));
								}
							}
						});

						tv_me_bal.start();

						// A null bitmap from the loader falls back to the head_round drawable.
						loader.downloadImage(selfBean.self.faceUrl, false,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void onImageLoaded(Bitmap bitmap,
											String imageUrl) {
										if (bitmap != null) {
											iv_me_head.setImageBitmap(bitmap);
										} else {
											iv_me_head
													.setImageResource(R.drawable.head_round);
										}
									}
								});

						// Rank and title come from grade; iv_qiandao is VISIBLE when grade.sign is
						// 1 and INVISIBLE for any other value. Nothing here runs when grade is
						// null.
						if (selfBean != null && selfBean.self != null
								&& selfBean.self.grade != null) {

							// 用户等级
							((TextView) MeFragment.this.getActivity()
									.findViewById(R.id.tv_level))
									.setText(selfBean.self.grade.rank);
							((TextView) MeFragment.this.getActivity()
									.findViewById(R.id.tv_level_title))
									.setText(selfBean.self.grade.title);

							// 是否签到
							if (selfBean.self.grade.sign == 1) {
								MeFragment.this.getActivity()
										.findViewById(R.id.iv_qiandao)
										.setVisibility(View.VISIBLE);
							} else {
								MeFragment.this.getActivity()
										.findViewById(R.id.iv_qiandao)
										.setVisibility(View.INVISIBLE);
							}
						}

						// The contacts, borrow, invest and cash texts are overwritten only when
						// the value is non-null and non-empty, so an empty field leaves the
						// previous text on screen.
						if (selfBean != null && selfBean.self != null) {
							// 自动投标: 2 为开启, 其余为关闭
							if (selfBean.self.hasOpenAutoBid == 2) {
								((TextView) MeFragment.this.getActivity()
										.findViewById(R.id.tv_item_autobid))
										.setText("开启");
							} else {
								((TextView) MeFragment.this.getActivity()
										.findViewById(R.id.tv_item_autobid))
										.setText("关闭");
							}

							// 我的人脉
							if (selfBean.self.contacts != null
									&& !"".equals(selfBean.self.contacts)) {
								((TextView) MeFragment.this.getActivity()
										.findViewById(R.id.tv_me_contacts))
										.setText(selfBean.self.contacts);
							}

							// 我的借款
							if (selfBean.self.borrowCount != null
									&& !"".equals(selfBean.self.borrowCount)) {
								((TextView) MeFragment.this.getActivity()
										.findViewById(R.id.tv_me_borrow))
										.setText(selfBean.self.borrowCount);
							}

							// 我的投资
							if (selfBean.self.inVote != null
									&& !"".equals(selfBean.self.inVote)) {
								((TextView) MeFragment.this.getActivity()
										.findViewById(R.id.tv_me_invote))
										.setText(selfBean.self.inVote);
							}

							if (selfBean.self.cash != null
									&& !"".equals(selfBean.self.cash)) {
								((TextView) MeFragment.this.getActivity()
										.findViewById(R.id.tv_me_cash))
										.setText(selfBean.self.cash);
							}
						}
					} else {
						Toast.makeText(getActivity(),
								RequestCoedeUtil.getCodeInfo(selfBean.state),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Runs on the main thread with msg.what set to the state of the sign-in response, or -200 when
	 * there was no response.
	 */
	private Handler qiandaoHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			// Dismissed before the switch, so every outcome closes the loading dialog.
			loadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// A 200 state without data is still treated as a failure and shows a retry toast.
				if (qianDaoBean.data != null) {
					QianDaoDialog dialog = new QianDaoDialog(getActivity());
					// The listener is attached only while the "30FIRST_ME2" flag is false. Tapping
					// it opens MeLv2Activity and sets the flag, so later sign-ins show the dialog
					// without it.
					if (!GsbApplication.getFirst("30FIRST_ME2")) {
						dialog.setQianDaoOnClickListener(new QianDaoDialog.QianDaoOnClickListener() {

							@Override
							public void onClick() {
								// 升级引导
								Intent meLv2Intent = new Intent(
										"com.calmerio.ui.MeLv2Activity");
								startActivity(meLv2Intent);
								GsbApplication.putFirst("30FIRST_ME2", true);
							}
						});
					}
					dialog.show();
					// The animation is started after show, using the week from the response.
					dialog.animation(qianDaoBean.data.week, false);
					// After a successful sign-in the image is set to GONE; the next profile load
					// sets it back to VISIBLE or INVISIBLE according to grade.sign.
					MeFragment
							.this
							.getActivity()
							.findViewById(R.id.iv_qiandao)
							.setVisibility(View.GONE);
				} else {
					Toast.makeText(getActivity(), "签到失败,请重新尝试",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				// msg.what 为返回的状态码, 请求失败时为 -200
				Toast.makeText(getActivity(),
						RequestCoedeUtil.getCodeInfo(msg.what),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Loads on every resume, but only with a connection; when offline the user gets a toast
		// and the old data stays.
		if (Utils.isNetworkConnected(getActivity())) {
			refreshInfo();
		} else {
			Toast.makeText(getActivity(), "请检测您的网络", Toast.LENGTH_SHORT).show();
		}
	}
}
