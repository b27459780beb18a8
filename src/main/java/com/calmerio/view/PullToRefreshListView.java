/*
 * Hides a header row above the list by giving it a negative top padding equal to its measured
 * height, and reveals it as the finger drags down from the top. onTouchEvent moves the state
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING from the drag distance.
 * changeHeaderViewByState sets the header's padding, arrow, spinner and tip for each state. The
 * refresh listener runs on a release past the full header height, or on clickRefresh. The header
 * then stays open until the caller calls onRefreshComplete.
 */
package com.calmerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header. The header is added in the constructor, so it is
 * always row 0 of the list: callers' own headers and data rows come after it.
 * The list listens to its own scrolling; a caller that sets its own OnScrollListener forwards
 * onScroll and onScrollStateChanged here so the pull gesture keeps working.
 */
public class PullToRefreshListView extends ListView implements OnScrollListener {

	/** 下拉刷新 */
	private final static int PULL_TO_REFRESH = 0;
	/** 松开刷新 */
	private final static int RELEASE_TO_REFRESH = 1;
	/** 正在刷新 */
	private final static int REFRESHING = 2;
	/** 刷新完成 */
	private final static int DONE = 3;

	/** The header follows the finger at half its speed. */
	private final static int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private TextView arrowView;
	private ProgressBar progressBar;

	/**
	 * animation turns the arrow half a turn when a release would refresh, and reverseAnimation
	 * turns it back; fillAfter keeps the arrow in its end position.
	 */
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/** startY is recorded once per touch sequence. */
	private boolean isRecorded;
	/**
	 * Measured header height in pixels; a top padding of minus this hides the header exactly, and
	 * 0 shows it fully.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * First visible row, from onScroll; 0 means the header row is at the top, the only time a drag
	 * can start a pull.
	 */
	private int firstItemIndex;
	/**
	 * Last scroll state, from onScrollStateChanged; RELEASE_TO_REFRESH is entered only while it is
	 * SCROLL_STATE_TOUCH_SCROLL.
	 */
	private int currentScrollState;
	private int state;
	/**
	 * Set on entering RELEASE_TO_REFRESH so that a fall back to PULL_TO_REFRESH plays
	 * reverseAnimation once.
	 */
	private boolean isBack;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		headView = buildHeadView(context);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// Starts hidden: a top padding of minus the header height pushes it out of view.
		headView.setPadding(headView.getPaddingLeft(), -1 * headContentHeight,
				headView.getPaddingRight(), headView.getPaddingBottom());
		headView.invalidate();
		// isSelectable false keeps the header row from being selected or clicked as a list item.
		addHeaderView(headView, null, false);
		// This fills firstItemIndex and currentScrollState for onTouchEvent; a replacement
		// listener that does not forward leaves them stale.
		setOnScrollListener(this);

		// DONE matches the hidden header set above.
		state = DONE;
	}

	/** 下拉头: arrow or progress on the left, tip and last update time on the right */
	private LinearLayout buildHeadView(Context context) {
		int pad = dp(context, 10);
		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER);
		head.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 30), dp(context, 30));
		// The vertical gaps are margins, not header padding: the header's own top padding is
		// what hides and reveals it.
		iconParams.setMargins(0, pad, pad, pad);
		arrowView = new TextView(context);
		arrowView.setText("↓");
		arrowView.setGravity(Gravity.CENTER);
		arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		arrowView.setTextColor(0xff999999);
		head.addView(arrowView, iconParams);

		// The spinner takes the same size and margins as the arrow and replaces it only while
		// REFRESHING.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		head.addView(progressBar, new LinearLayout.LayoutParams(iconParams));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		tipsTextview = new TextView(context);
		tipsTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tipsTextview.setTextColor(0xff666666);
		tipsTextview.setText("下拉可以刷新");
		texts.addView(tipsTextview);
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		lastUpdatedTextView.setTextColor(0xff999999);
		// Hidden until onRefreshComplete first supplies a text.
		lastUpdatedTextView.setVisibility(View.GONE);
		texts.addView(lastUpdatedTextView);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0, pad, 0, pad);
		head.addView(texts, textParams);
		return head;
	}

	private static int dp(Context context, int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 is 15 + 0.5, which gives 15; at
		// density 2.75 it is 27.5 + 0.5, which gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that starts with the header row at the top records startY; isRecorded
			// keeps a later DOWN from moving it.
			if (firstItemIndex == 0 && !isRecorded) {
				startY = (int) event.getY();
				isRecorded = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (state != REFRESHING) {
				// On release, a partial pull folds the header away and a full pull starts the
				// refresh; during REFRESHING nothing changes until onRefreshComplete.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			// Reset so the next gesture records a fresh startY.
			isRecorded = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began lower down starts counting once the list reaches its top, from the
			// finger's position at that moment.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecorded) {
				// Half the finger's travel. With a 60 px header, a 130 px drag gives offset 65,
				// enough for RELEASE_TO_REFRESH; a 100 px drag gives 50, still PULL_TO_REFRESH.
				int offset = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// 往上推到不足以露出整个头部
					if (offset < headContentHeight && offset > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (offset <= 0) {
						// 一下子推到顶
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					// 拉到足以露出整个头部, 松开即可刷新
					if (offset >= headContentHeight
							&& currentScrollState == SCROLL_STATE_TOUCH_SCROLL) {
						state = RELEASE_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (offset <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE) {
					// From DONE, a downward move only switches state; the check below then sets
					// the padding on this same move.
					if (offset > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Top padding is offset minus header height. Offset 0 hides the header and an
					// offset equal to the height shows all of it. More adds space above: offset 65
					// with a 60 px header gives 5 px.
					headView.setPadding(headView.getPaddingLeft(), offset - headContentHeight,
							headView.getPaddingRight(), headView.getPaddingBottom());
					headView.invalidate();
				}
			}
			break;
		}
		// The event always reaches ListView as well, so the list keeps scrolling while the header
		// is pulled.
		return super.onTouchEvent(event);
	}

	/** 根据状态刷新头部 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// Clearing first restarts the turn from 0 even if one is under way.
			arrowView.clearAnimation();
			arrowView.startAnimation(animation);
			tipsTextview.setText("松开可以刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			// Clearing drops the fill-after rotation, so the arrow points down again unless
			// reverseAnimation is played.
			arrowView.clearAnimation();
			// 由松开刷新状态退回
			if (isBack) {
				isBack = false;
				arrowView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉可以刷新");
			break;
		case REFRESHING:
			// Padding 0 holds the header fully open at its natural height while the refresh runs.
			headView.setPadding(headView.getPaddingLeft(), 0, headView.getPaddingRight(),
					headView.getPaddingBottom());
			headView.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(headView.getPaddingLeft(), -1 * headContentHeight,
					headView.getPaddingRight(), headView.getPaddingBottom());
			headView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			tipsTextview.setText("下拉可以刷新");
			break;
		}
	}

	/** 点击刷新: shows the refresh header at the top and runs the refresh listener */
	public void clickRefresh() {
		// Scrolls to row 0, the header, so the opened header is in view.
		setSelection(0);
		state = REFRESHING;
		changeHeaderViewByState();
		onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 刷新完成: shows lastUpdated under the tip and hides the header */
	public void onRefreshComplete(String lastUpdated) {
		// The text stays visible under the tip on every later pull.
		lastUpdatedTextView.setText(lastUpdated);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		state = DONE;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** Measures the header before it is laid out, so its height is known. */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured with no limit from a parent, since the list has not laid the header
		// out yet; only the height is used.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			// A WRAP_CONTENT height, which the header's own params give, is measured with no limit
			// and yields its natural height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
