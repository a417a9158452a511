/*
 * Builds a two-position switch from an inflated layout that holds a bar indicator with an icon
 * over it, and keeps the icon at the bar's left or right end. A touch near an indicator item snaps
 * the icon to the half of the bar that was touched. A finished drag steps the icon by its margin
 * and then snaps it the same way. Either path swaps the icon image and, if a listener is set,
 * reports position 0 for the right end and 1 for the left end.
 */
package com.garrato.refuel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnerix.android.R;

import java.util.List;

public class SwitcherBar extends RelativeLayout {
    private IconImageView mIconImageView;
    private SwitcherBarIndicator mSwitcherBarIndicator;
    /**
     * The icon's own layout params as inflated; moveIcon and setIconLayout fetch the icon's params
     * again and change leftMargin on that object.
     */
    private RelativeLayout.LayoutParams mLeftParams;
    /**
     * Same width and height as the icon's params, but pinned to the parent's right edge and
     * centered vertically.
     */
    private RelativeLayout.LayoutParams mRightParams;
    private OnItemSelectedListener mItemSelectedListener;

    public void setUnselectedIcons(List icons) {
        mSwitcherBarIndicator.setUnselectedIcons(icons);
    }


    public SwitcherBar(Context context) {
        this(context, null);
    }

    public SwitcherBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitcherBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //layout里有图标和选择器
        View container = LayoutInflater.from(getContext()).inflate(R.layout.la_switcher_bar_custom,null);
        mSwitcherBarIndicator = (SwitcherBarIndicator)container.findViewById(R.id.custom_switcher_bar_indicator);
        mIconImageView = (IconImageView)container.findViewById(R.id.custom_iv_icon);
        mLeftParams = (RelativeLayout.LayoutParams)mIconImageView.getLayoutParams();
        mRightParams = new RelativeLayout.LayoutParams(mLeftParams.width,mLeftParams.height);
        mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A touch on an indicator item places the icon by the touch's screen x; the item index
        // passed along is not used here.
        mSwitcherBarIndicator.setOnItemTouchListener(new SwitcherBarIndicator.OnItemTouchListener() {
            @Override
            public void onItemTouch(int rawX, int itemIndex) {
                //在右半部分就放在Right上，在左半部分就放在Left上
                setIconLayout(rawX);

            }
        });

        //设置图标拖动结束后回调的监听
        mIconImageView.setOnImgMoveFinishedListener(new IconImageView.OnImgMoveFinishedListener() {
            @Override
            public void onFinished(int lastX) {
                // lastX from the drag is compared with the icon's current center to get the signed
                // distance that moveIcon steps through.
                moveIcon(lastX);
            }
        });
        addView(container);
    }

    private void moveIcon(int lastX){
        //设置动画逐步移动,
        int dis = (int)(lastX - getIconCenterX());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mIconImageView.getLayoutParams();
        // Each pixel of distance moves leftMargin by one and posts a runnable 1 ms later that
        // reapplies the same params object, so the loop runs |dis| times; a drag ending 30 px
        // right of the center posts 30 runnables.
        int speed = 1;
        int cnt = Math.abs(dis);
        for(int i=0;i<cnt;i++){
            if(dis>0){
                params.leftMargin +=1;
            }else{
                params.leftMargin -=1;
            }
            mIconImageView.postDelayed(new myRunnable(params),speed);
        }

        //拖动到终点的逻辑
        if(params.leftMargin>(mSwitcherBarIndicator.getWidth()-mIconImageView.getWidth())/2){
            // Past the midpoint of the icon's travel range (indicator width minus icon width) the
            // icon snaps right: a 400 wide indicator and 100 wide icon give a range of 300, so a
            // leftMargin of 160 (over 150) becomes 300 and reports 0.
            params.leftMargin = mSwitcherBarIndicator.getWidth()-mIconImageView.getWidth();
            mIconImageView.setImageResource(R.drawable.ic_filter_all_selector);
            mIconImageView.invalidate();
            //返回TAB切换监听接口
            if(mItemSelectedListener!=null){
                mItemSelectedListener.onItemSelected(0);
            }
        }else{
            //返回TAB切换监听接口
            if(mItemSelectedListener!=null){
                mItemSelectedListener.onItemSelected(1);
            }
            // Any margin at or below the midpoint snaps left and reports 1; on this branch the
            // listener is called before the margin and image change.
            params.leftMargin = 0;
            mIconImageView.setImageResource(R.drawable.ic_filter_cooperation_selector);
            mIconImageView.invalidate();
        }

    }


    //单击后根据点击位置把Icon瞬移到左端或右端
    private void setIconLayout(int rawX){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mIconImageView.getLayoutParams();
        // rawX is on the screen, so it is taken from the indicator's own left edge: with an
        // indicator 400 wide, a touch more than 200 right of that edge goes right.
        int[] location = new int[2];
        mSwitcherBarIndicator.getLocationOnScreen(location);
        if(rawX-location[0]>mSwitcherBarIndicator.getWidth()/2) {
            params.leftMargin = mSwitcherBarIndicator.getWidth() - mIconImageView.getWidth();
            mIconImageView.setLayoutParams(params);
            mIconImageView.setImageResource(R.drawable.ic_filter_all_selector);
            mIconImageView.requestLayout();
            if(mItemSelectedListener!=null){
                mItemSelectedListener.onItemSelected(0);
            }
        }else{
            params.leftMargin = 0;
            mIconImageView.setImageResource(R.drawable.ic_filter_cooperation_selector);
            mIconImageView.setLayoutParams(params);
            mIconImageView.invalidate();
            if(mItemSelectedListener!=null){
                mItemSelectedListener.onItemSelected(1);
            }
        }
    }

    private float getIconCenterX(){
        // Left and right are ints, so their sum is halved with integer division before it becomes
        // a float; an icon spanning 0 to 101 gives 50.0.
        float centerX = (mIconImageView.getLeft()+mIconImageView.getRight())/2;
        // Zero means the icon has not been laid out yet, so half its declared width is used
        // instead.
        if(0 == centerX){
            centerX = mIconImageView.getLayoutParams().width/2;
        }

        return centerX;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }
    /**
     * Applies the captured params to the icon when it runs; every runnable posted by one moveIcon
     * call holds the same params object.
     */
    class myRunnable implements Runnable {
        LayoutParams params;
        public myRunnable(LayoutParams params) {
            this.params = params;
        }
        @Override
        public void run() {
            mIconImageView.setLayoutParams(params);
        }
    }

    /**
     * 设置indicator的item数目
     * @param num
     * 尽量不要在外面调用，属性已经在xml里设定
     */
    public void setSwitcherItemNum(int num){
        mSwitcherBarIndicator.setItemNum(num);
    }

    /**
     * 显示指示器图标
     */
    public void showSelectedIcon(){
        if(mIconImageView != null) {
            mIconImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏指示器图标
     */
    public void dismissSelectedIcon(){
        if(mIconImageView != null) {
            mIconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives 0 when the icon lands on the right end and 1 when it lands on the left end.
     */
    public static interface OnItemSelectedListener{
        public void onItemSelected(int position);
    }
}
