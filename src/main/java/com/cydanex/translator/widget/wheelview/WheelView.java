/*
 * Vertical picker that draws adapter items around a central selection band. Its state is
 * currentItem plus scrollOffset. Drags past the touch slop go to doScroll, which moves to a
 * neighboring item each time the offset passes half a row. On release, setCurrentItem zeroes the
 * offset so the nearest item snaps to center. Listeners hear onScrollingStarted once the slop is
 * crossed and onScrollingFinished on release; when cyclic, indexes wrap modulo the item count.
 */
package com.cydanex.translator.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：画出适配器的项，上下拖动选择，松手时对齐到最近的一项
 */
public class WheelView extends View {

    /**
     * The measured height fits five rows. onDraw paints one more row above and below (items
     * currentItem-3 to currentItem+3), so rows slide in during a drag.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 36;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final int itemHeight;
    private final int touchSlop;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private String label;
    private boolean cyclic = false;

    private float scrollOffset = 0; // 当前项相对中心的像素偏移
    private float lastY;
    private float downY;
    private boolean scrolling = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 36 dp rounded to whole pixels; density 3 gives 108.
        itemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        // Drags shorter than this from the press point never start scrolling, so a tap leaves the
        // selection alone.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        // The current index survives a new adapter only if that adapter still has that many items.
        if (adapter == null || currentItem >= adapter.getItemsCount()) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // The double modulo wraps both ways: with 10 items, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Zeroing the offset here is what snaps the wheel after a drag.
        scrollOffset = 0;
        currentItem = index;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the width of "0" times the adapter's longest text, plus twice the label width,
        // the padding and one row height. A missing adapter or a length below 1 counts as 1.
        int maxLength = adapter != null ? Math.max(adapter.getMaximumLength(), 1) : 1;
        float textWidth = paint.measureText("0") * maxLength;
        if (label != null) {
            textWidth += paint.measureText(label) * 2;
        }
        int w = (int) textWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // 选中框
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Only the row within half a row of center is drawn black and bold and carries the
            // label.
            boolean selected = distance < 0.5f;
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            // Alpha falls as 1 - distance/4 with a floor of 0.2, so a row two away gets 127 of
            // 255.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (half + 1))));
            paint.setFakeBoldText(selected);
            if (selected && label != null && label.length() > 0) {
                text = text + " " + label;
            }
            canvas.drawText(text, centerX, y + textOffset, paint);
        }
        paint.setAlpha(255);
        paint.setFakeBoldText(false);
    }

    private String getItemText(int index) {
        int count = adapter.getItemsCount();
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            // Past either end of a non-cyclic wheel there is no text, which leaves blank rows.
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = downY = event.getY();
            if (getParent() != null) {
                // Keeps parents such as a scrolling container from taking over the vertical drag
                // until release.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!scrolling) {
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    return true;
                }
                scrolling = true;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
            }
            // Each move adds only the y change since the previous event.
            doScroll(event.getY() - lastY);
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            if (scrolling) {
                scrolling = false;
                // The offset is already within half a row here, so setting the same index again
                // only zeroes it. A tap that never scrolled skips this branch and fires no
                // listener.
                setCurrentItem(currentItem); // 对齐到最近一项
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** 向下拖动 dy>0 显示前面的项；偏移超过半项时换当前项 */
    private void doScroll(float dy) {
        int count = adapter.getItemsCount();
        float offset = scrollOffset + dy;
        int item = currentItem;
        // With itemHeight 100, an offset of 130 becomes 30 on the previous item, and -140 becomes
        // -40 on the next.
        while (offset > itemHeight / 2f) {
            offset -= itemHeight;
            item--;
        }
        while (offset < -itemHeight / 2f) {
            offset += itemHeight;
            item++;
        }
        // Without cycling, the index is clamped and the offset may not pull past an end, so the
        // first item cannot be dragged below center nor the last above it.
        if (!cyclic) {
            if (item < 0) {
                item = 0;
                offset = Math.min(offset, 0);
            } else if (item > count - 1) {
                item = count - 1;
                offset = Math.max(offset, 0);
            }
            if (item == 0 && offset > 0) {
                offset = 0;
            }
            if (item == count - 1 && offset < 0) {
                offset = 0;
            }
        }
        // setCurrentItem zeroes the offset and wraps cyclic indexes, so the new offset must be
        // written after it.
        setCurrentItem(item);
        scrollOffset = offset;
        invalidate();
    }
}
