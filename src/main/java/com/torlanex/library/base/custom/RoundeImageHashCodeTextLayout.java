/*
 * Shows a person as a circle. A non-empty picture address is loaded, circle-cropped, into the
 * image child. Otherwise the text child shows the name's tail on an oval whose colour comes from a
 * fixed set, picked by the name's hash. Both children fill the frame, and each call leaves exactly
 * one of them visible.
 */
package com.torlanex.library.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A round head: the person's picture, or without one the last two characters of their name on a colour
 * chosen by the name's hash code.
 */
public class RoundeImageHashCodeTextLayout extends FrameLayout {
    private static final int[] COLORS = {0xFF5B8FF9, 0xFF61DDAA, 0xFFF6BD16, 0xFF7262FD, 0xFFF08BB4, 0xFF78D3F8};
    private final ImageView image;
    private final TextView text;

    public RoundeImageHashCodeTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewForRealName(String headPic, String realName, int textSizeSp) {
        boolean hasPic = !TextUtils.isEmpty(headPic);
        image.setVisibility(hasPic ? VISIBLE : GONE);
        text.setVisibility(hasPic ? GONE : VISIBLE);
        if (hasPic) {
            Glide.with(this).load(headPic).circleCrop().into(image);
            return;
        }
        String name = realName == null ? "" : realName;
        // Keeps the end of the name: "ABCD" shows "CD". A name of one or two characters shows
        // whole, and null shows nothing.
        text.setText(name.length() > 2 ? name.substring(name.length() - 2) : name);
        if (textSizeSp > 0) {
            text.setTextSize(textSizeSp);
        }
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        // hashCode can be negative, so the remainder lies in -5..5. abs turns it into an index
        // 0..5, and the same name always gets the same colour.
        round.setColor(COLORS[Math.abs(name.hashCode() % COLORS.length)]);
        text.setBackground(round);
    }
}
