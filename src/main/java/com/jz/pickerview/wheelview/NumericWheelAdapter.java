/*
 * Maps wheel positions to consecutive integers from min; 1..12 gives 12 items, and index 0 is 1.
 */
package com.jz.pickerview.wheelview;

/** The whole numbers min..max. */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        // A max below min gives zero items instead of a negative count.
        return Math.max(0, max - min + 1);
    }

    @Override
    public Integer getItem(int index) {
        return index >= 0 && index < getItemsCount() ? min + index : 0;
    }

    @Override
    public int indexOf(Integer o) {
        return o == null ? -1 : o - min;
    }
}
