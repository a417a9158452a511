/*
 * Draws a rounded bar with evenly spaced circular items and optional bitmaps on them, and reports
 * presses near an item. onSizeChanged or setItemNum turns the view size and item count into pixel
 * centers stored in itemPositions. onDraw and each hit test read that list, so it must be filled
 * before either runs. On a press near an item the touch listener gets the screen x and an item
 * index. Sizes, count and colors come from styled attributes read once in the constructor.
 */
package com.garrato.refuel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calnerix.android.R;

import java.util.ArrayList;
import java.util.List;

public class SwitcherBarIndicator extends View {
    public interface OnItemTouchListener {
        void onItemTouch(int rawX, int itemIndex);
    }

    private int leftX; //最左
    private int rightX; //最右

    private int insideTop;
    private int insideHeight;// 中间线的粗细

    private int insideBottom;
    private int outsideTop; //外围线最上
    private int outsideBottom; //外围线最下

    private int outsideHeight; //外围线的粗细
    private int mCenterY; //纵坐标

    private int itemSpacing; //筹码间距
    private int capSize; //两端留白宽度

    private int insideColor; //内框颜色
    private int outsideColor; //外框颜色

    private int itemRadius; //筹码半径

    private int numOfItems;

    private Paint insidePaint;
    private Paint outsidePaint;

    /**
     * Item centers in view x, left to right; the first and last sit exactly at leftX and rightX.
     */
    private List itemPositions; // 每个筹码位置

    //返回用户点击的rawX和对应item的index
    private OnItemTouchListener mOnItemTouchListener;

    //未选中时的背景图标
    private List mUnselectedIcons;

    /**
     * 判断当前点击点是否是附近的item
     *
     * @param x param <code>View</code>'s x
     */
    private boolean isNearItem(int x) {
        // A press counts as near when it is within itemRadius plus 10 px of any item center; every
        // item is checked even after a hit.
        boolean result = false;
        for (int i = 0; i < this.itemPositions.size(); i++) {
            int cPos = ((Integer) this.itemPositions.get(i)).intValue();
            if (Math.abs(cPos - x) < (this.itemRadius + 10)) {
                result = true;
            }
        }
        return result;
    }

    private int findNearestItemIndex(int x) {
        // Starts from the measured width as the best distance, so it returns -1 with no items or
        // when every item is at least that far; on a tie the lower index wins, as only a strictly
        // smaller distance replaces it.
        int cIndex = -1;
        int cDis = getMeasuredWidth();

        for (int i = 0; i < this.itemPositions.size(); i++) {
            int pos = ((Integer) this.itemPositions.get(i)).intValue();
            int mDis = Math.abs(pos - x);
            if (mDis < cDis) {
                cIndex = i;
                cDis = mDis;
            }
        }
        return cIndex;
    }

    /**
     * 获取选中的item
     *
     * @param x param <code>View</code>'s x
     * @return selected item's index,if not return 0
     */
    private int getItemIndexAt(int x) {
        // Uses the bare radius, narrower than isNearItem's, and falls back to 0: with radius 35, a
        // press 40 px from item 1 passes isNearItem (40 < 45) yet reports index 0.
        for (int i = 0; i < this.itemPositions.size(); i++) {
            int cPos = ((Integer) itemPositions.get(i)).intValue();
            if (Math.abs(cPos - x) < this.itemRadius) {
                return i;
            }
        }
        return 0;
    }


    //计算并重新设置指示器条坐标
    private void computeLayout() {
        this.itemPositions = new ArrayList();
        // The end caps are as wide as the outer bar is tall, which leaves room for the half
        // circles of radius outsideHeight/2 drawn at leftX and rightX.
        this.capSize = this.outsideHeight;

        this.mCenterY = getHeight() / 2;
        this.leftX = this.capSize;
        this.rightX = (getWidth() - this.capSize);

        this.insideTop = this.mCenterY - this.insideHeight / 2;
        this.insideBottom = this.mCenterY + this.insideHeight / 2;

        this.outsideTop = this.mCenterY - this.outsideHeight / 2;
        this.outsideBottom = this.mCenterY + this.outsideHeight / 2;

        // Needs at least two items, since one makes this divide by zero. Integer division leaves
        // any remainder in the last gap: width 400 and outsideHeight 100 give leftX 100 and rightX
        // 300, and three items get spacing 100 and centers 100, 200, 300.
        this.itemSpacing = ((this.rightX - this.leftX) / (this.numOfItems - 1));
        itemPositions.add(leftX);
        for (int i = 1; i < numOfItems - 1; i++)
            itemPositions.add(leftX + itemSpacing * i);
        itemPositions.add(rightX);
    }

