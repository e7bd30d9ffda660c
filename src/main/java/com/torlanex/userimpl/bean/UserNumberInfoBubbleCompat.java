/*
 * Holds a bubble's text, leading drawable and animation in mutable fields, which the
 * UserNumberInfoBubbleVo methods return unchanged. The bean getters and setters share those
 * fields, so a setter call changes what later calls to bubbleText, bubbleDrawableStart and
 * bubbleAnimation return.
 */
package com.torlanex.userimpl.bean;

import android.graphics.drawable.Drawable;

import com.torlanex.userimpl.bean.vo.UserNumberInfoBubbleVo;

/** A bubble built on the client (see {@link UserNumberInfoBubbleVo}). */
public class UserNumberInfoBubbleCompat implements UserNumberInfoBubbleVo {

    private CharSequence bubbleText;
    private Drawable bubbleDrawableStart;
    private int bubbleAnimation;

    /**
     * Leaves text and drawable null and the animation 0 until the setters fill them.
     */
    public UserNumberInfoBubbleCompat() {
    }

    /**
     * Sets only the text; the drawable stays null and the animation 0.
     */
    public UserNumberInfoBubbleCompat(CharSequence bubbleText) {
        this.bubbleText = bubbleText;
    }

    @Override
    public CharSequence bubbleText() {
        return bubbleText;
    }

    @Override
    public Drawable bubbleDrawableStart() {
        return bubbleDrawableStart;
    }

    @Override
    public int bubbleAnimation() {
        return bubbleAnimation;
    }

    public CharSequence getBubbleText() {
        return bubbleText;
    }

    public void setBubbleText(CharSequence bubbleText) {
        this.bubbleText = bubbleText;
    }

    public Drawable getBubbleDrawableStart() {
        return bubbleDrawableStart;
    }

    public void setBubbleDrawableStart(Drawable bubbleDrawableStart) {
        this.bubbleDrawableStart = bubbleDrawableStart;
    }

    public int getBubbleAnimation() {
        return bubbleAnimation;
    }

    public void setBubbleAnimation(int bubbleAnimation) {
        this.bubbleAnimation = bubbleAnimation;
    }
}
