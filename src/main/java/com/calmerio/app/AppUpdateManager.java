/*
 * Runs the version check on an AsyncTask. doInBackground fetches the server version through
 * AppContent. onPostExecute then runs on the main thread, compares that version with the installed
 * version code, and shows a dialog, an up-to-date toast, or nothing. In every case the update and
 * settings messages are reset and the observers are notified.
 */
package com.calmerio.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.bean.Messages;
import com.calmerio.bean.VersionBean;

/**
 * 应用程序更新：检查服务器上的版本，有新版本时提示下载
 */
public class AppUpdateManager {

	private static AppUpdateManager updateManager;

	private AppUpdateManager() {
	}

	public static AppUpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new AppUpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * 
	 * @param showMsg 已是最新版本时是否提示
	 */
	public void checkAppUpdate(final Context context, final boolean showMsg) {
		new AsyncTask<Void, Void, VersionBean>() {

			@Override
			protected VersionBean doInBackground(Void... params) {
				return AppContent.getGSBApplication().getVersion();
			}

			@Override
			protected void onPostExecute(VersionBean result) {
				int versionCode = AppContent.getGSBApplication().getPackageInfo().versionCode;
				// Example: a server code of "12" against an installed 11 shows the dialog. A code
				// of "11", or a reply without state 200, shows the toast only when showMsg is
				// true.
				if (result != null && "200".equals(result.getState())
						&& result.app != null
						&& Integer.parseInt(result.app.code) > versionCode) {
					showUpdateDialog(context, result.app);
				} else if (showMsg) {
					Toast.makeText(context, R.string.already_new,
							Toast.LENGTH_SHORT).show();
				}
				// 清除更新提示，刷新红点
				Messages.resetSettingsMessages();
				Messages.resetUpdateMessages();
				AppContent.getGSBApplication().getMessageNotify().notifyAllObject();
			}
		}.execute();
	}

	private void showUpdateDialog(final Context context,
			final VersionBean.KeyList app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage(app.name + " " + app.version);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download is handed to whatever app handles a view intent for that url.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.url));
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
