/*
 * Tracks one stroke as an ordered list of shared Cell instances in mPattern, mirrored in the 3x3
 * mPatternDrawLookup so that hits and drawing can test membership in constant time. Touch handling
 * builds the pattern through detectAndAddHit and reports to OnPatternListener; setPattern and
 * setDisplayMode let the caller show a stored pattern or mark it wrong. onDraw paints from the
 * same two structures, and in Animate mode it rewrites the lookup on every frame to reveal cells
 * over time. Cell geometry comes from mSquareWidth and mSquareHeight, set in onSizeChanged, so
 * hits and drawing need a laid-out view.
 */
package com.calmerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 unlock pattern view in the style of the Android lock screen's LockPatternView. The user
 * joins cells with one stroke; the listener hears when a stroke starts, each cell it adds, and the
 * finished pattern. The pattern stays on screen until the next touch or clearPattern().
 * Cells are drawn with Canvas: grey rings, filled and joined in blue while drawing or correct,
 * in red for DisplayMode.Wrong.
 */
public class LockPatternView extends View {

	/** Fraction of a cell's square that counts as a hit. */
	private static final float HIT_FACTOR = 0.6f;
	/** Animate mode shows one more cell of the pattern every this many ms. */
	private static final int MILLIS_PER_CIRCLE_ANIMATING = 700;

	/**
	 * ARGB colors: rings not in the pattern, active cells in Correct or Animate mode, and active
	 * cells in Wrong mode.
	 */
	private static final int COLOR_NORMAL = 0xffcccccc;
	private static final int COLOR_CORRECT = 0xff7abaed;
	private static final int COLOR_WRONG = 0xffff654a;

	/**
	 * A cell of the 3x3 grid. There is one shared instance per row and column.
	 */
	public static class Cell {
		int row;
		int column;

		/**
		 * Filled once by the static block, so Cell.of never allocates and cells can be compared by
		 * reference.
		 */
		static Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			checkRange(row, column);
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * Rows or columns outside 0-2 throw IllegalArgumentException rather than indexing the
		 * array.
		 */
		public static synchronized Cell of(int row, int column) {
			checkRange(row, column);
			return sCells[row][column];
		}

		private static void checkRange(int row, int column) {
			if (row < 0 || row > 2) {
				throw new IllegalArgumentException("row must be in range 0-2");
			}
			if (column < 0 || column > 2) {
				throw new IllegalArgumentException("column must be in range 0-2");
			}
		}

		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** How the current pattern is shown. */
	public enum DisplayMode {
		/** The pattern drawn is correct (also used while drawing). */
		Correct,
		/** The pattern is replayed cell by cell. */
		Animate,
		/** The pattern is wrong. */
		Wrong
	}

	public static interface OnPatternListener {
		/** A new pattern has begun. */
		void onPatternStart();

		/** The pattern was cleared. */
		void onPatternCleared();

		/** The user extended the pattern currently being drawn by one cell. */
		void onPatternCellAdded(List<Cell> pattern);

		/** The user finished drawing a pattern. */
		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mOnPatternListener;
	/**
	 * Capacity 9, because checkForNewHit refuses cells already marked, so no cell appears twice.
	 */
	private ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/** Which cells are in the pattern, for quick lookup. */
	private boolean[][] mPatternDrawLookup = new boolean[3][3];

	/**
	 * Last finger position, or the interpolated point in Animate mode; the path's trailing segment
	 * ends here.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	/**
	 * Clock time at which the Animate cycle began, set by setDisplayMode.
	 */
	private long mAnimatingPeriodStart;

	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	private boolean mInStealthMode = false;
	/**
	 * True from the first cell hit until ACTION_UP or a cancel; it controls the segment to the
	 * finger and the cleared notice.
	 */
	private boolean mPatternInProgress = false;

	private float mSquareWidth;
	private float mSquareHeight;

	private Paint mCirclePaint = new Paint();
	private Paint mDotPaint = new Paint();
	private Paint mPathPaint = new Paint();
	private Path mCurrentPath = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		float density = context.getResources().getDisplayMetrics().density;
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		// Ring stroke 2 dp and path stroke 4 dp, scaled by the display density.
		mCirclePaint.setStrokeWidth(2 * density);
		mDotPaint.setAntiAlias(true);
		mDotPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setAntiAlias(true);
		mPathPaint.setDither(true);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(4 * density);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public boolean isInStealthMode() {
		return mInStealthMode;
	}

