/*
 * Keeps a flowing row of selectable text tags followed by one add button, each built from the
 * item_tag layout. Callers pass space-separated text to addTag, which skips duplicates, shortens
 * long pieces and caps the total at MAX_TAG_NUM, inserting each new tag just before the add
 * button. mTags holds the add button plus the tags and drives the count, while tagContent holds
 * their trimmed texts for the duplicate check. A long press toggles a tag's delete icon, and the
 * delete click animates the tag out; getTags joins the selected tags with commas.
 */
package com.calmerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerio.R;
import com.calmerio.utils.Utils;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends FlowLayout implements View.OnClickListener,
		View.OnLongClickListener,TagView.OnDelClickListener {

	/**
	 * 发给服务器端的标签之间用","分隔
	 */
	private final static String REGULAR_EXPRESSION_SERVICE = ",";

	/**
	 * 默认分割符为空格
	 */
	private final static String REGULAR_EXPRESSION = " ";

	/**
	 * 中文最多6个
	 */
	private final static int MAX_TEXT_NUM_CN = 6;

	/**
	 * 标签最多8个
	 */
	private final static int MAX_TAG_NUM = 8;

	private Context mContext;

	private TagView buttonAdd;

	/**
	 * Holds the add button first, since init adds it before any tag, then the tags in insertion
	 * order; getTagCount subtracts one for the button.
	 */
	private final List<TagView> mTags = new ArrayList<TagView>();

	private OnAddTagListener mAddTagListener;

	/**
	 * Trimmed texts of the shown tags, used by addTag to reject duplicates; an entry leaves only
	 * when its delete animation ends or is cancelled.
	 */
	private List<String> tagContent = new ArrayList<String>();

	public TagListView(Context context) {
		super(context);
		init(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		if (buttonAdd == null) {
			addBtn(context);
		}
	}

	private void inflateTagView(String text, boolean isSelected) {

		TagView child = (TagView) View.inflate(getContext(),
				R.layout.item_tag, null);
		child.initTag();
		child.setTitle(text);
		tagContent.add(text.trim());
		child.setOnDelClickListener(this);
		if(!isSelected){
			child.setTitleNormal();
		} else {
			child.setTitlePress();
		}
		
		mTags.add(child);
		// 插在添加按钮之前
		int position = mTags.size() - 2;
		if (position < 0) {
			position = 0;
		}
		child.setOnLongClickListener(this);
		addView(child, position);
	}

	public void addTag(String tags) {
		addTag(tags, true);
	}

	public void addTag(String tags, boolean isSelected) {
		if (tags == null || tags.trim().equals("")) {
			return;
		}

		// Example: with 6 tags leaveNum is 2, so "a b c" adds a and b and drops c.
		int leaveNum = MAX_TAG_NUM - getTagCount();
		String[] tagText = tags.split(REGULAR_EXPRESSION);
		if (tagText != null) {
			for (int i = 0; i < tagText.length; i++) {
				if (leaveNum > 0) {
					String piece = tagText[i];
					if (!tagContent.contains(piece.trim())) {
						int reallyCount = (int) Utils.calculateLength(piece);
						if(reallyCount > MAX_TEXT_NUM_CN) {
							Toast.makeText(mContext.getApplicationContext(), "\"" + piece+ "\"" + mContext.getString(R.string.too_long_to_cut), Toast.LENGTH_SHORT).show();
							// Keeps only the first MAX_TEXT_NUM_CN characters, after the toast has
							// warned the user.
							piece = (String) piece.subSequence(0, MAX_TEXT_NUM_CN);
						}

						if (!piece.trim().equals("")) {
							inflateTagView(piece, isSelected);
						}
					}
					// Counts every piece examined, including duplicates and empty pieces from
					// repeated spaces, so they also use up the remaining allowance.
					leaveNum--;
				} else {
					break;
				}
			}
		}
		checkTagNumbers();
	}

	private void checkTagNumbers() {
		// Once the tag count reaches MAX_TAG_NUM the add button is made INVISIBLE, which keeps its
		// space in the layout.
		if (mTags.size() - 1 >= MAX_TAG_NUM) {
			buttonAdd.setVisibility(View.INVISIBLE);
		} else {
			buttonAdd.setVisibility(View.VISIBLE);
		}
	}

	private void addBtn(Context context) {
		TagView btn = (TagView) View.inflate(getContext(), R.layout.item_tag,
				null);
		btn.initAddBtn();
		btn.setOnClickListener(this);
		btn.setTag("add_button");
		addView(btn);
		mTags.add(btn);
		buttonAdd = btn;
	}

	public TagView getButton() {
		return buttonAdd;
	}

	public static interface OnAddTagListener {
		void onAddTag();
	}

	/**
	 * 设置点击添加按钮时的回调
	 */
	public void setOnAddTagListener(OnAddTagListener addTagListener) {
		mAddTagListener = addTagListener;
	}

	public static interface OnLongClickTagListener {
		void onLongClickTag(View v);
	}

	/**
	 * Only the add button registers this listener; tags handle their own clicks in TagView.
	 */
	@Override
	public void onClick(View v) {
		if (mAddTagListener != null) {
			mAddTagListener.onAddTag();
		}
	}

	/**
	 * Returning true consumes the long press; selection and the delete icon are toggled together,
	 * then a swing plays.
	 */
	@Override
	public boolean onLongClick(View v) {
		TagView tv = (TagView) v;
		if (tv.isShowDel()) {
			tv.setTitleNormal();
			tv.hideDel();
		} else {
			tv.setTitlePress();
			tv.showDel();
		}
		YoYo.with(Techniques.Swing).playOn(tv);

		return true;
	}

	/**
	 * The tag leaves mTags as soon as the zoom-out starts, so counts and getTags ignore it at
	 * once; its text and view go only when the animation ends or is cancelled, after which the add
	 * button is shown again if there is room.
	 */
	@Override
	public void onDelClick(final View v) {
		YoYo.with(Techniques.ZoomOut).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {
				tagContent.remove(((TextView)v.findViewById(R.id.tag_text)).getText().toString().trim());
				removeView(v);
				checkTagNumbers();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				tagContent.remove(((TextView)v.findViewById(R.id.tag_text)).getText().toString().trim());
				removeView(v);
				checkTagNumbers();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				mTags.remove(v);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).playOn(v);
	}

	/**
	 * Works on a copy of mTags without the add button; joins selected tags' texts with commas and
	 * drops the trailing one, so selected "a" and "c" give "a,c" and none gives "".
	 */
	public String getTags() {
		List<TagView> childs = new ArrayList<TagView>();
		childs.addAll(mTags);
		childs.remove(buttonAdd);
		StringBuffer sb = new StringBuffer();
		for (int index = 0; index < childs.size(); index++) {
			TagView child = childs.get(index);
			if (child.isSelected()) {
				final TextView tv = (TextView) child
						.findViewById(R.id.tag_text);
				sb.append(tv.getText().toString()).append(REGULAR_EXPRESSION_SERVICE);
			}
		}
		if(sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public int getTagCount() {
		return mTags.size() - 1;
	}

}
