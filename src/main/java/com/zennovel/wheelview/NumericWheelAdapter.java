/*
 * Supplies the whole numbers from min to max to a wheel, optionally formatted through
 * String.format.
 */
package com.zennovel.wheelview;

/**
 * The numbers min..max; item 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int min;
    private final int max;
    /** e.g. "%02d"; null shows the plain number. */
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Inclusive at both ends: 1..12 gives 12 items.
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        int value = min + index;
        // Item index maps to min + index, so with min 1 item 0 is "1"; a format of "%02d" shows it
        // as "01".
        return format != null ? String.format(format, value) : String.valueOf(value);
    }

    @Override
    public int getMaximumLength() {
        // Only the first and last items are compared, enough for increasing integers: -10..5 gives
        // "-10" and "5", so 3.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