	/** In stealth mode the path and the touched cells are not shown (except in Wrong mode). */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
	}

	/** Shows the given pattern in the given mode. */
	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		mPattern.clear();
		// The caller's cells are copied into mPattern, so later changes to that list do not affect
		// the view; a null list throws.
		mPattern.addAll(pattern);
		clearPatternDrawLookup();
		for (Cell cell : pattern) {
			mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		}
		// In Animate mode this also empties the lookup just filled, so the replay starts with no
		// cells shown.
		setDisplayMode(displayMode);
	}

	/** Sets how the current pattern is shown, e.g. Wrong after a failed check. */
	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		if (displayMode == DisplayMode.Animate) {
			// Animate needs a first cell as its starting point, so an empty pattern throws
			// IllegalStateException.
			if (mPattern.size() == 0) {
				throw new IllegalStateException("you must have a pattern to "
						+ "animate if you want to set the display mode to animate");
			}
			mAnimatingPeriodStart = SystemClock.elapsedRealtime();
			final Cell first = mPattern.get(0);
			// Uses the square sizes, so before the first onSizeChanged this point is the padding
			// corner.
			mInProgressX = getCenterXForColumn(first.getColumn());
			mInProgressY = getCenterYForRow(first.getRow());
			clearPatternDrawLookup();
		}
		invalidate();
	}

	/** Clears the pattern shown. */
	public void clearPattern() {
		// Does not call onPatternCleared; only a cancelled or restarted stroke reports that.
		resetPattern();
	}

	private void resetPattern() {
		mPattern.clear();
		clearPatternDrawLookup();
		// Also leaves Wrong or Animate mode, so the next stroke is drawn in the normal colors.
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private void clearPatternDrawLookup() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
	}

	/** Touches are ignored until enableInput(). */
	public void disableInput() {
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final int width = w - getPaddingLeft() - getPaddingRight();
		// Each cell is a third of the area inside the padding; e.g. a 300 px wide view with 15 px
		// padding on each side gives 90 px squares.
		mSquareWidth = width / 3.0f;
		final int height = h - getPaddingTop() - getPaddingBottom();
		mSquareHeight = height / 3.0f;
	}

	private int resolveMeasured(int measureSpec, int desired) {
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.UNSPECIFIED:
			return desired;
		case MeasureSpec.AT_MOST:
			// Math.max makes the view fill the AT_MOST bound, or go beyond it when the minimum is
			// larger.
			return Math.max(specSize, desired);
		default:
			return specSize;
		}
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		// Three 48 dp cells, e.g. 432 px at density 3.0.
		return (int) (3 * 48 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		return getSuggestedMinimumWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int minimumWidth = getSuggestedMinimumWidth();
		final int minimumHeight = getSuggestedMinimumHeight();
		int viewWidth = resolveMeasured(widthMeasureSpec, minimumWidth);
		int viewHeight = resolveMeasured(heightMeasureSpec, minimumHeight);
		// The grid is square.
		viewWidth = viewHeight = Math.min(viewWidth, viewHeight);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/** Adds the cell under (x, y) and any cell skipped over on the way. */
	private Cell detectAndAddHit(float x, float y) {
		// Only a cell not yet in the pattern counts as a hit, so moving back over a used cell adds
		// nothing.
		final Cell cell = checkForNewHit(x, y);
		if (cell != null) {
			// A cell passed over between the last one and this one is added too.
			Cell fillInGapCell = null;
			final ArrayList<Cell> pattern = mPattern;
			if (!pattern.isEmpty()) {
				final Cell lastCell = pattern.get(pattern.size() - 1);
				int dRow = cell.row - lastCell.row;
				int dColumn = cell.column - lastCell.column;
				int fillInRow = lastCell.row;
				int fillInColumn = lastCell.column;
				// A fill-in applies when the jump is two in one direction and zero or two in the
				// other; e.g. (0,0) to (0,2) adds (0,1), and (0,0) to (2,2) adds (1,1). A jump
				// from (0,0) to (2,1) adds nothing.
				if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
					fillInRow = lastCell.row + ((dRow > 0) ? 1 : -1);
				}
				if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
					fillInColumn = lastCell.column + ((dColumn > 0) ? 1 : -1);
				}
				// When there is no gap, fillIn stays on the last cell, which the lookup already
				// marks, so it is not added again.
				fillInGapCell = Cell.of(fillInRow, fillInColumn);
			}
			// The skipped cell is added before the hit cell, which keeps the pattern in stroke
			// order; a middle cell already used is passed over.
			if (fillInGapCell != null && !mPatternDrawLookup[fillInGapCell.row][fillInGapCell.column]) {
				addCellToPattern(fillInGapCell);
			}
			addCellToPattern(cell);
			return cell;
		}
		return null;
	}

	private void addCellToPattern(Cell newCell) {
		mPatternDrawLookup[newCell.getRow()][newCell.getColumn()] = true;
		mPattern.add(newCell);
		if (mOnPatternListener != null) {
			// The listener gets the live list, not a copy; it grows as the stroke goes on and is
			// emptied on the next touch.
			mOnPatternListener.onPatternCellAdded(mPattern);
		}
	}

	private Cell checkForNewHit(float x, float y) {
		final int rowHit = getRowHit(y);
		if (rowHit < 0) {
			return null;
		}
		final int columnHit = getColumnHit(x);
		if (columnHit < 0) {
			return null;
		}
		if (mPatternDrawLookup[rowHit][columnHit]) {
			return null;
		}
		return Cell.of(rowHit, columnHit);
	}

	private int getRowHit(float y) {
		final float squareHeight = mSquareHeight;
		// Only the middle 60% of each square counts, so a stroke can cross the gaps between cells
		// without a hit; e.g. 90 px squares give 54 px hit bands that start 18 px in.
		float hitSize = squareHeight * HIT_FACTOR;
		float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			final float hitTop = offset + squareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private int getColumnHit(float x) {
		final float squareWidth = mSquareWidth;
		float hitSize = squareWidth * HIT_FACTOR;
		float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			final float hitLeft = offset + squareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While input or the view is disabled, touches are not consumed and pass to the parent.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(event);
			return true;
		case MotionEvent.ACTION_UP:
			handleActionUp();
			return true;
		case MotionEvent.ACTION_MOVE:
			handleActionMove(event);
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled stroke is dropped entirely and reported as cleared, not as detected.
			if (mPatternInProgress) {
				mPatternInProgress = false;
				resetPattern();
				notifyPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void handleActionDown(MotionEvent event) {
		// Each new touch first wipes the previous pattern and any Wrong mode.
		resetPattern();
		final float x = event.getX();
		final float y = event.getY();
		final Cell hitCell = detectAndAddHit(x, y);
		if (hitCell != null) {
			mPatternInProgress = true;
			mPatternDisplayMode = DisplayMode.Correct;
			notifyPatternStarted();
		} else if (mPatternInProgress) {
			// A touch-down outside every cell while a stroke was still marked in progress reports
			// that stroke as cleared.
			mPatternInProgress = false;
			notifyPatternCleared();
		}
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
	}

	private void handleActionMove(MotionEvent event) {
		final int historySize = event.getHistorySize();
		// Walks the batched historical points and then the current one, so a fast swipe still hits
		// every cell it crossed.
		for (int i = 0; i < historySize + 1; i++) {
			final float x = i < historySize ? event.getHistoricalX(i) : event.getX();
			final float y = i < historySize ? event.getHistoricalY(i) : event.getY();
			final int patternSizePreHitDetect = mPattern.size();
			Cell hitCell = detectAndAddHit(x, y);
			// A stroke that starts off the grid begins when the move first reaches a cell.
			if (hitCell != null && patternSizePreHitDetect == 0) {
				mPatternInProgress = true;
				notifyPatternStarted();
			}
			mInProgressX = x;
			mInProgressY = y;
		}
		invalidate();
	}

	private void handleActionUp() {
		// A touch that never hit a cell produces no detection; a finished pattern stays on screen
		// until the next touch-down or clearPattern.
		if (!mPattern.isEmpty()) {
			mPatternInProgress = false;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternDetected(mPattern);
			}
			invalidate();
		}
	}

	private void notifyPatternStarted() {
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternStart();
		}
	}

	private void notifyPatternCleared() {
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCleared();
		}
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final ArrayList<Cell> pattern = mPattern;
		final int count = pattern.size();
		final boolean[][] drawLookup = mPatternDrawLookup;

		if (mPatternDisplayMode == DisplayMode.Animate) {
			// Replays the pattern one cell at a time, then starts over.
			final int oneCycle = (count + 1) * MILLIS_PER_CIRCLE_ANIMATING;
			// E.g. 4 cells give a 3500 ms cycle; at 1800 ms numCircles is 2, and the line is 4/7
			// of the way from the second cell to the third.
			final int spotInCycle = (int) (SystemClock.elapsedRealtime() - mAnimatingPeriodStart) % oneCycle;
			final int numCircles = spotInCycle / MILLIS_PER_CIRCLE_ANIMATING;
			// The lookup is rebuilt from the elapsed time on every frame, so in this mode
			// mPatternDrawLookup does not hold the whole pattern.
			clearPatternDrawLookup();
			for (int i = 0; i < numCircles; i++) {
				final Cell cell = pattern.get(i);
				drawLookup[cell.getRow()][cell.getColumn()] = true;
			}
			if (numCircles > 0 && numCircles < count) {
				final float percentageOfNextCircle = ((float) (spotInCycle % MILLIS_PER_CIRCLE_ANIMATING))
						/ MILLIS_PER_CIRCLE_ANIMATING;
				final Cell currentCell = pattern.get(numCircles - 1);
				final Cell nextCell = pattern.get(numCircles);
				final float centerX = getCenterXForColumn(currentCell.column);
				final float centerY = getCenterYForRow(currentCell.row);
				mInProgressX = centerX + percentageOfNextCircle * (getCenterXForColumn(nextCell.column) - centerX);
				mInProgressY = centerY + percentageOfNextCircle * (getCenterYForRow(nextCell.row) - centerY);
			}
			// Invalidating from onDraw keeps the animation running frame after frame until the
			// mode changes.
			invalidate();
		}

		// Stealth hides the pattern only while it is correct; Wrong mode always shows it.
		final boolean drawPath = (!mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong);
		final int activeColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// The ring radius is 30% of the smaller square side, e.g. 27 px for 90 px squares.
		final float radius = Math.min(mSquareWidth, mSquareHeight) * HIT_FACTOR / 2f;

		// 圆圈
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				final float cx = getCenterXForColumn(j);
				final float cy = getCenterYForRow(i);
				final boolean on = drawLookup[i][j] && drawPath;
				mCirclePaint.setColor(on ? activeColor : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				if (on) {
					mDotPaint.setColor(activeColor);
					canvas.drawCircle(cx, cy, radius / 3f, mDotPaint);
				}
			}
		}

		// 连线
		if (drawPath && count > 0) {
			mPathPaint.setColor(activeColor);
			final Path currentPath = mCurrentPath;
			// rewind empties the path but keeps its storage for reuse on the next frame.
			currentPath.rewind();
			boolean anyCircles = false;
			for (int i = 0; i < count; i++) {
				Cell cell = pattern.get(i);
				// Only the cells reached so far (Animate mode draws a part of the pattern).
				if (!drawLookup[cell.row][cell.column]) {
					break;
				}
				anyCircles = true;
				float centerX = getCenterXForColumn(cell.column);
				float centerY = getCenterYForRow(cell.row);
				if (i == 0) {
					currentPath.moveTo(centerX, centerY);
				} else {
					currentPath.lineTo(centerX, centerY);
				}
			}
			// The segment to the finger, while drawing or animating.
			if ((mPatternInProgress || mPatternDisplayMode == DisplayMode.Animate) && anyCircles) {
				// After ACTION_UP mPatternInProgress is false, so the loose segment disappears and
				// only the joined cells remain.
				currentPath.lineTo(mInProgressX, mInProgressY);
			}
			canvas.drawPath(currentPath, mPathPaint);
		}
	}
}
