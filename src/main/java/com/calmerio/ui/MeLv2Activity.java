/*
 * Shows a level screen whose tap target closes it and opens the configured grade page in
 * ShowWebActivity, or shows a restart hint when no config is loaded.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;

public class MeLv2Activity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_lv2);
		findViewById(R.id.ll_level).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Both the config and its MY_GRADE_URL must be non-null. Otherwise only a toast is
				// shown, after the screen has already been closed.
				if(GsbApplication.getCnfData() != null && GsbApplication.getCnfData().MY_GRADE_URL != null){
					Intent intent = new Intent("com.calmerio.ui.ShowWebActivity");// 跳转到展示H5界面
					intent.putExtra("url", GsbApplication.getCnfData().MY_GRADE_URL);
					intent.putExtra("type","升级");
					intent.putExtra("addId", true);
					startActivity(intent);
				}else{
					Toast.makeText(MeLv2Activity.this,
							"APP数据获取失败,请重启APP", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
