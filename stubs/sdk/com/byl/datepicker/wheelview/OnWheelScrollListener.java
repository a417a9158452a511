// Stand-in for the wheel date picker's OnWheelScrollListener (a UI library, not rebuilt): told when a
// drag or tap starts moving a WheelView and when it has stopped.
package com.byl.datepicker.wheelview;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
