/*
 * Draws a vertical wheel by keeping an off-screen LinearLayout of seven rows around the current
 * item and drawing it through a shifted canvas. mScrollOffset moves the rows by pixels, and
 * scrollItems turns each half item of offset into a change of current item through setCurrentItem.
 * That marks the rows dirty, so onDraw rebuilds them. Drags call scrollItems directly; a fling or
 * the settle animation runs a Scroller that computeScroll feeds into scrollItems frame by frame,
 * tracking the last position in mLastScrollerY.
 */
package com.common.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.common.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: five rows, the current item in the middle row between two lines. Dragging
 * moves the items with the finger; a fling keeps them turning, and the wheel then settles on the
 * item nearest the middle.
 */
public class WheelVerticalView extends AbstractWheel {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 200;

	/**
	 * Holds the views of the rows being drawn; it is laid out and drawn by hand.
	 */
	private final LinearLayout mItemsLayout;
	private final List<View> mRecycledViews = new ArrayList<View>();
	private final Scroller mScroller;
	private final Paint mLinePaint = new Paint();
	private final int mMinimumFlingVelocity;
	private final int mMaximumFlingVelocity;

	private int mItemHeight;
	/**
	 * Set whenever the rows or the size change; onDraw rebuilds the rows only while it is set.
	 */
	private boolean mItemsDirty = true;
	/**
	 * How far the items are moved down from their resting place, in pixels.
	 */
	private int mScrollOffset;
	/**
	 * Scroller position already applied to the wheel, so each frame applies only the difference.
	 */
	private int mLastScrollerY;
	private float mLastTouchY;
	private VelocityTracker mVelocityTracker;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mLinePaint.setColor(0xffdddddd);
		mLinePaint.setStrokeWidth(dp(1));
	}

	@Override
	protected void onItemsChanged() {
		mItemsDirty = true;
		if (mViewAdapter == null || getItemsCount() == 0) {
			mScrollOffset = 0;
		}
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Stops any fling and resets the cached height, so getItemHeight measures a row of the new
		// adapter.
		mScroller.forceFinished(true);
		mScrollOffset = 0;
		mItemHeight = 0;
		// Views of the old adapter are not handed to the new one.
		mItemsLayout.removeAllViews();
		mRecycledViews.clear();
		super.setViewAdapter(adapter);
	}

	/**
	 * The height of one row: the first item's own height, or 40 dp without items.
	 */
	private int getItemHeight() {
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		if (getItemsCount() > 0) {
			View sample = mViewAdapter.getItem(0, null, mItemsLayout);
			if (sample != null) {
				// Measured without limits, so the row takes the height its content asks for; this
				// sample view is never added to the layout.
				sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = sample.getMeasuredHeight();
			}
		}
		if (mItemHeight <= 0) {
			mItemHeight = dp(40);
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.max(getSuggestedMinimumWidth(), dp(80)) + getPaddingLeft() + getPaddingRight();
		// Five rows plus vertical padding: rows of 40 px with no padding give 200 px.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rows are laid out to the view's width, so a new width needs a rebuild.
		mItemsDirty = true;
	}

	/**
	 * Puts the views of the current item and VISIBLE_ITEMS / 2 + 1 items on each side into the
	 * items layout; places without an item get an empty row.
	 */
	private void buildItems() {
		// Placeholder rows are plain View objects and are not recycled; only adapter views go back
		// to the pool.
		for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
			View child = mItemsLayout.getChildAt(i);
			if (child.getClass() != View.class) {
				mRecycledViews.add(child);
			}
		}
		mItemsLayout.removeAllViews();
		int itemHeight = getItemHeight();
		// Three rows on each side: two of them are visible, and the third fills the gap while the
		// rows are moved by up to half an item.
		int side = VISIBLE_ITEMS / 2 + 1;
		for (int index = mCurrentItemIdx - side; index <= mCurrentItemIdx + side; index++) {
			View view = null;
			if (index >= 0 && index < getItemsCount()) {
				// Takes the most recently recycled view, which may have shown any index.
				View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
				view = mViewAdapter.getItem(index, convertView, mItemsLayout);
			}
			if (view == null) {
				view = new View(getContext());
			}
			mItemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// Uses the laid-out width, so this must run after layout; onDraw is its only caller.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
		mItemsDirty = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getItemsCount() == 0) {
			return;
		}
		if (mItemsDirty) {
			buildItems();
		}
		int itemHeight = getItemHeight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Top of the middle row. Example: an inner height of 200 with rows of 40 puts it 80 below
		// the top padding.
		int centerTop = getPaddingTop() + (innerHeight - itemHeight) / 2;
		int side = VISIBLE_ITEMS / 2 + 1;

		int save = canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// The current item is row 3 of the layout, so moving up by three rows puts its top at
		// centerTop, and mScrollOffset then shifts everything. With the numbers above, the canvas
		// moves to -40 and row 3 lands at 80.
		canvas.translate(getPaddingLeft(), centerTop - side * itemHeight + mScrollOffset);
		mItemsLayout.draw(canvas);
		canvas.restoreToCount(save);

		canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, mLinePaint);
		canvas.drawLine(getPaddingLeft(), centerTop + itemHeight, getWidth() - getPaddingRight(),
				centerTop + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollItems(Math.round(event.getY() - mLastTouchY));
			mLastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollItems(Math.round(event.getY() - mLastTouchY));
			// Pixels per second, capped at the platform maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A cancel never flings, and a slow release only settles on the nearest item.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinimumFlingVelocity) {
				mLastScrollerY = 0;
				// Flings from 0 with almost unbounded limits; the wheel's own ends are enforced by
				// scrollItems, which reports a stop to computeScroll.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items by dy pixels (down when positive). Each time the middle row passes half an
	 * item, the next or previous item becomes current. At the first and last item the wheel stops.
	 *
	 * @return true when the wheel stopped at the first or last item
	 */
	private boolean scrollItems(int dy) {
		int itemHeight = getItemHeight();
		mScrollOffset += dy;
		// Example with rows of 40: an offset of 0 and dy of 25 give 25, which is above 20, so the
		// offset becomes -15 and the previous item becomes current.
		while (mScrollOffset > itemHeight / 2 && mCurrentItemIdx > 0) {
			mScrollOffset -= itemHeight;
			setCurrentItem(mCurrentItemIdx - 1);
		}
		while (mScrollOffset < -itemHeight / 2 && mCurrentItemIdx < getItemsCount() - 1) {
			mScrollOffset += itemHeight;
			setCurrentItem(mCurrentItemIdx + 1);
		}
		boolean stopped = false;
		// Past the first or last item the offset is cut to 0, so the wheel cannot be pulled beyond
		// its ends.
		if ((mCurrentItemIdx == 0 && mScrollOffset > 0)
				|| (mCurrentItemIdx == getItemsCount() - 1 && mScrollOffset < 0)) {
			mScrollOffset = 0;
			stopped = true;
		}
		invalidate();
		return stopped;
	}

	private void settle() {
		if (mScrollOffset != 0) {
			mLastScrollerY = 0;
			// Scrolls back by the remaining offset: an offset of 15 scrolls -15 over 200 ms and
			// lands on the current item.
			mScroller.startScroll(0, 0, 0, -mScrollOffset, SETTLE_DURATION);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.isFinished()) {
			return;
		}
		// Called while drawing; each frame applies the scroller's movement since the last frame.
		boolean running = mScroller.computeScrollOffset();
		int y = mScroller.getCurrY();
		boolean stopped = scrollItems(y - mLastScrollerY);
		mLastScrollerY = y;
		if (running && !mScroller.isFinished() && !stopped) {
			postInvalidateOnAnimation();
		} else {
			// When a fling ends or hits an end, a settle starts; when a settle ends the offset is
			// 0, so settle does nothing.
			mScroller.forceFinished(true);
			settle();
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
