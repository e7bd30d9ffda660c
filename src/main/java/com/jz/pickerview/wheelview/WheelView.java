/*
 * Draws adapter items around currentItem, each followed by the label, and turns by touch. While a
 * finger moves, scrollOffset shifts every row. On release the drag is rounded to whole item
 * heights, and currentItem moves that many steps, wrapping when cyclic and clamped otherwise. The
 * listener hears the index only when at least one step was taken. setCurrentItem clamps every
 * index and never notifies.
 */
package com.jz.pickerview.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jz.pickerview.R;
import com.jz.pickerview.wheelview.listener.OnItemSelectedListener;

/**
 * A wheel of items: the selected one in the middle, the neighbours above and below. Dragging turns
 * it; on release it settles on the nearest item and tells the listener.
 */
public class WheelView extends View {
    /**
     * When null or empty, nothing is drawn and touches are not taken.
     */
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Index into the adapter, kept in 0..count-1 (0 when empty) by setCurrentItem.
     */
    private int currentItem;
    private boolean cyclic;
    private boolean alphaGradient;
    private int itemsVisibleCount = 7;
    private float lineSpacingMultiplier = 2.0f;
    private String label = "";
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Y of the finger at ACTION_DOWN; both the drag offset and the step count are measured from
     * it.
     */
    private float downY;
    /**
     * Pixel shift of all rows during a drag, reset to 0 on release.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = getResources().getDimension(R.dimen.pickerview_textsize);
        paintCenter.setTextSize(textSize);
        paintOuter.setTextSize(textSize);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(ContextCompat.getColor(context, R.color.pickerview_wheelview_textcolor_center));
        paintOuter.setColor(ContextCompat.getColor(context, R.color.pickerview_wheelview_textcolor_out));
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps the existing index against the new item count.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects an item without telling the listener (an index past the ends is kept inside). */
    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With 12 items, 15 becomes 11 and -2 becomes 0.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, item));
        invalidate();
    }

    /** The selected item itself. */
    public Object getCurrentItemValue() {
        return adapter == null || adapter.getItemsCount() == 0 ? null : adapter.getItem(currentItem);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getItemsVisibleCount() {
        return itemsVisibleCount;
    }

    /** An even count shows one more (the selected item stays in the middle). */
    public void setItemsVisibleCount(int count) {
        // 4 becomes 5, so two rows sit above the middle row and two below.
        itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Floored at 1 so rows never overlap.
        lineSpacingMultiplier = Math.max(1.0f, multiplier);
        requestLayout();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    /** Written after each item, e.g. 年. */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public float getItemHeight() {
        // 16px text with a multiplier of 2.0 gives 32px rows.
        return paintCenter.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Seven 32px rows ask for 224px of height, and the width asks for at least 60dp;
        // resolveSize lets the parent's spec override both.
        int height = (int) (getItemHeight() * itemsVisibleCount);
        int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // One extra row on each side draws rows sliding in during a drag: 7 visible gives half 4,
        // so rows -4..4 are drawn.
        int half = itemsVisibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Negative indices wrap too: with 12 items, -1 becomes 11.
            if (cyclic) index = ((index % count) + count) % count;
            else if (index < 0 || index >= count) continue;
            float y = centerY + i * itemHeight + scrollOffset;
            // Distance from the middle in rows; only the row within half a row of the middle uses
            // the centre paint.
            float distance = Math.abs(y - centerY) / itemHeight;
            Paint paint = distance < 0.5f ? paintCenter : paintOuter;
            // With half 4, distance 0 gives 255, distance 2 gives 255*0.6=153, and the alpha is
            // never below 20% (51).
            paint.setAlpha(alphaGradient ? (int) (255 * Math.max(0.2f, 1f - distance / (half + 1))) : 255);
            // The baseline is shifted by half of descent plus ascent, so the text is centred
            // vertically on y.
            canvas.drawText(adapter.getItem(index) + label, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for an empty wheel leaves the touch to other views.
        if (adapter == null || adapter.getItemsCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down gives a positive offset, which moves the rows down.
                scrollOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging up moves forward: 70px up with 32px rows gives round(2.19)=2 steps.
                int steps = Math.round(-(event.getY() - downY) / getItemHeight());
                scrollOffset = 0;
                int count = adapter.getItemsCount();
                int target = currentItem + steps;
                if (cyclic) setCurrentItem(((target % count) + count) % count);
                else setCurrentItem(target);
                // Reports the clamped index, so a non-cyclic drag past the end still notifies with
                // the end index even when the wheel did not move.
                if (steps != 0 && onItemSelectedListener != null) onItemSelectedListener.onItemSelected(currentItem);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** How the picker's divider lines run: across the whole wheel or around the text. */
    public enum DividerType { FILL, WRAP }
}
