package com.cydanex.translator.widget.wheelview;

/**
 * An interface for callbacks when a WheelView has been scrolled.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel
     *            Scrolling WheelView
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel
     *            Scrolling WheelView
     */
    void onScrollingFinished(WheelView wheel);
}
