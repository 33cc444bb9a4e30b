/*
 * Offers each integer from minValue to maxValue inclusive, e.g. 0 to 59 as 60 items. Each is
 * formatted with format, or as plain decimal when format is null.
 */
package com.cydanex.translator.widget.wheelview;

/**
 * 数字范围 [min, max] 的滚轮适配器，format 如 "%02d"
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Only the first and last items are measured; 1 to 12 with "%d" gives max(1, 2) = 2.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
