/*
 * Presents five fixed rows, each describing one level with name and description entries and an
 * icon taken from string-array and drawable resources. The constructor loads all ten arrays up
 * front, and getView fills a shared item_level_info layout whose six name/info pairs are shown or
 * hidden per row so that each level can show a different number of entries. Row views are recycled
 * through a ViewHolder kept in the view's tag, so every branch resets the visibility of rows four
 * to six before filling text.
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

public class LevelInfoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Parallel arrays: for each level N, levelName_N[i] and levelContent_N[i] form one entry. Each
	 * pair must be at least as long as getView reads: six for level 1, four for levels 2 and 4,
	 * five for level 3, three for level 5.
	 */
	private String[] levelName_1, levelContent_1, levelName_2, levelContent_2,
			levelName_3, levelContent_3, levelName_4, levelContent_4,
			levelName_5, levelContent_5;
	private LayoutInflater mInflater;

	public LevelInfoAdapter(Context context) {
		this.mContext = context;
		// All arrays are read once here, so scrolling never touches the resources again.
		levelName_1 = context.getResources().getStringArray(R.array.name_level_1);
		levelName_2 = context.getResources().getStringArray(R.array.name_level_2);
		levelName_3 = context.getResources().getStringArray(R.array.name_level_3);
		levelName_4 = context.getResources().getStringArray(R.array.name_level_4);
		levelName_5 = context.getResources().getStringArray(R.array.name_level_5);
		levelContent_1 = context.getResources().getStringArray(R.array.content_level_1);
		levelContent_2 = context.getResources().getStringArray(R.array.content_level_2);
		levelContent_3 = context.getResources().getStringArray(R.array.content_level_3);
		levelContent_4 = context.getResources().getStringArray(R.array.content_level_4);
		levelContent_5 = context.getResources().getStringArray(R.array.content_level_5);
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Fixed at five, matching the five resource array pairs and the five switch cases in
		// getView.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns element [position] of that level's name array, e.g. position 2 gives
		// levelName_3[2]; positions outside 0 to 4 yield null.
		switch (position) {
		case 0:
			return levelName_1[position]  ;
		case 1:
			return levelName_2[position]  ;
		case 2:
			return levelName_3[position]  ;
		case 3:
			return levelName_4[position]  ;
		case 4:
			return levelName_5[position]  ;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up all child views only for a fresh row; reused rows get their holder
		// back from the tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_level_info, null);
			holder = new ViewHolder();
			holder.tv_grade1 = (TextView) convertView
					.findViewById(R.id.level_info_name1);
			holder.tv_gradeInfo1 = (TextView) convertView
					.findViewById(R.id.level_info_info1);
			holder.tv_grade2 = (TextView) convertView
					.findViewById(R.id.level_info_name2);
			holder.tv_gradeInfo2 = (TextView) convertView
					.findViewById(R.id.level_info_info2);
			holder.tv_grade3 = (TextView) convertView
					.findViewById(R.id.level_info_name3);
			holder.tv_gradeInfo3 = (TextView) convertView
					.findViewById(R.id.level_info_info3);
			holder.tv_grade4 = (TextView) convertView
					.findViewById(R.id.level_info_name4);
			holder.tv_gradeInfo4 = (TextView) convertView
					.findViewById(R.id.level_info_info4);
			holder.tv_grade5 = (TextView) convertView
					.findViewById(R.id.level_info_name5);
			holder.tv_gradeInfo5 = (TextView) convertView
					.findViewById(R.id.level_info_info5);
			holder.tv_grade6 = (TextView) convertView
					.findViewById(R.id.level_info_name6);
			holder.tv_gradeInfo6 = (TextView) convertView
					.findViewById(R.id.level_info_info6);
			holder.im_level = (ImageView) convertView
					.findViewById(R.id.level_info_icon);
			// Row containers one to three are looked up but never hidden below; only rows four to
			// six change visibility.
			holder.view1 = convertView
					.findViewById(R.id.level_info_row1);
			holder.view2 = convertView
					.findViewById(R.id.level_info_row2);
			holder.view3 = convertView
					.findViewById(R.id.level_info_row3);
			holder.view4 = convertView
					.findViewById(R.id.level_info_row4);
			holder.view5 = convertView
					.findViewById(R.id.level_info_row5);
			holder.view6 = convertView
					.findViewById(R.id.level_info_row6);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each case shows exactly the rows its level fills: level 1 shows rows four to six, levels
		// 2 and 4 show only row four, level 3 shows rows four and five, and level 5 hides all
		// three. Setting all three visibilities in every case keeps a recycled row from carrying
		// over rows of another level.
		switch (position) {
		case 0:
			holder.view4.setVisibility(View.VISIBLE);
			holder.view5.setVisibility(View.VISIBLE);
			holder.view6.setVisibility(View.VISIBLE);
			
			holder.tv_grade1.setText(levelName_1[0]);
			holder.tv_gradeInfo1.setText(levelContent_1[0]);
			holder.tv_grade2.setText(levelName_1[1]);
			holder.tv_gradeInfo2.setText(levelContent_1[1]);
			holder.tv_grade3.setText(levelName_1[2]);
			holder.tv_gradeInfo3.setText(levelContent_1[2]);
			
			holder.tv_grade4.setText(levelName_1[3]);
			holder.tv_gradeInfo4.setText(levelContent_1[3]);
			holder.tv_grade5.setText(levelName_1[4]);
			holder.tv_gradeInfo5.setText(levelContent_1[4]);
			holder.tv_grade6.setText(levelName_1[5]);
			holder.tv_gradeInfo6.setText(levelContent_1[5]);
			
			// Each level sets its own icon, ic_lever_1 through ic_lever_5, replacing whatever the
			// recycled view showed.
			holder.im_level.setImageResource(R.drawable.ic_lever_1);
			break;
		case 1:
			holder.view4.setVisibility(View.VISIBLE);
			// Rows five and six are hidden rather than cleared, so stale text from a recycled view
			// stays set but unseen.
			holder.view5.setVisibility(View.GONE);
			holder.view6.setVisibility(View.GONE);
			
			holder.tv_grade1.setText(levelName_2[0]);
			holder.tv_gradeInfo1.setText(levelContent_2[0]);
			holder.tv_grade2.setText(levelName_2[1]);
			holder.tv_gradeInfo2.setText(levelContent_2[1]);
			holder.tv_grade3.setText(levelName_2[2]);
			holder.tv_gradeInfo3.setText(levelContent_2[2]);
			
			holder.tv_grade4.setText(levelName_2[3]);
			holder.tv_gradeInfo4.setText(levelContent_2[3]);
			
			holder.im_level.setImageResource(R.drawable.ic_lever_2);
			break;
		case 2:
			holder.view4.setVisibility(View.VISIBLE);
			holder.view5.setVisibility(View.VISIBLE);
			holder.view6.setVisibility(View.GONE);
			
			holder.tv_grade1.setText(levelName_3[0]);
			holder.tv_gradeInfo1.setText(levelContent_3[0]);
			holder.tv_grade2.setText(levelName_3[1]);
			holder.tv_gradeInfo2.setText(levelContent_3[1]);
			holder.tv_grade3.setText(levelName_3[2]);
			holder.tv_gradeInfo3.setText(levelContent_3[2]);
			
			holder.tv_grade4.setText(levelName_3[3]);
			holder.tv_gradeInfo4.setText(levelContent_3[3]);
			holder.tv_grade5.setText(levelName_3[4]);
			holder.tv_gradeInfo5.setText(levelContent_3[4]);
			
			holder.im_level.setImageResource(R.drawable.ic_lever_3);
			break;
		case 3:
			holder.view4.setVisibility(View.VISIBLE);
			holder.view5.setVisibility(View.GONE);
			holder.view6.setVisibility(View.GONE);
			
			holder.tv_grade1.setText(levelName_4[0]);
			holder.tv_gradeInfo1.setText(levelContent_4[0]);
			holder.tv_grade2.setText(levelName_4[1]);
			holder.tv_gradeInfo2.setText(levelContent_4[1]);
			holder.tv_grade3.setText(levelName_4[2]);
			holder.tv_gradeInfo3.setText(levelContent_4[2]);
			holder.tv_grade4.setText(levelName_4[3]);
			holder.tv_gradeInfo4.setText(levelContent_4[3]);
			
			
			holder.im_level.setImageResource(R.drawable.ic_lever_4);
			break;
		case 4:
			// Level 5 fills only the first three pairs, so all three optional rows are hidden.
			holder.view4.setVisibility(View.GONE);
			holder.view5.setVisibility(View.GONE);
			holder.view6.setVisibility(View.GONE);
			
			holder.tv_grade1.setText(levelName_5[0]);
			holder.tv_gradeInfo1.setText(levelContent_5[0]);
			holder.tv_grade2.setText(levelName_5[1]);
			holder.tv_gradeInfo2.setText(levelContent_5[1]);
			holder.tv_grade3.setText(levelName_5[2]);
			holder.tv_gradeInfo3.setText(levelContent_5[2]);
			
			holder.im_level.setImageResource(R.drawable.ic_lever_5);
			break;
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_grade1, tv_gradeInfo1, tv_grade2, tv_gradeInfo2,
				tv_grade3, tv_gradeInfo3, tv_grade4, tv_gradeInfo4,
				tv_grade5, tv_gradeInfo5, tv_grade6, tv_gradeInfo6;
		ImageView im_level;
		/**
		 * Containers looked up by the level_info_row ids; getView toggles only view4 to view6.
		 */
		View view1, view2, view3, view4, view5 ,view6;
	}
}
