/*
 * Source of a wheel's item count, the item texts and the longest text length.
 */
package com.zennovel.wheelview;

/**
 * Items shown by a {@link WheelView}.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /** Length of the longest item, used to size the wheel. */
    int getMaximumLength();
}
