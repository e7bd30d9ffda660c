package com.jz.scaffold.switchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jz.scaffold.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb: brand blue and thumb on the right
 * when opened, grey and thumb on the left when closed. A tap flips it unless the owner handles
 * the click itself (then it calls setOpened).
 */
public class SwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void onStateChanged(SwitchView view, boolean opened);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        if (this.opened == opened) {
            return;
        }
        this.opened = opened;
        invalidate();
        if (listener != null) {
            listener.onStateChanged(this, opened);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!hasOnClickListeners()) {
            setOpened(!opened);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * d), widthMeasureSpec), resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        paint.setColor(opened ? ContextCompat.getColor(getContext(), R.color.scaffold_primary)
                : ContextCompat.getColor(getContext(), R.color.scaffold_fg_dark_low));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - h * 0.08f;
        float cx = opened ? getWidth() - h / 2 : h / 2;
        canvas.drawCircle(cx, h / 2, r, paint);
    }

    /** Whether the switch takes touches (and hands its clicks to its listener). */
    public void setOnTouch(boolean onTouch) {
        setClickable(onTouch);
    }

    /** Sets the switch to [opened] (as a tap would, telling the listener of a change). */
    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }
}
