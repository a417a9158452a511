/*
 * An ImageView that the user drags sideways inside a RelativeLayout by changing its left margin,
 * clamped between 5 pixels and the parent's inner width minus the view's own width. onTouchEvent
 * records the raw x on press and moves the view by each finger delta. On release, when a listener
 * is set, it makes one last move and reports the view's horizontal center.
 */
package com.garrato.refuel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class IconImageView extends ImageView {
	/**
	 * The raw x of the previous event, so that each move applies only the change since then.
	 */
	private float startX;
	private int mLeftMargin;
	private OnImgMoveFinishedListener mOnImgMoveFinishedListener;

	public IconImageView(Context context) {
		this(context, null);
	}

	public IconImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 是否移动到左边
	 */
	private boolean isArriveLeft(int marginLeft) {
		return marginLeft >= mLeftMargin;
	}

	/**
	 * Example: startX 100 and x 130 add 30 to the margin. The float sum is truncated by the
	 * compound assignment, so 40 + 2.7 gives 42. A margin of 3 is raised to 5, and any margin at
	 * or past mLeftMargin is set to mLeftMargin.
	 */
	public void moveViewWithFinger(View iv, float x) {
		float deltaX = x - startX;

		// 更新屏幕布局
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		lp.leftMargin += deltaX;

		if( lp.leftMargin <=5){
			lp.leftMargin = 5;
		}
		if (isArriveLeft(lp.leftMargin)) {
			lp.leftMargin =mLeftMargin;
		}
		iv.setLayoutParams(lp);
		iv.invalidate();

		// 下一次对比，要使用到本次的值
		startX = x;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup parent = (ViewGroup) getParent();
		// The largest left margin that keeps the view inside the parent's padding. For example, a
		// parent width of 720 with 20 padding on each side and a view width of 100 gives 580. It
		// is recomputed on every measure, and the parent must be a ViewGroup.
		mLeftMargin = parent.getWidth()-parent.getPaddingRight()-parent.getPaddingLeft()-getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventResult = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getRawX();
			setPressed(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 随着手指滚动图片
			moveViewWithFinger(this, event.getRawX());
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// Without a listener the release skips the final move; with one, the value passed is
			// (left + right) / 2, the view's center in parent coordinates.
			if (mOnImgMoveFinishedListener != null) {
				moveViewWithFinger(this, event.getRawX());
				mOnImgMoveFinishedListener.onFinished((getLeft() + getRight())
						/ 2);
			}
			break;
		default:
			eventResult = super.onTouchEvent(event);
			break;
		}
		return eventResult;
	}

	public interface OnImgMoveFinishedListener {
		public void onFinished(int deltaX);
	}

	public void setOnImgMoveFinishedListener(
			OnImgMoveFinishedListener onImgMoveFinishedListener) {
		mOnImgMoveFinishedListener = onImgMoveFinishedListener;
	}

}
