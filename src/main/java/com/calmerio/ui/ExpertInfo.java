/*
 * Shows one expert's name and introduction, read from the launching intent's name and content
 * extras, as the header of a pull-to-refresh list whose adapter starts with no data. A pull
 * refresh fetches nothing: it waits three seconds, then closes the header and selects position 1.
 */
package com.calmerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.adapter.ExpertInfoAdapter;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.view.PullToRefreshListView;

import java.util.Date;

public class ExpertInfo extends SwipeBackActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String content = intent.getStringExtra("content");

		ImageView back_left = (ImageView) findViewById(R.id.title_left);
		back_left.setImageResource(R.drawable.ic_back);
		back_left.setOnClickListener(this);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.list_head_expert, null);
		((TextView) headView.findViewById(R.id.expert_name)).setText(name);
		((TextView) headView.findViewById(R.id.expert_intr))
				.setText(content);
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.expert_msg_list);
		ExpertInfoAdapter adapter = new ExpertInfoAdapter(this, null);
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Each pull builds its own handler on the thread that runs onRefresh, which delays
				// closing the header by 3000 ms.
				Handler mHandler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						// Once the header closes, the list selects its second position.
						listView.setSelection(1);
						return true;
					}
				});

				mHandler.sendEmptyMessageDelayed(0, 3000);
			}
		});
	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			// title_left is the only view given this listener; finish runs after onBackPressed as
			// well.
			onBackPressed();
			finish();
			break;
		default:
			break;
		}
	}
}
