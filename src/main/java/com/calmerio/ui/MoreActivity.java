/*
 * Screen with help, hotline and about items, plus a version check. Item taps are routed by view id
 * to other screens or to the phone dialer. A worker GetVerThread asks the server for the latest
 * version and, after a state-200 reply, posts to the main-thread handler. The handler closes the
 * loading dialog and calls checkVer, which compares the cached latest-version data with the
 * installed versionCode and shows either an update prompt or a toast.
 */
package com.calmerio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.LatestVerBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.view.PromptDialog;

public class MoreActivity extends BaseActivity {
	
	/**
	 * Runs on the main thread and ignores the message content: any message dismisses the loading
	 * dialog and triggers checkVer.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadDialog.dismiss();	
			checkVer();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_new);
		setTitleText("关于和帮助");
	}

	/**
	 * item项点击事件
	 * 
	 * @param v
	 */
	public void onItemClickForMore(View v) {
		switch (v.getId()) {
		case R.id.rl_item_more_commonproblem:// 常见问题
			Intent intentCommonProblem = new Intent("com.calmerio.ui.CommonProblemActivity");
			startActivity(intentCommonProblem);
			break;
		case R.id.rl_item_more_hotline:// 热线
			Intent intent_call = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
			intent_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notTransitionStartActivity(intent_call);
			break;
		case R.id.rl_item_more_about:// 关于
			Intent intent_about = new Intent("com.calmerio.ui.AboutActivity");
			startActivity(intent_about);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查客户端最新版本信息，并发送消息
	 */
	class GetVerThread extends Thread {
		@Override
		public void run() {
			LatestVerBean verData = HttpsUtils.getLatestVer();
			// A null reply or any state other than 200 retries by starting a new GetVerThread, so
			// only a success reaches the handler.
			if (verData == null || verData.state != 200) {
				new GetVerThread().start();
			} else {
				handler.sendEmptyMessage(verData.state);
			}
		}
	}
	private void checkVer() {
		// Reads the application-level cached version data, not the reply GetVerThread fetched;
		// when it is null the check does nothing.
		final LatestVerBean latestVerBean = GsbApplication.getVerData();
		if (latestVerBean != null) {
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				String verName = pi.versionName;
				int verCode = pi.versionCode;
				// A server code of 0 never prompts. For example, with installed code 5, server
				// code 7 shows the dialog and server code 5 falls through to the toast.
				if ((0 != latestVerBean.ver.code) && (latestVerBean.ver.code > verCode)) {
					String cntStr = "暂无说明";
					if (null != latestVerBean.ver.desc && !"".equals(latestVerBean.ver.desc)) {
						cntStr = latestVerBean.ver.desc;
					}
					DialogInterface.OnClickListener cancelClickListener = null;
					// Only updateType 1 gets a cancel listener; for any other type
					// cancelClickListener stays null.
					if (latestVerBean.ver.updateType == 1) {
						cancelClickListener = new DismissListener();
					}
					DialogInterface.OnClickListener defineClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(GsbApplication.getCnfData().APP_URL);
							intent.setData(content_url);
							startActivity(intent);
							if (latestVerBean.ver.updateType == 1) {
								dialog.dismiss();
							}
						}
					};
					PromptDialog.Builder builder = new PromptDialog.Builder(this, cancelClickListener, defineClickListener,cntStr, "更新提示");
					PromptDialog d = builder.create();
					if (latestVerBean.ver.updateType == 2) {
						d.setCancelable(false);
					}
					d.show();
				} else{
					if(latestVerBean.ver.code<=verCode){
						Toast.makeText(this, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
