/*
 * All gesture handling is in dispatchTouchEvent, which sees every event before the list and its
 * rows. The down records the start point, the touched row and that row's scroll. The first move
 * past the touch slop fixes the gesture as horizontal or vertical, and up or cancel settles the
 * row. Events it handles itself return true without reaching ListView, and all others go on to it.
 * deleteItem is the shared close path and keeps mOpenView in step.
 */
package com.garrato.refuel.android.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows hold a full-width left part and, beside it off screen, a right part of
 * getRightViewWidth() pixels (the adapter sizes them). A horizontal drag to the left scrolls the
 * touched row (View.scrollTo) to show its right part; letting go past half that width leaves it
 * open, else it slides back. A drag to the right closes it again, and a touch anywhere but the open
 * row's right part closes it and does nothing else. Only one row is open at a time.
 */
public class SwipeListView extends ListView {

	/** Width of the right part, in dp. */
	private static final int RIGHT_VIEW_WIDTH_DP = 80;

	/**
	 * NONE until a move passes the touch slop; after that the choice stays fixed for the rest of
	 * the gesture.
	 */
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_HORIZONTAL = 1;
	private static final int DIRECTION_VERTICAL = 2;

	private int mRightViewWidth;
	private int mTouchSlop;

	private float mDownX;
	private float mDownY;
	private int mStartScrollX;
	private int mDirection = DIRECTION_NONE;
	/** The whole gesture is eaten because its down closed the open row. */
	private boolean mSwallow;

	/** The row under the current gesture. */
	private View mTouchView;
	/** The row that shows its right part, if any. */
	private View mOpenView;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 80 dp rounded to pixels: density 2.0 gives 160 and density 1.5 gives 120.
		mRightViewWidth = (int) (RIGHT_VIEW_WIDTH_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		// How far a finger must move, in pixels scaled to the screen, before the motion counts as
		// a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Width in pixels of a row's right part.
	 */
	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/**
	 * Slides the row back so that only its left part shows.
	 */
	public void deleteItem(View view) {
		if (view == null) {
			return;
		}
		view.scrollTo(0, 0);
		// mOpenView is cleared only when the row being closed is the open one, so closing any
		// other row leaves it set.
		if (view == mOpenView) {
			mOpenView = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDirection = DIRECTION_NONE;
			mSwallow = false;
			// rowAt returns null for a down below or between rows, and the horizontal branch needs
			// a row, so such a gesture never swipes.
			mTouchView = rowAt(x, y);
			// With a row open, a down on another row, or on the open row left of its right part,
			// closes it and eats the gesture. For example, with width 1080 and a right part of
			// 160, x < 920 closes the row. A down on the right part falls through, so its contents
			// get the touch.
			if (mOpenView != null
					&& (mTouchView != mOpenView || x < getWidth() - mRightViewWidth)) {
				deleteItem(mOpenView);
				mSwallow = true;
				return true;
			}
			// The drag is measured from the row's scroll at the down, so dragging an open row
			// starts from mRightViewWidth rather than 0.
			mStartScrollX = mTouchView == null ? 0 : mTouchView.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSwallow) {
				return true;
			}
			if (mDirection == DIRECTION_NONE) {
				float dx = Math.abs(x - mDownX);
				float dy = Math.abs(y - mDownY);
				// Horizontal wins only if the sideways distance passes the slop and is larger than
				// the vertical distance. A vertical move past the slop locks the gesture as
				// vertical, so later sideways motion never swipes.
				if (dx > mTouchSlop && dx > dy && mTouchView != null) {
					mDirection = DIRECTION_HORIZONTAL;
					// The list and the row stop what the down started (press, scroll).
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > mTouchSlop) {
					mDirection = DIRECTION_VERTICAL;
				}
			}
			if (mDirection == DIRECTION_HORIZONTAL) {
				// For example, with a right part of 160, an open row (start 160) dragged 60 px
				// right gives 100. The clamp keeps the scroll between closed (0) and fully open.
				int scroll = (int) (mStartScrollX - (x - mDownX));
				scroll = Math.max(0, Math.min(mRightViewWidth, scroll));
				mTouchView.scrollTo(scroll, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// This ends the gesture whose down closed a row.
			if (mSwallow) {
				mSwallow = false;
				return true;
			}
			if (mDirection == DIRECTION_HORIZONTAL) {
				mDirection = DIRECTION_NONE;
				// Past half the width the row snaps open: with 160 px, a scroll of 81 opens and 80
				// closes. Any other open row was already closed by this gesture's down.
				if (mTouchView.getScrollX() > mRightViewWidth / 2) {
					mTouchView.scrollTo(mRightViewWidth, 0);
					mOpenView = mTouchView;
				} else {
					deleteItem(mTouchView);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private View rowAt(float x, float y) {
		// pointToPosition gives an adapter position, and subtracting the first visible position
		// turns it into a child index. For example, position 12 with first visible 10 gives child
		// 2.
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		return getChildAt(position - getFirstVisiblePosition());
	}
}