    private void init(Context context,AttributeSet attrs){
        // Attributes are copied into fields and the TypedArray is recycled right after, so later
        // changes go only through setters such as setItemNum.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitcherBarIndicator);
        // The defaults are 2 items and 20, 100 and 35 px.
        this.numOfItems = typedArray.getInt(R.styleable.SwitcherBarIndicator_itemCount, 2);
        this.insideHeight = typedArray.getDimensionPixelSize(R.styleable.SwitcherBarIndicator_insideHeight, 20);
        this.outsideHeight = typedArray.getDimensionPixelSize(R.styleable.SwitcherBarIndicator_outsideHeight, 100);
        this.itemRadius = typedArray.getDimensionPixelSize(R.styleable.SwitcherBarIndicator_itemRadius, 35);
        this.insideColor = typedArray.getColor(R.styleable.SwitcherBarIndicator_insideColor, context.getResources().getColor(R.color.ab__gray_light));
        this.outsideColor = typedArray.getColor(R.styleable.SwitcherBarIndicator_outsideColor, context.getResources().getColor(R.color.ab__gray_light));
        typedArray.recycle();

        // Both paints fill with anti-aliasing; the inside paint also draws the item circles.
        this.insidePaint = new Paint();
        this.outsidePaint = new Paint();

        this.insidePaint.setColor(this.insideColor);
        this.insidePaint.setAntiAlias(true);
        this.insidePaint.setStyle(Paint.Style.FILL);

        this.outsidePaint.setColor(this.outsideColor);
        this.outsidePaint.setAntiAlias(true);
        this.outsidePaint.setStyle(Paint.Style.FILL);
    }


    //构造函数
    public SwitcherBarIndicator(Context context) {
        this(context, null);
    }

    public SwitcherBarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitcherBarIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);

    }


    public int getCenterY() {
        return this.mCenterY;
    }

    public int getItemPosition(int item) {
        return (Integer) this.itemPositions.get(item);
    }

    public int getItemRadius() {
        return this.itemRadius;
    }

    //得到距离x最近的item的index
    public int getNearestItemIndex(int x) {
        return findNearestItemIndex(x);
    }

    /**
     * Draws in layers: the outer bar with its two end circles, then the thinner inner bar, the
     * item circles and last the bitmaps, so each layer covers the ones before it.
     */
    protected void onDraw(Canvas canvas) {
        //绘制外框线
        canvas.drawRect(leftX, outsideTop, rightX, outsideBottom, this.outsidePaint);
        //绘制外框左边圆弧
        canvas.drawCircle(leftX, mCenterY, outsideHeight / 2, outsidePaint);
        //绘制外框右边圆弧
        canvas.drawCircle(rightX, mCenterY, outsideHeight / 2, outsidePaint);

        //绘制内框线
        canvas.drawRect(leftX, insideTop, rightX, insideBottom, this.insidePaint);

        //画筹码
        for (int i = 0; i < itemPositions.size(); i++) {
            canvas.drawCircle(((Integer) itemPositions.get(i)).intValue(), mCenterY, itemRadius, this.insidePaint);

        }
        //画Icon
        if (mUnselectedIcons != null) {
            // Bitmaps are matched to items by index and centered on each item; bitmaps beyond the
            // item count are skipped, and each element must be a Bitmap.
            for (int i = 0; i < itemPositions.size() && i<mUnselectedIcons.size(); i++) {
                Bitmap iBitmap = (Bitmap) mUnselectedIcons.get(i);
                canvas.drawBitmap(iBitmap, ((Integer) itemPositions.get(i)).intValue() - iBitmap.getWidth() / 2, mCenterY - iBitmap.getHeight() / 2, null);
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Repeats computeLayout's geometry for the new size; getWidth and getHeight already return
        // w and h at this point.
        this.itemPositions = new ArrayList();
        this.capSize = this.outsideHeight;

        this.mCenterY = (getHeight() / 2);
        this.leftX = this.capSize;
        this.rightX = (getWidth() - this.capSize);

        this.insideTop = (this.mCenterY - this.insideHeight / 2);
        this.insideBottom = (this.mCenterY + this.insideHeight / 2);

        this.outsideTop = (this.mCenterY - this.outsideHeight / 2);
        this.outsideBottom = (this.mCenterY + this.outsideHeight / 2);

        this.itemSpacing = ((this.rightX - this.leftX) / (this.numOfItems - 1));
        itemPositions.add(leftX);
        for (int i = 1; i < numOfItems - 1; i++)
            itemPositions.add(leftX + itemSpacing * i);
        itemPositions.add(rightX);

    }

	public boolean onTouchEvent(MotionEvent e) {
        boolean bResult = false;
        // Always returns true, so the view keeps receiving the rest of each gesture that starts on
        // it.
        bResult = true;
        int x = (int) e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN selects; the touch listener must be set by then, as it is
                // called without a null check.
                if (isNearItem(x)) {
                    this.mOnItemTouchListener.onItemTouch((int) e.getRawX(), getItemIndexAt(x));
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release goes to View's default handling; move events fall through to default
                // and do nothing.
                super.onTouchEvent(e);
                break;

            default:
                break;
        }
        return bResult;
    }

    /**
     * 设置indicator的item数目
     *
     * @param num
     */
    public void setItemNum(int num) {
        this.numOfItems = num;
        // Centers are rebuilt from the current width and height; before the first layout both are
        // 0, and onSizeChanged rebuilds them once a real size arrives.
        computeLayout();
        requestLayout();
        invalidate();
    }

    /**
     * if you want your others views give the response for user click this item
     * then you should implement the OnItemTouchListener
     *
     * @param iOnItemTouchListener listener notified when an item is touched
     */
    public void setOnItemTouchListener(OnItemTouchListener iOnItemTouchListener) {
        this.mOnItemTouchListener = iOnItemTouchListener;
    }

    /**
     * you should give the bitmap(can be character or other icons) of items you want
     * for indicator item's
     *
     * @param iconlist the list of the icon bitmaps
     */
    public void setUnselectedIcons(List iconlist) {
        // The list is stored by reference and the bar redraws at once; null leaves the items
        // without bitmaps.
        this.mUnselectedIcons = iconlist;
        this.invalidate();
    }
}
